/*
 * getExternalFilesDir returns null when shared storage is unavailable, which triggers the fallback
 * to getFilesDir. mkdirs runs only when the chosen directory is missing.
 */
package com.iot.logisticstrack.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtil {

    /**
     * 获取app下载目录（外部私有下载目录，不可用时为内部files目录），不存在则创建
     */
    public static String getAppDownloadDirectory(Context context) {
        File directory = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (directory == null) {
            directory = context.getFilesDir();
        }
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return directory.getAbsolutePath();
    }
}
