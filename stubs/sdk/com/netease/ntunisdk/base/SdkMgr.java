package com.netease.ntunisdk.base;

/**
 * Small working replacement for the SDK core's manager, which no registry serves: the game sets the
 * SDK up as it starts, and getInst answers that instance, null before.
 */
public class SdkMgr {
    private static GamerInterface s_inst;

    public static synchronized GamerInterface init() {
        if (s_inst == null) {
            s_inst = new SdkBase();
        }
        return s_inst;
    }

    public static synchronized GamerInterface getInst() {
        return s_inst;
    }
}
