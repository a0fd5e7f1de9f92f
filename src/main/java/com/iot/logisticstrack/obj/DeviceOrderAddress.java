/*
 * Holds an order's sender and recipient as two parallel groups of four Strings (name, phone,
 * region and address) prefixed from and to. Each group has the same fields as an AddressBook entry
 * without its id, so one AddressBook can fill either side. It does not implement Serializable, so
 * it cannot be passed as a Serializable extra; DeviceOrderDetailObj carries it next to its order.
 */
package com.iot.logisticstrack.obj;

/**
 * 订单地址
 */
public class DeviceOrderAddress {

    private String fromName;
    private String fromPhone;
    private String fromRegion;
    private String fromAddress;
    /**
     * The to fields mirror the from fields one for one.
     */
    private String toName;
    private String toPhone;
    private String toRegion;
    private String toAddress;

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getFromPhone() {
        return fromPhone;
    }

    public void setFromPhone(String fromPhone) {
        this.fromPhone = fromPhone;
    }

    public String getFromRegion() {
        return fromRegion;
    }

    public void setFromRegion(String fromRegion) {
        this.fromRegion = fromRegion;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public String getToName() {
        return toName;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }

    public String getToPhone() {
        return toPhone;
    }

    public void setToPhone(String toPhone) {
        this.toPhone = toPhone;
    }

    public String getToRegion() {
        return toRegion;
    }

    public void setToRegion(String toRegion) {
        this.toRegion = toRegion;
    }

    public String getToAddress() {
        return toAddress;
    }

    public void setToAddress(String toAddress) {
        this.toAddress = toAddress;
    }
}
