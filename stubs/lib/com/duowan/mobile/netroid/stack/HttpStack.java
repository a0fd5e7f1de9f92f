// Stand-in for the Netroid HTTP library (not served by any registry): opens the HTTP connection of a request.
package com.duowan.mobile.netroid.stack;

import com.duowan.mobile.netroid.Request;

import java.io.IOException;
import java.net.HttpURLConnection;

public interface HttpStack {

    /** Opens the connection, sets headers and timeouts and sends the body; the reply is not read. */
    HttpURLConnection performRequest(Request<?> request) throws IOException;

}
