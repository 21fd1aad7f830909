/*
 * Wraps the private settings file: put picks the typed setter from the value's runtime class, and
 * the getters read a value back with a default.
 */
package com.elnorex.phonelocation.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnorex.phonelocation.MyApplication;

/**
 * The app's settings in one SharedPreferences file.
 */
public class SharePreferenceUtils {

    private static SharedPreferences preferences() {
        return MyApplication.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * Stores a Boolean or Long value; anything else as its string.
     */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = preferences().edit();
        // Only Boolean and Long keep their type; an Integer or null is stored as a string such as
        // "5" or "null", and getLong on that key then throws ClassCastException.
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        // apply updates memory at once and writes the file in the background.
        editor.apply();
    }

    public static void remove(String key) {
        preferences().edit().remove(key).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return preferences().getBoolean(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return preferences().getLong(key, defValue);
    }
}
