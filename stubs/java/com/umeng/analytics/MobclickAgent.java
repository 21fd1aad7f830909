/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent. The page-visit calls do nothing: the real
 * SDK stores its events in SQLite, which the pinned Robolectric cannot run on Arm, and reports them
 * to Umeng's servers, which cannot be had here.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
