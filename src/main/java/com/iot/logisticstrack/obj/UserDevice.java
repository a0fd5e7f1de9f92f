/*
 * Links a user uid to a device by deviceMac and carries that device's DeviceInfo. DeviceInfo is
 * Serializable too, which Java serialization needs for the nested object.
 */
package com.iot.logisticstrack.obj;

import java.io.Serializable;

/**
 * 用户设备
 */
public class UserDevice implements Serializable {

    private String uid;
    private String deviceMac;
    private DeviceInfo deviceInfo;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
