// Stand-in for the Netroid HTTP library (not served by any registry): the connection or a read timed out.
package com.duowan.mobile.netroid;

public class TimeoutError extends NetroidError {

    public TimeoutError(Throwable cause) {
        super(cause);
    }

}
