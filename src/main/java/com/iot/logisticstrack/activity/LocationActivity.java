/*
 * Shows a map with a fixed center pointer, follows the device's position through a location client
 * that reports every second, and lists the address and nearby points of interest for the point
 * under the map center. Every fix updates the location dot, but only the first fix after onCreate
 * or after a manual relocate recenters the map and starts a reverse geocode. Every finished map
 * movement also clears the list and reverse geocodes the new center. The geocode result fills the
 * adapter with an address entry at position 0 followed by the returned POIs, and the shared
 * currentPosition field marks the row that shows the selection mark. onCreate must run
 * initMyLocation before onStart, because onStart uses locationClient without a null check.
 */
package com.iot.logisticstrack.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.hjq.toast.ToastUtils;
import com.iot.logisticstrack.R;

import java.util.ArrayList;
import java.util.List;

public class LocationActivity extends ToolBaseActivity implements View.OnClickListener,BaseQuickAdapter.OnItemClickListener{

    private MapView mapView = null;
    private BaiduMap baiduMap;
    private LocationClient locationClient;
    public LocationListener locationListener;


    private MyLocationConfiguration.LocationMode locationMode = MyLocationConfiguration.LocationMode.NORMAL;
    /**
     * Reset to true in onCreate and relocate, and cleared in onReceiveLocation; while it is true,
     * the next fix recenters the map and starts a reverse geocode.
     */
    private volatile boolean isFirstLocation = true;
    private BitmapDescriptor iconMarker;

    /**
     * Starting coordinates that centerToMyLoc uses during onCreate before any fix arrives; every
     * received location overwrites them.
     */
    private double currentLatitude = 24.799330;
    private double currentLongitude = 118.583736;

    private ImageView pointerView;
    private ImageView shadowRightJump;

    private GeoCoder geoCoder = null;

    private RecyclerView recyclerView;
    private PoiAdapter poiAdapter;

    /**
     * Adapter row that shows the selection mark; reset to 0, the address row, whenever the map
     * stops moving.
     */
    private int currentPosition = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFirstLocation = true;

        pointerView = findViewById(R.id.pointer_img);
        shadowRightJump = findViewById(R.id.shadow_right_jump);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration decor = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        decor.setDrawable(ContextCompat.getDrawable(this,R.drawable.divider_item_common));
        recyclerView.addItemDecoration(decor);
        poiAdapter = new PoiAdapter();
        recyclerView.setAdapter(poiAdapter);
        poiAdapter.setOnItemClickListener(this);

        LinearLayout layLocation = findViewById(R.id.location_ly);
        layLocation.setOnClickListener(this);
        mapView = findViewById(R.id.map_view);

        baiduMap = mapView.getMap();
        iconMarker = BitmapDescriptorFactory.fromResource(R.drawable.poi_mylocation_icon);

        mapView.showZoomControls(false);

        if (geoCoder != null){
            geoCoder.destroy();
        }
        // The geocoder must exist before the map status listener is registered below, because
        // onMapStatusChangeFinish calls reverseGeoCode on it.
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(coderResultListener);
        // Zoom 16 is set once here; later recentering uses newLatLng, which moves only the center
        // and keeps the current zoom.
        MapStatusUpdate zoomUpdate = MapStatusUpdateFactory.zoomTo(16);
        baiduMap.setMapStatus(zoomUpdate);

        baiduMap.setOnMapStatusChangeListener(onMapStatusChangeListener);

