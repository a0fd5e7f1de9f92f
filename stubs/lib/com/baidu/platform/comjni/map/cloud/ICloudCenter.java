// Stand-in for the Baidu map SDK (not served by any registry): the cloud search service: a(listener) sets the listener; a, b and c
// start a search, a detail search and a reverse geocode with the given query.
package com.baidu.platform.comjni.map.cloud;

import com.baidu.mapapi.cloud.CloudListener;

public interface ICloudCenter {

    void a(CloudListener listener);

    boolean a(String query);

    boolean b(String query);

    boolean c(String query);
}
