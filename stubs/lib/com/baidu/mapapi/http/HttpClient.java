// Stand-in for the Baidu map SDK (not served by any registry): request parameters for the map web service. The auth token comes
// from the SDK's licence service, which this stand-in does not have, so there is never a token.
package com.baidu.mapapi.http;

import android.os.Build;

public class HttpClient {

    /** Always null: no licence service, no token. */
    public static String getAuthToken() {
        return null;
    }

    public static String getPhoneInfo() {
        return "&os=android&sv=" + Build.VERSION.SDK_INT;
    }
}
