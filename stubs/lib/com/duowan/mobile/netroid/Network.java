// Stand-in for the Netroid HTTP library (not served by any registry): runs one request over HTTP.
package com.duowan.mobile.netroid;

import java.net.HttpURLConnection;

public interface Network {

    /** Sends the request and parses the whole reply body. */
    <T> T performRequest(Request<T> request) throws NetroidError;

    /** Sends the request and returns the connection of a successful (2xx) reply, body unread. */
    HttpURLConnection openConnection(Request<?> request) throws NetroidError;

}
