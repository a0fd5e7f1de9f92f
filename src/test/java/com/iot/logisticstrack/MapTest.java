/*
 * Robolectric tests drive the periphery-info, device-tracking and order-track map screens and one
 * cloud request path, checking map state and popup texts against the scripted backend and shadowed
 * location and geocoder services. Each screen test logs in and builds its activity with
 * startAnswering, so the geocoder answers with PLACES from the first lookup on. The controller it
 * keeps is used later for lifecycle steps. Positions are compared as coords strings, so markers,
 * centres and polyline points match when they agree to six decimals.
 */
package com.iot.logisticstrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.cloud.CloudListener;
import com.baidu.mapapi.cloud.CloudRgcResult;
import com.baidu.mapapi.cloud.CloudSearchResult;
import com.baidu.mapapi.cloud.DetailSearchResult;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comjni.map.cloud.a;
import com.iot.logisticstrack.activity.LocationActivity;
import com.iot.logisticstrack.activity.OrderTrackActivity;
import com.iot.logisticstrack.activity.TrackMapActivity;
import com.iot.logisticstrack.obj.CarGpsInfo;
import com.iot.logisticstrack.obj.DeviceOrder;
import com.iot.logisticstrack.obj.UserDevice;
import com.iot.logisticstrack.util.DateUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

public class MapTest extends AppTestSupport {

    /**
     * Device address keying backend.positions; device01 puts it on the device handed to the
     * screens, and the order-track popup shows it after "名称：".
     */
    private static final String MAC = "A0:B1:C2:D3:E4:01";
    /**
     * Scripted geocoder answer: the first entry's address line and name form the popup prefix the
     * tests wait for, and both entries become the two POI rows under the centre's row in periphery
     * info.
     */
    private static final List<Address> PLACES = Arrays.asList(
            place("泉州师范学院", "丰泽区东海大街398号", 24.801, 118.581),
            place("东海湾公园", "丰泽区东海大街1号", 24.803, 118.584));

    /** Periphery info centres on the fix, lists the centre's address and POIs, selects a POI and relocates. */
    @Test
    public void peripheryInfo() throws Exception {
        loginDemo();
        LocationManager manager = locationManager(fix(24.80, 118.58, 1000));
        LocationActivity activity = startAnswering(LocationActivity.class,
                new Intent(app, LocationActivity.class).putExtra("userDevice", device01()), "geoCoder");
        BaiduMap map = ((MapView) activity.findViewById(R.id.map_view)).getMap();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Three rows: the centre's address row and one per PLACES entry.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertCentre(map, 24.80, 118.58);
        assertEquals(118.58, map.getLocationData().longitude, 1e-9);
        assertTrue(map.isMyLocationEnabled());
        // Row texts in order: header label and the centre's address line, then name and address
        // line for each place.
        assertEquals(Arrays.asList("[位置]", "丰泽区东海大街398号", "泉州师范学院", "丰泽区东海大街398号",
                "东海湾公园", "丰泽区东海大街1号"), texts(laidOut(list)));

        // Selecting the second place must leave only row 2 marked; the new layout pass makes the
        // children show the rebound rows before they are read.
        clickRow(list, "东海湾公园");
        laidOut(list);
        // For i = 0 and 1 the mark must be hidden, for i = 2 visible.
        for (int i = 0; i < 3; i++) {
            assertEquals(i == 2, list.getChildAt(i).findViewById(R.id.item_select).getVisibility() == View.VISIBLE);
        }

        // A newer fix alone must not move the camera: the centre stays on the first fix until
        // location_ly is pressed, which shows the toast and recentres on 24.81,118.59.
        shadowOf(manager).simulateLocation(fix(24.81, 118.59, 2000));
        shadowOf(Looper.getMainLooper()).idle();
        assertCentre(map, 24.80, 118.58);
        activity.findViewById(R.id.location_ly).performClick();
        waitForToast("正在定位...");
        assertCentre(map, 24.81, 118.59);
    }

