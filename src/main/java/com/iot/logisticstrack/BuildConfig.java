package com.iot.logisticstrack;

/**
 * 构建配置：Maven 构建没有 Gradle 生成的 BuildConfig，这里只给出代码读取的构建类型
 */
public final class BuildConfig {
    public static final String BUILD_TYPE = "debug";
}
