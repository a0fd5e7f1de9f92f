package com.iot.logisticstrack.util;

public class PhoneUtils {
    /**
     * 判断是否为手机号
     */
    public static boolean isPhoneNumber(String phone) {
        return StringUtil.checkMobile(phone);
    }
}
