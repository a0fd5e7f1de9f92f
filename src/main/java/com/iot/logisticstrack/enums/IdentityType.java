/*
 * Names the two ways an account can be registered, each with a numeric type and a label, and maps
 * a stored number back to its constant.
 */
package com.iot.logisticstrack.enums;

public enum IdentityType {

    PHONE(1, "手机号注册"),
    WEIXIN(2, "微信注册");

    private int identityType;
    private String message;

    IdentityType(int identityType, String message) {
        this.identityType = identityType;
        this.message = message;
    }

    /**
     * Scans the constants in declaration order and returns the first one whose number matches. For
     * example, 2 gives WEIXIN and 3 gives null, so callers must handle null.
     */
    public static IdentityType valueForIdentityType(int identityType) {
        for (IdentityType type : values()) {
            if (type.getIdentityType() == identityType)
                return type;
        }
        return null;
    }

    public int getIdentityType() {
        return identityType;
    }

    public void setIdentityType(int identityType) {
        this.identityType = identityType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
