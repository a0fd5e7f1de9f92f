/*
 * One order tied to a device, identified by a String id and the device's deviceMac. status holds
 * an integer code; DeviceOrderStatus.getStatus values fit it, but any int is accepted. The sender
 * is referenced by uid and the receiver by free text, and createDate records creation time. It is
 * Serializable, and DeviceOrderDetailObj pairs it with its addresses.
 */
package com.iot.logisticstrack.obj;

import java.io.Serializable;
import java.util.Date;

/**
 * 设备订单
 */
public class DeviceOrder implements Serializable {

    /**
     * The id is a String here, unlike the long id of AddressBook.
     */
    private String id;
    private String deviceMac;
    private String goodsName;
    private String remark;
    private int status;
    private String senderUid;
    private String receiver;
    private Date createDate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSenderUid() {
        return senderUid;
    }

    public void setSenderUid(String senderUid) {
        this.senderUid = senderUid;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }
}
