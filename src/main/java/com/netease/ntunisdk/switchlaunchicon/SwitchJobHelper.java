/*
 * startDelaySwitch posts a runnable to the main looper that reads ActivityTracker's front count.
 * While that count is above 0, the runnable posts itself again after CHECK_DELAY_MILLIS. Once it
 * is 0, the runnable applies the component switch named in the job's extras, reports the job
 * finished through the callback and then calls KillSelfAfterSwitch. The switch enables at most one
 * component and disables every one listed, each with DONT_KILL_APP.
 */
package com.netease.ntunisdk.switchlaunchicon;

import android.app.job.JobParameters;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;

/**
 * Switches the launcher icon once no activity is in front: the job's extras name the component to
 * enable and the components to disable.
 */
public class SwitchJobHelper {

    private static final String TAG = "SwitchJobHelper";
    public static final String ENABLE_COMPONENT_KEY = "ENABLE_COMPONENT";
    public static final String DISABLE_COMPONENTS_KEY = "DISABLE_COMPONENTS";
    public static final long CHECK_DELAY_MILLIS = 1000;

    public interface JobFinishCallback {
        void onDelayJobFinished(JobParameters jobParameters);
    }

    /**
     * The switch runs on the main looper after this returns, checking again after
     * CHECK_DELAY_MILLIS while an activity is in front.
     */
    public static void startDelaySwitch(final Context context, final JobParameters params, final JobFinishCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                int front = ActivityTracker.getFrontActivityCount();
                LogUtil.debug(TAG, "startDelaySwitch", "frontActivityCount: ", front);
                if (front > 0) {
                    // Reposts this same runnable: if an activity stays in front until 2500 ms,
                    // checks run at 0, 1000, 2000 and 3000 ms, and the switch happens at 3000.
                    handler.postDelayed(this, CHECK_DELAY_MILLIS);
                    return;
                }
                // The callback hears of the job only after both enabling and disabling are done,
                // and the kill call comes after the callback.
                switchComponents(context, params.getExtras());
                callback.onDelayJobFinished(params);
                KillSelfAfterSwitch.killSelfAfterSwitch(false);
            }
        });
    }

    private static void switchComponents(Context context, PersistableBundle extras) {
        PackageManager pm = context.getPackageManager();
        String enable = extras.getString(ENABLE_COMPONENT_KEY);
        // Without an enable key nothing is enabled but the disable list is still applied, and the
        // same holds the other way round.
        if (enable != null) {
            LogUtil.debug(TAG, "switchComponents", "enable: ", enable);
            pm.setComponentEnabledSetting(new ComponentName(context, enable),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }
        String[] disable = extras.getStringArray(DISABLE_COMPONENTS_KEY);
        if (disable != null) {
            for (String component : disable) {
                LogUtil.debug(TAG, "switchComponents", "disable: ", component);
                pm.setComponentEnabledSetting(new ComponentName(context, component),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            }
        }
    }
}
