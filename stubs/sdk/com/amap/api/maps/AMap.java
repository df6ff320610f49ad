package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

/**
 * Stand-in for the map SDK's map, which no registry serves: a camera that moveCamera changes and a
 * Projection worked out from the camera and the viewport. It draws nothing, so the display settings
 * change nothing.
 */
public class AMap {
    private static final float MIN_ZOOM = 3;
    private static final float MAX_ZOOM = 20;

    private final UiSettings m_uiSettings = new UiSettings();
    private CameraPosition m_camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private int m_width = 0;
    private int m_height = 0;

    public UiSettings getUiSettings() {
        return m_uiSettings;
    }

    /**
     * Empty here, unlike the map SDK's AMap, which shows or hides 3D buildings; showMapText and
     * setMapType, which change labels and map style there, are empty too.
     */
    public void showBuildings(boolean show) {
    }

    public void showMapText(boolean show) {
    }

    public void setCustomMapStylePath(String path) {
    }

    public void setCustomTextureResourcePath(String path) {
    }

    public void setMapCustomEnable(boolean enable) {
    }

    public void setMapType(int mapType) {
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public synchronized void moveCamera(CameraUpdate update) {
        LatLng target = update.target != null ? update.target : m_camera.target;
        float zoom = Float.isNaN(update.zoom) ? m_camera.zoom : Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.zoom));
        m_camera = new CameraPosition(target, zoom);
    }

    public synchronized CameraPosition getCameraPosition() {
        return m_camera;
    }

    public synchronized Projection getProjection() {
        return new Projection(m_camera, m_width, m_height);
    }

    synchronized void setViewport(int width, int height) {
        m_width = width;
        m_height = height;
    }
}
