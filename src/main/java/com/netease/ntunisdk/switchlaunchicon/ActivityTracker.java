/*
 * Two process-wide counts, both 0 until set, in volatile fields, so a value that EventReceiver
 * writes is seen by SwitchJobHelper's check on the main looper; each set replaces the value rather
 * than adding to it.
 */
package com.netease.ntunisdk.switchlaunchicon;

/**
 * The activity counts that EventReceiver takes from the broadcasts.
 */
public class ActivityTracker {

    private static volatile int activityCount = 0;
    private static volatile int frontActivityCount = 0;

    public static void setActivityCount(int count) {
        activityCount = count;
    }

    public static int getActivityCount() {
        return activityCount;
    }

    public static void setFrontActivityCount(int count) {
        frontActivityCount = count;
    }

    public static int getFrontActivityCount() {
        return frontActivityCount;
    }
}
