package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.VisibleRegion;

/**
 * Stand-in for the map SDK's projection: Web Mercator with 256-pixel tiles, the camera's target at
 * the viewport's centre.
 */
public class Projection {
    private final double m_worldSize;
    private final double m_left;
    private final double m_top;
    private final int m_width;
    private final int m_height;

    Projection(CameraPosition camera, int width, int height) {
        m_worldSize = 256 * Math.pow(2, camera.zoom);
        m_left = worldX(camera.target.longitude) - width / 2.0;
        m_top = worldY(camera.target.latitude) - height / 2.0;
        m_width = width;
        m_height = height;
    }

    private double worldX(double longitude) {
        return (longitude + 180) / 360 * m_worldSize;
    }

    private double worldY(double latitude) {
        double phi = Math.toRadians(latitude);
        return (1 - Math.log(Math.tan(phi) + 1 / Math.cos(phi)) / Math.PI) / 2 * m_worldSize;
    }

    /**
     * Unlike the AMap SDK, whose projection also follows the camera's bearing and tilt, this stub
     * maps only a flat, north-up view at the camera's zoom.
     */
    public Point toScreenLocation(LatLng latLng) {
        return new Point((int) Math.round(worldX(latLng.longitude) - m_left),
                (int) Math.round(worldY(latLng.latitude) - m_top));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = point.x + m_left;
        double y = point.y + m_top;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / m_worldSize))));
        return new LatLng(latitude, x / m_worldSize * 360 - 180);
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds(fromScreenLocation(new Point(0, m_height)),
                fromScreenLocation(new Point(m_width, 0))));
    }
}
