/*
 * Keys and values passed between screens as intent extras, so that sender and receiver use the
 * same strings.
 */
package com.iot.logisticstrack.constants;

public class IntentExtra {
    public static final String EXTRA_KEY_EXIT_TAG = "exit";

    public static final String EXTRA_KEY_SMS_VERIFY_TYPE = "smsVerifyType";
    public static final String EXTRA_KEY_PHONE = "phone";
    /**
     * Distinct int values, 1000 and 1001, paired by name with the smsVerifyType key to tell the
     * register flow from the password-finding flow.
     */
    public static final int EXTRA_VALUE_SMS_VERIFY_ACCOUNT_REGISTER = 1000;
    public static final int EXTRA_VALUE_SMS_VERIFY_PWD_FIND = 1001;

    public static final String EXTRA_KEY_USER_DEVICE = "userDevice";

    public static final String EXTRA_KEY_DEVICE_ORDER = "deviceOrder";
    public static final String EXTRA_KEY_ADDRESS_SELECTION = "addressSelection";
    public static final String EXTRA_KEY_ADDRESS_BOOK = "addressBook";
    public static final String EXTRA_KEY_FROM_ORDER_SENDER = "fromOrderSender";
}
