// Stand-in for the Baidu map SDK (not served by any registry): the HTTP callback of the cloud search service: hands a reply to
// the service on the main thread; a failure is only logged.
package com.baidu.platform.comjni.map.cloud;

import android.util.Log;

import com.baidu.mapapi.http.AsyncHttpClient;

import java.io.IOException;

class b extends AsyncHttpClient.Callback {

    private final a center;

    b(a center) {
        this.center = center;
    }

    @Override
    public void onSuccess(String response) {
        if (center.a()) {
            center.f(response);
        } else {
            center.g.post(() -> center.f(response));
        }
    }

    @Override
    public void onFailed(IOException error) {
        Log.w("CloudCenter", "cloud search request failed", error);
    }
}
