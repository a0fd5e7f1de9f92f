/*
 * One position report from a device: latitude and longitude as doubles, speed kept as a String
 * rather than a number, and the report time. Nothing is validated, so out-of-range coordinates are
 * stored as given.
 */
package com.iot.logisticstrack.obj;

import java.util.Date;

/**
 * 设备上报的位置
 */
public class CarGpsInfo {

    private double latitude;
    private double longitude;
    private String speed;
    private Date time;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }
}
