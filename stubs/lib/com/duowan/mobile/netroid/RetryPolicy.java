// Stand-in for the Netroid HTTP library (not served by any registry): the timeout and retry rule of a request.
package com.duowan.mobile.netroid;

public interface RetryPolicy {

    /** Used as both the connect and the read timeout, in milliseconds. */
    int getCurrentTimeout();

    /** Prepares one more attempt, or throws the error when no retry is left. */
    void retry(NetroidError error) throws NetroidError;

}
