/*
 * Runs one scripted session of the host against the Robolectric Activity it builds. The stages
 * come in this order: the engine plugins, the base, textured and windowed video players, the CC
 * live player and its message feed, the AR session, the map, Weibo sign-in, the SDK modules, the
 * notification helpers and the UU booster. Each stage ends in step, which drains the engine's call
 * record, so a printed block lists only the engine calls that stage caused. Work posted to the
 * main looper runs only when idleMainLooper or idleFor is called, so those calls come before each
 * read of posted state. The map draws on its own thread, so sleeps come before its reads.
 */
package com.netease.neox;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Activity;
import android.app.job.JobParameters;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.PersistableBundle;
import android.view.MotionEvent;
import android.view.View;

import com.CCMsgSdk.CCMsgSdk;
import com.amap.api.maps.UnityGLRenderer;
import com.netease.g78naxx2gb.WeiboSdk;
import com.netease.insightar.ar.InsightARAnchorData;
import com.netease.insightar.ar.InsightARSession;
import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.modules.deviceinfo.DeviceInfoReader;
import com.netease.ntunisdk.switchlaunchicon.ActivityTracker;
import com.netease.ntunisdk.switchlaunchicon.DelaySwitchJobService;
import com.netease.ntunisdk.switchlaunchicon.EventReceiver;
import com.netease.ntunisdk.switchlaunchicon.SwitchJobHelper;
import com.netease.sdk.notificationkit.utils.NotificationUtils;
import com.netease.uu.sdk.UUBooster;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import engine.Engine;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The example: plays the host, the game engine's Java side and the game, under Robolectric with the
 * stand-ins of stubs/, and prints each step, what came back and what the engine's stand-in
 * recorded. Run it with `mvn -q test -Dtest=HostExample`; it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    /**
     * Prints the answer, then every engine call recorded since the previous step, then clears the
     * record; without the clear, each step would print the calls of all earlier steps again.
     */
    private static void step(String call, Object answer) {
        System.out.println(call + " -> " + answer);
        for (Object[] engineCall : Engine.calls()) {
            System.out.println("    engine got " + Engine.toString(engineCall));
        }
        Engine.clear();
    }

    /**
     * A one-pointer event whose down time and event time are 0, with no meta state, carrying only
     * the action and the position.
     */
    private static MotionEvent touch(int action, float x, float y) {
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Any source the shadowed MediaPlayer opens reports a 3000 ms duration and a preparation
        // delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // The clip is a real file of 64 zero bytes; what the players learn about it comes from the
        // media info above, not from its content.
        File clip = new File(activity.getFilesDir(), "intro.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[64]);
        }

        System.out.println("== plugins, as the engine's Java side holds them");
        PluginCCLive cc = new PluginCCLive();
        PluginInsight ar = new PluginInsight();
        // Both plugins are driven through IPlugin, with a null saved state as on a first launch.
        for (IPlugin plugin : new IPlugin[] {cc, ar}) {
            plugin.onCreate(activity, null);
            step(plugin.getName() + ".onCreate", "created");
        }

        System.out.println("== video players");
        NeoXVideoPlayerBase base = new NeoXVideoPlayerBase(activity);
        step("base.open(" + clip.getName() + ")", base.open(clip.getPath()));
        base.setHandle(1);
        base.prepareAndStart();
        // Runs anything prepareAndStart posted to the main looper before isPlaying and getDuration
        // are read.
        idleMainLooper();
        step("base.prepareAndStart; isPlaying", base.isPlaying() + ", duration " + base.getDuration());
        // A separate player, so the failed open leaves base as it was; the answer shows what open
        // returns for a path that is neither a file nor an asset.
        step("base.open(missing.mp4), a name that is no file and no asset", new NeoXVideoPlayerBase(activity).open("missing.mp4"));

        NeoXVideoPlayerTextured textured = new NeoXVideoPlayerTextured(activity);
        textured.open(clip.getPath());
        textured.setHandle(2);
        step("textured.bindTexture(10)", textured.bindTexture(10));
        textured.prepare();
        idleMainLooper();
        step("textured.prepare", "prepared");
        // Invokes the frame callback directly, with null for the texture, before updateTexture is
        // read.
        textured.onFrameAvailable(null);
        step("frame available; textured.updateTexture (Robolectric's texture hands out no transform)", Arrays.toString(textured.updateTexture()));

        NeoXVideoPlayerWindowed windowed = new NeoXVideoPlayerWindowed(activity);
        windowed.open(clip.getPath());
        windowed.setHandle(3);
        windowed.prepareAndStart();
        idleMainLooper();
        step("windowed.prepareAndStart; isPlaying", windowed.isPlaying());
        windowed.setVideoPlayerSize(40, 30, 640, 360);
        // Position 40,30 and size 640x360 go in, and getVideoPlayerSize prints how the player
        // holds them.
        step("windowed.setVideoPlayerSize(40, 30, 640, 360); getVideoPlayerSize", windowed.getVideoPlayerSize());
        windowed.setScaleMode(NeoXVideoPlayerWindowed.SM_NO_BORDER);
        // 9 is outside the scale modes, so the printed getScaleMode shows whether SM_NO_BORDER
        // outlived the bad value.
        windowed.setScaleMode(9);
        step("windowed.setScaleMode(SM_NO_BORDER), then 9 (out of range); getScaleMode", windowed.getScaleMode());
        windowed.setRotation(NeoXVideoPlayerBase.ROTATION_90);
        windowed.show(true);
        View view = new View(activity);
        // The down lands at 50,50, inside a 640x360 frame placed at 40,30 (x 40..680, y 30..390),
        // while the outside touch at 900,900 lies beyond both edges.
        windowed.onTouch(view, touch(MotionEvent.ACTION_DOWN, 50, 50));
        windowed.onTouch(view, touch(MotionEvent.ACTION_OUTSIDE, 900, 900));
        step("windowed rotated, shown and touched inside and outside; isVideoPlayerFullScreen", windowed.isVideoPlayerFullScreen());

        // onStop then onResume on base is the same pause-and-resume path that CCPlayer.onPause
        // reuses through onStop.
        base.onStop();
        step("base.onStop; isPlaying", base.isPlaying());
        base.onResume();
        idleMainLooper();
        step("base.onResume; isPlaying", base.isPlaying());

        System.out.println("== CC live");
        CCPlayer live = cc.createCCPlayer();
        live.open(clip.getPath());
        live.setHandle(4);
        live.prepareAndStart();
        idleMainLooper();
        step("cc.createCCPlayer, open, prepareAndStart; isPlaying", live.isPlaying());
        // The plugin's onPause and onResume are each followed by the live player's isPlaying,
        // showing whether the plugin passes them on to the player it created.
        cc.onPause(activity);
        idleMainLooper();
        step("cc.onPause; player isPlaying", live.isPlaying());
        cc.onResume(activity);
        idleMainLooper();
        step("cc.onResume; player isPlaying", live.isPlaying());
        step("cc.controlMsg(gift, 1)", cc.controlMsg("gift", 1));
        // The server sends three messages in turn after controlMsg opened only the gift type;
        // fetchMsg prints which of them were kept and in what order.
        CCMsgSdk.shareInstance().receive("gift", "rose");
        CCMsgSdk.shareInstance().receive("chat", "hello");
        CCMsgSdk.shareInstance().receive("gift", "car");
        step("server sent gift rose, chat hello (closed), gift car; cc.fetchMsg", Arrays.toString(cc.fetchMsg()));
        step("cc.supportHardwareDecoder", cc.supportHardwareDecoder());
        cc.destroyCCPlayer(live);

        System.out.println("== AR");
        // Declares a camera on the shadowed package manager, so iarSupport has one to find.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        step("ar.iarSupport", ar.iarSupport(activity));
        ar.onRegisterAppKey("example-key", "example-secret");
        ar.onStartARsession(activity, "ar/scene");
        // A 2x1 frame of eight bytes, four per pixel.
        InsightARSession.cameraFrame(2, 1, new byte[] {9, 8, 7, 6, 5, 4, 3, 2});
        step("camera frame 2x1 delivered; getVideoTextureHandles", ar.getVideoTextureHandles());
        InsightARAnchorData anchor = new InsightARAnchorData();
        anchor.identifier = "table";
        anchor.isValid = 1;
        anchor.extent = new float[] {0.8f, 0, 0.5f, 0};
        InsightARSession.anchorFound(anchor);
        step("anchor delivered", anchor.identifier);
        int[] hit = ar.iarGetLastHitTest(0.5f, 0.25f);
        // Prints the hit-test array's length and its ints 131 through 146, sixteen values;
        // copyOfRange leaves out its end index 147.
        step("ar.iarGetLastHitTest(0.5, 0.25)", hit.length + " ints, transform " + Arrays.toString(Arrays.copyOfRange(hit, 131, 147)));
        ar.iarReset("ar/other");
        ar.iarStop();
        // A frame after iarStop; any engine call printed under this step came after the stop.
        InsightARSession.cameraFrame(2, 1, new byte[8]);
        step("iarReset, iarStop, another frame", "nothing more");

        System.out.println("== map");
        NXMapViewContainer map = new NXMapViewContainer(activity, 1);
        map.setSize(800, 600);
        map.setZoom(12);
        map.setLocation(39.9087, 116.3975, 0);
        step("map set to 800x600, zoom 12 at (39.9087, 116.3975); getLocation", Arrays.toString(map.getLocation()) + " zoom " + map.getZoom());
        // The map applies its size on its render thread, so this pause gives it time before the
        // projection calls below; MapTest waits for the same change by polling.
        Thread.sleep(100);
        double[] place = map.pixelToLocation(100, 100);
        step("map.pixelToLocation(100, 100)", Arrays.toString(place));
        step("map.locationToPixel of it", Arrays.toString(map.locationToPixel(place[0], place[1], 0)));
        step("map.getLocationBounds", Arrays.toString(map.getLocationBounds()));
        UnityGLRenderer renderer = UnityGLRenderer.getInstance();
        // Finger 0 goes down at 100,100 and finger 1 at 300,200; both move, then finger 1 lifts,
        // then finger 0. Each event the renderer logged is printed as action/pointer count.
        map.mapTouchesBegan(0, new float[] {100}, new float[] {100});
        map.mapTouchesBegan(1, new float[] {300}, new float[] {200});
        map.mapTouchesMoved(1, new float[] {90, 320}, new float[] {100, 220});
        map.mapTouchesEnded(1, new float[] {320}, new float[] {220});
        map.mapTouchesEnded(0, new float[] {90}, new float[] {100});
        StringBuilder actions = new StringBuilder();
        for (UnityGLRenderer.Touch t : renderer.getTouches()) {
            actions.append(t.action).append('/').append(t.ids.length).append(' ');
        }
        step("two-finger gesture; map got action/pointers", actions);
        map.updateExternal();
        // updateExternal asks the render thread for one frame; the sleep lets it draw before the
        // renderer's frame count, which is never reset here, is read.
        Thread.sleep(200);
        step("map.updateExternal; frames drawn", renderer.getFrameCount());
        map.destroy();
        step("map.destroy", "render thread ended");

        System.out.println("== Weibo sign-in");
        WeiboSdk weibo = new WeiboSdk(activity);
        step("weibo.loginWeiboAuthorize(example-app-key)", weibo.loginWeiboAuthorize("example-app-key"));
        // loginWeiboAuthorize started an activity for result; reading it back from the shadow
        // gives the request code that the answer must carry.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The expiry is one day ahead in epoch milliseconds, 86,400,000 ms; WeiboSdkTest shows
        // that an expiry already past is reported as a failure.
        Intent answer = new Intent().putExtra(SsoHandler.EXTRA_UID, "10001").putExtra(SsoHandler.EXTRA_ACCESS_TOKEN, "token")
                .putExtra(SsoHandler.EXTRA_REFRESH_TOKEN, "refresh").putExtra(SsoHandler.EXTRA_EXPIRES_TIME, System.currentTimeMillis() + 86_400_000L);
        weibo.on_activityResult(request.requestCode, Activity.RESULT_OK, answer);
        step("sign-in answered through on_activityResult", "request code " + request.requestCode);

        System.out.println("== SDK modules");
        step("device info", DeviceInfoReader.read(activity));
        // The broadcast names EventReceiver by class and carries the counts method, 2 activities
        // and 0 in front; once the main looper runs, ActivityTracker reports those counts.
        activity.sendBroadcast(new Intent().setClassName(activity, EventReceiver.class.getName())
                .putExtra(EventReceiver.METHOD_KEY, EventReceiver.SUB_P_ACTIVITIES_METHOD)
                .putExtra(EventReceiver.ACTIVITY_COUNT_KEY, 2).putExtra(EventReceiver.FRONT_ACTIVITY_COUNT_KEY, 0));
        idleMainLooper();
        step("broadcast to EventReceiver; ActivityTracker", ActivityTracker.getActivityCount() + " activities, " + ActivityTracker.getFrontActivityCount() + " in front");
        GamerInterface sdk = SdkMgr.init();
        sdk.setPropInt("SWITCH_LAUNCH_ICON_EXIT_IMMEDIATELY", 0);
        sdk.setPropInt("SWITCH_LAUNCH_ICON_EXIT_IMMEDIATELY_Q", 0);
        ComponentName icon = new ComponentName(activity, "com.netease.g78na.gb.FestivalIcon");
        PersistableBundle extras = new PersistableBundle();
        extras.putString(SwitchJobHelper.ENABLE_COMPONENT_KEY, icon.getClassName());
        // Apps cannot construct JobParameters, so ReflectionHelpers calls its constructor and sets
        // the private extras field that getExtras returns.
        JobParameters params = ReflectionHelpers.callConstructor(JobParameters.class);
        ReflectionHelpers.setField(params, "extras", extras);
        DelaySwitchJobService service = Robolectric.setupService(DelaySwitchJobService.class);
        step("DelaySwitchJobService.onStartJob", service.onStartJob(params));
        // The front count is 0, so the posted switch runs on its first check; idling
        // CHECK_DELAY_MILLIS, 1000 ms, would also cover one re-check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SwitchJobHelper.CHECK_DELAY_MILLIS));
        step("switch ran; " + icon.getShortClassName() + " enabled state", activity.getPackageManager().getComponentEnabledSetting(icon)
                + ", job finished " + shadowOf(service).getIsJobFinished());

        System.out.println("== notifications");
        // 1536 MB in bytes: 1536 × 1024 × 1024 = 1,610,612,736.
        step("getInternetTransformSize(1536 MB)", NotificationUtils.getInternetTransformSize(1536L * 1024 * 1024));
        step("getTransformSize(1536)", NotificationUtils.getTransformSize(1536));
        step("getInternetSpeed(0, 4096, 2000)", NotificationUtils.getInternetSpeed(0, 4096, 2000));
        NotificationUtils.setLanguageCode("DE");
        step("setLanguageCode(DE); getString(android.R.string.cancel)", NotificationUtils.getString(activity, android.R.string.cancel));
        step("getAppIconResId", Integer.toHexString(NotificationUtils.getAppIconResId(activity)));

        System.out.println("== UU booster");
        PackageInfo booster = new PackageInfo();
        booster.packageName = UUBooster.uuPackageName;
        // Installs a package under the booster's name, so isUUInstalled can find it on the
        // shadowed package manager.
        shadowOf(activity.getPackageManager()).installPackage(booster);
        step("UUBooster.isUUInstalled", UUBooster.isUUInstalled(activity));
        step("UUBooster.isLaunchedFromUU", UUBooster.isLaunchedFromUU(new Intent().putExtra(UUBooster.launchedFromUuExtra, 1)));
        // Builds the booster's view URI from its prefix and path, with this app's package as the
        // game id query parameter.
        Uri boost = Uri.parse(UUBooster.boostUrlPrefix + UUBooster.boostUrlPath).buildUpon()
                .appendQueryParameter(UUBooster.columnGameId, activity.getPackageName()).build();
        // Lets the package manager resolve a view intent for that URI in the booster's package;
        // the intent that boost started, if any, is printed next.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, boost).setPackage(UUBooster.uuPackageName), new ResolveInfo());
        step("UUBooster.boost", UUBooster.boost(activity, activity.getPackageName()) + ", started " + shadowOf(activity).getNextStartedActivity());
        step("UUBooster.checkBoosting", UUBooster.checkBoosting(activity, null));
        step("UUBooster.navigateDownloadUU(GOOGLE_PLAY)", UUBooster.navigateDownloadUU(activity, UUBooster.DownloadScene.GOOGLE_PLAY));

        System.out.println("== teardown");
        base.destroy();
        textured.destroy();
        windowed.destroy();
        // Runs whatever the three destroy calls posted to the main looper before the session ends.
        idleMainLooper();
        step("players destroyed", "done");
    }
}
