// Stand-in for the Netroid HTTP library (not served by any registry): the server could not be reached.
package com.duowan.mobile.netroid;

public class NoConnectionError extends NetroidError {

    public NoConnectionError(Throwable cause) {
        super(cause);
    }

}
