/*
 * Groups one DeviceOrder with its DeviceOrderAddress so both arrive together; each reference stays
 * null until its setter is called.
 */
package com.iot.logisticstrack.obj;

/**
 * 订单详情
 */
public class DeviceOrderDetailObj {

    private DeviceOrder deviceOrder;
    private DeviceOrderAddress orderAddress;

    public DeviceOrder getDeviceOrder() {
        return deviceOrder;
    }

    public void setDeviceOrder(DeviceOrder deviceOrder) {
        this.deviceOrder = deviceOrder;
    }

    public DeviceOrderAddress getOrderAddress() {
        return orderAddress;
    }

    public void setOrderAddress(DeviceOrderAddress orderAddress) {
        this.orderAddress = orderAddress;
    }
}
