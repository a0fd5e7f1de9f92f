/*
 * App-wide constants: two distinct permission request codes, and two string keys for stored login
 * info and the first-launch flag.
 */
package com.iot.logisticstrack.constants;

public class AppConstants {
    /**
     * 权限请求码
     */
    public static final int PERMISSION_REQUEST_EXTERNAL_STORAGE = 100;
    /**
     * 主页面权限请求
     */
    public static final int PERMISSION_REQUEST_MAIN = 101;


    /**
     * sp user login info
     */
    public static final String KEY_USER_LOGIN_INFO = "KEY_USER_LOGIN_INFO";

    /**
     * 第一次启动应用
     */
    public static final String KEY_FIRST_LAUNCH = "KEY_FIRST_LAUNCH";
}
