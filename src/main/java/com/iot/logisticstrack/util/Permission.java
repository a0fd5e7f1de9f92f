package com.iot.logisticstrack.util;

import android.Manifest;

public class Permission {
    /**
     * 存储权限
     */
    public static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
}
