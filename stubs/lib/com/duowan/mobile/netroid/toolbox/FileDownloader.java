// Stand-in for the Netroid HTTP library (not served by any registry): downloads URLs to files on its own threads
// and reports progress on the main thread; no resuming of partial files.
package com.duowan.mobile.netroid.toolbox;

import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.RequestQueue;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Streams each URL straight to the given path in a pool of parallelTaskCount daemon threads, using
 * the queue only for its Network and never adding the request to it. A download can only be
 * checked or discarded here, while Netroid's DownloadController can also be paused and resumed.
 */
public class FileDownloader {

    private final RequestQueue queue;
    private final ExecutorService executor;

    public FileDownloader(RequestQueue queue, int parallelTaskCount) {
        this.queue = queue;
        this.executor = Executors.newFixedThreadPool(parallelTaskCount, runnable -> {
            Thread thread = new Thread(runnable, "netroid-download");
            thread.setDaemon(true);
            return thread;
        });
    }

    public DownloadController add(String storeFilePath, String url, Listener<Void> listener) {
        DownloadController controller = new DownloadController(storeFilePath, url, listener);
        executor.execute(controller::download);
        return controller;
    }

    public class DownloadController {

        private final String storeFilePath;
        private final Request<Void> request;
        private volatile boolean finished;

        DownloadController(String storeFilePath, String url, Listener<Void> listener) {
            this.storeFilePath = storeFilePath;
            this.request = new Request<Void>(Request.Method.GET, url, listener) {
                @Override
                public Void parseNetworkResponse(byte[] data, String charset) {
                    return null;
                }
            };
            request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
        }

        /** True from add() until the download ends or is discarded, waiting included. */
        public boolean isDownloading() {
            return !finished && !request.isCanceled();
        }

        /** Stops the download with no further callbacks; the partly written file is left as it is. */
        public boolean discard() {
            request.cancel();
            return true;
        }

        private void download() {
            try {
                if (request.isCanceled()) {
                    return;
                }
                request.deliverPreExecute();
                HttpURLConnection connection = queue.getNetwork().openConnection(request);
                try {
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(storeFilePath);
                    try {
                        long fileSize = connection.getContentLength();
                        long downloaded = 0;
                        byte[] buffer = new byte[8192];
                        int n;
                        while (!request.isCanceled() && (n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            downloaded += n;
                            // An unknown length (-1) is reported as the bytes so far, never 0.
                            request.deliverProgress(Math.max(fileSize, downloaded), downloaded);
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                } finally {
                    connection.disconnect();
                }
                request.deliverSuccess(null);
            } catch (NetroidError e) {
                request.deliverError(e);
            } catch (IOException e) {
                request.deliverError(BasicNetwork.toError(e));
            } catch (RuntimeException e) {
                request.deliverError(new NetroidError(e));
            } finally {
                finished = true;
            }
        }

    }

}
