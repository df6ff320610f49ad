/*
 * Measures screen metrics (resolution, diagonal size in inches, density DPI, and pixels per inch)
 * and caches each one as an entry in one SharedPreferences file. Later calls read the stored value
 * instead of measuring again. initDeviceInfo must run first to open that file; until then, reads
 * report a miss and writes are dropped, so each getter measures on every call. The getters all
 * lock on the class, and getScreenPixel calls getScreenInch to divide the diagonal pixel count by
 * the size in inches. A value that cannot be measured comes back as "" or -1 and is not stored.
 */
package com.netease.ntunisdk.modules.deviceinfo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import java.math.BigDecimal;

public class DeviceInfoDataCenter {
    private static final String TAG = "DeviceInfoDataCenter";
    private static final String CACHE_FILE_NAME = "unisdk_deviceinfo_devicedata_file";

    public static final String DEVICE_INFO_SCREEN_RESOLUTION = "DEVICE_INFO_SCREEN_RESOLUTION";
    public static final String DEVICE_INFO_SCREEN_INCH = "DEVICE_INFO_SCREEN_INCH";
    public static final String DEVICE_INFO_SCREEN_DPI = "DEVICE_INFO_SCREEN_DPI";
    public static final String DEVICE_INFO_SCREEN_PIXEL = "DEVICE_INFO_SCREEN_PIXEL";

    /**
     * Stays null until initDeviceInfo runs; every cache helper checks it before it reads or
     * writes.
     */
    private static SharedPreferences sharedPreferences = null;
    public static void initDeviceInfo(Context appContext) {
        Log.i(TAG, "DeviceInfoDataCenter [initDeviceInfo] start");
        // Only the first call opens the file, so a Context passed to a later call is ignored.
        if( null == sharedPreferences) {
            Log.w(TAG, "DeviceInfoDataCenter [initDeviceInfo] init sharedPreferences");
            sharedPreferences = appContext.getSharedPreferences(CACHE_FILE_NAME, Context.MODE_PRIVATE);
        }
    }

    synchronized static String getScreenResolution(Context appContext) {
        String ret = getStringCacheInfo(DEVICE_INFO_SCREEN_RESOLUTION);
        if (TextUtils.isEmpty(ret)) {
            if (null == appContext) {
                return "";
            }
            DisplayMetrics dm = appContext.getResources().getDisplayMetrics();
            if (null != dm) {
                // Gives "width*height", for example "1080*2340"; once dm is non-null, the string
                // is never empty.
                ret = dm.widthPixels + "*" + dm.heightPixels;
            }
            if (!TextUtils.isEmpty(ret)) {
                setStringCacheInfo(DEVICE_INFO_SCREEN_RESOLUTION, ret);
            }
        }
        return TextUtils.isEmpty(ret) ? "" : ret;
    }

    static synchronized String getScreenInch(Context appContext) {
        String ret = getStringCacheInfo(DEVICE_INFO_SCREEN_INCH);
        if (TextUtils.isEmpty(ret)) {
            if (null == appContext) {
                return "";
            }
            double dValue = -1.0;
            try {
                // A Context that is not an Activity throws ClassCastException here, which the
                // catch below absorbs, so the method returns "".
                android.view.Display display = ((Activity) appContext).getWindowManager().getDefaultDisplay();
                if (null != display) {
                    DisplayMetrics dm = new DisplayMetrics();
                    display.getMetrics(dm);
                    Point point = new Point();
                    //手机屏幕尺寸算法：屏幕真实高/纵向每英寸dpi+屏幕真实宽/横向每英寸dpi的平方根
                    display.getRealSize(point);
                    int pixelWidth = point.x;
                    int pixelHeight = point.y;
                    if (pixelWidth > 0 && dm.xdpi > 0 && pixelHeight > 0 && dm.ydpi > 0) {
                        // This is the diagonal in inches from the width and height in inches; for
                        // example, 1080x2340 at 400 dpi on both axes gives sqrt(2.7² + 5.85²) ≈
                        // 6.443.
                        dValue = Math.sqrt(pixelWidth/dm.xdpi * pixelWidth/dm.xdpi + pixelHeight/dm.ydpi * pixelHeight/dm.ydpi);
                        // Rounds 6.443 to 6.4; if formatDouble fails, it returns -1.0, which the
                        // check below treats as not measured.
                        dValue = formatDouble(dValue, 1);
                    }
                }
            }catch (Exception ex) {
                Log.w(TAG, "DeviceInfoDataCenter [getScreenInch] Exception=" + ex.toString());
                ex.printStackTrace();
            }
            if ( -1.0 != dValue) {
                ret = "" + dValue;
                setStringCacheInfo(DEVICE_INFO_SCREEN_INCH, ret);
            }
        }
        return TextUtils.isEmpty(ret) ? "" : ret;
    }

