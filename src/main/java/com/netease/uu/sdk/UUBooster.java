/*
 * Lets a host app hand a game to the booster app named by uuPackageName, ask whether a game is
 * being boosted, tell whether it was launched by that app, and send users to a download page.
 * boost and checkBoosting first call isUUInstalled, then read rows from the content provider under
 * contentUriBase. boost and navigateDownloadUU start an ACTION_VIEW intent only after
 * resolveActivity finds a handler for it. The string constants are decoded once when the class
 * loads and are shared by all methods as URI parts, column names and intent targets.
 */
package com.netease.uu.sdk;

import strings.StringLookup;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

public class UUBooster {

    /**
     * This is the target package of the boost intent and the package that isUUInstalled checks. It
     * is also the suffix of the store and channel download URLs.
     */
    public static final String uuPackageName = StringLookup.decode(StringLookup.UU_PACKAGE_NAME);
    /**
     * This is the base of every provider query URI. checkBoosting also resolves its authority to
     * see whether the provider can be reached.
     */
    public static final String contentUriBase = StringLookup.decode(StringLookup.CONTENT_URI_BASE);
    public static final String marketUrlPrefix = StringLookup.decode(StringLookup.MARKET_URL_PREFIX);
    public static final String officialSiteUrl = StringLookup.decode(StringLookup.OFFICIAL_SITE_URL);
    public static final String channelUrlPrefix = StringLookup.decode(StringLookup.CHANNEL_URL_PREFIX);
    public static final String googlePlayPackage = StringLookup.decode(StringLookup.GOOGLE_PLAY_PACKAGE);

    /**
     * These are the projection columns that checkBoosting reads. columnGameId also names the query
     * parameter of the boost URI.
     */
    public static final String columnId = StringLookup.decode(StringLookup.COLUMN_ID);
    public static final String columnPackageName = StringLookup.decode(StringLookup.COLUMN_PACKAGE_NAME);
    public static final String columnGameId = StringLookup.decode(StringLookup.COLUMN_GAME_ID);
    public static final String columnType = StringLookup.decode(StringLookup.COLUMN_TYPE);
    /**
     * A row counts as boosting only when its columnType value equals this string exactly.
     */
    public static final String boostingTypeValue = StringLookup.decode(StringLookup.BOOSTING_TYPE_VALUE);

    /**
     * isLaunchedFromUU tests only whether this extra is present; the extra's value is never read.
     */
    public static final String launchedFromUuExtra = StringLookup.decode(StringLookup.LAUNCHED_FROM_UU_EXTRA);

    public static final String boostUrlPrefix = StringLookup.decode(StringLookup.BOOST_URL_PREFIX);
    public static final String boostUrlPath = StringLookup.decode(StringLookup.BOOST_URL_PATH);
    public static final String packagePathSegment = StringLookup.decode(StringLookup.PACKAGE_PATH_SEGMENT);
    public static final String gamePathSegment = StringLookup.decode(StringLookup.GAME_PATH_SEGMENT);

    static {
        // 类加载时解码一次，结果不保留
        StringLookup.decode(StringLookup.PRELOAD);
    }

    /**
     * These are plain int holders. checkBoosting returns them, and 99 covers any exception thrown
     * while querying or reading rows.
     */
    public @interface CheckResult {
        int CHECK_RESULT_BOOSTING = 0;
        int CHECK_RESULT_NOT_BOOSTING = 1;
        int CHECK_RESULT_NOT_SUPPORTED = 2;
        int CHECK_RESULT_UNKNOWN_ERROR = 99;
    }

    /**
     * navigateDownloadUU compares the scene against these values; any other int falls through all
     * of its branches.
     */
    public @interface DownloadScene {
        int OFFICIAL_SITE = 0;
        int CURRENT_CHANNEL = 1;
        int GOOGLE_PLAY = 2;
    }

