/*
 * Robolectric tests for the live-stream and AR plugins. PluginCCLive hands out CCPlayer instances
 * bound to the activity given in onCreate, pauses and resumes them with its own lifecycle, filters
 * messages from the CCMsgSdk singleton by event name, and checks for a hardware H.264 decoder.
 * PluginInsight forwards camera frames and anchors from InsightARSession to Engine until iarStop,
 * and packs hit tests into int arrays. Every test reads Engine's recorded calls, so setUp clears
 * them and builds a fresh activity.
 */
package com.netease.neox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.MediaFormat;

import com.CCMsgSdk.CCMsgSdk;
import com.netease.insightar.ar.InsightARAnchorData;
import com.netease.insightar.ar.InsightARSession;

import engine.Engine;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
    private Activity activity;

    @Before
    public void setUp() {
        // Engine keeps its recorded calls across tests, so they are emptied before each one; the
        // assertions below index Engine.calls() from 0.
        Engine.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void ccPlayersPauseAndResumeWithThePluginUntilDestroyed() throws Exception {
        // Every data source counts as a 5000 ms clip that prepares with no delay, so the shadow
        // media player can open and start the temp file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        IPlugin plugin = new PluginCCLive();
        PluginCCLive cc = (PluginCCLive) plugin;
        // Before onCreate there is no activity to hand on, so a new player's context is null.
        assertNull(cc.createCCPlayer().m_context);
        plugin.onCreate(activity, null);
        CCPlayer player = cc.createCCPlayer();
        assertSame(activity, player.m_context);
        assertTrue(player.open(File.createTempFile("live", ".flv").getPath()));
        player.setHandle(5);
        player.prepareAndStart();
        // Preparing and starting complete on the main looper, so it is run before the state is
        // checked.
        idleMainLooper();
        assertTrue(player.isPlaying());

        // Pausing the plugin pauses each player it created, and resuming starts them again.
        plugin.onPause(activity);
        idleMainLooper();
        assertFalse(player.isPlaying());
        plugin.onResume(activity);
        idleMainLooper();
        assertTrue(player.isPlaying());

        // Once destroyed, the player is no longer driven by the plugin's lifecycle, and its media
        // player is set to null.
        cc.destroyCCPlayer(player);
        plugin.onPause(activity);
        plugin.onResume(activity);
        idleMainLooper();
        assertNull(player.m_player);
        assertEquals("cclive", plugin.getName());
    }

    @Test
    public void ccMessagesOfOpenEventsAreFetchedInOrderOnce() {
        PluginCCLive plugin = new PluginCCLive();
        CCMsgSdk server = CCMsgSdk.shareInstance();
        // controlMsg returns 0 when an event name is switched on or off, and -1 for an empty name.
        assertEquals(0, plugin.controlMsg("gift", 1));
        assertEquals(-1, plugin.controlMsg("", 1));
        // Only messages of switched-on events are queued. The chat message is dropped, fetchMsg
        // drains the gift messages in arrival order, and it returns null once nothing is left.
        server.receive("gift", "rose");
        server.receive("chat", "hello");
        server.receive("gift", "car");
        assertArrayEquals(new String[] {"rose", "car"}, plugin.fetchMsg());
        assertNull(plugin.fetchMsg());

        // Switching the event off with 0 stops queuing, so the later message is never fetched.
        assertEquals(0, plugin.controlMsg("gift", 0));
        server.receive("gift", "boat");
        assertNull(plugin.fetchMsg());
    }

    @Test
    public void hardwareDecoderIsSupportedOnlyWithAHardwareH264Decoder() {
        PluginCCLive plugin = new PluginCCLive();
        // A software-only AVC decoder is not enough. After the codec list is reset, one
        // hardware-accelerated AVC decoder next to it makes the check pass.
        ShadowMediaCodecList.addCodec(avcDecoder("c2.android.avc.decoder", false));
        assertFalse(plugin.supportHardwareDecoder());
        ShadowMediaCodecList.reset();
        ShadowMediaCodecList.addCodec(avcDecoder("c2.android.avc.decoder", false));
        ShadowMediaCodecList.addCodec(avcDecoder("c2.vendor.avc.decoder", true));
        assertTrue(plugin.supportHardwareDecoder());
    }

    /**
     * Builds codec info that decodes video/avc, with empty profile levels and colour formats, and
     * with the given name and hardware flag.
     */
    private static android.media.MediaCodecInfo avcDecoder(String name, boolean hardware) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
        return MediaCodecInfoBuilder.newBuilder().setName(name).setIsHardwareAccelerated(hardware)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format).setProfileLevels(new android.media.MediaCodecInfo.CodecProfileLevel[0])
                        .setColorFormats(new int[0]).build())
                .build();
    }

    @Test
    public void arIsSupportedOnlyWithACamera() {
        PluginInsight plugin = new PluginInsight();
        // The check follows the FEATURE_CAMERA_ANY system feature and reads it afresh on each
        // call.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        assertTrue(plugin.iarSupport(activity));
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, false);
        assertFalse(plugin.iarSupport(activity));
    }

    @Test
    public void arFramesAndAnchorsReachTheEngineUntilStopped() {
        IPlugin plugin = new PluginInsight();
        PluginInsight ar = (PluginInsight) plugin;
        ar.onRegisterAppKey("key", "secret");
        ar.onStartARsession(activity, "ar/scene");
        byte[] rgba = {1, 2, 3, 4, 5, 6, 7, 8};
        // A 2x1 RGBA frame is kept as the video texture buffer and is also sent to the engine as
        // nativeonTracking.
        InsightARSession.cameraFrame(2, 1, rgba);
        assertEquals(ByteBuffer.wrap(rgba), ar.getVideoTextureHandles());
        // A null frame still reaches the engine, with a one-byte array in place of the pixels.
        InsightARSession.cameraFrame(4, 4, null);
        InsightARAnchorData anchor = anchor("plane");
        InsightARSession.anchorFound(anchor);
        // After iarStop neither frames nor anchors reach the engine, so only three calls are
        // recorded.
        ar.iarStop();
        InsightARSession.cameraFrame(2, 1, rgba);
        InsightARSession.anchorFound(anchor);

        float[] pose = {0, 0, 0, 1};
        float[] at = {0, 0, 0};
        // Recorded calls are compared through Engine.toString, so arrays match by content. The
        // anchor call carries the identifier, type 1, alignment 2 and isValid 1, then the anchor's
        // transform, rotation, center and extent.
        assertEquals(Arrays.asList(
                Engine.toString(new Object[] {"nativeonTracking", 2, 0, 2, 1, rgba, pose, at}),
                Engine.toString(new Object[] {"nativeonTracking", 2, 0, 4, 4, new byte[1], pose, at}),
                Engine.toString(new Object[] {"nativeonAnchorAdded", "plane", 1, 2, 1, anchor.transform, anchor.rotation, anchor.center, anchor.extent})),
                Arrays.asList(Engine.toString(Engine.calls().get(0)), Engine.toString(Engine.calls().get(1)), Engine.toString(Engine.calls().get(2))));
        assertEquals(3, Engine.calls().size());
    }

    /**
     * Builds a valid anchor with fixed type, alignment, rotation, center and extent; transform is
     * left unset.
     */
    private static InsightARAnchorData anchor(String identifier) {
        InsightARAnchorData anchor = new InsightARAnchorData();
        anchor.identifier = identifier;
        anchor.type = 1;
        anchor.alignment = 2;
        anchor.isValid = 1;
        anchor.rotation = new float[] {0, 0.7071f, 0, 0.7071f};
        anchor.center = new float[] {0.1239f, -0.0019f, 2, 0};
        anchor.extent = new float[] {1.5f, 0, 0.25f, 0};
        return anchor;
    }

    @Test
    public void hitTestIsPackedInto159Ints() {
        PluginInsight plugin = new PluginInsight();
        plugin.onStartARsession(activity, "ar/scene");
        // A 200-character identifier overflows the 128 ints kept for it, so only its first 128
        // characters appear.
        char[] longName = new char[200];
        Arrays.fill(longName, 'a');
        InsightARSession.anchorFound(anchor(new String(longName)));

        // Values are scaled by 1000 and cut toward zero. The hit point 0.25, -1.5 becomes 250,
        // -1500 in the translation of a 1000-scaled identity matrix. Center 0.1239, -0.0019, 2
        // becomes 123, -1, 2000, and extent 1.5, 0.25 becomes 1500, 250. Type, alignment and
        // isValid follow right after the name.
        int[] hit = plugin.iarGetLastHitTest(0.25f, -1.5f);
        int[] expected = new int[159];
        Arrays.fill(expected, 0, 128, 'a');
        System.arraycopy(new int[] {1, 2, 1, 1000, 0, 0, 0, 0, 1000, 0, 0, 0, 0, 1000, 0, 250, -1500, 0, 1000,
                123, -1, 2000, 0, 0, 0, 0, 0, 1500, 0, 250, 0}, 0, expected, 128, 31);
        assertArrayEquals(expected, hit);

        // Resetting to another scene drops the last anchor, so the name slots read back as zeros.
        plugin.iarReset("ar/other");
        hit = plugin.iarGetLastHitTest(0, 0);
        assertArrayEquals(new int[128], Arrays.copyOf(hit, 128));
    }
}
