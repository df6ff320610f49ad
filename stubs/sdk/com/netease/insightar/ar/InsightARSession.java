package com.netease.insightar.ar;

import android.content.Context;
import android.content.pm.PackageManager;

import com.netease.insightar.callback.OnInsightARCallback;

import java.nio.ByteBuffer;

/**
 * Stand-in for the AR SDK's session; the camera and tracker are a device and are not rebuilt.
 * cameraFrame and anchorFound take what they would deliver and pass it to the running session's
 * callback; the session reports the camera at rest, facing forward.
 */
public class InsightARSession {
    public static final int STATE_TRACKING = 2;
    public static final int REASON_NONE = 0;

    private static InsightARSession s_running;

    private OnInsightARCallback m_callback;
    private InsightARResult.VideoBuffer m_lastFrame = new InsightARResult.VideoBuffer();
    private InsightARAnchorData m_lastAnchor;

    /**
     * 1 where the device has a camera, else 0.
     */
    public static int iarSupport(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY) ? 1 : 0;
    }

    public void iarRegister(String appKey, String secret) {
    }

    /**
     * Starts the session, which reports to callback; the stand-in tracker reads no resources.
     */
    public void iarInit(Context context, String resPath, OnInsightARCallback callback, boolean debug) {
        m_callback = callback;
        synchronized (InsightARSession.class) {
            s_running = this;
        }
    }

    public void iarReload(String resPath) {
        m_lastAnchor = null;
    }

    public void iarStop() {
        synchronized (InsightARSession.class) {
            if (s_running == this) {
                s_running = null;
            }
        }
    }

    /**
     * An anchor at the touched point, on the newest anchor found: its transform a translation to x, y.
     */
    public InsightARAnchorData iarGetLastHitTest(float x, float y) {
        InsightARAnchorData hit = new InsightARAnchorData();
        if (m_lastAnchor != null) {
            hit.identifier = m_lastAnchor.identifier;
            hit.type = m_lastAnchor.type;
            hit.alignment = m_lastAnchor.alignment;
            hit.isValid = m_lastAnchor.isValid;
            hit.rotation = m_lastAnchor.rotation.clone();
            hit.center = m_lastAnchor.center.clone();
            hit.extent = m_lastAnchor.extent.clone();
        }
        hit.transform[0] = hit.transform[5] = hit.transform[10] = hit.transform[15] = 1;
        hit.transform[12] = x;
        hit.transform[13] = y;
        return hit;
    }

    public InsightARResult.VideoBuffer iarGetVideoTextureHandles() {
        return m_lastFrame;
    }

    /**
     * The camera's frame, as RGBA bytes (null for none), to the running session.
     */
    public static void cameraFrame(int width, int height, byte[] rgba) {
        InsightARSession session = running();
        if (session == null) {
            return;
        }
        InsightARResult result = new InsightARResult();
        result.state = STATE_TRACKING;
        result.reason = REASON_NONE;
        result.param.width = width;
        result.param.height = height;
        result.videoBuffer.rgbaData = rgba == null ? null : ByteBuffer.wrap(rgba);
        result.camera.quaternion_opengl[3] = 1;
        session.m_lastFrame = result.videoBuffer;
        session.m_callback.onTracking(result);
    }

    /**
     * An anchor that the tracker found, to the running session.
     */
    public static void anchorFound(InsightARAnchorData anchor) {
        InsightARSession session = running();
        if (session != null) {
            session.m_lastAnchor = anchor;
            session.m_callback.onAnchorAdded(anchor);
        }
    }

    private static synchronized InsightARSession running() {
        return s_running;
    }
}
