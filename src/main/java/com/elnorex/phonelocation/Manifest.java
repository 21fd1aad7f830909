/*
 * Holds the JPush message permission name as a constant string.
 */
package com.elnorex.phonelocation;

public final class Manifest {
  public static final class permission {
    /**
     * 极光推送的权限
     */
    public static final String JPUSH_MESSAGE="com.sjjk.zhangyigen.permission.JPUSH_MESSAGE";
  }
}
