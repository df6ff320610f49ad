/*
 * Tests the launch icon switch. EventReceiver takes activity counts by broadcast into
 * ActivityTracker. DelaySwitchJobService waits until no activity is in front, then enables one
 * launcher component and disables others. KillSelfAfterSwitch exits the process when forced or
 * when an SDK property asks for it. NoExit turns System.exit into a counted SecurityException so
 * the test JVM survives, and tearDown drops the SdkMgr instance so one test's SDK does not leak
 * into the next.
 */
package com.netease.ntunisdk.switchlaunchicon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobParameters;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.PersistableBundle;
import android.os.Process;
import android.util.Log;

import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.SdkMgr;

import java.security.Permission;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SwitchLaunchIconTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Refuses System.exit and counts the tries, so that the test's JVM lives on. */
    private static class NoExit extends SecurityManager {
        int exits;

        /**
         * All other permissions are allowed, so installing this manager refuses only exits.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        /**
         * Each exit attempt is counted and then refused by throwing, which is how the test sees
         * that an exit was tried.
         */
        @Override
        public void checkExit(int status) {
            exits++;
            throw new SecurityException("exit refused");
        }
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(SdkMgr.class, "s_inst", null);
    }

    /**
     * Sends an explicit broadcast to EventReceiver with the method name and only the counts that
     * are non-null, then idles the main looper to deliver it.
     */
    private void broadcast(String method, Integer activities, Integer front) {
        Intent intent = new Intent().setClassName(app, EventReceiver.class.getName()).putExtra(EventReceiver.METHOD_KEY, method);
        if (activities != null) {
            intent.putExtra(EventReceiver.ACTIVITY_COUNT_KEY, activities);
        }
        if (front != null) {
            intent.putExtra(EventReceiver.FRONT_ACTIVITY_COUNT_KEY, front);
        }
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void broadcastCountsReachTheTracker() {
        broadcast(EventReceiver.SUB_P_ACTIVITIES_METHOD, 3, 1);
        assertEquals(3, ActivityTracker.getActivityCount());
        assertEquals(1, ActivityTracker.getFrontActivityCount());
        // A missing activity count leaves the old 3 in place, while the front count still updates.
        broadcast(EventReceiver.SUB_P_ACTIVITIES_METHOD, null, 0);
        assertEquals(3, ActivityTracker.getActivityCount());
        assertEquals(0, ActivityTracker.getFrontActivityCount());
        // A method other than SUB_P_ACTIVITIES_METHOD changes nothing.
        broadcast("other", 9, 9);
        assertEquals(3, ActivityTracker.getActivityCount());
        assertEquals(0, ActivityTracker.getFrontActivityCount());

        // A null intent does not throw: onReceive catches the NullPointerException and logs it at
        // error level.
        new EventReceiver().onReceive(app, null);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(EventReceiver.TAG);
        assertEquals(Log.ERROR, logs.get(logs.size() - 1).type);
        assertTrue(logs.get(logs.size() - 1).throwable instanceof NullPointerException);
    }

    @Test
    public void switchWaitsUntilNoActivityIsInFrontThenFinishesTheJob() {
        ComponentName enable = new ComponentName(app, "com.netease.g78na.gb.IconB");
        ComponentName disable = new ComponentName(app, "com.netease.g78na.gb.IconA");
        PersistableBundle extras = new PersistableBundle();
        extras.putString(SwitchJobHelper.ENABLE_COMPONENT_KEY, enable.getClassName());
        extras.putStringArray(SwitchJobHelper.DISABLE_COMPONENTS_KEY, new String[] {disable.getClassName()});
        // JobParameters is built by reflection and given extras naming the component to enable and
        // the ones to disable.
        JobParameters params = ReflectionHelpers.callConstructor(JobParameters.class);
        ReflectionHelpers.setField(params, "extras", extras);
        DelaySwitchJobService service = Robolectric.setupService(DelaySwitchJobService.class);
        PackageManager pm = app.getPackageManager();

        // With one activity in front, onStartJob returns true to keep the job running and rechecks
        // every CHECK_DELAY_MILLIS. After three delays nothing has switched and the job is not
        // finished.
        ActivityTracker.setFrontActivityCount(1);
        assertTrue(service.onStartJob(params));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SwitchJobHelper.CHECK_DELAY_MILLIS * 3));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, pm.getComponentEnabledSetting(enable));
        assertFalse(shadowOf(service).getIsJobFinished());

        // Once the front count is 0, the next check enables the one component, disables the other
        // and finishes the job without killing the process. onStopJob then returns false, asking
        // for no reschedule.
        ActivityTracker.setFrontActivityCount(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SwitchJobHelper.CHECK_DELAY_MILLIS));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(enable));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(disable));
        assertTrue(shadowOf(service).getIsJobFinished());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(service.onStopJob(params));
    }

    @Test
    public void exitFollowsTheSdkPropertiesUnlessForced() {
        NoExit guard = new NoExit();
        System.setSecurityManager(guard);
        try {
            // With no SDK instance and no force there is no exit; forcing both kills the process
            // and tries System.exit.
            KillSelfAfterSwitch.killSelfAfterSwitch(false);
            assertEquals(0, guard.exits);
            KillSelfAfterSwitch.killSelfAfterSwitch(true);
            assertEquals(1, guard.exits);
            assertTrue(ShadowProcess.wasKilled(Process.myPid()));

            // With an SDK present, an exit follows when either
            // SWITCH_LAUNCH_ICON_EXIT_IMMEDIATELY_Q or SWITCH_LAUNCH_ICON_EXIT_IMMEDIATELY is 1.
            GamerInterface sdk = SdkMgr.init();
            KillSelfAfterSwitch.killSelfAfterSwitch(false);
            assertEquals(1, guard.exits);
            sdk.setPropInt("SWITCH_LAUNCH_ICON_EXIT_IMMEDIATELY_Q", 1);
            KillSelfAfterSwitch.killSelfAfterSwitch(false);
            assertEquals(2, guard.exits);
            sdk.setPropInt("SWITCH_LAUNCH_ICON_EXIT_IMMEDIATELY_Q", 0);
            sdk.setPropInt("SWITCH_LAUNCH_ICON_EXIT_IMMEDIATELY", 1);
            KillSelfAfterSwitch.killSelfAfterSwitch(false);
            assertEquals(3, guard.exits);
        } finally {
            // The security manager is removed even if an assertion fails, so later tests can exit
            // normally.
            System.setSecurityManager(null);
        }
    }
}
