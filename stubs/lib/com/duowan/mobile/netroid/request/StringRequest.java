// Stand-in for the Netroid HTTP library (not served by any registry): a request whose reply body is a string.
package com.duowan.mobile.netroid.request;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.Request;

import java.io.IOException;

public class StringRequest extends Request<String> {

    public StringRequest(int method, String url, Listener<String> listener) {
        super(method, url, listener);
    }

    public StringRequest(String url, Listener<String> listener) {
        this(Method.GET, url, listener);
    }

    @Override
    public String parseNetworkResponse(byte[] data, String charset) throws IOException {
        return new String(data, charset);
    }

}
