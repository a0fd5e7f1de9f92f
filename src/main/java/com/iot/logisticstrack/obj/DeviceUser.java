/*
 * One user linked to a device: uid, nickname, remark, an integer roleId and a creation date. Here
 * createDate is a String, not a Date as in DeviceOrder and UserMessage, so it is kept as received
 * and DateUtils.date2String does not apply.
 */
package com.iot.logisticstrack.obj;

/**
 * 设备用户
 */
public class DeviceUser {

    private String uid;
    private String nickname;
    private String remark;
    private int roleId;
    private String createDate;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getRoleId() {
        return roleId;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }
}
