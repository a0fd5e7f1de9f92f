/*
 * Provides a single static entry point that signs, builds, tags and enqueues a form POST.
 */
package com.iot.logisticstrack.http;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.RequestQueue;

import java.util.Map;

public class HttpHelper {

    /**
     * http post请求
     *
     * @param requestQueue request队列
     * @param url          请求地址
     * @param parameters   请求参数
     * @param listener     监听设置
     * @param tag          请求标记
     */
    public static void postRequest(RequestQueue requestQueue, String url, Map<String, String> parameters,
                            Listener<String> listener, Object tag) {
        if (parameters != null) {
            // Modifies the caller's map in place by adding the signature, built from the
            // paraFilter result of the same map; with null parameters no signature is added.
            parameters.put(HttpSignVerify.SIGNATURE, HttpSignVerify.buildSignature(HttpSignVerify.paraFilter(parameters)));
        }
        CustomStringRequest request = new CustomStringRequest(Request.Method.POST,
                url, parameters, listener);
        // The tag lets RequestQueue.cancelAll, as used in CustomListener.onCancel, find and drop
        // this request.
        request.setTag(tag);
        requestQueue.add(request);
    }


}