    /** Device tracking shows the last position as a marker with its popup; refresh, map type, my position. */
    @Test
    public void deviceTracking() throws Exception {
        loginDemo();
        TrackMapActivity activity = startAnswering(TrackMapActivity.class,
                new Intent(app, TrackMapActivity.class).putExtra("userDevice", device01()), "geoCoder");
        BaiduMap map = ((MapView) activity.findViewById(R.id.track_map_view)).getMap();
        // The expected marker is the newest MAC position not dated in the future: later entries
        // are filtered out and max by time picks the latest; get() throws if none qualifies.
        CarGpsInfo last = backend.positions.get(MAC).stream()
                .filter(g -> g.getTime().getTime() <= System.currentTimeMillis()).max(Comparator.comparing(CarGpsInfo::getTime)).get();
        // The wait needs both the popup and its address text, which starts with the first PLACES
        // entry's line and name.
        waitFor(() -> activity.popView != null && text(activity.popView, R.id.tv_car_address_values)
                .startsWith("丰泽区东海大街398号.离泉州师范学院约"));
        // markers joins every marker overlay, so equality with one coords string means exactly one
        // marker, at the last position.
        assertEquals(coords(last.getLatitude(), last.getLongitude()), markers(map));
        assertEquals(Arrays.asList("冷链箱一号", last.getSpeed() + "km/h", DateUtils.date2String(last.getTime())),
                Arrays.asList(text(activity.popView, R.id.tv_car_name), text(activity.popView, R.id.tv_car_speed_value),
                        text(activity.popView, R.id.tv_car_time_name_value)));
        assertEquals(View.VISIBLE, activity.popView.getVisibility());

        // Dated one second ago, this point becomes the newest non-future position, so the refresh
        // must move the single marker to 24.82,118.61 and show its speed and time.
        CarGpsInfo moved = new CarGpsInfo();
        moved.setLatitude(24.82);
        moved.setLongitude(118.61);
        moved.setSpeed("20.0");
        moved.setTime(new Date(System.currentTimeMillis() - 1000));
        backend.positions.get(MAC).add(moved);
        Menu menu = activity.toolbar.getMenu();
        menu.performIdentifierAction(R.id.refresh, 0);
        waitFor(() -> coords(24.82, 118.61).equals(markers(map)));
        assertEquals(Arrays.asList("20.0km/h", DateUtils.date2String(moved.getTime())), Arrays.asList(
                text(activity.popView, R.id.tv_car_speed_value), text(activity.popView, R.id.tv_car_time_name_value)));

        assertMapTypes(menu, map);

        LocationManager manager = locationManager(fix(24.79, 118.57, 1000));
        // The first press turns my position on and centres on the fix seeded just above,
        // 24.79,118.57.
        menu.performIdentifierAction(R.id.my_position, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(map.isMyLocationEnabled());
        assertEquals(24.79, map.getLocationData().latitude, 1e-9);
        assertCentre(map, 24.79, 118.57);
        // Leaving and coming back keeps my position as the user set it, on and then off.
        controller.pause().stop().restart().resume();
        assertTrue(map.isMyLocationEnabled());
        menu.performIdentifierAction(R.id.my_position, 0);
        controller.pause().stop().restart().resume();
        // With my position turned off by the second press, a fresh fix at 24.70,118.50 must
        // neither turn it back on nor replace the location data, which keeps latitude 24.79.
        shadowOf(manager).simulateLocation(fix(24.70, 118.50, 2000));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(map.isMyLocationEnabled());
        assertEquals(24.79, map.getLocationData().latitude, 1e-9);
    }

    /**
     * Order track draws today's track, its stops and the moving-marker popup with its mileage;
     * a stop's popup; a picked day with one point keeps the moving marker, one without points clears
     * the map; map type.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void orderTrack() throws Exception {
        loginDemo();
        // The backend's own list, so the speed change and the point added later are what the
        // screen receives.
        List<CarGpsInfo> track = backend.positions.get(MAC);
        // Points 5 and 6 stand still; point 0 (speed 0 as well) is a stop of its own.
        track.get(6).setSpeed("0.0");
        DeviceOrder order = backend.orders.stream().filter(o -> "DO20001".equals(o.getId())).findFirst().get();
        OrderTrackActivity activity = startAnswering(OrderTrackActivity.class,
                new Intent(app, OrderTrackActivity.class).putExtra("deviceOrder", order), "geoCoder");
        MapView mapView = activity.findViewById(R.id.track_map_view);
        BaiduMap map = mapView.getMap();
        waitFor(() -> activity.popView != null);
        CarGpsInfo first = track.get(0);
        CarGpsInfo end = track.get(track.size() - 1);
        CarGpsInfo stop = track.get(5);
        // The first polyline overlay must hold every track point in order.
        Polyline line = (Polyline) map.getOverlays().stream().filter(Polyline.class::isInstance).findFirst().get();
        assertEquals(track.stream().map(g -> coords(g.getLatitude(), g.getLongitude())).collect(Collectors.toList()),
                line.getPoints().stream().map(p -> coords(p.latitude, p.longitude)).collect(Collectors.toList()));
        String start = coords(first.getLatitude(), first.getLongitude());
        // Expected markers in overlay order: five in all, three at the first point, one at the
        // last point and one at point 5, where the stand at points 5 and 6 begins.
        assertEquals(start + coords(end.getLatitude(), end.getLongitude()) + start
                + coords(stop.getLatitude(), stop.getLongitude()) + start, markers(map));
        // The popup shows the first point's time, speed 0.0 and mileage "0米".
        assertEquals(Arrays.asList("名称：" + MAC, "时间：" + DateUtils.date2String(first.getTime()), "0.0km/h", "0米"),
                Arrays.asList(text(activity.popView, R.id.tv_car_name),
                        text(activity.popView, R.id.tv_car_gpstime_value),
                        text(activity.popView, R.id.tv_car_speed_value),
                        text(activity.popView, R.id.tv_car_mileage_values)));
        // Expected mileage in km: DistanceUtil gives metres between consecutive points, divided by
        // 1000 and summed; legs of 300 m and 700 m add up to 1.0.
        double km = 0;
        for (int i = 1; i < track.size(); i++) {
            km += DistanceUtil.getDistance(new LatLng(track.get(i - 1).getLatitude(), track.get(i - 1).getLongitude()),
                    new LatLng(track.get(i).getLatitude(), track.get(i).getLongitude())) / 1000;
        }
        // mileages is private and read by reflection; its entry for the last point index must
        // equal the whole sum within 1e-9.
        Field mileages = OrderTrackActivity.class.getDeclaredField("mileages");
        mileages.setAccessible(true);
        assertEquals(km, ((Map<Integer, Double>) mileages.get(activity)).get(track.size() - 1), 1e-9);

        // The stop's position becomes a screen pixel through the current projection, so an
        // ACTION_UP there lands on the stop marker.
        Point tap = map.getProjection().toScreenLocation(new LatLng(stop.getLatitude(), stop.getLongitude()));
        mapView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, tap.x, tap.y, 0));
        waitFor(() -> activity.stopView != null && text(activity.stopView, R.id.address_values)
                .startsWith("丰泽区东海大街398号.离泉州师范学院约"));
        // The stop ends at point 6; its length is the millisecond difference of the two times,
        // formatted by DateUtils.timeToString.
        Date stopEnd = track.get(6).getTime();
        assertEquals(Arrays.asList(DateUtils.date2String(stop.getTime()), DateUtils.date2String(stopEnd),
                DateUtils.timeToString(stopEnd.getTime() - stop.getTime().getTime())),
                Arrays.asList(text(activity.stopView, R.id.starttime_value), text(activity.stopView, R.id.endtime_value),
                        text(activity.stopView, R.id.stoptime_values)));

        Menu menu = activity.toolbar.getMenu();
        menu.performIdentifierAction(R.id.item_date_select, 0);
        // Idling lets the picker fragment be added, so it is found under the tag
        // "Datepickerdialog" with its dialog showing.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("Datepickerdialog");
        assertTrue(picker.getDialog().isShowing());
        CarGpsInfo lone = new CarGpsInfo();
        lone.setLatitude(24.80);
        lone.setLongitude(118.58);
        lone.setSpeed("10.0");
        // GregorianCalendar months start at 0, so this is 16 January 2020 at 12:00, the day picked
        // next.
        lone.setTime(new GregorianCalendar(2020, 0, 16, 12, 0).getTime());
        track.add(lone);
        // onDateSet is called directly with the same 0-based month instead of tapping in the
        // picker.
        activity.onDateSet(picker, 2020, 0, 16);
        // A single coords string means the day's lone point leaves exactly one marker; the popup
        // shows that point's speed.
        waitFor(() -> coords(24.80, 118.58).equals(markers(map)));
        assertEquals("10.0km/h", text(activity.popView, R.id.tv_car_speed_value));

        // 15 January must show the toast, clear every overlay and label the query from 00:00 to
        // 23:59.
        activity.onDateSet(picker, 2020, 0, 15);
        waitForToast("当前查询无轨迹点");
        assertTrue(map.getOverlays().isEmpty());
        assertEquals("2020-01-15 00:00 - 23:59", text(activity.getWindow().getDecorView(), R.id.track_time));

        assertMapTypes(menu, map);
    }

    /** Each cloud request without an auth token gives its listener an empty result of its type with error -4. */
    @Test
    public void cloudSearchWithoutToken() {
        // Both lists fill in callback order; errors records each callback's error code and result
        // status as "error/status".
        List<Object> results = new ArrayList<>();
        List<String> errors = new ArrayList<>();
        a center = new a();
        center.a(new CloudListener() {
            @Override
            public void onGetSearchResult(CloudSearchResult result, int error) {
                results.add(result);
                errors.add(error + "/" + result.status);
            }

            @Override
            public void onGetDetailSearchResult(DetailSearchResult result, int error) {
                results.add(result);
                errors.add(error + "/" + result.status);
            }

            @Override
            public void onGetCloudRgcResult(CloudRgcResult result, int error) {
                results.add(result);
                errors.add(error + "/" + result.status);
            }
        });
        // Empty or null arguments return false and, as the check below shows, reach no callback.
        assertFalse(center.a(""));
        assertFalse(center.b(null));
        assertFalse(center.c(""));
        assertTrue(results.isEmpty());

        // Each non-empty argument yields one callback, in call order, of the classes listed next,
        // and each pair must read "-4/0".
        center.a("q=冷链&region=泉州");
        center.b("uid=20001");
        center.c("location=24.8,118.58");
        assertEquals(Arrays.asList(CloudSearchResult.class, DetailSearchResult.class, CloudRgcResult.class),
                results.stream().map(Object::getClass).collect(Collectors.toList()));
        assertEquals(Arrays.asList("-4/0", "-4/0", "-4/0"), errors);
    }

    /**
     * Controller of the activity last built by startAnswering; null before that, and reused by
     * deviceTracking for pause, stop, restart and resume.
     */
    private ActivityController<?> controller;

    /**
     * Device with uid 10001 and MAC, carrying the first backend device's info, passed as the
     * "userDevice" extra.
     */
    private UserDevice device01() {
        UserDevice device = new UserDevice();
        device.setUid("10001");
        device.setDeviceMac(MAC);
        device.setDeviceInfo(backend.devices.get(0).info);
        return device;
    }

    /** Builds the activity as setup() does, scripting its geocoder's answer before the first lookup runs. */
    private <T extends Activity> T startAnswering(Class<T> type, Intent intent, String geocoderField)
            throws Exception {
        // Only create() runs first, so the instance exists for the reflective read of the geocoder
        // field before start and resume.
        ActivityController<T> built = Robolectric.buildActivity(type, intent).create();
        controller = built;
        // getDeclaredField sees only fields declared by type itself and throws
        // NoSuchFieldException otherwise.
        Field field = type.getDeclaredField(geocoderField);
        field.setAccessible(true);
        shadowOf(((GeoCoder) field.get(built.get())).getGeocoder()).setFromLocation(PLACES);
        built.start().postCreate(null).resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        return built.get();
    }

    /**
     * Returns the manager so tests can simulate later fixes on it.
     */
    private LocationManager locationManager(Location lastKnown) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, lastKnown);
        return manager;
    }

    private static Location fix(double latitude, double longitude, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10);
        // time is an offset from now, so a fix made with 2000 is newer than one made with 1000.
        location.setTime(System.currentTimeMillis() + time);
        return location;
    }

    private static Address place(String name, String line, double latitude, double longitude) {
        Address address = new Address(Locale.CHINA);
        address.setFeatureName(name);
        address.setAddressLine(0, line);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return address;
    }

    private static void assertMapTypes(Menu menu, BaiduMap map) {
        // The satellite action must switch the type and leave traffic on; after switching back
        // only the normal type is checked.
        menu.performIdentifierAction(R.id.satellite_map, 0);
        assertEquals(BaiduMap.MAP_TYPE_SATELLITE, map.getMapType());
        assertTrue(map.isTrafficEnabled());
        menu.performIdentifierAction(R.id.general_map, 0);
        assertEquals(BaiduMap.MAP_TYPE_NORMAL, map.getMapType());
    }

    private static void assertCentre(BaiduMap map, double latitude, double longitude) {
        // Comparing through coords ignores differences below six decimals: a target of 24.8000001
        // still matches 24.80.
        LatLng target = map.getMapStatus().target;
        assertEquals(coords(latitude, longitude), coords(target.latitude, target.longitude));
    }

    private static String markers(BaiduMap map) {
        // Joins positions with no separator in overlay order, giving "" when there are no markers;
        // polylines and other overlays are skipped.
        return map.getOverlays().stream().filter(Marker.class::isInstance).map(o -> ((Marker) o).getPosition())
                .map(p -> coords(p.latitude, p.longitude)).collect(Collectors.joining());
    }

    private static String coords(double latitude, double longitude) {
        // Locale.ROOT keeps '.' as the decimal mark whatever the default locale; coords(24.8,
        // 118.58) gives "(24.800000,118.580000)".
        return String.format(Locale.ROOT, "(%.6f,%.6f)", latitude, longitude);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static RecyclerView laidOut(RecyclerView list) {
        // Width exactly 1080 px, height up to 1920 px; the layout pass attaches the rows that fit,
        // which the callers read through getChildAt.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list;
    }
}
