// Stand-in for the Baidu map SDK (not served by any registry): an icon; the stand-in map draws none.
package com.baidu.mapapi.map;

public class BitmapDescriptor {

    BitmapDescriptor() {
    }

    /** Nothing to free: no bitmap is decoded. */
    public void recycle() {
    }
}
