package com.iot.logisticstrack.util;

import java.util.regex.Pattern;

public class StringUtil {
    /**
     * 大陆手机号：1[3-9]开头的11位数字
     */
    private static final Pattern MOBILE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * 判断字符串是否为空（null或长度为0）
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 校验手机号
     */
    public static boolean checkMobile(String mobile) {
        return mobile != null && MOBILE_PATTERN.matcher(mobile).matches();
    }
}
