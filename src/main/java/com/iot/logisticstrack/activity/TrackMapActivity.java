/*
 * Shows the device passed in as `userDevice` on a Baidu map. It can place a car marker with an
 * address popup, switch map types, and toggle the user's own location from the toolbar menu.
 * Positions go through `carPositionReset`, which moves the marker, pans the map when the point
 * nears the screen edge, and fills the popup via `initCarPositionDetail`. Addresses come from the
 * shared `GeoCoder`: `coderResultListener` caches each reverse-geocoded address in
 * `coordinateAddressMap` and calls back into the popup, so cached points skip the lookup. The map
 * view and geocoder are created in `onCreate` and released in `onDestroy`, and the location client
 * is started only from the menu.
 */
package com.iot.logisticstrack.activity;

import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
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
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.duowan.mobile.netroid.RequestQueue;
import com.hjq.toast.ToastUtils;
import com.iot.logisticstrack.R;
import com.iot.logisticstrack.constants.IntentExtra;
import com.iot.logisticstrack.enums.HttpResponse;
import com.iot.logisticstrack.http.CustomListener;
import com.iot.logisticstrack.http.HttpHelper;
import com.iot.logisticstrack.http.LogisticsConstant;
import com.iot.logisticstrack.obj.CarGpsInfo;
import com.iot.logisticstrack.obj.ResponseResult;
import com.iot.logisticstrack.obj.UserDevice;
import com.iot.logisticstrack.util.AccountUtil;
import com.iot.logisticstrack.util.DateUtils;
import com.iot.logisticstrack.util.StringUtil;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 设备跟踪
 *
 */
public class TrackMapActivity extends ToolBaseActivity implements Toolbar.OnMenuItemClickListener {

    private static final String REQUESTS_LOAD_CAR_LAST_LOCATION_TAG = "requestsLoadCarLastLocation";

    /**
     * These coordinates are where the car marker is first created. `carPositionReset` overwrites
     * them with each new non-null position.
     */
    private double carDefaultLat = 39.90969568917369;

    private double carDefaultLng = 116.40413474359237;

    private BaiduMap baiduMap;

    private Marker carMarker;

    private LocationClient locationClient;

    /** Whether the user turned "my position" on; onStart restarts the client only then. */
    private boolean myPositionOn = false;

    public MyLocationListener myLocationListener;

    private UserDevice userDevice;

    /**
     * The last position `loadCarLastLocation` received; the popup shows its speed and time.
     */
    private CarGpsInfo lastGpsInfo;

    /**
     * Maps a key such as "30.5,114.3" (latitude, a comma, then longitude as Java doubles) to a
     * display address. The geocode listener writes to it, and the popup and `carPositionReset`
     * read it to avoid repeated lookups.
     */
    private Map<String, String> coordinateAddressMap = new HashMap<String, String>();

    /**
     * Inflated once on the first popup, then shown or hidden. A finger lift on the map or the
     * close button hides it.
     */
    public View popView;