    /**
     * 加速游戏
     * @param activity 拉起游戏加速页需要的 Activity 实例。
     * @param packageName 需要加速的目标应用的包名。如果要查询当前应用可不提供。
     * @return true: 应用启动成功，按正常流程执行；
     * <br/> false: 未启动应用，请参考另外的处理方式流程。
     */
    public static boolean boost(Activity activity, String packageName) {
        // 判断是否安装
        if (!isUUInstalled(activity)) {
            return false;
        }
        // With no package given, the provider is asked for the calling app's own row, and that
        // row's columnGameId value replaces packageName. For example, host app com.a.b queries
        // contentUriBase + packagePathSegment + com.a.b and takes columnGameId from the first row.
        if (TextUtils.isEmpty(packageName) && activity != null) { // 是否为当前应用
            Cursor c = null;
            try {
                Uri uri = Uri.parse(contentUriBase + packagePathSegment + activity.getPackageName());
                ContentResolver r = activity.getContentResolver();
                c = r.query(uri, new String[] {columnGameId, columnPackageName}, null, null, null);
                if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                    packageName = c.getString(c.getColumnIndexOrThrow(columnGameId));
                }
            } catch (Throwable ignored) {
                // 查询失败时按未取得结果处理
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        // packageName is still empty here when the provider has no row for the caller, when the
        // query failed, or when the column held an empty value.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        // 启动加速。
        Uri uri = Uri.parse(boostUrlPrefix + boostUrlPath)
                .buildUpon().appendQueryParameter(columnGameId, packageName).build();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        intent.setPackage(uuPackageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // activity is non-null here, because isUUInstalled returns false for null. Resolving first
        // keeps startActivity from throwing when the installed app has no matching activity.
        if (activity.getPackageManager().resolveActivity(intent, 0) != null) {
            activity.startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * 查询目标 App 是否正在加速。
     * @param context 用于访问加速服务的 Context。
     * @param packageName 需要查询加速状态的目标应用的包名。如果要查询当前应用可不提供。
     * @return CheckResult.CHECK_RESULT_BOOSTING —— 正在加速；
     * <br/> CheckResult.CHECK_RESULT_NOT_BOOSTING —— 没有在加速；
     * <br/> CheckResult.CHECK_RESULT_NOT_SUPPORTED —— 未安装 UU 或加速服务不可访问；
     * <br/> CheckResult.CHECK_RESULT_UNKNOWN_ERROR —— unknown error。
     */
    public static int checkBoosting(Context context, String packageName) {
        if (!isUUInstalled(context)) {
            return CheckResult.CHECK_RESULT_NOT_SUPPORTED;
        }
        // 判断加速服务是否可以访问
        PackageManager pm = context.getPackageManager();
        // A null PackageManager skips the reachability check and goes straight to the query.
        if (pm != null) {
            Uri uri = Uri.parse(contentUriBase);
            ProviderInfo pi = pm.resolveContentProvider(uri.getAuthority(), 0);
            if (pi == null) {
                return CheckResult.CHECK_RESULT_NOT_SUPPORTED;
            }
        }

        String url;
        // An empty packageName looks up rows by the caller's own package. Otherwise, rows are
        // looked up under gamePathSegment, with packageName used as the id.
        if (TextUtils.isEmpty(packageName)) {
            url = contentUriBase + packagePathSegment + context.getPackageName();
        } else {
            url = contentUriBase + gamePathSegment + packageName;
        }
        Uri contentUri = Uri.parse(url);
        Cursor cursor = null;
        try {
            ContentResolver cr = context.getContentResolver();
            cursor = cr.query(
                    contentUri,
                    new String[] {columnId, columnGameId, columnPackageName, columnType},
                    null, null, null
            );
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    cursor.getString(cursor.getColumnIndexOrThrow(columnId));
                    String gameId = cursor.getString(cursor.getColumnIndexOrThrow(columnGameId));
                    String pkgName = cursor.getString(cursor.getColumnIndexOrThrow(columnPackageName));
                    String type = cursor.getString(cursor.getColumnIndexOrThrow(columnType));
                    // Rows are tested in order, and the first match wins. For example, packageName
                    // "x.game" matches a row whose gameId is "x.game" and whose type equals
                    // boostingTypeValue. Rows that fail either test are skipped.
                    if (TextUtils.isEmpty(packageName) && context.getPackageName().equals(pkgName)
                            && boostingTypeValue.equals(type)) {
                        return CheckResult.CHECK_RESULT_BOOSTING;
                    } else if (packageName != null && packageName.equals(gameId)
                            && boostingTypeValue.equals(type)) {
                        return CheckResult.CHECK_RESULT_BOOSTING;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Throwable ignored) {
            // A column missing at getColumnIndexOrThrow, or any failure from the provider, lands
            // here. The finally block still closes the cursor.
            return CheckResult.CHECK_RESULT_UNKNOWN_ERROR;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // This is also the result for a null or empty cursor, and when no row matched.
        return CheckResult.CHECK_RESULT_NOT_BOOSTING;
    }

    /** 判断当前启动是否来自 UU */
    public static boolean isLaunchedFromUU(Intent intent) {
        return intent != null && intent.hasExtra(launchedFromUuExtra);
    }

    /**
     * 判断 UU 是否已安装。
     */
    public static boolean isUUInstalled(Context context) {
        if (context == null) {
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed; other
            // exceptions are not caught here.
            context.getPackageManager().getPackageInfo(uuPackageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 引导用户下载 UU。
     * @param activity 启动页面的 Activity。
     * @param scene 其值请参考 {@link com.netease.uu.sdk.UUBooster.DownloadScene}。
     *              UU 渠道链接 DownloadScene.CURRENT_CHANNEL；
     *              Google Play DownloadScene.GOOGLE_PLAY；
     *              官网 DownloadScene.OFFICIAL_SITE。
     * @return true: 跳转链接执行成功；
     * <br/> false: 跳转应用市场或浏览器失败，请参考其它方式引导用户。
     */
    public static boolean navigateDownloadUU(Activity activity, int scene) {
        if (activity == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Only the store scene pins the intent to googlePlayPackage, so this scene returns false
        // when that store app is absent. The channel URL may open in any app that handles it.
        if (scene == DownloadScene.GOOGLE_PLAY) {
            intent.setData(Uri.parse(marketUrlPrefix + uuPackageName));
            intent.setPackage(googlePlayPackage);
        } else if (scene == DownloadScene.CURRENT_CHANNEL) {
            String url = channelUrlPrefix + uuPackageName;
            intent.setData(Uri.parse(url));
        } else if (scene == DownloadScene.OFFICIAL_SITE) {
            intent.setData(Uri.parse(officialSiteUrl));
        }
        // Resolving before starting avoids an exception when no app handles the link. In that case
        // the caller gets false and can guide the user another way.
        if (activity.getPackageManager().resolveActivity(intent, 0) != null) {
            activity.startActivity(intent);
            return true;
        }
        return false;
    }
}
