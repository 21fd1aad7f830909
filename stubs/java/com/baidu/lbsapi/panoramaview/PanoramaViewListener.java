/*
 * Stand-in for the Baidu panorama SDK's PanoramaViewListener: the events a PanoramaView reports.
 */
package com.baidu.lbsapi.panoramaview;

public interface PanoramaViewListener {
    void onDescriptionLoadEnd(String description);

    void onLoadPanoramaBegin();

    void onLoadPanoramaEnd(String json);

    void onLoadPanoramaError(String error);

    void onMessage(String message, int code);

    void onCustomMarkerClick(String key);

    void onMoveStart();

    void onMoveEnd();
}
