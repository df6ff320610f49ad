/*
 * Formats byte counts and transfer speeds as short unit strings, and fetches string resources in a
 * language the SDK may choose apart from the device. setLanguageCode turns a short code into a
 * language and region pair and passes it to setLanguageAndRegion, which stores both in static
 * fields read by every later lookup. getString reads the context's own resources until a language
 * is set, then goes through getStringByLocale, which builds a Resources object for that locale and
 * keeps it in a static map keyed by language and region. Because this state is static, one setting
 * applies to all later calls until it is changed.
 */
package com.netease.sdk.notificationkit.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Locale;

public class NotificationUtils {

    /**
     * Holds locale-specific Resources keyed by getKey(), e.g. "zh_HK". Nothing in this class
     * removes entries, so switching back to an earlier language reuses its stored object.
     */
    private static final HashMap<String, Resources> sCachedRes = new HashMap<>();
    /**
     * While null, string lookups use the context's own resources and region is ignored.
     */
    private static String language = null;
    private static String region = null;

    /**
     * 获取APP图标ID
     *
     * @param context 上下文
     * @return APP图标
     */
    public static int getAppIconResId(Context context) {
        // Stays 0 when the package lookup throws NameNotFoundException, so callers get 0 rather
        // than an exception.
        int iconId = 0;
        try {
            String packageName = context.getPackageName();
            iconId = context.getPackageManager().getPackageInfo(packageName, 0).applicationInfo.icon;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return iconId;
    }

    public static String getInternetTransformSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        size /= 1024;
        if (size < 1024) {
            return size + "KB";
        } else {
            size /= 1024;
        }
        if (size < 1024) {
            // Multiplying by 100 and splitting it back keeps the whole number of megabytes, e.g. 5
            // gives 500, shown as "5.0MB".
            size = size * 100;
            return size / 100 + "." + size % 100 + "MB";
        } else {
            // Here size is megabytes, so this gives hundredths of a gigabyte, e.g. 1536 MB gives
            // 150, shown as "1.50GB", and 1100 MB gives 107, shown as "1.07GB".
            size = size * 100 / 1024;
            return size / 100 + "." + (size % 100 < 10 ? "0" : "") + size % 100 + "GB";
        }

    }

    /**
     * Units are tested from largest to smallest, and the chosen quotient is computed as a float
     * and rounded to one decimal, e.g. 1536 gives "1.5KB". DecimalFormat uses the default locale's
     * symbols, so the separator may not be a dot.
     */
    public static String getTransformSize(long size) {
        DecimalFormat decimalFormatData = new DecimalFormat("0.0");
        if (size / (1024 * 1024 * 1024) >= 1) {
            return decimalFormatData.format((float) size / (1024 * 1024 * 1024)) + "GB";
        } else if (size / (1024 * 1024) >= 1) {
            return decimalFormatData.format((float) size / (1024 * 1024)) + "MB";
        } else if (size / (1024) >= 1) {
            return decimalFormatData.format((float) size / (1024)) + "KB";
        } else {
            return size + "B";
        }
    }

    /**
     * 转换下载速度单位
     *
     * @param size  下载的文件大小
     * @param start 开始下载时间
     */
    public static String getInternetSpeed(long size, long start) {
        // Elapsed milliseconds become float seconds before dividing, e.g. 2048 bytes over 500 ms
        // gives 4096 per second, shown as "4.0KB". If no time has passed, a nonzero size gives an
        // infinite quotient, which the cast turns into Long.MAX_VALUE.
        return getTransformSize((long) ((size) / (((System.currentTimeMillis() - start) / 1000f))));
    }

    /**
     * 转换下载速度单位
     *
     * @param sp       原下载进度
     * @param cp       当前下载进度
     * @param interval 下载间隔
     */
    public static String getInternetSpeed(long sp, long cp, long interval) {
        // Here interval is in milliseconds, e.g. 4096 bytes gained over 2000 ms gives
        // "2.0KB".
        return getTransformSize((long) ((cp - sp) / (interval / 1000f)));
    }

