// Stand-in for the Baidu search SDK (not served by any registry): the result of an address-to-point search (never made here).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
