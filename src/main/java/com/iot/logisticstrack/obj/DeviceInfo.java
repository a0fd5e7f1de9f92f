/*
 * Holds one device's readings and settings. Six measured quantities (device temperature, probe
 * temperature, relative humidity, voltage, illuminance and acceleration) are each a double with a
 * matching threshold kept as a String. The rest are an alias, an online flag, the ints rssi,
 * electricity and splitAlarm, and two interval ints. There is no logic, so unset primitives read
 * as 0 or false and unset strings as null. Being Serializable lets it travel inside UserDevice.
 */
package com.iot.logisticstrack.obj;

import java.io.Serializable;

/**
 * 设备信息
 */
public class DeviceInfo implements Serializable {

    private String deviceAlias;
    /**
     * A device whose state was never filled in therefore reads as offline.
     */
    private boolean online;
    /**
     * rssi, electricity and splitAlarm are stored as given, with no range check in this class.
     */
    private int rssi;
    private int electricity;
    private int splitAlarm;
    private double deviceTemp;
    /**
     * The threshold is text, not a number, so comparing it with deviceTemp needs a conversion
     * outside this class.
     */
    private String tempThreshold;
    private double probeTemp;
    /**
     * Each later threshold follows the same pattern: a String beside the double it applies to.
     */
    private String probeTempThreshold;
    private double relativeHumidity;
    private String humidityThreshold;
    private double voltage;
    private String voltageThreshold;
    private double illuminance;
    private String illuminanceThreshold;
    private double acceleration;
    private String accelerationThreshold;
    /**
     * Both intervals are ints whose unit this class does not fix; every reader and writer has to
     * agree on it.
     */
    private int activeInterval;
    private int standardInterval;

    /**
     * The getters and setters below map one to one onto the fields, the shape JSON bean binders
     * such as fastjson use.
     */
    public String getDeviceAlias() {
        return deviceAlias;
    }

    public void setDeviceAlias(String deviceAlias) {
        this.deviceAlias = deviceAlias;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public int getElectricity() {
        return electricity;
    }

    public void setElectricity(int electricity) {
        this.electricity = electricity;
    }

    public int getSplitAlarm() {
        return splitAlarm;
    }

    public void setSplitAlarm(int splitAlarm) {
        this.splitAlarm = splitAlarm;
    }

    public double getDeviceTemp() {
        return deviceTemp;
    }

    public void setDeviceTemp(double deviceTemp) {
        this.deviceTemp = deviceTemp;
    }

    public String getTempThreshold() {
        return tempThreshold;
    }

    public void setTempThreshold(String tempThreshold) {
        this.tempThreshold = tempThreshold;
    }

    public double getProbeTemp() {
        return probeTemp;
    }

    public void setProbeTemp(double probeTemp) {
        this.probeTemp = probeTemp;
    }

    public String getProbeTempThreshold() {
        return probeTempThreshold;
    }

    public void setProbeTempThreshold(String probeTempThreshold) {
        this.probeTempThreshold = probeTempThreshold;
    }

    public double getRelativeHumidity() {
        return relativeHumidity;
    }

    public void setRelativeHumidity(double relativeHumidity) {
        this.relativeHumidity = relativeHumidity;
    }

    public String getHumidityThreshold() {
        return humidityThreshold;
    }

    public void setHumidityThreshold(String humidityThreshold) {
        this.humidityThreshold = humidityThreshold;
    }

    public double getVoltage() {
        return voltage;
    }

    public void setVoltage(double voltage) {
        this.voltage = voltage;
    }

    public String getVoltageThreshold() {
        return voltageThreshold;
    }

    public void setVoltageThreshold(String voltageThreshold) {
        this.voltageThreshold = voltageThreshold;
    }

    public double getIlluminance() {
        return illuminance;
    }

    public void setIlluminance(double illuminance) {
        this.illuminance = illuminance;
    }

    public String getIlluminanceThreshold() {
        return illuminanceThreshold;
    }

    public void setIlluminanceThreshold(String illuminanceThreshold) {
        this.illuminanceThreshold = illuminanceThreshold;
    }

    public double getAcceleration() {
        return acceleration;
    }

    public void setAcceleration(double acceleration) {
        this.acceleration = acceleration;
    }

    public String getAccelerationThreshold() {
        return accelerationThreshold;
    }

    public void setAccelerationThreshold(String accelerationThreshold) {
        this.accelerationThreshold = accelerationThreshold;
    }

    public int getActiveInterval() {
        return activeInterval;
    }

    public void setActiveInterval(int activeInterval) {
        this.activeInterval = activeInterval;
    }

    public int getStandardInterval() {
        return standardInterval;
    }

    public void setStandardInterval(int standardInterval) {
        this.standardInterval = standardInterval;
    }
}
