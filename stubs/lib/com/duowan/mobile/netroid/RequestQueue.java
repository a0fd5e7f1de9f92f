// Stand-in for the Netroid HTTP library (not served by any registry): worker threads that run the added requests.
package com.duowan.mobile.netroid;

import com.duowan.mobile.netroid.cache.DiskCache;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs the added requests in arrival order on threadPoolSize daemon worker threads, and a request
 * cancelled before a worker takes it is dropped without callbacks; the DiskCache is stored but
 * never read or written, unlike Netroid, whose queue keeps replies in its disk cache.
 */
public class RequestQueue {

    private final Network network;
    private final int threadPoolSize;
    private final DiskCache cache;
    private final BlockingQueue<Request<?>> waiting = new LinkedBlockingQueue<>();
    /** Requests added and not yet done, queued or running. */
    private final Set<Request<?>> current = new HashSet<>();
    private Thread[] workers = new Thread[0];

    public RequestQueue(Network network, int threadPoolSize, DiskCache cache) {
        this.network = network;
        this.threadPoolSize = threadPoolSize;
        this.cache = cache;
    }

    public Network getNetwork() {
        return network;
    }

    public synchronized void start() {
        stop();
        workers = new Thread[threadPoolSize];
        for (int i = 0; i < threadPoolSize; i++) {
            workers[i] = new Thread(this::work, "netroid-" + i);
            workers[i].setDaemon(true);
            workers[i].start();
        }
    }

    /** Ends the workers once their running request is done; queued requests are not run. */
    public synchronized void stop() {
        for (Thread worker : workers) {
            worker.interrupt();
        }
        workers = new Thread[0];
    }

    public <T> Request<T> add(Request<T> request) {
        synchronized (current) {
            current.add(request);
        }
        waiting.add(request);
        return request;
    }

    /** Cancels every queued or running request with this tag. */
    public void cancelAll(Object tag) {
        synchronized (current) {
            for (Request<?> request : current) {
                if (tag == null ? request.getTag() == null : tag.equals(request.getTag())) {
                    request.cancel();
                }
            }
        }
    }

    private void work() {
        try {
            while (!Thread.currentThread().isInterrupted()) {
                Request<?> request = waiting.take();
                try {
                    if (!request.isCanceled()) {
                        perform(request);
                    }
                } finally {
                    synchronized (current) {
                        current.remove(request);
                    }
                }
            }
        } catch (InterruptedException e) {
            // stopped
        }
    }

    private <T> void perform(Request<T> request) {
        request.deliverPreExecute();
        try {
            request.deliverSuccess(network.performRequest(request));
        } catch (NetroidError e) {
            request.deliverError(e);
        } catch (RuntimeException e) {
            request.deliverError(new NetroidError(e));
        }
    }

}
