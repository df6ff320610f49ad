/*
 * Robolectric tests for the video players. NeoXVideoPlayerBase opens a source, drives a
 * MediaPlayer and forwards its events to Engine, tagged with the handle given to setHandle.
 * NeoXVideoPlayerTextured binds one GL texture and passes a flipped texture matrix to the engine.
 * NeoXVideoPlayerWindowed shows the video in a dialog's TextureView and sizes, scales and rotates
 * it. Each test opens a player through opened, which sets the shadow video size and handle 7, then
 * reads Engine's recorded calls as strings.
 */
package com.netease.neox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.Matrix;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import engine.Engine;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    private Activity activity;

    /** A device whose texture hands out the identity transform and counts the frames latched. */
    @Implements(SurfaceTexture.class)
    public static class IdentityTexture {
        /**
         * Counts updateTexImage calls; it is static, so the test zeroes it before use.
         */
        static int latched;

        @Implementation
        protected void updateTexImage() {
            latched++;
        }

        @Implementation
        protected void getTransformMatrix(float[] m) {
            // Reporting the identity leaves only the player's own flip in the matrix that
            // updateTexture returns.
            Matrix.setIdentityM(m, 0);
        }
    }

    @Before
    public void setUp() {
        // Engine's call list outlives each test, so it is emptied first.
        Engine.clear();
        // Every source becomes a 5000 ms clip that prepares at once, which is the duration the
        // tests expect back.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Renders each recorded call with Engine.toString, so call lists can be compared as strings
     * such as [nativeOnPrepared, 7].
     */
    private static List<String> engineCalls() {
        List<String> calls = new ArrayList<>();
        for (Object[] call : Engine.calls()) {
            calls.add(Engine.toString(call));
        }
        return calls;
    }

    /**
     * Opens a fresh temp file and writes the shadow's videoWidth and videoHeight fields by
     * reflection to give the clip a size. It then sets handle 7 so the tests can recognise the
     * engine calls.
     */
    private <T extends NeoXVideoPlayerBase> T opened(T player, int width, int height) throws Exception {
        assertTrue(player.open(File.createTempFile("clip", ".mp4").getAbsolutePath()));
        ReflectionHelpers.setField(shadowOf(player.m_player), "videoWidth", width);
        ReflectionHelpers.setField(shadowOf(player.m_player), "videoHeight", height);
        player.setHandle(7);
        return player;
    }

    @Test
    public void openTakesUriFileAndAssetButNoOtherName() throws Exception {
        // A URI and an existing file path are accepted. A bare name is looked up as an asset, so
        // clip.mp4 succeeds and no-such-clip.mp4 fails.
        assertTrue(new NeoXVideoPlayerBase(activity).open("http://localhost/live.mp4"));
        assertTrue(new NeoXVideoPlayerBase(activity).open(File.createTempFile("clip", ".mp4").getPath()));
        assertTrue(new NeoXVideoPlayerBase(activity).open("clip.mp4"));
        assertFalse(new NeoXVideoPlayerBase(activity).open("no-such-clip.mp4"));
    }

    @Test
    public void prepareAndStartPlaysOncePreparedButPrepareAloneDoesNot() throws Exception {
        NeoXVideoPlayerBase plain = opened(new NeoXVideoPlayerBase(activity), 640, 360);
        // prepare only readies the player; prepareAndStart also starts it once the posted prepare
        // completes on the main looper.
        plain.prepare();
        NeoXVideoPlayerBase started = opened(new NeoXVideoPlayerBase(activity), 640, 360);
        started.prepareAndStart();
        idleMainLooper();
        assertFalse(plain.isPlaying());
        assertTrue(started.isPlaying());
        assertEquals(5000, started.getDuration());
    }

    @Test
    public void playerEventsReachTheEngineOnlyWithAHandle() throws Exception {
        NeoXVideoPlayerBase player = opened(new NeoXVideoPlayerBase(activity), 640, 360);
        MediaPlayer media = player.m_player;
        player.prepare();
        idleMainLooper();
        // The size-changed listener is read from MediaPlayer's own field and called directly.
        MediaPlayer.OnVideoSizeChangedListener sizeListener = ReflectionHelpers.getField(media, "mOnVideoSizeChangedListener");
        sizeListener.onVideoSizeChanged(media, 320, 180);
        shadowOf(media).invokeSeekCompleteListener();
        shadowOf(media).invokeCompletionListener();
        shadowOf(media).invokeErrorListener(1, -1004);
        // Each event reaches the engine with handle 7 as its first argument; only the first five
        // calls are checked.
        assertEquals(Arrays.asList("[nativeOnPrepared, 7]", "[nativeOnVideoSizeChanged, 7, 320, 180]",
                "[nativeOnSeekComplete, 7]", "[nativeOnCompletion, 7]", "[nativeOnError, 7, 1, -1004]"),
                engineCalls().subList(0, 5));

        Engine.clear();
        // Handle 0 stops forwarding. After destroy nothing is forwarded even with handle 7, and
        // m_player is null.
        player.setHandle(0);
        shadowOf(media).invokeCompletionListener();
        player.setHandle(7);
        player.destroy();
        shadowOf(media).invokeErrorListener(1, 0);
        idleMainLooper();
        assertTrue(Engine.calls().isEmpty());
        assertNull(player.m_player);
    }

    @Test
    public void resumeGoesOnFromTheSavedPositionButLeavesAPausedPlayerPaused() throws Exception {
        NeoXVideoPlayerBase player = opened(new NeoXVideoPlayerBase(activity), 640, 360);
        player.prepareAndStart();
        idleMainLooper();
        // The position at onStop is saved, so onResume goes on from 1200 rather than from the
        // later seek to 0.
        player.seekTo(1200);
        idleMainLooper();
        player.onStop();
        assertFalse(player.isPlaying());
        player.seekTo(0);
        player.onResume();
        idleMainLooper();
        assertTrue(player.isPlaying());
        assertEquals(1200, player.getCurrentPosition());

        // A player paused before onStop stays paused after onResume.
        player.pause();
        player.onStop();
        player.onResume();
        idleMainLooper();
        assertFalse(player.isPlaying());
    }

    @Test
    @Config(shadows = IdentityTexture.class)
    public void texturedBindsOneTextureAndHandsTheFlippedFrameToTheEngine() throws Exception {
        NeoXVideoPlayerTextured player = opened(new NeoXVideoPlayerTextured(activity), 640, 360);
        // Texture name 0 is refused, and only the first real name binds; a second bind fails.
        assertFalse(player.bindTexture(0));
        assertTrue(player.bindTexture(3));
        assertFalse(player.bindTexture(4));
        player.setRotation(NeoXVideoPlayerBase.ROTATION_90);
        IdentityTexture.latched = 0;
        // One frame arrival latches exactly one image, however often updateTexture is called
        // afterwards.
        player.onFrameAvailable(null);
        float[] landscape = player.updateTexture().clone();
        player.updateTexture();
        assertEquals(1, IdentityTexture.latched);
        // For a 640x360 clip at ROTATION_90 the column-major matrix maps y to 1 - y, a vertical
        // flip. The engine receives it through nativeRotate with a trailing 1.
        assertArrayEquals(new float[] {1, 0, 0, 0, 0, -1, 0, 0, 0, 0, 1, 0, 0, 1, 0, 1}, landscape, 0);
        assertEquals(Engine.toString(new Object[] {"nativeRotate", landscape, 1}), Engine.toString(Engine.calls().get(0)));

        // At height 1280 the clip is portrait, and still at ROTATION_90 the matrix maps x to 1 - x
        // instead. updateTexture recomputes it even without a new frame.
        ReflectionHelpers.setField(shadowOf(player.m_player), "videoHeight", 1280);
        assertArrayEquals(new float[] {-1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 1, 0, 0, 1}, player.updateTexture(), 0);
    }

    @Test
    public void windowedSizesScalesRotatesShowsAndTakesTouches() throws Exception {
        NeoXVideoPlayerWindowed player = opened(new NeoXVideoPlayerWindowed(activity), 1920, 1080);
        // m_dialog and m_view are private, so they are read by reflection.
        Dialog dialog = ReflectionHelpers.getField(player, "m_dialog");
        TextureView view = ReflectionHelpers.getField(player, "m_view");
        View decor = activity.getWindow().getDecorView();
        assertTrue(player.isVideoPlayerFullScreen());
        // A width of -1 takes the decor view's width. The rect stores right and bottom, so 20 +
        // 300 gives 320. Any explicit size ends full screen.
        player.setVideoPlayerSize(0, 20, -1, 300);
        assertEquals(new Rect(0, 20, decor.getWidth(), 320), player.getVideoPlayerSize());
        assertFalse(player.isVideoPlayerFullScreen());

        player.setVideoPlayerSize(10, 10, 1000, 1000);
        assertEquals(new Rect(10, 10, 1010, 1010), player.getVideoPlayerSize());
        // For a 1920x1080 clip in a 1000x1000 box: mode 0 keeps the clip size, and mode 1 fits the
        // width (1000 * 1080 / 1920 = 562.5, cut to 562). Mode 2 fills the parent, and mode 3
        // covers the height (1000 * 1920 / 1080 = 1777.7, cut to 1777).
        int[][] sizes = {{1920, 1080}, {1000, 562}, {ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT}, {1777, 1000}};
        for (int mode = NeoXVideoPlayerWindowed.SM_NO_SCALE; mode <= NeoXVideoPlayerWindowed.SM_NO_BORDER; mode++) {
            player.setScaleMode(mode);
            assertArrayEquals(sizes[mode], new int[] {view.getLayoutParams().width, view.getLayoutParams().height});
        }
        // Mode 4 leaves the scale mode at SM_NO_BORDER, the last valid mode set.
        player.setScaleMode(4);
        assertEquals(NeoXVideoPlayerWindowed.SM_NO_BORDER, player.getScaleMode());
        player.setRotation(NeoXVideoPlayerBase.ROTATION_90);
        assertEquals(90f, view.getRotation(), 0);
        player.setScaleMode(NeoXVideoPlayerWindowed.SM_SHOW_ALL);
        // Under a 90-degree rotation the box's height of 500 bounds the view's width, so show-all
        // gives 500 by 500 * 1080 / 1920 = 281.
        player.setVideoPlayerSize(0, 200, 1000, 500);
        assertArrayEquals(new int[] {500, 281}, new int[] {view.getLayoutParams().width, view.getLayoutParams().height});
        player.setRotation(NeoXVideoPlayerBase.ROTATION_270);
        assertEquals(270f, view.getRotation(), 0);
        // requestVideoPlayerFullScreen undoes the explicit size set above.
        player.requestVideoPlayerFullScreen();
        assertTrue(player.isVideoPlayerFullScreen());

        // show(false) hides the dialog's decor view with GONE instead of dismissing the dialog,
        // and show(true) makes it visible again.
        player.show(true);
        player.show(false);
        assertEquals(View.GONE, dialog.getWindow().getDecorView().getVisibility());
        player.show(true);
        assertEquals(View.VISIBLE, dialog.getWindow().getDecorView().getVisibility());
        View dialogDecor = dialog.getWindow().getDecorView();
        // Touches on the dialog reach the engine: a down inside arrives as nativeOnTouchInside and
        // ACTION_OUTSIDE as nativeOnTouchOutside, both with handle 7.
        dialogDecor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        dialogDecor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 5000, 5, 0));
        assertEquals(Arrays.asList("[nativeOnTouchInside, 7]", "[nativeOnTouchOutside, 7]"), engineCalls());

        // destroy dismisses the dialog through the main looper, so the looper is idled before the
        // check.
        player.destroy();
        idleMainLooper();
        assertFalse(dialog.isShowing());
    }
}
