/*
 * Builds the server endpoint URLs used by the app. Each getter appends a fixed path to the base
 * address returned by getBaseHttp. That address is read once from the track_base_http string
 * resource through the application instance and then cached. The update-check URL also depends on
 * the build type. Every other getter is a plain concatenation, so changing the server host only
 * needs the resource, not this class.
 */
package com.iot.logisticstrack.http;

import com.iot.logisticstrack.BuildConfig;
import com.iot.logisticstrack.R;
import com.iot.logisticstrack.ZhaoChaChaApp;
import com.iot.logisticstrack.util.StringUtil;

public class LogisticsConstant {

    // debug/release
    private static final String DEBUG = "debug";
    private static final String RELEASE = "release";
    /**
     * Filled on first use by getBaseHttp; until then it is null.
     */
    private static String TRACK_BASE_HTTP;

    /**
     * Reads the resource again whenever the cached value is null or empty, so the application
     * instance must exist before the first call.
     */
    public static String getBaseHttp() {
        if (StringUtil.isEmpty(TRACK_BASE_HTTP)) {
            TRACK_BASE_HTTP = ZhaoChaChaApp.getInstance().getString(R.string.track_base_http);
        }
        return TRACK_BASE_HTTP;
    }

    public static String getAccountLoginUrl() {
        return getBaseHttp() + "/user/login.json";
    }

    public static String getAccountRegisterUrl() {
        return getBaseHttp() + "/user/registration.json";
    }

    public static String getAccountPwdResetUrl() {
        return getBaseHttp() + "/user/resetPwd.json";
    }

    /**
     * Matches the build type without regard to case, so "Release" gives the ver_release.txt path;
     * any build type other than release or debug returns null.
     */
    public static String getAppCheckUpdateUrl() {
        String buildType = BuildConfig.BUILD_TYPE;
        if (RELEASE.equalsIgnoreCase(buildType)) {
            return getBaseHttp() + "/ver_release.txt";
        } else if (DEBUG.equalsIgnoreCase(buildType)) {
            return getBaseHttp() + "/ver_debug.txt";
        }
        return null;
    }

    public static String getUserDevicesUrl() {
        return getBaseHttp() + "/user/getDevices.json";
    }

    public static String getDeviceUsersUrl() {
        return getBaseHttp() + "/device/getUserList.json";
    }

    public static String getModifyUserRemarkUrl() {
        return getBaseHttp() + "/device/modifyUserRemark.json";
    }

    public static String getAddDeviceUserUrl() {
        return getBaseHttp() + "/device/addUser.json";
    }

    public static String getDeleteDeviceUserUrl() {
        return getBaseHttp() + "/device/deleteUser.json";
    }

    public static String getUserAddressBooksUrl() {
        return getBaseHttp() + "/addressBook/getAddressList.json";
    }

    public static String getSaveAddressBooksUrl() {
        return getBaseHttp() + "/addressBook/addOrUpdateAddress.json";
    }

    public static String getDeleteAddressBooksUrl() {
        return getBaseHttp() + "/addressBook/deleteAddress.json";
    }

    public static String getUserInfoUrl() {
        return getBaseHttp() + "/user/getUserInfo.json";
    }

    public static String getDeviceOrderListUrl() {
        return getBaseHttp() + "/deviceOrder/getOrderList.json";
    }

    public static String getSaveDeviceOrderUrl() {
        return getBaseHttp() + "/deviceOrder/addOrder.json";
    }

    public static String getUserSendOrderListUrl() {
        return getBaseHttp() + "/deviceOrder/getUserSendOrderList.json";
    }

    public static String getUserReceiverOrderListUrl() {
        return getBaseHttp() + "/deviceOrder/getUserReceiverOrderList.json";
    }

    /**
     * Order tracking uses the locations path rather than a deviceOrder path.
     */
    public static String getUserDeviceOrderTrackUrl() {
        return getBaseHttp() + "/locations/getLocations.json";
    }

    public static String getDeviceOrderDetailUrl() {
        return getBaseHttp() + "/deviceOrder/getOrderDetail.json";
    }

    public static String getConfirmArrivalOrderUrl() {
        return getBaseHttp() + "/deviceOrder/confirmArrivalOrder.json";
    }

    public static String getCancelDeviceOrderUrl() {
        return getBaseHttp() + "/deviceOrder/cancelOrder.json";
    }

    public static String getDeviceRenameUrl() {
        return getBaseHttp() + "/device/deviceRename.json";
    }

    /**
     * Requested by SystemMsgFragment.loadMessageHandle with a signed uid parameter.
     */
    public static String getUserMessageListUrl() {
        return getBaseHttp() + "/message/getUserMsgList.json";
    }


}
