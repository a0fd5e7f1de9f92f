// Stand-in for the Baidu map SDK (not served by any registry): something drawn on the map (nothing is actually drawn).
package com.baidu.mapapi.map;

public abstract class Overlay {

    Overlay() {
    }
}
