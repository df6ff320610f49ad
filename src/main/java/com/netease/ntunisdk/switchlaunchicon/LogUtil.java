/*
 * A debug line is the method in brackets and a space, followed by every part appended with no
 * separator, so debug(tag, "m", "a: ", 3) logs "[m] a: 3"; errors log the bracketed method
 * together with the throwable.
 */
package com.netease.ntunisdk.switchlaunchicon;

import android.util.Log;

public class LogUtil {

    public static void debug(String tag, String method, Object... parts) {
        StringBuilder message = new StringBuilder("[").append(method).append("] ");
        for (Object part : parts) {
            message.append(part);
        }
        Log.d(tag, message.toString());
    }

    public static void error(String tag, String method, Throwable e) {
        Log.e(tag, "[" + method + "]", e);
    }
}
