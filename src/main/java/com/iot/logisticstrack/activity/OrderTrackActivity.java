/*
 * Shows one device order's recorded track on a Baidu map. onCreate reads the DeviceOrder from the
 * intent and sets up the map, the reverse geocoder and a marker click handler. It then calls
 * loadLocations for the current day, which clears the map and posts uid, deviceMac and the time
 * range to the track endpoint. drawHistoryTrack fills the shared data list and builds start, end
 * and polyline overlay options, which addMarker draws. Clicking the moving marker or a stop marker
 * opens a popup for an entry of data. Stop addresses come from reverse geocoding and are cached by
 * coordinate.
 */
package com.iot.logisticstrack.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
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
import com.iot.logisticstrack.obj.CarLocationDetail;
import com.iot.logisticstrack.obj.DeviceOrder;
import com.iot.logisticstrack.obj.ResponseResult;
import com.iot.logisticstrack.util.AccountUtil;
import com.iot.logisticstrack.util.DateUtils;
import com.iot.logisticstrack.util.StringUtil;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 功能：用户历史轨迹
 */
public class OrderTrackActivity extends ToolBaseActivity implements Toolbar.OnMenuItemClickListener,
        TimePickerDialog.OnTimeSetListener
        , DatePickerDialog.OnDateSetListener {

    /**
     * Set once in onCreate from the intent extra; supplies deviceMac both for the request and for
     * the popup title.
     */
    private DeviceOrder deviceOrder;

    private BaiduMap baiduMap;
    private MapView mapView;                //地图View

    /**
     * These overlay options and the bitmaps below are static, so the class holds them and every
     * instance shares them; resetMarker clears the three options before a new track is built.
     */
    private static MarkerOptions startMarker = null;
    private static MarkerOptions endMarker = null;
    private static PolylineOptions polyline = null;
    /**
     * Live marker for the moving position; created lazily in initCarPathDetail and compared by
     * identity in the marker click handler.
     */
    private Marker carMarker;

    private TextView orderTrackTime;

    private static BitmapDescriptor bmStart;
    private static BitmapDescriptor bmEnd;
    private static BitmapDescriptor bmStop;

    /**
     * Popups are inflated once and then reused; loadLocations removes popView and nulls it, so the
     * next click inflates a fresh one.
     */
    public View popView;
    public View stopView;

    /**
     * Options for stop markers; addMarker draws them only when the list is non-empty. The click
     * handler reads a stop marker's index in data from its extra info Bundle under position.
     */
    private List<OverlayOptions> carStopOverlayOptions = new ArrayList<>();   //停靠点集合

    /**
     * Reverse geocoding cache keyed by latitude + "," + longitude, e.g. latitude 31.2 and
     * longitude 121.5 give the key "31.2,121.5".
     */
    private Map<String, String> coordinateAddressMap = new HashMap<>();  //经纬度 地址的集合
    private GeoCoder geoCoder = null;
    /**
     * Bounds built by drawHistoryTrack; addMarker applies them before adding overlays so the view
     * frames the track.
     */
    private MapStatusUpdate mapStatusUpdate = null;

    /**
     * Distances keyed by the same index as data; initCarPathDetail reads the entry for index and
     * shows empty text when it is absent.
     */
    private Map<Integer, Double> mileages = new HashMap<>();
    /**
     * Track entries shown in the popups; drawHistoryTrack replaces them and loadLocations clears
     * them, so any position taken from a marker indexes this list.
     */
    private List<CarLocationDetail> data = new ArrayList<>();

    /**
     * Position in data of the entry shown for the moving marker; reset to 0 whenever data is
     * reloaded.
     */
    private Integer index = 0;
    /**
     * Tag used both by the CustomListener and by HttpHelper.postRequest for the track request.
     */
    private static final String REQUESTS_LOAD_LOCATIONS_TAG = "requestsLoadLocations";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without an order there is nothing to query, so the activity finishes at once and skips
        // all map setup.
        Serializable serializable = getIntent().getSerializableExtra(IntentExtra.EXTRA_KEY_DEVICE_ORDER);

        if (serializable == null) {
            finish();
        } else {
            deviceOrder = (DeviceOrder) serializable;
            toolbar.inflateMenu(R.menu.menu_history_track);
            toolbar.setOnMenuItemClickListener(this);

            orderTrackTime = findViewById(R.id.track_time);

            mapView = findViewById(R.id.track_map_view);
            mapView.showZoomControls(false);

            // Any earlier GeoCoder is released before a new one replaces it; the new one reports
            // to coderResultListener.
            if (geoCoder != null) {
                geoCoder.destroy();
            }

            geoCoder = GeoCoder.newInstance();
            geoCoder.setOnGetGeoCodeResultListener(coderResultListener);

            baiduMap = mapView.getMap();

            //设置地图缩放的级别
            MapStatusUpdate zoomUpdate = MapStatusUpdateFactory.zoomTo(15);

            baiduMap.setMapStatus(zoomUpdate);
            baiduMap.setTrafficEnabled(true);
            // The moving marker shows the entry at index only while index is within data, e.g.
            // with 3 entries index 0 to 2 pass. Any other marker is treated as a stop and opens
            // its detail only when its extra info carries a position of 0 or more; -1 is the
            // default when the key is missing. Returning true consumes the click.
            baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

                @Override
                public boolean onMarkerClick(Marker marker) {
                    if (marker == carMarker) {
                        if (index <= data.size() - 1) {
                            initCarPathDetail(data.get(index));
                        }
                    }
                    //监测地图停靠点标记点   并在停靠点标记点上点击一个弹出详细小窗口
                    else {
                        Bundle extraInfo = marker.getExtraInfo();
                        if (extraInfo != null) {
                            int position = extraInfo.getInt("position", -1);
                            if (position >= 0) {
                                initCarStopDetail(data.get(position));
                            }
                        }

                    }

                    return true;
                }
            });

            // The first load covers the current date, from DateUtils.clearTime to
            // DateUtils.endTime of now, both as epoch milliseconds.
            loadLocations(DateUtils.clearTime(new Date()).getTime(), DateUtils.endTime(new Date()).getTime());
        }
    }

    @Override
    public int getLayout() {
        return R.layout.activity_history_track;
    }

    @Override
    public String getToolBarTitleText() {
        return "订单轨迹";
    }

    /**
     * Formats the start with date and time and the end with time only, as yyyy-MM-dd HH:mm -
     * HH:mm, so the end's date is not shown even when it differs.
     */
    public static String dateToString(long startTime, long endTime) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(startTime)) + " - "
                + new SimpleDateFormat("HH:mm").format(new Date(endTime));
    }

    /**
     * 画图
     */
    protected void addMarker() {
        //设置绘图区域，将包含所有绘图点
        if (mapStatusUpdate != null) {
            baiduMap.setMapStatus(mapStatusUpdate);
        }

        // Each overlay is added only if it has been built; after resetMarker all three are null
        // and only the stop markers can be drawn.
        if (startMarker != null) {
            baiduMap.addOverlay(startMarker);
        }

        if (endMarker != null) {
            baiduMap.addOverlay(endMarker);
        }

        if (polyline != null) {
            baiduMap.addOverlay(polyline);
        }

        if (carStopOverlayOptions != null && !carStopOverlayOptions.isEmpty()) {
            baiduMap.addOverlays(carStopOverlayOptions);
        }
    }

    /**
     * 画停留点和轨迹
     */
    private void drawHistoryTrack(List<CarLocationDetail> list, List<LatLng> points) {
        // list replaces data and index restarts at 0 before the points are checked, so popups read
        // the new entries even when nothing is drawn.
        index = 0;
        data.clear();
        data.addAll(list);
        // No points clears the static options and shows a message. Exactly one point matches
        // neither branch, so nothing new is drawn and the earlier options stay.
        if (points == null || points.size() == 0) {
            ToastUtils.show("当前查询无轨迹点");
            resetMarker();
        } else if (points.size() > 1) {
            resetMarker();

            // Every point of the track defines the bounds, so a round trip is framed whole.
            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
            for (LatLng point : points) {
                boundsBuilder.include(point);
            }
            LatLngBounds bounds = boundsBuilder.build();

            //初始化绘图区域
            mapStatusUpdate = MapStatusUpdateFactory.newLatLngBounds(bounds);
            bmStart = BitmapDescriptorFactory.fromResource(R.drawable.car_map_start);
            bmEnd = BitmapDescriptorFactory.fromResource(R.drawable.car_map_end);

            //初始化起点Marker
            startMarker = new MarkerOptions().position(points.get(0)).icon(bmStart).zIndex(9).draggable(true);

            //初始化终点Marker
            endMarker = new MarkerOptions().position(points.get(points.size() - 1)).icon(bmEnd).zIndex(9).draggable(true);

            //初始化轨迹Polyline
            polyline = new PolylineOptions().width(10).color(Color.argb(255, 33, 160, 227)).points(points).keepScale(true);

            // Drawing happens here directly, using the freshly built options together with the
            // current stop overlays.
            addMarker();
        }
    }

    /**
     * Fills and shows the popup for one track entry at its coordinate, then places the moving
     * marker there. It is synchronized on the activity; any exception is only printed, which can
     * leave the popup partly filled.
     */
    private synchronized void initCarPathDetail(CarLocationDetail track) {
        try {
            MapViewLayoutParams layoutParams = new MapViewLayoutParams.Builder().layoutMode(MapViewLayoutParams.ELayoutMode.mapMode)
                    .position(track.getLatLng()).build();

            // On first use the popup is inflated and attached to the map in mapMode, anchored to
            // the entry's coordinate; later calls reuse it and only move it through
            // updateViewLayout below.
            if (null == popView) {
                popView = getLayoutInflater().inflate(R.layout.ecar_map_overlay_history, null);

                Button closeDetail = popView.findViewById(R.id.close_detail);

                closeDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popView.setVisibility(View.GONE);
                    }
                });
                mapView.addView(popView, layoutParams);
            }

            //获取视图界面对象
            TextView carNameView = popView.findViewById(R.id.tv_car_name);
            TextView speedView = popView.findViewById(R.id.tv_car_speed_value);
            TextView gpstimeView = popView.findViewById(R.id.tv_car_gpstime_value);
            TextView mileageView = popView.findViewById(R.id.tv_car_mileage_values);

            carNameView.setText("名称：" + deviceOrder.getDeviceMac());
            gpstimeView.setText("时间：" + DateUtils.date2String(track.getCreateDate()));

            // Speed is held as a string. It is formatted with two decimals and parsed back as a
            // Float, which drops trailing zeros, e.g. "45.678" shows 45.68km/h and "40" shows
            // 40.0km/h.
            if (!StringUtil.isEmpty(track.getSpeed())) {
                StringBuilder builder = new StringBuilder();
                DecimalFormat decimalFormat = new DecimalFormat(".00", DecimalFormatSymbols.getInstance(Locale.US));
                builder.append(Float.valueOf(decimalFormat.format(Float.valueOf(track.getSpeed())))).append("km/h");
                speedView.setText(builder.toString());
            } else {
                speedView.setText("");
            }

            //设置里程数
            if (mileages.get(index) != null) {
                // Values above 1 show with one decimal and 公里, e.g. 2.34 shows 2.3公里. Otherwise
                // the value is multiplied by 1000 and truncated, e.g. 0.4567 shows 456米.
                double distance = mileages.get(index);
                if (distance > 1) {
                    DecimalFormat df = new DecimalFormat("0.0");
                    mileageView.setText(df.format(distance) + "公里");
                } else {
                    distance *= 1000;
                    mileageView.setText(Math.abs((int) distance) + "米");
                }
            } else {
                mileageView.setText("");
            }

            // Visibility is set again on every call because the close button only hides the popup.
            popView.setVisibility(View.VISIBLE);
            //更新popView
            mapView.updateViewLayout(popView, layoutParams);

            // carMarker is created once per drawn track and then only moved; resetMarker and
            // loadLocations null it, so a new marker is added after the map is cleared.
            if (carMarker == null) {
                BitmapDescriptor carIcon = BitmapDescriptorFactory.fromResource(R.drawable.ren_run);
                //初始化移动Marker
                OverlayOptions carMarkerOptions = new MarkerOptions().position(track.getLatLng()).icon(carIcon).zIndex(9).draggable(true);
                carMarker = (Marker) baiduMap.addOverlay(carMarkerOptions);
            } else {
                carMarker.setPosition(track.getLatLng());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //停靠点
    @SuppressLint("InflateParams")
    private synchronized void initCarStopDetail(CarLocationDetail track) {
        // Fills the stop popup with the stop's start time, end time, duration and address. The
        // popup is inflated once and moved to the stop's coordinate on later calls.
        try {
            //地图定位到当前停靠点时的坐标
            LatLng latLng = track.getLatLng();

            MapViewLayoutParams layoutParams = new MapViewLayoutParams.Builder().layoutMode(MapViewLayoutParams.ELayoutMode.mapMode)
                    .position(latLng).build();

            if (null == stopView) {
                stopView = getLayoutInflater().inflate(R.layout.ecar_stop_dot_overlay_infomation, null);

                Button closeDetail = stopView.findViewById(R.id.close_btn);

                closeDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stopView.setVisibility(View.GONE);
                    }
                });
                mapView.addView(stopView, layoutParams);
            }
            //获取需要填充数据的布局
            TextView starttimeView = stopView.findViewById(R.id.starttime_value);
            TextView endtimeView = stopView.findViewById(R.id.endtime_value);
            TextView stoptimeView = stopView.findViewById(R.id.stoptime_values);
            TextView addressView = stopView.findViewById(R.id.address_values);

            starttimeView.setText(DateUtils.date2String(track.getStopStartDate()));
            endtimeView.setText(DateUtils.date2String(track.getStopEndDate()));
            stoptimeView.setText(DateUtils.timeToString(track.getStopTime()));

            // A cached address is shown at once. Otherwise a placeholder is shown and reverse
            // geocoding starts; its result listener fills the cache and this same view. Clicking
            // again before the reply arrives sends another request.
            String key = latLng.latitude + "," + latLng.longitude;
            stopView.setTag(key);
            if (coordinateAddressMap.containsKey(key)) {
                addressView.setText(coordinateAddressMap.get(key));
            } else {
                addressView.setText("获取地址中...");
                ReverseGeoCodeOption option = new ReverseGeoCodeOption().location(latLng);
                geoCoder.reverseGeoCode(option);
            }

            if (stopView.getVisibility() != View.VISIBLE)
                stopView.setVisibility(View.VISIBLE);

            mapView.updateViewLayout(stopView, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载用户的地址坐标点
     */
    private void loadLocations(long startTime, long endTime) {
        // Clears the previous track state first: data, every overlay on the map with the moving
        // marker and the stop overlay list.
        orderTrackTime.setText(dateToString(startTime, endTime));
        data.clear();
        baiduMap.clear();
        carMarker = null;
        carStopOverlayOptions.clear();

        // The popup is detached and dropped because the map was cleared, and index restarts so the
        // next moving-marker click begins at the first entry.
        if (popView != null) {
            popView.setVisibility(View.GONE);
            mapView.removeView(popView);
            popView = null;
            index = 0;
        }

        RequestQueue requestQueue = getRequestQueue();

        Map<String, String> parameters = new HashMap<>();

        // Times are sent as epoch milliseconds in decimal strings; uid comes from the stored
        // logged-in user.
        parameters.put("uid", AccountUtil.getUserInfoObj(this).getId());
        parameters.put("deviceMac", deviceOrder.getDeviceMac());
        parameters.put("startTime", String.valueOf(startTime));
        parameters.put("endTime", String.valueOf(endTime));

        CustomListener<String> customListener = new CustomListener<String>(this, requestQueue, REQUESTS_LOAD_LOCATIONS_TAG,
                false, "加载中...") {
            @Override
            public void onSuccess(String response) {
                // Responses that arrive after the activity has begun finishing are ignored.
                if (!isFinishing()) {
                    ResponseResult<List<CarGpsInfo>> result = JSON.parseObject(response,
                            new TypeReference<ResponseResult<List<CarGpsInfo>>>() {
                            });

                    // A code other than HttpResponse.SUCCESS shows the server's message as a
                    // toast; a success draws the track and shows its first entry.
                    if (result.getCode() != HttpResponse.SUCCESS.getCode()) {
                        ToastUtils.show(result.getMsg());
                    } else {
                        List<CarLocationDetail> list = new ArrayList<>();
                        List<LatLng> points = new ArrayList<>();
                        bmStop = BitmapDescriptorFactory.fromResource(R.drawable.car_map_stop);
                        CarLocationDetail stop = null;
                        double mileage = 0;
                        for (CarGpsInfo gpsInfo : result.getData()) {
                            CarLocationDetail detail = new CarLocationDetail();
                            detail.setLatLng(new LatLng(gpsInfo.getLatitude(), gpsInfo.getLongitude()));
                            detail.setSpeed(gpsInfo.getSpeed());
                            detail.setCreateDate(gpsInfo.getTime());
                            // Kilometres along the track from its first point.
                            if (!points.isEmpty()) {
                                mileage += DistanceUtil.getDistance(points.get(points.size() - 1), detail.getLatLng()) / 1000;
                            }
                            mileages.put(list.size(), mileage);
                            // A run of consecutive points at speed 0 is one stop, kept on its first
                            // point's detail and marked there.
                            if (!StringUtil.isEmpty(gpsInfo.getSpeed()) && Float.valueOf(gpsInfo.getSpeed()) == 0) {
                                if (stop == null) {
                                    stop = detail;
                                    stop.setStopStartDate(gpsInfo.getTime());
                                    Bundle extraInfo = new Bundle();
                                    extraInfo.putInt("position", list.size());
                                    carStopOverlayOptions.add(new MarkerOptions().position(detail.getLatLng()).icon(bmStop)
                                            .zIndex(9).extraInfo(extraInfo));
                                }
                                stop.setStopEndDate(gpsInfo.getTime());
                                stop.setStopTime(gpsInfo.getTime().getTime() - stop.getStopStartDate().getTime());
                            } else {
                                stop = null;
                            }
                            list.add(detail);
                            points.add(detail.getLatLng());
                        }
                        drawHistoryTrack(list, points);
                        if (!data.isEmpty()) {
                            initCarPathDetail(data.get(0));
                        }
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        };
        HttpHelper.postRequest(requestQueue, LogisticsConstant.getUserDeviceOrderTrackUrl(), parameters, customListener,
                REQUESTS_LOAD_LOCATIONS_TAG);
    }

    @Override
    protected void onDestroy() {
        // The map and the geocoder are released and nulled inside the try, so a failure is only
        // printed and super.onDestroy still runs.
        try {
            if (mapView != null) {
                mapView.onDestroy();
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
     * Clears only the references; overlays already on the map stay until baiduMap.clear. With
     * carMarker null, the next initCarPathDetail adds a new marker.
     */
    private void resetMarker() {
        startMarker = null;     //起点标记
        endMarker = null;       //终点标记
        polyline = null;        //绘图轨迹
        carMarker = null;   //移动marker
    }

    private OnGetGeoCoderResultListener coderResultListener = new OnGetGeoCoderResultListener() {
        public void onGetGeoCodeResult(GeoCodeResult result) {
        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            // A null or failed result leaves the placeholder text and adds no cache entry, so the
            // next click on that stop tries again.
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                ToastUtils.show("抱歉,地址读取失败，未能找到所属城市信息");
                return;
            }

            LatLng location = result.getLocation();
            // The key is built from the result's location in the same format as in
            // initCarStopDetail, so a cache hit needs the returned coordinate to match the clicked
            // one.
            String key = location.latitude + "," + location.longitude;
            String address = result.getAddress();
            List<PoiInfo> poiList = result.getPoiList();
            // When nearby POIs exist, the first one's name and its distance from the location are
            // appended to the address.
            if (poiList != null && poiList.size() >= 1) {
                PoiInfo poiInfo = poiList.get(0);
                address = address + ".离" + poiInfo.name + "约" + DistanceUtil.getDistance(location, poiInfo.location);
            }
            coordinateAddressMap.put(key, address);

            // Only a visible stop popup that shows this stop is updated.
            if (stopView != null && stopView.getVisibility() == View.VISIBLE && key.equals(stopView.getTag())) {
                TextView addressView = stopView.findViewById(R.id.address_values);
                if (addressView != null) {
                    addressView.setText(address);
                }
            }
        }
    };

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, monthOfYear, dayOfMonth);
        Date date = calendar.getTime();
        loadLocations(DateUtils.clearTime(date).getTime(), DateUtils.endTime(date).getTime());
    }

    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The normal and satellite items switch the map type and keep traffic on. The date item
        // opens a picker preset to today that reports to onDateSet. Returning false leaves the
        // click unmarked as handled.
        switch (item.getItemId()) {
            case R.id.general_map:
                baiduMap.setTrafficEnabled(true);
                baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
                break;
            case R.id.item_date_select:
                Calendar now = Calendar.getInstance();
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this,
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show(getFragmentManager(), "Datepickerdialog");
                break;
            case R.id.satellite_map:
                baiduMap.setTrafficEnabled(true);
                baiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
                break;
        }
        return false;
    }
}
