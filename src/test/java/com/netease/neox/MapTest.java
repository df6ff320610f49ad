/*
 * Exercises NXMapViewContainer against the UnityGLRenderer singleton, whose frame count and touch
 * log keep growing across tests, so each test notes the count first and checks only what followed.
 * The tests cover projection and drawing, which raw pointers reach the map, and what events the
 * touch callbacks turn into.
 */
package com.netease.neox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;

import com.amap.api.maps.UnityGLRenderer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MapTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final UnityGLRenderer renderer = UnityGLRenderer.getInstance();

    /**
     * Polls every 10 ms, at most 500 times or about five seconds, then asserts once more, so a
     * timeout fails instead of passing silently.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void mapMovesProjectsAndDrawsOnItsThread() throws Exception {
        NXMapViewContainer map = new NXMapViewContainer(activity, 1);
        Thread thread = ReflectionHelpers.getField(map, "m_thread");
        // A new map starts at 23.12622703, 113.37332323, two zoom levels below the maximum, and
        // that point projects to 256,256.
        assertArrayEquals(new double[] {23.12622703, 113.37332323, 0}, map.getLocation(), 1e-9);
        assertEquals(map.getMaxZoom() - 2, map.getZoom(), 0);
        assertArrayEquals(new float[] {256, 256}, map.locationToPixel(23.12622703, 113.37332323, 0), 0);

        map.setZoom(15);
        // The altitude 100 is not kept: getLocation reports 0 as the third value.
        map.setLocation(31.23, 121.47, 100);
        assertArrayEquals(new double[] {31.23, 121.47, 0}, map.getLocation(), 1e-9);
        assertEquals(15, map.getZoom(), 0);
        // An x of 100.7 comes back as exactly 100, not 101, so the fraction is dropped on the
        // round trip.
        double[] location = map.pixelToLocation(100.7f, 300);
        assertArrayEquals(new float[] {100, 300}, map.locationToPixel(location[0], location[1], 0), 0);
        double[] bounds = map.getLocationBounds();
        // bounds[0] and bounds[1] lie north and east of the centre; bounds[3] and bounds[4] lie
        // south and west.
        assertTrue(bounds[0] > 31.23 && 31.23 > bounds[3] && bounds[1] > 121.47 && 121.47 > bounds[4]);

        map.setSize(1024, 256);
        // Only once the render thread applies the 1024x256 size does the centre project to
        // 512,128, half of each side, so the test polls for it.
        await(() -> Arrays.equals(new float[] {512, 128}, map.locationToPixel(31.23, 121.47, 0)));
        int frames = renderer.getFrameCount();
        map.updateExternal();
        await(() -> renderer.getFrameCount() == frames + 1);
        // While paused, the requested frame is not drawn and the count is unchanged 200 ms later;
        // after resume, another request makes the count move again.
        map.onPause();
        map.updateExternal();
        Thread.sleep(200);
        assertEquals(frames + 1, renderer.getFrameCount());
        map.onResume();
        map.updateExternal();
        await(() -> renderer.getFrameCount() > frames + 1);

        map.destroy();
        assertFalse(thread.isAlive());
    }

    private static String touch(UnityGLRenderer.Touch t) {
        StringBuilder text = new StringBuilder().append(t.action);
        for (int i = 0; i < t.ids.length; i++) {
            text.append(' ').append(t.ids[i]).append('@').append((int) t.x[i]).append(',').append((int) t.y[i]);
        }
        return text.toString();
    }

    private List<String> touchesSince(int count) {
        List<String> touches = new ArrayList<>();
        for (UnityGLRenderer.Touch t : renderer.getTouches().subList(count, renderer.getTouches().size())) {
            touches.add(touch(t));
        }
        return touches;
    }

    /** Sends pointers given as id, x, y triples. */
    private static void send(NXMapViewContainer map, int action, int... pointers) {
        int count = pointers.length / 3;
        int[] props = new int[count * 2];
        float[] coords = new float[count * 9];
        for (int i = 0; i < count; i++) {
            props[i * 2] = pointers[i * 3];
            props[i * 2 + 1] = MotionEvent.TOOL_TYPE_FINGER;
            coords[i * 9 + 7] = pointers[i * 3 + 1];
            coords[i * 9 + 8] = pointers[i * 3 + 2];
        }
        map.onMotionEvent(0, 0, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void onlyPointersThatWentDownInsideTheMapReachIt() {
        NXMapViewContainer map = new NXMapViewContainer(activity, 1);
        // The map covers x 100..300 and y 50..250 and reports positions from its corner, so
        // 150,100 arrives as 50,50 and 200,150 as 100,100.
        map.setOffset(100, 50);
        map.setSize(200, 200);
        int before = renderer.getTouches().size();
        // Pointer 0 goes down at 10,10, outside the map, so neither it nor its later moves are
        // ever passed on.
        send(map, MotionEvent.ACTION_DOWN, 0, 10, 10);
        send(map, MotionEvent.ACTION_MOVE, 0, 20, 10);
        // Pointer 1 is the map's first pointer, so its POINTER_DOWN arrives as a plain DOWN,
        // action 0, with id 1 kept.
        send(map, MotionEvent.ACTION_POINTER_DOWN | 1 << 8, 0, 20, 10, 1, 150, 100);
        // Pointer 2 arrives as POINTER_DOWN at index 1 among the map's pointers: (1 << 8) | 5 =
        // 261.
        send(map, MotionEvent.ACTION_POINTER_DOWN | 2 << 8, 0, 20, 10, 1, 150, 100, 2, 200, 150);
        // Pointer 1 sits at index 0 of the map's pointers, so its lift arrives as POINTER_UP with
        // index 0, action 6.
        send(map, MotionEvent.ACTION_POINTER_UP | 1 << 8, 0, 20, 10, 1, 150, 100, 2, 200, 150);
        send(map, MotionEvent.ACTION_MOVE, 0, 20, 10, 2, 210, 160);
        send(map, MotionEvent.ACTION_CANCEL, 0, 20, 10, 2, 210, 160);
        // After CANCEL the map tracks no pointer, so this move of pointer 2 is dropped.
        send(map, MotionEvent.ACTION_MOVE, 0, 20, 10, 2, 220, 170);
        assertEquals(Arrays.asList("0 1@50,50", (1 << 8 | 5) + " 1@50,50 2@100,100", "6 1@50,50 2@100,100",
                "2 2@110,110", "3 2@110,110"), touchesSince(before));
        map.destroy();
    }

    @Test
    public void touchesBecomeOneAndTwoFingerGestures() {
        NXMapViewContainer map = new NXMapViewContainer(activity, 1);
        int before = renderer.getTouches().size();
        map.mapTouchesBegan(0, new float[] {10}, new float[] {20});
        map.mapTouchesMoved(0, new float[] {12}, new float[] {22});
        map.mapTouchesEnded(0, new float[] {12}, new float[] {22});
        map.mapTouchesBegan(0, new float[] {10}, new float[] {20});
        // A second finger gives two events: a DOWN listing both pointers, then POINTER_DOWN for
        // index 1. The two lifts are reported with positions 0@30,40 and 1@10,20, first as
        // POINTER_UP for index 1 (262) and then as UP.
        map.mapTouchesBegan(1, new float[] {30}, new float[] {40});
        map.mapTouchesEnded(1, new float[] {30}, new float[] {40});
        map.mapTouchesEnded(0, new float[] {10}, new float[] {20});
        assertEquals(Arrays.asList("0 0@10,20", "2 0@12,22", "1 0@12,22", "0 0@10,20",
                "0 0@10,20 1@30,40", (1 << 8 | 5) + " 0@10,20 1@30,40",
                (1 << 8 | 6) + " 0@30,40 1@10,20", "1 0@30,40 1@10,20"), touchesSince(before));
        map.destroy();
    }
}
