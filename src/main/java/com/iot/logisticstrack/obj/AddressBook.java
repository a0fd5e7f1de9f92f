/*
 * Holds one saved contact address: a numeric id, realname, phone, a region string and the address
 * text. It implements Serializable, so an instance can be written with Java serialization, for
 * example into an Intent extra or a Bundle.
 */
package com.iot.logisticstrack.obj;

import java.io.Serializable;

/**
 * 地址簿地址
 */
public class AddressBook implements Serializable {

    private long id;
    private String realname;
    private String phone;
    private String region;
    private String address;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
