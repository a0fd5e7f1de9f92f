// Stand-in for the Baidu map SDK (not served by any registry): an HTTP GET on a new background
// thread; the callback runs on that thread.
package com.baidu.mapapi.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncHttpClient {

    public abstract static class Callback {

        public abstract void onSuccess(String response);

        public abstract void onFailed(IOException error);
    }

    public void get(final String url, final Callback callback) {
        new Thread(() -> {
            String body;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try {
                    int code = connection.getResponseCode();
                    if (code < 200 || code >= 300) {
                        throw new IOException("HTTP " + code + " from " + url);
                    }
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    try (InputStream in = connection.getInputStream()) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                    body = out.toString("UTF-8");
                } finally {
                    connection.disconnect();
                }
            } catch (IOException e) {
                callback.onFailed(e);
                return;
            }
            callback.onSuccess(body);
        }, "AsyncHttpClient").start();
    }
}
