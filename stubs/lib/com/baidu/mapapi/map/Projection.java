// Stand-in for the Baidu map SDK (not served by any registry): turns points into map-view pixels with a plain Web-Mercator projection
// around the current centre and zoom (a 256-pixel world at zoom 0).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {

    private final BaiduMap map;

    Projection(BaiduMap map) {
        this.map = map;
    }

    public Point toScreenLocation(LatLng point) {
        MapStatus status = map.getMapStatus();
        double scale = 256 * Math.pow(2, status.zoom);
        return new Point(
                (int) Math.round((x(point.longitude) - x(status.target.longitude)) * scale) + status.targetScreen.x,
                (int) Math.round((y(point.latitude) - y(status.target.latitude)) * scale) + status.targetScreen.y);
    }

    /** Mercator x of a longitude, 0..1 across the world. */
    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Mercator y of a latitude, 0 at the top of the world and 1 at the bottom. */
    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
