package com.elnorex.phonelocation.help;

import android.util.DisplayMetrics;
import android.view.View;

/**
 * Places a popup shown with Gravity.TOP | Gravity.RIGHT: x is the distance from the screen's right
 * edge, y from its top.
 */
public class PopupWindowUtil {

    /**
     * Right edges aligned with the anchor's, below it, or above it when the screen has no room
     * below. With no anchor the popup goes to the top right corner of the screen.
     */
    public static int[] calculatePopWindowPos(View anchor, View contentView) {
        int[] pos = new int[2];
        if (anchor == null) {
            return pos;
        }
        DisplayMetrics metrics = anchor.getResources().getDisplayMetrics();
        int[] anchorLoc = new int[2];
        anchor.getLocationOnScreen(anchorLoc);
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int contentHeight = contentView.getMeasuredHeight();
        int anchorBottom = anchorLoc[1] + anchor.getHeight();
        pos[0] = metrics.widthPixels - (anchorLoc[0] + anchor.getWidth());
        pos[1] = metrics.heightPixels - anchorBottom < contentHeight ? anchorLoc[1] - contentHeight : anchorBottom;
        return pos;
    }
}
