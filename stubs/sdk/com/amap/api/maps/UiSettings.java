package com.amap.api.maps;

/**
 * Stand-in for the map SDK's gesture and control settings: the stand-in map shows no controls and
 * reads no gestures of its own, so the settings change nothing.
 */
public class UiSettings {
    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setTiltGesturesEnabled(boolean enabled) {
    }

    public void setZoomGesturesEnabled(boolean enabled) {
    }

    public void setScrollGesturesEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }
}
