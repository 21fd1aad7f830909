/*
 * Stand-in for the Baidu map SDK's BaiduMap: the model behind a MapView. It keeps the camera
 * status and the overlays added to it (readable back through getMapStatus and getOverlays), tells
 * the loaded callback once its MapView is attached to a window, and tells the status listener of
 * every camera change. Nothing is drawn.
 */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    private MapStatus mapStatus = new MapStatus.Builder().build();
    private final List<Overlay> overlays = new ArrayList<>();
    private OnMapLoadedCallback loadedCallback;
    private OnMapStatusChangeListener statusChangeListener;
    private boolean loaded;

    BaiduMap() {
    }

    /** Called by the MapView when it is first attached to a window. */
    void onAttached() {
        if (!loaded) {
            loaded = true;
            if (loadedCallback != null) {
                loadedCallback.onMapLoaded();
            }
        }
    }

    /** There is no location layer in this stand-in. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    /** There are no indoor maps in this stand-in. */
    public void setIndoorEnable(boolean enabled) {
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
        if (loaded && callback != null) {
            callback.onMapLoaded();
        }
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    /** Moves the camera at once and reports start, change and finish to the status listener. */
    public void animateMapStatus(MapStatusUpdate update) {
        MapStatus old = mapStatus;
        mapStatus = update.status;
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChangeStart(old);
            statusChangeListener.onMapStatusChange(mapStatus);
            statusChangeListener.onMapStatusChangeFinish(mapStatus);
        }
    }

    /** Returns a Marker for MarkerOptions and a Polyline for PolylineOptions. */
    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay();
        overlays.add(overlay);
        return overlay;
    }

    /** Stand-in accessor (not in the SDK): the overlays on the map, in the order they were added. */
    public List<Overlay> getOverlays() {
        return Collections.unmodifiableList(new ArrayList<>(overlays));
    }

    public void clear() {
        overlays.clear();
    }
}
