package com.elnorex.phonelocation.net.net.common.vo;

/**
 * The unit of a timed feature's length.
 */
public enum ExpireUnitEnum {
    DAY("天"), MONTH("月"), YEAR("年");

    private final String desc;

    ExpireUnitEnum(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
