package com.amap.api.maps.model;

/**
 * Stand-in for the map SDK's visible region: the bounds of what the viewport shows.
 */
public class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
