/*
 * Wraps Netroid's StringRequest so that a caller-supplied map is sent as the request parameters
 * through getParams. Both constructors apply the same fixed retry policy.
 */
package com.iot.logisticstrack.http;

import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.request.StringRequest;

import java.util.Map;

public class CustomStringRequest extends StringRequest {

    private Map<String, String> params;

    public CustomStringRequest(String url, Map<String, String> params, Listener<String> listener) {
        super(url, listener);
        this.params = params;
        setRetryPolicy();
    }

    public CustomStringRequest(int method, String url, Map<String, String> params, Listener<String> listener) {
        super(method, url, listener);
        this.params = params;
        setRetryPolicy();
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }

    private void setRetryPolicy() {
        // 10000 ms timeout, zero retries and backoff multiplier 1, so a slow request fails once
        // after 10 seconds.
        setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
    }

}
