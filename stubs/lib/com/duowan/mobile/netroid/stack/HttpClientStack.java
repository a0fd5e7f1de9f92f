// Stand-in for the Netroid HTTP library (not served by any registry): Apache HttpClient is gone, so this is HurlStack.
package com.duowan.mobile.netroid.stack;

public class HttpClientStack extends HurlStack {

    public HttpClientStack(String userAgent) {
        super(userAgent, null);
    }

}
