/*
 * Receives broadcasts carrying activity counts and copies them into ActivityTracker. Only intents
 * whose "method" extra equals sub_p_activities are handled, and each count is applied only when
 * its extra is present. Any error is logged and swallowed.
 */
package com.netease.ntunisdk.switchlaunchicon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class EventReceiver extends BroadcastReceiver {

    public static final String TAG = "EventReceiver";
    public static final String METHOD_KEY = "method";
    public static final String SUB_P_ACTIVITIES_METHOD = "sub_p_activities";
    public static final String ACTIVITY_COUNT_KEY = "ACTIVITY_COUNT";
    public static final String FRONT_ACTIVITY_COUNT_KEY = "FRONT_ACTIVITY_COUNT";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            LogUtil.debug(TAG, "onReceive", "intent: ", intent);
            // Calling equals on the constant means an intent without the extra simply fails the
            // check.
            if (SUB_P_ACTIVITIES_METHOD.equals(intent.getStringExtra(METHOD_KEY))) {
                int activityCount = intent.getIntExtra(ACTIVITY_COUNT_KEY, -1);
                LogUtil.debug(TAG, "onReceive", "activityCount: ", activityCount);
                // -1 is both the default and the "absent" marker, so a sent count of -1 is
                // ignored.
                if (activityCount != -1) {
                    ActivityTracker.setActivityCount(activityCount);
                }
                // Each count is checked on its own, so an intent may update one count without the
                // other.
                int frontActivityCount = intent.getIntExtra(FRONT_ACTIVITY_COUNT_KEY, -1);
                LogUtil.debug(TAG, "onReceive", "frontActivityCount: ", frontActivityCount);
                if (frontActivityCount != -1) {
                    ActivityTracker.setFrontActivityCount(frontActivityCount);
                }
            }
        } catch (Throwable e) {
            LogUtil.error(TAG, "onReceive", e);
        }
    }
}
