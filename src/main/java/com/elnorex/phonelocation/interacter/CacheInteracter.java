/*
 * Keeps the device's last latitude and longitude in the "own_position" preferences.
 * SharedPreferences has no double type, so each value is stored as its raw long bits, which
 * round-trip exactly. Each setter writes on its own with apply(), so a reader between the two
 * calls can see a new latitude with the old longitude.
 */
package com.elnorex.phonelocation.interacter;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The device's own last position; 0 means none.
 */
public class CacheInteracter {
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";
    private final SharedPreferences preferences;

    public CacheInteracter(Context context) {
        preferences = context.getSharedPreferences("own_position", Context.MODE_PRIVATE);
    }

    public double getLatitude() {
        // With nothing stored, the default long 0 decodes to 0.0, which callers treat as no
        // position.
        return Double.longBitsToDouble(preferences.getLong(LATITUDE, 0));
    }

    public void setLatitude(double latitude) {
        preferences.edit().putLong(LATITUDE, Double.doubleToLongBits(latitude)).apply();
    }

    public double getLongitude() {
        return Double.longBitsToDouble(preferences.getLong(LONGITUDE, 0));
    }

    public void setLongitude(double longitude) {
        preferences.edit().putLong(LONGITUDE, Double.doubleToLongBits(longitude)).apply();
    }
}
