/*
 * Builds and starts Netroid request queues. Both factories pick HurlStack on Gingerbread and later
 * and HttpClientStack on older versions, using the shared user agent. They wrap the stack in a
 * UTF-8 BasicNetwork and create a queue with four worker threads. newRequestQueue uses the cache
 * the caller passes in. newDefaultRequestQueue creates a disk cache under the app's cache
 * directory.
 */
package com.iot.logisticstrack.http;

import android.content.Context;
import android.os.Build;

import com.duowan.mobile.netroid.Network;
import com.duowan.mobile.netroid.RequestQueue;
import com.duowan.mobile.netroid.cache.DiskCache;
import com.duowan.mobile.netroid.stack.HttpClientStack;
import com.duowan.mobile.netroid.stack.HttpStack;
import com.duowan.mobile.netroid.stack.HurlStack;
import com.duowan.mobile.netroid.toolbox.BasicNetwork;

import java.io.File;

public class Netroid {

    public static RequestQueue newRequestQueue(Context context, DiskCache cache) {
        HttpStack stack;
        String userAgent = HttpConst.USER_AGENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            stack = new HurlStack(userAgent, null);
        } else {
            stack = new HttpClientStack(userAgent);
        }
        Network network = new BasicNetwork(stack, HttpConst.UTF_8);
        RequestQueue queue = new RequestQueue(network, 4, cache);
        // start launches the dispatcher threads; requests added before this would not be
        // processed.
        queue.start();
        return queue;
    }

    public static RequestQueue newDefaultRequestQueue(Context context) {
        HttpStack stack;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            stack = new HurlStack(HttpConst.USER_AGENT, null);
        } else {
            stack = new HttpClientStack(HttpConst.USER_AGENT);
        }
        Network network = new BasicNetwork(stack, HttpConst.UTF_8);
        // The cache lives in getCacheDir()/netroid and is capped at HTTP_DISK_CACHE_SIZE, which is
        // 50 MiB.
        RequestQueue queue = new RequestQueue(network, 4,
                new DiskCache(new File(context.getCacheDir(), HttpConst.HTTP_DISK_CACHE_DIR_NAME),
                        HttpConst.HTTP_DISK_CACHE_SIZE));
        queue.start();
        return queue;
    }

}
