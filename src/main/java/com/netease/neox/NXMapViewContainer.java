/*
 * Connects a map from the AMap SDK, drawn through the UnityGLRenderer singleton and a separate
 * NXAMapGLThread, to a host that supplies its own screen rectangle and touch input. The
 * constructor configures the map and starts the render thread. destroy stops that thread through a
 * shared AtomicBoolean and then joins it, and onResume and onPause forward to both the renderer
 * and the thread. Camera and projection methods read or move the map directly. Touch input arrives
 * two ways: onMotionEvent rebuilds a MotionEvent from flattened arrays and keeps only pointers
 * that went down inside the offset rectangle, while the mapTouches methods build one- and
 * two-finger events from per-finger callbacks, keeping a finger count across calls.
 */
package com.netease.neox;

import android.content.Context;
import android.graphics.Point;
import android.os.ConditionVariable;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.Projection;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.UnityGLRenderer;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class NXMapViewContainer {
    /**
     * These hold the same values as MotionEvent's ACTION_DOWN, ACTION_UP and ACTION_MOVE.
     */
    public static final int ACTION_DOWN = 0;
    public static final int ACTION_UP = 1;
    public static final int ACTION_MOVE = 2;

    /**
     * These are offsets into each pointer's block of PC_ITEM_COUNT floats in the coords array
     * given to onMotionEvent, so pointer i's block starts at i * 9.
     */
    private static final int PC_ORIENTATION = 0;
    private static final int PC_PRESSURE = 1;
    private static final int PC_SIZE = 2;
    private static final int PC_TOOLMAJOR = 3;
    private static final int PC_TOOLMINOR = 4;
    private static final int PC_TOUCHMAJOR = 5;
    private static final int PC_TOUCHMINOR = 6;
    private static final int PC_X = 7;
    private static final int PC_Y = 8;
    private static final int PC_ITEM_COUNT = 9;

    /**
     * These are offsets into each pointer's block of PP_ITEM_COUNT ints in the props array, so
     * pointer i's id is at i * 2 and its tool type at i * 2 + 1.
     */
    private static final int PP_ID = 0;
    private static final int PP_TOOLTYPE = 1;
    private static final int PP_ITEM_COUNT = 2;


    /**
     * This is the map's top-left corner in the host's touch coordinates, and it is subtracted from
     * incoming touch x and y before they reach the map.
     */
    private float m_offsetX = 0;
    private float m_offsetY = 0;
    /**
     * This is the map size in pixels. It is given to the render thread at construction and through
     * setSize, and the hit test on new pointers uses it together with the offset.
     */
    private int m_width = 512;
    private int m_height = 512;
    private AMap m_amap = null;
    private NXAMapGLThread m_thread;

    /**
     * These are the ids of pointers whose down landed inside the map rectangle. Only these
     * pointers are forwarded, and each id is removed when its pointer lifts or on cancel.
     */
    private HashSet<Integer> m_valid_pointers = new HashSet<Integer>();

    public NXMapViewContainer(Context context, int mapType) {
        UnityGLRenderer.getInstance().setContext(context.getApplicationContext());
        m_amap = UnityGLRenderer.getInstance().getMap();
        m_fingerCount = 0;

        UiSettings settings = m_amap.getUiSettings();

        settings.setRotateGesturesEnabled(true);
        settings.setTiltGesturesEnabled(true);
        settings.setZoomGesturesEnabled(true);
        settings.setScrollGesturesEnabled(true);
        settings.setZoomControlsEnabled(false);
        settings.setCompassEnabled(true);
        m_amap.showBuildings(false);
        m_amap.showMapText(false);
        // The camera starts at a fixed point, two zoom levels below the map's maximum.
        m_amap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(23.12622703,
                113.37332323), m_amap.getMaxZoomLevel() - 2));

        this.m_shouldRender = new AtomicBoolean(true);
        // The render thread receives this object, and the constructor waits on it for at most 1000
        // ms before closing it. If the wait times out, the constructor returns anyway.
        ConditionVariable ready = new ConditionVariable();

        m_amap.setCustomMapStylePath("res/mapres/style.json");
        m_amap.setCustomTextureResourcePath("res/mapres/mapelement.zip");
        m_amap.setMapCustomEnable(true);
        m_thread = new NXAMapGLThread(context, ready, mapType, m_width, m_height, m_shouldRender);
        try {
            m_thread.start();
            ready.block(1000);
            ready.close();
        } catch(IllegalThreadStateException ex) {
            // start throws this if the thread was already started, and the error is only logged.
            ex.printStackTrace();
        }
    }

    /**
     * This flag is shared with the render thread, and destroy sets it to false.
     */
    private AtomicBoolean m_shouldRender;

    void destroy() {
        // The flag is cleared first because it is the same AtomicBoolean the thread received. join
        // then waits for the thread to end before cleanUp runs, and the field is set to null so
        // later calls skip the thread.
        m_shouldRender.set(false);
        if(m_thread != null) {
            try {
                m_thread.join();
            } catch(InterruptedException ex) {
                ex.printStackTrace();
            }
            m_thread.cleanUp();
            m_thread = null;
        }
    }

    void onResume() {
        UnityGLRenderer.getInstance().onResume();
        if(m_thread != null) {
            m_thread.resumeRender();
        }
    }

    void onPause() {
        UnityGLRenderer.getInstance().onPause();
        if(m_thread != null) {
            m_thread.pauseRender();
        }
    }

    void onDestroy() { UnityGLRenderer.getInstance().onDestroy(); }
    public void setStyle(String style, String token) {}
    public void setOffset(float offsetX, float offsetY) {
        m_offsetX = offsetX;
        m_offsetY = offsetY;
    }

    /**
     * A new array is returned each time, so changing it does not change the stored offset.
     */
    public float[] getOffset() { return new float[] {m_offsetX, m_offsetY}; }

    public void setSize(int w, int h) {
        m_width = w;
        m_height = h;
        // This keeps the render thread's size in step with the size the hit test in onMotionEvent
        // uses.
        if (m_thread != null)
            m_thread.setSize(w, h);
    }

    public int[] getSize() { return new int[] {m_width, m_height}; }
    public int getWidth() { return m_width; }
    public int getHeight() { return m_height; }
    public double getZoom() {
        return m_amap.getCameraPosition().zoom;
    }
    public void setZoom(double v) {
        CameraUpdate camera = CameraUpdateFactory.zoomTo((float)v);
        m_amap.moveCamera(camera);
    }
    public double getMaxZoom() { return m_amap.getMaxZoomLevel(); }
    public double getMinZoom() { return m_amap.getMinZoomLevel(); }

    public void setLocation(double latitude, double longitude, double altitude) {
        // Only the camera target moves, so the zoom is kept and altitude is ignored.
        CameraUpdate camera = CameraUpdateFactory.changeLatLng(new LatLng(latitude, longitude));
        m_amap.moveCamera(camera);
    }

    public double[] getLocation() {
        if (m_amap != null) {
            CameraPosition cameraPosition = m_amap.getCameraPosition();
            // The third slot is always 0, which matches the altitude argument that setLocation
            // ignores.
            return new double[]{cameraPosition.target.latitude, cameraPosition.target.longitude, 0};
        }

        return null;
    }

    public double[] getLocationBounds() {
        if(m_amap != null) {
            LatLngBounds bounds = m_amap.getProjection().getVisibleRegion().latLngBounds;
            if(bounds != null) {
                // The order is northeast latitude, longitude and 0, then southwest latitude,
                // longitude and 0.
                return new double[] {bounds.northeast.latitude, bounds.northeast.longitude, 0,
                                     bounds.southwest.latitude, bounds.southwest.longitude, 0};
            }
        }

        return null;
    }


    public double[] pixelToLocation(float x, float y) {
        if(m_amap != null) {
            // The int cast truncates x and y toward zero, and no offset is subtracted, so the
            // values are passed to the projection exactly as given.
            LatLng latlng = m_amap.getProjection().fromScreenLocation(new Point((int)x, (int)y));
            return new double[] {latlng.latitude, latlng.longitude, 0};
        }

        return null;
    }


    public float[] locationToPixel(double latitude, double longitude, double altitude) {
        if(m_amap != null) {
            Projection projection = m_amap.getProjection();

            LatLng latlng = new LatLng(latitude, longitude);

            Point point = projection.toScreenLocation(latlng);
            // A null point gives null, as does a missing map.
            if(point != null) {
                return new float[] {point.x, point.y};
            } else {
                return null;
            }
        }

        return null;
    }


    public void updateExternal() {
        if(m_thread != null) {
            m_thread.updateExternal();
        }
    }

    public void onMotionEvent(long downTime, long eventTime, int action, int pointerCount, int[] props, float[] coords, int metaState, int buttonState, float xPrecision, float yPrecision, int deviceId, int edgeFlags, int source, int flags) {

        if(m_amap == null) {
            return;
        }

        // actionIndex stays 0 except for pointer-down and pointer-up, whose pointer index is
        // packed in the upper bits of action.
        int actionMasked = action & MotionEvent.ACTION_MASK;
        int invalidCount = 0;
        int actionIndex = 0;
        if(actionMasked == MotionEvent.ACTION_POINTER_DOWN || actionMasked == MotionEvent.ACTION_POINTER_UP) {
            actionIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        }

        // filter valid pointers
        List<Integer> valid_index = new ArrayList<Integer>();
        // A new pointer is accepted only if it lands inside [offsetX, offsetX + width) by
        // [offsetY, offsetY + height). Otherwise the whole event is dropped and the pointer is
        // never tracked, so later events leave it out as well.
        if(actionMasked == MotionEvent.ACTION_DOWN || actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
            int offset = actionIndex * PC_ITEM_COUNT;
            float x = coords[offset + PC_X];
            float y = coords[offset + PC_Y];

            int id = props[actionIndex * PP_ITEM_COUNT + PP_ID];

            if (x < m_offsetX || y < m_offsetY || x >= m_offsetX + m_width || y >= m_offsetY + m_height) {
                return;
            } else {
                m_valid_pointers.add(id);
                // The event is rebuilt from tracked pointers only. invalidCount counts the tracked
                // pointers before actionIndex, which gives the acting pointer's index in the
                // filtered event. For example, if index 0 is untracked, index 1 is tracked and the
                // new pointer is at index 2, then valid_index is [1, 2] and invalidCount is 1.
                for(int i=0; i<pointerCount; i++) {
                    int iid = props[i * PP_ITEM_COUNT + PP_ID];
                    if(m_valid_pointers.contains(iid)) {
                        valid_index.add(i);
                        if(i < actionIndex)
                            invalidCount += 1;
                    }
                }

                // A lone tracked pointer becomes a plain down, so the map sees a gesture start
                // even while untracked fingers are on screen. Otherwise the index is remapped, and
                // the example above gives (1 << 8) | ACTION_POINTER_DOWN = 261.
                if (valid_index.size() == 1)
                    action = MotionEvent.ACTION_DOWN;
                else if(valid_index.size() > 1)
                    action = (invalidCount << MotionEvent.ACTION_POINTER_INDEX_SHIFT) | MotionEvent.ACTION_POINTER_DOWN;
            }
        } else {
            // Move, up, pointer-up and cancel events keep only tracked pointers, and invalidCount
            // is counted the same way as for downs.
            for(int i=0; i<pointerCount; i++) {
                int id = props[i * PP_ITEM_COUNT + PP_ID];
                if(m_valid_pointers.contains(id)) {
                    valid_index.add(i);
                    if(i < actionIndex)
                        invalidCount += 1;

                    // The lifting id is removed during the scan, after its index has already
                    // been recorded, so this event still carries it. On a pointer-up only the
                    // pointer at actionIndex lifts.
                    if(actionMasked == MotionEvent.ACTION_UP || (actionMasked == MotionEvent.ACTION_POINTER_UP && i == actionIndex))
                        m_valid_pointers.remove(id);
                }
            }

            // Cancel clears every tracked id, but the event is still forwarded because valid_index
            // was filled before the clear.
            if(actionMasked == MotionEvent.ACTION_CANCEL) {
                m_valid_pointers.clear();
            } else if(actionMasked == MotionEvent.ACTION_POINTER_UP) {
                // If the lift leaves no tracked pointer, or the event held only one, the map gets
                // a plain up. Otherwise it gets a pointer-up at the remapped index, so
                // invalidCount 1 gives (1 << 8) | ACTION_POINTER_UP = 262.
                if(m_valid_pointers.isEmpty() || valid_index.size() == 1)
                    action = MotionEvent.ACTION_UP;
                else
                    action = (invalidCount << MotionEvent.ACTION_POINTER_INDEX_SHIFT) | MotionEvent.ACTION_POINTER_UP;
            }
        }

        // An event with no tracked pointers, such as a move of an untracked finger, is not
        // forwarded.
        if(valid_index.size() == 0)
            return;

        MotionEvent.PointerProperties[] p_props = new MotionEvent.PointerProperties[valid_index.size()];
        MotionEvent.PointerCoords[] p_coords = new MotionEvent.PointerCoords[valid_index.size()];
        for(int i=0; i<valid_index.size(); i++) {
            int index = valid_index.get(i);
            p_props[i] = new MotionEvent.PointerProperties();
            p_coords[i] = new MotionEvent.PointerCoords();

            // pointer properties
            p_props[i].id = props[index * PP_ITEM_COUNT + PP_ID];
            p_props[i].toolType = props[index * PP_ITEM_COUNT + PP_TOOLTYPE];

            // pointer coordinates
            p_coords[i].orientation = coords[index * PC_ITEM_COUNT + PC_ORIENTATION];
            p_coords[i].pressure = coords[index * PC_ITEM_COUNT + PC_PRESSURE];
            p_coords[i].size = coords[index * PC_ITEM_COUNT + PC_SIZE];
            p_coords[i].toolMajor = coords[index * PC_ITEM_COUNT + PC_TOOLMAJOR];
            p_coords[i].toolMinor = coords[index * PC_ITEM_COUNT + PC_TOOLMINOR];
            p_coords[i].touchMajor = coords[index * PC_ITEM_COUNT + PC_TOUCHMAJOR];
            p_coords[i].touchMinor = coords[index * PC_ITEM_COUNT + PC_TOUCHMINOR];
            // Only x and y are shifted by the offset, and the other axes are copied unchanged.
            p_coords[i].x = coords[index * PC_ITEM_COUNT + PC_X] - m_offsetX;
            p_coords[i].y = coords[index * PC_ITEM_COUNT + PC_Y] - m_offsetY;
        }

        // The event is recycled after onTouch returns, so nothing may keep it beyond that call.
        MotionEvent e = MotionEvent.obtain(downTime, eventTime, action, valid_index.size(), p_props, p_coords, metaState, buttonState, xPrecision, yPrecision, deviceId, edgeFlags, source, flags);
        UnityGLRenderer.getInstance().onTouch(e);
        e.recycle();
    }

    /**
     * Sends action with both pointers, ids 0 and 1. For a down it then sends the pointer-down for
     * pointer index 1; for an up the pointer-up for pointer index 1 goes first, then the up.
     */
    private void touchTwo(float x, float y, float u, float v, int action) {
        long downtime = SystemClock.uptimeMillis();
        long eventtime = SystemClock.uptimeMillis();

        MotionEvent.PointerCoords c1 = new MotionEvent.PointerCoords();
        MotionEvent.PointerCoords c2 = new MotionEvent.PointerCoords();

        c1.x = x;
        c1.y = y;
        c1.pressure = 1;
        c1.size = 1;

        c2.x = u;
        c2.y = v;
        c2.pressure = 1;
        c2.size = 1;

        MotionEvent.PointerCoords[] pc = {c1, c2};

        MotionEvent.PointerProperties c1_prop = new MotionEvent.PointerProperties();
        MotionEvent.PointerProperties c2_prop = new MotionEvent.PointerProperties();

        c1_prop.id = 0;
        c1_prop.toolType = MotionEvent.TOOL_TYPE_FINGER;

        c2_prop.id = 1;
        c2_prop.toolType = MotionEvent.TOOL_TYPE_FINGER;

        MotionEvent.PointerProperties[] pc_prop = { c1_prop, c2_prop };

        // For an up, the first event is the pointer-up of index 1, which is (1 << 8) +
        // ACTION_POINTER_UP = 262. c2_prop.id also serves as the index because pointer 1 is second
        // in both arrays.
        int first = action == MotionEvent.ACTION_UP ? ( c2_prop.id << MotionEvent.ACTION_POINTER_INDEX_SHIFT ) + MotionEvent.ACTION_POINTER_UP : action;
        // The source is the touchscreen, both precisions are 1, and meta and button state are 0.
        MotionEvent event = MotionEvent.obtain(downtime, eventtime, first, 2, pc_prop, pc, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        if (event != null) {
            UnityGLRenderer.getInstance().onTouch(event);
            // Only a down or an up sends a second event.
            event = null;
        }

        if (action == MotionEvent.ACTION_DOWN) {
            // This is (1 << 8) + ACTION_POINTER_DOWN = 261, the second finger joining after the
            // ACTION_DOWN just sent.
            event = MotionEvent.obtain(downtime, eventtime, ( c2_prop.id << MotionEvent.ACTION_POINTER_INDEX_SHIFT ) + MotionEvent.ACTION_POINTER_DOWN, 2, pc_prop, pc, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        }

        if (action == MotionEvent.ACTION_UP) {
            event = MotionEvent.obtain(downtime, eventtime, MotionEvent.ACTION_UP, 2, pc_prop, pc, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        }

        if (event != null) {
            UnityGLRenderer.getInstance().onTouch(event);
        }
    }

    private void touchOne(float x, float y, int action) {
        // This builds a single-pointer event with meta state 0, and its down and event times are
        // both the current uptime.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        if (event != null) {
            UnityGLRenderer.getInstance().onTouch(event);
        }
    }

    /**
     * This is the number of fingers reported by mapTouchesBegan minus those ended, clamped at 0,
     * and it selects one- or two-finger handling.
     */
    private int m_fingerCount = 0;
    private long m_prevMoveMillis = 0;
    /**
     * The first finger's down position is stored here and reused as pointer 0 when a second finger
     * arrives.
     */
    private float[] m_startPos = new float[2];
    /**
     * The first of two fingers to lift leaves its position here until the second lifts, so both go
     * out in one two-finger up.
     */
    private float[] m_endPos = new float[2];
    private boolean m_twoFingerEnded = false;

    public void mapTouchesBegan(int fingerId, float[] x, float[] y) {
        if (m_amap == null)
            return;

        // Only the first finger sends a down right away. A second finger sends the two-finger down
        // below, and a third or later finger sends nothing but still raises the count.
        if (x.length == 1 && m_fingerCount == 0)
            touchOne(x[0], y[0], MotionEvent.ACTION_DOWN);

        if (m_fingerCount == 0) {
            m_startPos[0] = x[0];
            m_startPos[1] = y[0];
        } else if (m_fingerCount == 1) {
            touchTwo(m_startPos[0], m_startPos[1], x[0], y[0], MotionEvent.ACTION_DOWN);
        }

        m_fingerCount++;
    }

    public void mapTouchesMoved(int fingerId, float[] x, float[] y) {
        if (m_amap == null)
            return;

        // Throttling uses wall-clock time, not the uptime stamped on the events.
        long timenow = Calendar.getInstance().getTimeInMillis();

        // A move less than 6 ms after the last forwarded move is dropped, and the time is updated
        // only when a move is sent. For example, calls at 0, 4 and 7 ms forward the ones at 0 and
        // 7.
        if (timenow - m_prevMoveMillis > 5) {
            if (x.length == 1 && m_fingerCount == 1) {
                touchOne(x[0], y[0], MotionEvent.ACTION_MOVE);
                m_prevMoveMillis = timenow;
            } else if (x.length == 2) {
                touchTwo(x[0], y[0], x[1], y[1], MotionEvent.ACTION_MOVE);
                m_prevMoveMillis = timenow;
            }
        }
    }

    public void mapTouchesEnded(int fingerId, float[] x, float[] y) {
        if (m_amap == null)
            return;

        // The first of two fingers to lift sends nothing, and its position waits in m_endPos. For
        // example, down A, down B, up B, up A ends in touchTwo(B, A, UP), so pointer 0 gets B's
        // last position and pointer 1 gets A's.
        if (m_fingerCount == 2) {
            m_endPos[0] = x[0];
            m_endPos[1] = y[0];
            m_twoFingerEnded = true;
        } else if (m_fingerCount == 1) {
            if (m_twoFingerEnded) {
                m_twoFingerEnded = false;
                touchTwo(m_endPos[0], m_endPos[1], x[0], y[0], MotionEvent.ACTION_UP);
            } else if (x.length == 1)
                touchOne(x[0], y[0], MotionEvent.ACTION_UP);
        }

        m_fingerCount--;

        // Clamping stops extra ended calls from driving the count negative, which would block the
        // next one-finger down.
        if (m_fingerCount < 0)
            m_fingerCount = 0;
    }
}
