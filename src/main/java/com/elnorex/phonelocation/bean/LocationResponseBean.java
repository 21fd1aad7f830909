/*
 * Holds a parsed home-region answer: a head with a result code and message, and the region data
 * with province, city, area code and card type. With no setters or constructors, the fields keep
 * only what a reflective JSON reader sets, and they are null otherwise.
 */
package com.elnorex.phonelocation.bean;

/**
 * The server's home-region answer for a number: head resultCode "0" with the region, or an error.
 */
public class LocationResponseBean {
    private Head head;
    private LocationInfo data;

    public Head getHead() {
        return head;
    }

    public LocationInfo getData() {
        return data;
    }

    public static class Head {
        private String resultCode;
        private String resultMsg;

        public String getResultCode() {
            return resultCode;
        }

        public String getResultMsg() {
            return resultMsg;
        }
    }

    public static class LocationInfo {
        private String province;
        private String city;
        private String areaCode;
        private String cardType;

        public String getProvince() {
            return province;
        }

        public String getCity() {
            return city;
        }

        public String getAreaCode() {
            return areaCode;
        }

        public String getCardType() {
            return cardType;
        }
    }
}
