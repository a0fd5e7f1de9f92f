/*
 * One point of a displayed track: a map LatLng, the speed as text, the creation time and stop
 * details. stopStartDate and stopEndDate mark the bounds of a stop, and stopTime is a long, the
 * same type DateUtils.timeToString formats as a millisecond duration.
 */
package com.iot.logisticstrack.obj;

import com.baidu.mapapi.model.LatLng;
import java.util.Date;

/**
 * 轨迹点详情
 */
public class CarLocationDetail {

    /**
     * LatLng comes from the Baidu map SDK, so this bean depends on it, unlike CarGpsInfo with its
     * raw doubles.
     */
    private LatLng latLng;
    private String speed;
    private Date createDate;
    private Date stopStartDate;
    private Date stopEndDate;
    private long stopTime;

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Date getStopStartDate() {
        return stopStartDate;
    }

    public void setStopStartDate(Date stopStartDate) {
        this.stopStartDate = stopStartDate;
    }

    public Date getStopEndDate() {
        return stopEndDate;
    }

    public void setStopEndDate(Date stopEndDate) {
        this.stopEndDate = stopEndDate;
    }

    public long getStopTime() {
        return stopTime;
    }

    public void setStopTime(long stopTime) {
        this.stopTime = stopTime;
    }
}
