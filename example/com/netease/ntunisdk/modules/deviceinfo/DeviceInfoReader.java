/*
 * Initializes DeviceInfoDataCenter for the activity before any getter runs, then joins its screen
 * resolution, size in inches, dpi and pixel density into one comma-separated line.
 */
package com.netease.ntunisdk.modules.deviceinfo;

import android.app.Activity;

/**
 * The example's reader of the device info, whose getters the SDK keeps to its package.
 */
public class DeviceInfoReader {
    public static String read(Activity activity) {
        DeviceInfoDataCenter.initDeviceInfo(activity);
        return "resolution " + DeviceInfoDataCenter.getScreenResolution(activity)
                + ", inch " + DeviceInfoDataCenter.getScreenInch(activity)
                + ", dpi " + DeviceInfoDataCenter.getScreenDpi(activity)
                + ", pixel density " + DeviceInfoDataCenter.getScreenPixel(activity);
    }
}
