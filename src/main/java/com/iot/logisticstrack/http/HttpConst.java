/*
 * Holds shared HTTP settings: the user agent, cache sizes, the disk cache folder name and the
 * charset.
 */
package com.iot.logisticstrack.http;

/**
 *  HTTP通信配置文件
 *
 */
public class HttpConst {

    public static final String USER_AGENT = "netroid.cn";

    /** HTTP允许的内存缓存大小 */
    public static final int HTTP_MEMORY_CACHE_SIZE = 2 * 1024 * 1024;

    /** HTTP硬盘缓存文件夹名称 */
    public static final String HTTP_DISK_CACHE_DIR_NAME = "netroid";

    /** HTTP允许的硬盘缓存大小 */
    public static final int 	HTTP_DISK_CACHE_SIZE = 50 * 1024 * 1024;

    /** 常用编码使用到的值 */
    public static final String UTF_8 = "UTF-8";

}
