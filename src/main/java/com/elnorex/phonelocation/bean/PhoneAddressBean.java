/*
 * Holds the geocoder reply: a status string, and a result whose location carries latitude and
 * longitude as doubles, which stay 0.0 when absent from the JSON.
 */
package com.elnorex.phonelocation.bean;

/**
 * 百度地理编码接口（api.map.baidu.com/geocoder, output=json）的返回：status 与 result.location.lat/lng。
 */
public class PhoneAddressBean {
    private String status;
    private ResultBean result;

    public String getStatus() {
        return status;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private LocationBean location;
        /**
         * 查询的手机号，不在接口返回中
         */
        private transient String phoneNumber;

        public LocationBean getLocation() {
            return location;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        public static class LocationBean {
            private double lat;
            private double lng;

            public double getLat() {
                return lat;
            }

            public double getLng() {
                return lng;
            }
        }
    }
}