    /**
     * 设置SDK指定的语言
     *
     * @param languageCode 语言
     */
    public static void setLanguageCode(String languageCode) {
        // Returning here keeps whatever language was set before.
        if (languageCode == null) {
            return;
        }
        String lan = null;
        String reg = null;
        // Matching ignores case, so "zh_cn" and "Zh_Hans" both select zh with CN, and ZH_HANT and
        // ZH_HK both map to the HK region.
        if ("ZH_HANS".equalsIgnoreCase(languageCode) || "ZH_CN".equalsIgnoreCase(languageCode)) {
            // 简体中文
            lan = "zh";
            reg = "CN";
        } else if ("ZH_HANT".equalsIgnoreCase(languageCode) || "ZH_HK".equalsIgnoreCase(languageCode)) {
            // 繁体中文（香港）
            lan = "zh";
            reg = "HK";
        } else if ("ZH_TW".equalsIgnoreCase(languageCode)) {
            // 繁体中文（台湾）
            lan = "zh";
            reg = "TW";
        } else if ("EN".equalsIgnoreCase(languageCode)) {
            // 英文
            lan = "en";
            reg = "US";
        } else if ("JA".equalsIgnoreCase(languageCode)) {
            // 日文
            lan = "ja";
            reg = "JP";
        } else if ("KO".equalsIgnoreCase(languageCode)) {
            // 韩文
            lan = "ko";
            reg = "KR";
        } else if ("PT".equalsIgnoreCase(languageCode)) {
            // 葡萄牙文
            lan = "pt";
            reg = "PT";
        } else if ("RU".equalsIgnoreCase(languageCode)) {
            // 俄文
            lan = "ru";
            reg = "RU";
        } else if ("DE".equalsIgnoreCase(languageCode)) {
            // 德文
            lan = "de";
            reg = "DE";
        } else if ("ES".equalsIgnoreCase(languageCode)) {
            // 西班牙文
            lan = "es";
            reg = "ES";
        } else if ("TH".equalsIgnoreCase(languageCode)) {
            // 泰语
            lan = "th";
            reg = "TH";
        } else if ("VI".equalsIgnoreCase(languageCode)) {
            // 越南语
            lan = "vi";
            reg = "VN";
        } else if ("TR".equalsIgnoreCase(languageCode)) {
            // 土耳其语
            lan = "tr";
            reg = "TR";
        } else if ("HI".equalsIgnoreCase(languageCode)) {
            // 印地语
            lan = "hi";
            reg = "IN";
        } else if ("IN".equalsIgnoreCase(languageCode)) {
            // 印度尼西亚
            lan = "in";
            reg = "ID";
        } else if ("FR".equalsIgnoreCase(languageCode)) {
            // 法语
            lan = "fr";
            reg = "FR";
        }
        // Runs even when no code matched, so an unknown code passes two nulls and resets lookups
        // to the context's own resources.
        setLanguageAndRegion(lan, reg);
    }

    /**
     * 设置SDK指定的语言
     *
     * @param lang   语言
     * @param region 国家/地区代码
     */
    public static void setLanguageAndRegion(String lang, String region) {
        // A new pair makes getKey return a new key, so the next lookup builds or reuses a
        // different cached Resources.
        language = lang;
        NotificationUtils.region = region;
    }

    private static Locale getLocale() {
        if (language == null) {
            return Locale.getDefault();
        } else {
            return new Locale(language, region);
        }
    }

    // 依据指定的语言处理相应的语言与国家代码
    private static Locale changeLocale() {
        Locale locale = getLocale();
        if (locale == null) {
            locale = Locale.getDefault();
        }
        return locale;
    }

    /**
     * For language "ja" and region "JP" this gives "ja_JP"; with no language it gives "null_null",
     * which getStringByLocale never uses as a cache key.
     */
    private static String getKey() {
        return language + "_" + region;
    }

    /**
     * 获取指定语言的文字
     *
     * @param context 上下文
     * @param resId   资源ID
     * @return 文字
     */
    public static String getStringByLocale(Context context, int resId) {
        Resources resources;
        String key = getKey();
        if (language == null) {
            resources = context.getResources();
        } else if (sCachedRes.containsKey(key)) {
            resources = sCachedRes.get(key);
        } else {
            Resources originalResources = context.getResources();
            Configuration configuration = new Configuration(originalResources.getConfiguration());
            Locale locale = changeLocale();
            // Up to API 17 the locale is put in the configuration's field and a new Resources is
            // built from the context's assets and display metrics; later versions get resources
            // from a configuration context.
            if (Build.VERSION.SDK_INT <= 17) {
                configuration.locale = locale;
                resources = new Resources(originalResources.getAssets(), originalResources.getDisplayMetrics(), configuration);
            } else {
                configuration.setLocale(locale);
                Context configurationContext = context.createConfigurationContext(configuration);
                resources = configurationContext.getResources();
                // The fallback is cached below under the chosen key, so that pair keeps returning
                // strings in the context's own locale.
                if (resources == null) {
                    resources = context.getResources();
                }
            }
            // Only the first lookup for a pair builds the Resources; later calls with the same
            // pair reuse it.
            sCachedRes.put(key, resources);
        }

        return resources.getString(resId);
    }

    /**
     * 获取文字
     *
     * @param context 上下文
     * @param resId   资源ID
     */
    public static String getString(Context context, int resId) {
        // Any exception during lookup, such as Resources.NotFoundException for an unknown resId,
        // yields an empty string instead of propagating.
        try {
            if (language == null) {
                return context.getResources().getString(resId);
            } else {
                return getStringByLocale(context, resId);
            }
        } catch (Exception ex) {
            return "";
        }
    }


}
