package com.amap.api.maps;

import android.content.Context;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the map SDK's renderer, which no registry serves: it draws nothing. It holds the one
 * map, takes the viewport's size from the render thread, counts the frames it is asked to draw
 * while it has a surface and is not paused, and keeps each touch it is given for the example and
 * tests to read.
 */
public class UnityGLRenderer {
    private static final UnityGLRenderer s_instance = new UnityGLRenderer();

    private final AMap m_map = new AMap();
    private final List<Touch> m_touches = new ArrayList<>();
    private boolean m_surface = false;
    private boolean m_paused = false;
    private int m_frames = 0;

    /**
     * One touch as the map received it; action keeps the pointer index bits.
     */
    public static class Touch {
        public final int action;
        public final int[] ids;
        public final float[] x;
        public final float[] y;

        Touch(MotionEvent e) {
            action = e.getAction();
            ids = new int[e.getPointerCount()];
            x = new float[ids.length];
            y = new float[ids.length];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = e.getPointerId(i);
                x[i] = e.getX(i);
                y[i] = e.getY(i);
            }
        }
    }

    public static UnityGLRenderer getInstance() {
        return s_instance;
    }

    public void setContext(Context context) {
    }

    public AMap getMap() {
        return m_map;
    }

    public synchronized void onSurfaceChanged(int width, int height) {
        m_surface = true;
        m_map.setViewport(width, height);
    }

    public synchronized void onDrawFrame() {
        if (m_surface && !m_paused) {
            m_frames++;
        }
    }

    public synchronized void onSurfaceDestroyed() {
        m_surface = false;
    }

    public synchronized void onPause() {
        m_paused = true;
    }

    public synchronized void onResume() {
        m_paused = false;
    }

    /**
     * Ends drawing until a new surface arrives.
     */
    public synchronized void onDestroy() {
        m_surface = false;
    }

    public synchronized void onTouch(MotionEvent event) {
        m_touches.add(new Touch(event));
    }

    public synchronized int getFrameCount() {
        return m_frames;
    }

    public synchronized List<Touch> getTouches() {
        return new ArrayList<>(m_touches);
    }
}
