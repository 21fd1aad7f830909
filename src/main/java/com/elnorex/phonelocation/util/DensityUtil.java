/*
 * Converts dp to pixels by the screen density.
 */
package com.elnorex.phonelocation.util;

import com.elnorex.phonelocation.MyApplication;

/**
 * dp to pixels on this screen.
 */
public class DensityUtil {

    public static int dp2px(int dp) {
        float density = MyApplication.getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dp * density + 0.5f);
    }
}
