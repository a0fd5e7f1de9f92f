// Stand-in for the Baidu map SDK (not served by any registry): the state of one map view (overlays,
// map type, location layer, centre and zoom) and its listeners. Status changes apply at once; the
// status-change listener hears of them in a later main-looper message.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Overlay> overlays = new ArrayList<>();
    private LatLng target = new LatLng(39.915, 116.404);
    private float zoom = 12;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled;
    private boolean myLocationEnabled;
    private MyLocationData locationData;
    private OnMarkerClickListener markerClickListener;
    private OnMapTouchListener mapTouchListener;
    private OnMapStatusChangeListener statusChangeListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlays.add(overlay);
        return overlay;
    }

    public List<Overlay> addOverlays(List<OverlayOptions> options) {
        List<Overlay> added = new ArrayList<>();
        for (OverlayOptions option : options) {
            added.add(addOverlay(option));
        }
        return added;
    }

    public List<Overlay> getOverlays() {
        return new ArrayList<>(overlays);
    }

    public void clear() {
        overlays.clear();
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public MyLocationData getLocationData() {
        return locationData;
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
    }

    /** The location layer's look: nothing to keep, the stand-in draws no map. */
    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
    }

    public MapStatus getMapStatus() {
        return new MapStatus(target, zoom, new Point(view.getWidth() / 2, view.getHeight() / 2));
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update.bounds != null) {
            target = new LatLng((update.bounds.northeast.latitude + update.bounds.southwest.latitude) / 2,
                    (update.bounds.northeast.longitude + update.bounds.southwest.longitude) / 2);
            if (view.getWidth() > 0 && view.getHeight() > 0) {
                // The largest zoom at which the box's Mercator extent fits the view (zoom 3 to 21).
                double width = 256 * (Projection.x(update.bounds.northeast.longitude) - Projection.x(update.bounds.southwest.longitude));
                double height = 256 * (Projection.y(update.bounds.southwest.latitude) - Projection.y(update.bounds.northeast.latitude));
                double fit = Math.min(view.getWidth() / width, view.getHeight() / height);
                zoom = (float) Math.max(3, Math.min(21, Math.log(fit) / Math.log(2)));
            }
        } else {
            if (update.target != null) {
                target = update.target;
            }
            if (!Float.isNaN(update.zoom)) {
                zoom = update.zoom;
            }
        }
        view.requestLayout();
        final OnMapStatusChangeListener listener = statusChangeListener;
        final MapStatus status = getMapStatus();
        if (listener != null) {
            // Only onMapStatusChangeFinish is ever called, after the change is already applied;
            // the start and in-progress callbacks never fire in this stub, unlike the Baidu map,
            // which also reports a change as it starts and while it runs.
            handler.post(() -> listener.onMapStatusChangeFinish(status));
        }
    }

    /** Same as setMapStatus: there is no animation. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        mapTouchListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    /** A finger lift within radius pixels of a marker clicks the nearest one; anything else is a map touch. */
    void onTouch(MotionEvent event, float radius) {
        Marker hit = null;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Projection projection = getProjection();
            double best = radius;
            for (Overlay overlay : overlays) {
                if (overlay instanceof Marker) {
                    Point point = projection.toScreenLocation(((Marker) overlay).getPosition());
                    double distance = Math.hypot(point.x - event.getX(), point.y - event.getY());
                    if (distance <= best) {
                        best = distance;
                        hit = (Marker) overlay;
                    }
                }
            }
        }
        // No touch moves the map here: a drag or pinch only reaches the touch listener and never
        // changes centre or zoom, whereas the Baidu map view pans and zooms on such gestures.
        if (hit != null) {
            if (markerClickListener != null) {
                markerClickListener.onMarkerClick(hit);
            }
        } else if (mapTouchListener != null) {
            mapTouchListener.onTouch(event);
        }
    }
}
