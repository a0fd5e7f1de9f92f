/*
 * This Application subclass keeps a static handle to itself and initialises the toast, third-party
 * platform and map libraries when the process starts. It creates a shared request queue and a file
 * downloader lazily. addFileDownload builds the downloader on first use from getRequestQueue, so
 * downloads and ordinary requests share one queue.
 */
package com.iot.logisticstrack;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;
import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.RequestQueue;
import com.duowan.mobile.netroid.toolbox.FileDownloader;
import com.hjq.toast.ToastUtils;
import com.iot.logisticstrack.http.Netroid;
import com.mob.MobSDK;

public class ZhaoChaChaApp extends Application {
    /**
     * app实例，唯一作用类似于全局对象
     */
    private static ZhaoChaChaApp instance;
    private RequestQueue requestQueue;
    private FileDownloader fileDownloader;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until onCreate has run.
        instance = this;
        ToastUtils.init(this);
        MobSDK.init(this);//第三方平台mob初始化sdk
        SDKInitializer.initialize(this);//百度地图初始化api
    }

    /**
     * 添加一个文件下载
     */
    public FileDownloader.DownloadController addFileDownload(String storeFilePath, String downloadUrl, Listener<Void> downloadListener) {
        if (fileDownloader == null) {
            // The downloader is created once, on the shared queue, and is reused for every later
            // download.
            fileDownloader = new FileDownloader(getRequestQueue(), 1);
        }
        return fileDownloader.add(storeFilePath, downloadUrl, downloadListener);
    }

    /**
     * 获取请求队列
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // The queue is created on first call with the application context, so it can outlive
            // any activity that asks for it.
            requestQueue = Netroid.newDefaultRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public static ZhaoChaChaApp getInstance() {
        return instance;
    }
}
