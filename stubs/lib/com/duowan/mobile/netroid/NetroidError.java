// Stand-in for the Netroid HTTP library (not served by any registry): the base error handed to Listener.onError.
package com.duowan.mobile.netroid;

public class NetroidError extends Exception {

    public NetroidError(String message) {
        super(message);
    }

    public NetroidError(Throwable cause) {
        super(cause);
    }

}
