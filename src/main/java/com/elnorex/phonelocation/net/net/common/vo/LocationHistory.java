/*
 * Holds one position as parsed from the history and lastLocation answers, with fluent setters for
 * building one by hand.
 */
package com.elnorex.phonelocation.net.net.common.vo;

import java.sql.Timestamp;

/**
 * One reported position of a user (the field names are the server's).
 */
public class LocationHistory {
    private String userName;
    private double latituide;
    private double logituide;
    private String address;
    /**
     * Has no setter, so only deserialization fills it; an instance built by hand returns null
     * here.
     */
    private Timestamp locationTime;

    public String getUserName() {
        return userName;
    }

    /**
     * Each setter returns this so several can be chained.
     */
    public LocationHistory setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public double getLatituide() {
        return latituide;
    }

    public LocationHistory setLatituide(double latituide) {
        this.latituide = latituide;
        return this;
    }

    public double getLogituide() {
        return logituide;
    }

    public LocationHistory setLogituide(double logituide) {
        this.logituide = logituide;
        return this;
    }

    public String getAddress() {
        return address;
    }

    public LocationHistory setAddress(String address) {
        this.address = address;
        return this;
    }

    public Timestamp getLocationTime() {
        return locationTime;
    }
}
