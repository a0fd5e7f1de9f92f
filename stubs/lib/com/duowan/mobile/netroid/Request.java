// Stand-in for the Netroid HTTP library (not served by any registry): one HTTP request and the delivery of its
// callbacks to the main thread; a cancelled request delivers nothing more.
package com.duowan.mobile.netroid;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;

public abstract class Request<T> {

    public interface Method {
        int GET = 0;
        int POST = 1;
    }

    private final int method;
    private final String url;
    private final Listener<T> listener;
    private Object tag;
    private RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, 0, 1f);
    private volatile boolean canceled;

    public Request(int method, String url, Listener<T> listener) {
        this.method = method;
        this.url = url;
        this.listener = listener;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
    }

    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    /** Form parameters of a POST; null sends an empty body. */
    public Map<String, String> getParams() {
        return null;
    }

    /** The parameters form-encoded in UTF-8. */
    public byte[] getBody() throws IOException {
        Map<String, String> params = getParams();
        StringBuilder body = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        }
        return body.toString().getBytes("UTF-8");
    }

    public abstract T parseNetworkResponse(byte[] data, String charset) throws IOException;

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void deliverPreExecute() {
        post(() -> listener.onPreExecute());
    }

    public void deliverProgress(long fileSize, long downloadedSize) {
        post(() -> listener.onProgressChange(fileSize, downloadedSize));
    }

    public void deliverSuccess(T response) {
        post(() -> {
            listener.onSuccess(response);
            listener.onFinish();
        });
    }

    public void deliverError(NetroidError error) {
        post(() -> {
            listener.onError(error);
            listener.onFinish();
        });
    }

    private void post(Runnable callback) {
        // The cancel flag is read on the main thread, so nothing runs after a cancel made there.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!canceled) {
                callback.run();
            }
        });
    }

}
