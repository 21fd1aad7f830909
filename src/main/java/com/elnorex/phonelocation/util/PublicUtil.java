/*
 * Reads package data through the application context's PackageManager. A lookup that throws
 * NameNotFoundException falls back to an empty string, null or false instead of failing.
 */
package com.elnorex.phonelocation.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.elnorex.phonelocation.MyApplication;

/**
 * The app's name, version, package and manifest meta-data, and whether another app is installed.
 */
public class PublicUtil {

    public static String getAppName() {
        Context context = MyApplication.getContext();
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getVersionName() {
        Context context = MyApplication.getContext();
        try {
            // Flag 0 asks for no extra sections; versionName comes with the base PackageInfo.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * A string meta-data value of the application in the manifest; null when it is not there.
     */
    public static String metadata(String key) {
        Context context = MyApplication.getContext();
        try {
            // Without GET_META_DATA the returned ApplicationInfo has metaData null, so the flag is
            // required.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares none, and Bundle.getString also gives
            // null for a missing key.
            return info.metaData == null ? null : info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getAppPackage() {
        return MyApplication.getContext().getPackageName();
    }

    public static boolean checkApkExist(String packageName) {
        try {
            // Only whether the lookup throws matters; flag 0 fetches nothing extra.
            MyApplication.getContext().getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