    /**
     * Builds the exact BigDecimal of value, rounds it half-up to count decimals, and converts it
     * back. NaN or infinity makes the BigDecimal constructor throw, and -1.0 is returned.
     */
    private static double formatDouble(double value, int count) {
        double dValue = -1.0;
        try {
            BigDecimal bd = new BigDecimal(value);
            bd = bd.setScale(count, BigDecimal.ROUND_HALF_UP);
            dValue = bd.doubleValue();
        }catch (Exception ex) {
            Log.w(TAG, "DeviceInfoDataCenter [formatDouble] Exception=" + ex.toString());
            ex.printStackTrace();
        }
        return dValue;
    }

    static synchronized int getScreenDpi(Context appContext) {
        // -1 means no cached value, or that initDeviceInfo has not run. Only an Activity is asked.
        int ret = getIntCacheInfo(DEVICE_INFO_SCREEN_DPI);
        if ( -1 == ret) {
            if (!(appContext instanceof Activity)) {
                return ret;
            }
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) appContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The bucketed density, for example 480. It is stored even when the display reports a
            // value that is not useful.
            ret = dm.densityDpi;
            setIntCacheInfo(DEVICE_INFO_SCREEN_DPI, ret);
        }
        return ret;
    }

    static synchronized String getScreenPixel(Context appContext) {
        String ret = getStringCacheInfo(DEVICE_INFO_SCREEN_PIXEL);
        if (TextUtils.isEmpty(ret)) {
            if (null == appContext) {
                return "";
            }
            int pixelWidth = 0;
            int pixelHeight = 0;
            // A Context that is no Activity has no display here, and the result stays "".
            android.view.Display display = appContext instanceof Activity ? ((Activity) appContext).getWindowManager().getDefaultDisplay() : null;
            if (null != display) {
                try {
                    DisplayMetrics dm = new DisplayMetrics();
                    display.getMetrics(dm);
                    Point point = new Point();
                    display.getRealSize(point);
                    pixelWidth = point.x;
                    pixelHeight = point.y;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Uses the cached size or measures it now; both methods are static synchronized on the
            // same class lock, and Java locks are reentrant, so this nested call does not block.
            String screenInch = getScreenInch(appContext);
            double dValueInch = -1.0;
            if (!TextUtils.isEmpty(screenInch)) {
                try {
                    dValueInch = Double.parseDouble(screenInch);
                }catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            double dValue = -1.0;
            if (pixelWidth > 0 && pixelHeight > 0 && dValueInch > 0) {
                // Diagonal pixels per inch; for example, 1080x2340 at 6.4 inches gives
                // sqrt(1166400 + 5475600) / 6.4 ≈ 402.7.
                dValue = Math.sqrt(pixelWidth * pixelWidth + pixelHeight * pixelHeight) / dValueInch;
            }
            if (-1.0 != dValue) {
                // Stored unrounded, unlike the inch value, so the string carries the full double
                // digits.
                ret = "" + dValue;
                setStringCacheInfo(DEVICE_INFO_SCREEN_PIXEL, ret);
            }
        }
        return TextUtils.isEmpty(ret) ? "" : ret;
    }

    /**
     * Returns null when the file is not open, and callers treat that the same as a value that was
     * never stored.
     */
    private static String getStringCacheInfo(String key) {
        if (null == sharedPreferences || TextUtils.isEmpty(key)) {
            return null;
        }
        return sharedPreferences.getString(key, null);
    }

    /**
     * -1 doubles as the "not stored" marker, so a stored -1 also reads as a miss.
     */
    private static int getIntCacheInfo(String key) {
        if (null == sharedPreferences || TextUtils.isEmpty(key)) {
            return -1;
        }
        return sharedPreferences.getInt(key, -1);
    }

    private static void setIntCacheInfo(String key, int value) {
        if (null == sharedPreferences || TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Empty strings are never written, which keeps "" meaning "not cached" on read.
     */
    private static void setStringCacheInfo(String key, String str) {
        if (null == sharedPreferences || TextUtils.isEmpty(key) || TextUtils.isEmpty(str)) {
            return;
        }
        // commit writes synchronously, so the value is on disk before the getter returns.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, str);
        editor.commit();
    }
}
