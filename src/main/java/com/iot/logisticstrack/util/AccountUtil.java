/*
 * Saves and loads the logged-in UserInfoObj through PreferenceCacheUtils under one key. Saving
 * overwrites any earlier value. Loading returns null for a missing or empty string, and
 * MainActivity uses that null to open the login screen.
 */
package com.iot.logisticstrack.util;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.iot.logisticstrack.constants.AppConstants;
import com.iot.logisticstrack.obj.UserInfoObj;

/**
 * The logged-in user is kept as fastjson JSON under AppConstants.KEY_USER_LOGIN_INFO.
 */
public class AccountUtil {

    /**
     * 保存登录用户信息
     */
    public static void saveUserInfoObj(Context context, UserInfoObj userInfoObj) {
        PreferenceCacheUtils.putString(context, AppConstants.KEY_USER_LOGIN_INFO, JSON.toJSONString(userInfoObj));
    }

    /**
     * 获取登录用户信息，未保存时返回null
     */
    public static UserInfoObj getUserInfoObj(Context context) {
        String json = PreferenceCacheUtils.getString(context, AppConstants.KEY_USER_LOGIN_INFO, null);
        if (StringUtil.isEmpty(json)) {
            return null;
        }
        return JSON.parseObject(json, UserInfoObj.class);
    }
}