        // Creates and configures locationClient, which onStart then starts, and pans to the
        // starting coordinates.
        initMyLocation();

    }

    @Override
    public int getLayout() {
        return R.layout.activity_loocation;
    }

    @Override
    public String getToolBarTitleText() {
        return "位置信息";
    }

    /**
     * Manual relocate: restarting the client and setting isFirstLocation makes the next fix
     * recenter and geocode again, even after the user has panned away. It does nothing if
     * locationClient is null.
     */
    public void relocate(View v){
        if (locationClient != null){
            ToastUtils.show("正在定位...");
            isFirstLocation = true;
            locationClient.stop();
            locationClient.start();
        }
    }

    private void initMyLocation(){
        locationClient = new LocationClient(this);
        locationListener = new LocationListener();
        locationClient.registerLocationListener(locationListener);

        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // A 1000 ms scan span requests a fix every second, so onReceiveLocation runs repeatedly
        // while the client is started, not just once.
        option.setScanSpan(1000);
        option.setIsNeedAddress(true);
        locationClient.setLocOption(option);
        // No fix has arrived yet, so this centers on the starting coordinates.
        centerToMyLoc();
    }

    /**
     * 开启定位
     */
    @Override
    protected void onStart() {
        // The guard skips a second start when the client is already running; locationClient is
        // assigned in onCreate, which runs before onStart.
        if (!locationClient.isStarted()) {
            baiduMap.setMyLocationEnabled(true);
            locationClient.start();
        }
        super.onStart();
    }


    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mapView. onResume (),实现地图生命周期管理
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mapView. onPause (),实现地图生命周期管理
        mapView.onPause();
    }

    @Override
    protected void onStop() {
        // Stopping here halts fixes while the screen is hidden; onStart starts the client again on
        // return.
        try {
            baiduMap.setMyLocationEnabled(false);
            locationClient.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }


    @Override
    protected void onDestroy() {
        try {
            //在activity执行onDestroy时执行mapView.onDestroy(),实现地图生命周期管理
            mapView.onDestroy();
            iconMarker.recycle();
            geoCoder.destroy();
            // Nulling mapView makes the location listener drop any fix that arrives after
            // destruction.
            mapView = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Pans without changing zoom to the stored coordinates, which hold the starting values until a
     * fix arrives.
     */
    private void centerToMyLoc() {
        LatLng latLng = new LatLng(currentLatitude, currentLongitude);
        MapStatusUpdate mapStatus = MapStatusUpdateFactory.newLatLng(latLng);
        baiduMap.animateMapStatus(mapStatus);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.location_ly:
                relocate(view);
                break;
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Only the selection mark changes, so the whole list is rebound and convert checks
        // currentPosition again for every row.
        currentPosition = position;
        poiAdapter.notifyDataSetChanged();
    }

    class PoiAdapter extends BaseQuickAdapter<PoiInfo, BaseViewHolder>{

        public PoiAdapter() {
            super(R.layout.item_poi_info);
        }

        @Override
        protected void convert(BaseViewHolder viewHolder, PoiInfo item) {
            // Layout position, not item content, decides both the selection mark and the label.
            // Row 0 is always the address entry that the geocode listener adds first, so it gets a
            // fixed label in place of a POI name.
            int layoutPosition = viewHolder.getLayoutPosition();
            if (currentPosition == layoutPosition){
                viewHolder.getView(R.id.item_select).setVisibility(View.VISIBLE);
            }else {
                viewHolder.getView(R.id.item_select).setVisibility(View.GONE);
            }
            if (layoutPosition == 0){
                viewHolder.setText(R.id.item_name,"[位置]");
            }else {
                viewHolder.setText(R.id.item_name,item.name);
            }
            viewHolder.setText(R.id.item_address,item.address);
        }
    }

    /*******百度地图监听*******/

    /**
     * 地图状态切换监听
     */
    private BaiduMap.OnMapStatusChangeListener onMapStatusChangeListener = new BaiduMap.OnMapStatusChangeListener() {
        @Override
        public void onMapStatusChangeStart(MapStatus mapStatus) {

        }

        @Override
        public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

        }

        @Override
        public void onMapStatusChange(MapStatus mapStatus) {

        }

        // Runs when a map movement ends. It bounces the center pointer and its shadow, resets the
        // selection to row 0, and empties the list so old POIs are not shown while the geocode for
        // mapStatus.target is pending.
        @Override
        public void onMapStatusChangeFinish(MapStatus mapStatus) {
            //开启标记跳动动画
            Animation pointerAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fragment_trans_down);
            pointerView.startAnimation(pointerAnimation);

            //开启标记阴影跳动动画
            Animation shadowAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
            shadowRightJump.startAnimation(shadowAnimation);

            currentPosition = 0;
            List<PoiInfo> data = new ArrayList<>();
            poiAdapter.replaceData(data);

            geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(mapStatus.target));
        }
    };

    /**
     *百度地图定位监听
     */
    public class LocationListener extends BDAbstractLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // mapView is null after onDestroy, so late fixes are ignored here.
            if (location != null && mapView != null) {
                MyLocationData locData = new MyLocationData.Builder()
                        .accuracy(location.getRadius())
                        .latitude(location.getLatitude())
                        .longitude(location.getLongitude()).build();

                baiduMap.setMyLocationData(locData);

                // Stored so that centerToMyLoc pans to the latest fix rather than the starting
                // values.
                currentLatitude = location.getLatitude();
                currentLongitude = location.getLongitude();

                MyLocationConfiguration config =
                        new MyLocationConfiguration(
                                locationMode, true, null);

                baiduMap.setMyLocationConfiguration(config);

                // Only the first fix after onCreate or relocate moves the map and geocodes. Later
                // one-second fixes only update the dot and the stored coordinates, so the map does
                // not pull the user back after a pan.
                if (isFirstLocation) {
                    isFirstLocation = false;
                    LatLng latLng = new LatLng(location.getLatitude(),
                            location.getLongitude());
                    MapStatusUpdate mapStatus = MapStatusUpdateFactory.newLatLng(latLng);
                    baiduMap.animateMapStatus(mapStatus);

                    geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
                }
            }
        }
    }

    /**
     * 地址解析监听
     */
    private OnGetGeoCoderResultListener coderResultListener = new OnGetGeoCoderResultListener() {
        @Override
        public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            // A null result or any error code shows a toast and leaves the list as the map
            // listener left it, which is empty after a pan.
            if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR){

                // A new PoiInfo holding the geocoded address goes first, so it becomes the row 0
                // that convert labels with fixed text; its name is never set. For example, a
                // result with 3 POIs gives 4 rows, and currentPosition 0 selects this address row.
                PoiInfo poi = new PoiInfo();
                poi.location = result.getLocation();
                poi.address = result.getAddress();

                List<PoiInfo> data = new ArrayList<>();
                data.add(poi);
                if (result.getPoiList() != null){
                    data.addAll(result.getPoiList());
                }
                poiAdapter.replaceData(data);

            }else {
                ToastUtils.show("抱歉,地址读取失败，未能找到所属城市信息");
            }
        }
    };



}
