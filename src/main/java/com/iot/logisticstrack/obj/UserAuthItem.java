/*
 * One login identity of a user: an integer identityType and its identifier string; UserInfoObj
 * holds a list of these.
 */
package com.iot.logisticstrack.obj;

/**
 * 用户授权登录项
 */
public class UserAuthItem {

    private int identityType;
    private String identifier;

    public int getIdentityType() {
        return identityType;
    }

    public void setIdentityType(int identityType) {
        this.identityType = identityType;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }
}
