/*
 * Value holder whose constructor sets all four fields, and the fields never change afterwards, so
 * a bean for an unknown number keeps the empty strings it was built with.
 */
package com.elnorex.phonelocation.bean;

/**
 * 号码归属地：省份、城市、区号、手机卡类型（移动/联通/电信）。未知号码的各项为空字符串。
 */
public class NumberAddressBean {
    private String province;
    private String city;
    private String area;
    private String type;

    public NumberAddressBean(String province, String city, String area, String type) {
        this.province = province;
        this.city = city;
        this.area = area;
        this.type = type;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getArea() {
        return area;
    }

    public String getType() {
        return type;
    }
}