    private Marker myLocationMarker;
    /**
     * Only the first fix after creation re-centres and zooms the map; later fixes just move the
     * location dot.
     */
    private volatile boolean isFirstLocation = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Serializable serializable = getIntent().getSerializableExtra(IntentExtra.EXTRA_KEY_USER_DEVICE);
        // `instanceof` already rules out null. Without a `UserDevice`, the screen closes before
        // any map setup.
        if(serializable != null && serializable instanceof UserDevice){
            // `toolbar` is usable here only because `ToolBaseActivity.onCreate` has already set
            // it.
            toolbar.inflateMenu(R.menu.menu_track_map);
            toolbar.setOnMenuItemClickListener(this);
            userDevice = (UserDevice)serializable;
            mapView = findViewById(R.id.track_map_view);
            baiduMap = mapView.getMap();
            mapView.showZoomControls(false);
            // The geocoder must exist before any `reverseGeoCode` call, and every request reports
            // back to `coderResultListener`.
            geoCoder = GeoCoder.newInstance();
            geoCoder.setOnGetGeoCodeResultListener(coderResultListener);
            MapStatusUpdate zoomUpdate = MapStatusUpdateFactory.zoomTo(15.0f);
            baiduMap.setMapStatus(zoomUpdate);
            baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    if (marker == carMarker) {
                        initCarPositionDetail(marker.getPosition());
                    }
                    // Returning true consumes every marker click. Only the car marker opens the
                    // popup.
                    return true;
                }
            });
            baiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
                @Override
                public void onTouch(MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {//松开手指时隐藏弹窗
                        if (popView != null) {
                            if (popView.getVisibility() == View.VISIBLE) {
                                popView.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            });
            loadCarLastLocation();
        }else {
            finish();
        }
    }

    @Override
    public int getLayout() {
        return R.layout.activity_track_map;
    }

    @Override
    public String getToolBarTitleText() {
        return "设备跟踪";
    }

    @Override
    protected void onStart() {
        // `locationClient` stays null until the "my position" menu item is first used, so nothing
        // starts before that. Afterwards it restarts, with its layer, only while the user has it on.
        if (myPositionOn && !locationClient.isStarted()) {
            baiduMap.setMyLocationEnabled(true);
            locationClient.start();
        }
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view needs the activity's resume and pause calls to manage its own rendering.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onStop() {
        try {
            // Turns off the location layer and stops updates while hidden. Exceptions are logged,
            // so `super.onStop` still runs.
            baiduMap.setMyLocationEnabled(false);
            if (locationClient != null) {
                locationClient.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        try {
            if (mapView != null) {
                mapView.onDestroy();
                // A null `mapView` makes `MyLocationListener` ignore any fixes that arrive after
                // destruction.
                mapView = null;
            }
            if (geoCoder != null) {
                geoCoder.destroy();
                geoCoder = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();

    }

    /**
     * 小车位置刷新设置
     * @param desLatLng
     * @param rotate
     */
    private void carPositionReset(LatLng desLatLng, float rotate) {
        // Stores the new point as the default, creates the marker if needed, moves it, and
        // refreshes the popup. All exceptions are logged and swallowed.
        try {
            if (desLatLng != null) {
                carDefaultLat = desLatLng.latitude;
                carDefaultLng = desLatLng.longitude;
            }

            initCarMarker();

            if (carMarker != null) {
                carMarker.setPosition(desLatLng);
                initCarPositionDetail(desLatLng);

                MapStatus mapStatus = baiduMap.getMapStatus();
                Point centerPoint = mapStatus.targetScreen;

                Projection projection = baiduMap.getProjection();
                Point markerPoint = projection.toScreenLocation(desLatLng);

                // Pans only when the point lies outside half to one-and-a-half times the centre
                // coordinates. With the centre at (540, 960), x = 200 is below 270 and pans, while
                // x = 300 stays put.
                if (markerPoint.x < 0.5 * centerPoint.x ||
                        markerPoint.x > 1.5 * centerPoint.x ||
                        markerPoint.y < 0.5 * centerPoint.y ||
                        markerPoint.y > 1.5 * centerPoint.y) {
                    MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(desLatLng);
                    baiduMap.animateMapStatus(mapStatusUpdate);
                }

                // Starts an address lookup only for uncached coordinates; the listener fills the
                // cache.
                if(!coordinateAddressMap.containsKey(desLatLng.latitude + "," + desLatLng.longitude)){
                    geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(desLatLng));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int getCarStatusIcon() {
        // Read only when the marker is first created, so a later online change does not swap the
        // icon.
        return userDevice.getDeviceInfo().isOnline() ? R.drawable.ren_run : R.drawable.ren_leaved;
    }

    /**
     * 初始化小车标记
     */
    private void initCarMarker() {
        if (carMarker == null) {
            BitmapDescriptor carBitmapDescriptor = BitmapDescriptorFactory.fromResource(getCarStatusIcon());
            LatLng latLng = new LatLng(carDefaultLat, carDefaultLng);
            MarkerOptions carMarkerOptions = new MarkerOptions().position(latLng)
                    .icon(carBitmapDescriptor)
                    .zIndex(9)
                    .draggable(true);
            carMarker = (Marker) baiduMap.addOverlay(carMarkerOptions);
        }
    }

    /**
     * 执行点击地图点显示信息
     *
     * @param latLng
     */
    private synchronized void initCarPositionDetail(LatLng latLng) {
        try {
            MapViewLayoutParams layoutParams = new MapViewLayoutParams.Builder()
                    .layoutMode(MapViewLayoutParams.ELayoutMode.mapMode)
                    .position(latLng)
                    .build();
            if (popView == null) {
                popView = getLayoutInflater().inflate(R.layout.ecar_map_overlay_popup, null);
                Button closeDetail = popView.findViewById(R.id.close_car_detail);
                closeDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popView.setVisibility(View.GONE);
                    }
                });
                mapView.addView(popView, layoutParams);
            }

            TextView carNameView = popView.findViewById(R.id.tv_car_name);
            TextView carSpeedView = popView.findViewById(R.id.tv_car_speed_value);
            TextView carTimeView = popView.findViewById(R.id.tv_car_time_name_value);
            TextView carAddressView = popView.findViewById(R.id.tv_car_address_values);

            carNameView.setText(userDevice.getDeviceInfo().getDeviceAlias());
            carSpeedView.setText(StringUtil.isEmpty(lastGpsInfo.getSpeed()) ? "" : Float.valueOf(
                    new DecimalFormat(".00", DecimalFormatSymbols.getInstance(Locale.US)).format(Float.valueOf(lastGpsInfo.getSpeed()))) + "km/h");
            carTimeView.setText(DateUtils.date2String(lastGpsInfo.getTime()));

            String key = latLng.latitude + "," + latLng.longitude;
            if (coordinateAddressMap.containsKey(key)) {
                carAddressView.setText(coordinateAddressMap.get(key));
            } else {
                // On a cache miss, the address field keeps its previous text until the listener
                // caches the result and calls this method again, which then finds the key.
                geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
            }

            popView.setVisibility(View.VISIBLE);
            mapView.updateViewLayout(popView, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化定位设置
     */
    private void initMyLocation() {
        // Built lazily from the menu. GPS is on, coordinates are `bd09ll`, fixes are requested
        // every 10000 ms, and addresses are included.
        locationClient = new LocationClient(this);
        myLocationListener = new MyLocationListener();
        locationClient.registerLocationListener(myLocationListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setScanSpan(10000);
        option.setIsNeedAddress(true);
        locationClient.setLocOption(option);
    }

    /**
     * 百度定位监听
     */
    public class MyLocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null && mapView != null) {
                MyLocationData locData = new MyLocationData.Builder()
                        .accuracy(location.getRadius())
                        .latitude(location.getLatitude())
                        .longitude(location.getLongitude())
                        .build();
                baiduMap.setMyLocationData(locData);

                // The first fix zooms to 18, closer than the initial 15 set in `onCreate`.
                if (isFirstLocation) {
                    isFirstLocation = false;
                    LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.target(latLng).zoom(18.0f);
                    baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                }
            }
        }
    }

    /**
     * 获取小车当前位置
     */
    private void loadCarLastLocation(){
        RequestQueue requestQueue = getRequestQueue();
        Map<String, String> parameters = new HashMap<>();
        parameters.put("uid", AccountUtil.getUserInfoObj(this).getId());
        parameters.put("deviceMac", userDevice.getDeviceMac());
        parameters.put("startTime", "0");
        parameters.put("endTime", String.valueOf(System.currentTimeMillis()));
        CustomListener<String> customListener = new CustomListener<String>(this, requestQueue, REQUESTS_LOAD_CAR_LAST_LOCATION_TAG,
                true, "加载中...") {
            @Override
            public void onSuccess(String response) {
                if (!isFinishing()) {
                    ResponseResult<List<CarGpsInfo>> result = JSON.parseObject(response,
                            new TypeReference<ResponseResult<List<CarGpsInfo>>>() {
                            });
                    if (result.getCode() != HttpResponse.SUCCESS.getCode()) {
                        ToastUtils.show(result.getMsg());
                    } else if (!result.getData().isEmpty()) {
                        // The positions come oldest first, so the last one is where the car is now.
                        lastGpsInfo = result.getData().get(result.getData().size() - 1);
                        carPositionReset(new LatLng(lastGpsInfo.getLatitude(), lastGpsInfo.getLongitude()), 0);
                    }
                }
            }
        };
        HttpHelper.postRequest(requestQueue, LogisticsConstant.getUserDeviceOrderTrackUrl(), parameters, customListener,
                REQUESTS_LOAD_CAR_LAST_LOCATION_TAG);
    }

    /**
     * 初始化我的位置标记
     *
     * @param markerLatLng
     */
    private void initMyLocationMarker(LatLng markerLatLng) {
        if (myLocationMarker == null) {
            BitmapDescriptor myLocationIcon = BitmapDescriptorFactory.fromResource(R.drawable.loc_position_big_icon);
            MarkerOptions myLocationMarkerOptions = new MarkerOptions().position(markerLatLng)
                    .icon(myLocationIcon)
                    .zIndex(9)
                    .draggable(true);
            myLocationMarker = (Marker) baiduMap.addOverlay(myLocationMarkerOptions);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returns false for every item. Both map-type choices also turn traffic on.
        switch (item.getItemId()) {
            case R.id.refresh:
                loadCarLastLocation();
                break;
            case R.id.general_map:
                baiduMap.setTrafficEnabled(true);
                baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
                break;
            case R.id.satellite_map:
                baiduMap.setTrafficEnabled(true);
                baiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
                break;
            case R.id.my_position:
                // The first press creates the client. Each press then toggles between started and
                // stopped, keeping the location layer in step.
                if (locationClient == null) {
                    initMyLocation();
                }
                boolean isStart = locationClient.isStarted();
                myPositionOn = !isStart;
                if (isStart) {
                    baiduMap.setMyLocationEnabled(false);
                    locationClient.stop();
                } else {
                    baiduMap.setMyLocationEnabled(true);
                    locationClient.start();
                }
                break;
        }
        return false;
    }


    private MapView mapView = null;
    private GeoCoder geoCoder = null;

    private OnGetGeoCoderResultListener coderResultListener = new OnGetGeoCoderResultListener() {
        //获取地理编码结果
        public void onGetGeoCodeResult(GeoCodeResult result) {
        }

        //获取反向地理编码结果
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            // The address is extended with the first POI's name and the straight-line distance
            // `DistanceUtil` gives between the result and that POI, appended as a raw double.
            if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR){
                LatLng latLng = result.getLocation();
                String address = result.getAddress();
                List<PoiInfo> poiInfos = result.getPoiList();
                if(poiInfos != null && poiInfos.size() >= 1){
                    PoiInfo poiInfo = poiInfos.get(0);
                    address += ".离" + poiInfo.name + "约" + DistanceUtil.getDistance(latLng, poiInfo.location);
                }
                // The key is built from the result's own location, and `initCarPositionDetail` is
                // then called with that same point, so it finds the entry.
                coordinateAddressMap.put(latLng.latitude + "," + latLng.longitude, address);
                initCarPositionDetail(latLng);
            } else {
                // A null result or any search error only shows a toast. The popup keeps its old
                // address and nothing is cached.
                ToastUtils.show("抱歉,地址读取失败，未能找到所属城市信息");
            }
        }
    };
}
