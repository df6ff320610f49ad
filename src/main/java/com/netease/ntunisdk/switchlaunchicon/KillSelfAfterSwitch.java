/*
 * Decides after a launch-icon switch whether to end the app process, then kills it. With force
 * set, it always exits. Otherwise, it exits only when SdkMgr is available and a property allows
 * it: SWITCH_LAUNCH_ICON_EXIT_IMMEDIATELY_Q set to 1 on Android 10 and later, or
 * SWITCH_LAUNCH_ICON_EXIT_IMMEDIATELY set to 1 on any version.
 */
package com.netease.ntunisdk.switchlaunchicon;

import android.os.Build;
import android.os.Process;

import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.SdkMgr;

public class KillSelfAfterSwitch {

    private static final String TAG = "KillSelfAfterSwitch";

    public static void killSelfAfterSwitch(boolean force) {
        try {
            boolean needExit = true;
            if (!force) {
                needExit = false;
                GamerInterface mgr = SdkMgr.getInst();
                if (mgr == null) {
                    // Without an SDK manager, no property can be read, so the process is left
                    // running.
                    return;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    needExit = (mgr.getPropInt("SWITCH_LAUNCH_ICON_EXIT_IMMEDIATELY_Q", 0) == 1);
                }
                LogUtil.debug(TAG, "killSelfAfterSwitch", "killSelfAfterSwitch: ", needExit);

                // This property overrides the Q-specific result and enables exit on any version.
                if (mgr.getPropInt("SWITCH_LAUNCH_ICON_EXIT_IMMEDIATELY", 0) == 1) {
                    needExit = true;
                }
            }
            LogUtil.debug(TAG, "killSelfAfterSwitch", "killSelfAfterSwitch: ", needExit);
            if (needExit) {
                Process.killProcess(Process.myPid());
                System.exit(0);
            }
        } catch (Throwable e) {
            LogUtil.error(TAG, "killSelfAfterSwitch", e);
        }
    }
}
