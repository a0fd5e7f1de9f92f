// Stand-in for the Netroid HTTP library (not served by any registry): sends requests through an HttpStack, maps
// failures to NetroidErrors and decodes reply bodies with one fixed charset.
package com.duowan.mobile.netroid.toolbox;

import com.duowan.mobile.netroid.Network;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.TimeoutError;
import com.duowan.mobile.netroid.stack.HttpStack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

/**
 * Opens the connection through the HttpStack, turns any status outside 2xx into a NetroidError and
 * reads the whole body, retrying only when connecting fails and not during the read; every body is
 * decoded with the fixed default charset, while Netroid's BasicNetwork takes the charset from the
 * reply's Content-Type and falls back to the default.
 */
public class BasicNetwork implements Network {

    private final HttpStack stack;
    private final String defaultCharset;

    public BasicNetwork(HttpStack stack, String defaultCharset) {
        this.stack = stack;
        this.defaultCharset = defaultCharset;
    }

    @Override
    public <T> T performRequest(Request<T> request) throws NetroidError {
        HttpURLConnection connection = openConnection(request);
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                data.write(buffer, 0, n);
            }
            in.close();
            return request.parseNetworkResponse(data.toByteArray(), defaultCharset);
        } catch (IOException e) {
            throw toError(e);
        } finally {
            connection.disconnect();
        }
    }

    @Override
    public HttpURLConnection openConnection(Request<?> request) throws NetroidError {
        while (true) {
            try {
                return connect(request);
            } catch (TimeoutError | NoConnectionError e) {
                request.getRetryPolicy().retry(e);
            }
        }
    }

    private HttpURLConnection connect(Request<?> request) throws NetroidError {
        HttpURLConnection connection;
        int status;
        try {
            connection = stack.performRequest(request);
            status = connection.getResponseCode();
        } catch (SocketTimeoutException e) {
            throw new TimeoutError(e);
        } catch (IOException e) {
            // No reply at all: refused, unknown host, bad address and the like.
            throw new NoConnectionError(e);
        }
        if (status < 200 || status >= 300) {
            connection.disconnect();
            throw new NetroidError("HTTP " + status);
        }
        return connection;
    }

    /** An error while reading a reply body. */
    public static NetroidError toError(IOException e) {
        return e instanceof SocketTimeoutException ? new TimeoutError(e) : new NetroidError(e);
    }

}
