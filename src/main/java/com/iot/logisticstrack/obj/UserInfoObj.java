/*
 * The logged-in user: id, nickname and the list of login identities. AccountUtil saves it as JSON
 * and parses it back, and MainActivity treats a null result as not logged in.
 */
package com.iot.logisticstrack.obj;

import java.util.List;

/**
 * 用户信息
 */
public class UserInfoObj {

    private String id;
    private String nickname;
    private List<UserAuthItem> userAuthItems;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public List<UserAuthItem> getUserAuthItems() {
        return userAuthItems;
    }

    public void setUserAuthItems(List<UserAuthItem> userAuthItems) {
        this.userAuthItems = userAuthItems;
    }
}
