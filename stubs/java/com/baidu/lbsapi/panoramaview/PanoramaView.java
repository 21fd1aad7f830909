/*
 * Stand-in for the Baidu panorama SDK's PanoramaView: a FrameLayout showing the street view at a
 * position. No imagery can be had here, so it only reports the load of the requested position to
 * its listener (begin, then end with a JSON text holding the position), posted on the main looper.
 */
package com.baidu.lbsapi.panoramaview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.Locale;

public class PanoramaView extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private PanoramaViewListener listener;

    public PanoramaView(Context context) {
        super(context);
    }

    public PanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PanoramaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPanoramaViewListener(PanoramaViewListener listener) {
        this.listener = listener;
    }

    public void setPanorama(final double lng, final double lat) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLoadPanoramaBegin();
                    listener.onLoadPanoramaEnd(String.format(Locale.US, "{\"lng\":%s,\"lat\":%s}", lng, lat));
                }
            }
        });
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /** Drops pending reports and the listener. */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }
}
