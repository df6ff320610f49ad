/*
 * Renders the shared map renderer on its own thread. run sets the map type and the first size,
 * opens the ready condition so the creator can go on, then loops while the shared flag stays set.
 * Other threads record a new size, a frame request or a pause under this object's monitor and
 * notify. Under the same monitor, the loop waits when paused or idle; otherwise it applies a
 * pending size before drawing every requested frame. cleanUp is for after the thread has ended.
 */
package com.netease.neox;

import android.content.Context;
import android.os.ConditionVariable;

import com.amap.api.maps.UnityGLRenderer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Drives the shared UnityGLRenderer: it draws a frame for each updateExternal and hands the
 * renderer each new size, until the container clears the shared flag.
 */
public class NXAMapGLThread extends Thread {
    /**
     * How long the loop sleeps at most before it checks the shared flag again.
     */
    private static final long WAIT_MILLIS = 50;

    private final ConditionVariable m_ready;
    private final int m_mapType;
    private final AtomicBoolean m_shouldRender;
    private int m_width;
    private int m_height;
    private boolean m_sizeChanged = false;
    private int m_framesAsked = 0;
    private boolean m_paused = false;

    public NXAMapGLThread(Context context, ConditionVariable ready, int mapType, int width, int height, AtomicBoolean shouldRender) {
        m_ready = ready;
        m_mapType = mapType;
        m_width = width;
        m_height = height;
        m_shouldRender = shouldRender;
    }

    @Override
    public void run() {
        UnityGLRenderer renderer = UnityGLRenderer.getInstance();
        renderer.getMap().setMapType(m_mapType);
        synchronized (this) {
            renderer.onSurfaceChanged(m_width, m_height);
        }
        // Opened only once the type and size are applied, so a thread blocked on ready finds the
        // renderer set up.
        m_ready.open();
        while (m_shouldRender.get()) {
            synchronized (this) {
                // The wait is bounded because clearing m_shouldRender notifies nobody; the loop
                // sees the change within WAIT_MILLIS, 50 ms.
                if (m_paused || (!m_sizeChanged && m_framesAsked == 0)) {
                    try {
                        wait(WAIT_MILLIS);
                    } catch (InterruptedException e) {
                        return;
                    }
                    continue;
                }
                if (m_sizeChanged) {
                    m_sizeChanged = false;
                    renderer.onSurfaceChanged(m_width, m_height);
                }
                // Draws every frame asked for so far: three updateExternal calls before the loop
                // wakes give three onDrawFrame calls and leave the count back at 0.
                for (; m_framesAsked > 0; m_framesAsked--) {
                    renderer.onDrawFrame();
                }
            }
        }
    }

    public synchronized void setSize(int w, int h) {
        m_width = w;
        m_height = h;
        m_sizeChanged = true;
        notifyAll();
    }

    public synchronized void updateExternal() {
        m_framesAsked++;
        notifyAll();
    }

    public synchronized void pauseRender() {
        m_paused = true;
    }

    public synchronized void resumeRender() {
        m_paused = false;
        notifyAll();
    }

    /**
     * Called once the thread has ended: the renderer's surface is gone.
     */
    public void cleanUp() {
        UnityGLRenderer.getInstance().onSurfaceDestroyed();
    }
}
