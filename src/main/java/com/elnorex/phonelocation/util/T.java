/*
 * Shows toasts with a given context.
 */
package com.elnorex.phonelocation.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts.
 */
public class T {

    public static void showShort(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public static void show(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }
}
