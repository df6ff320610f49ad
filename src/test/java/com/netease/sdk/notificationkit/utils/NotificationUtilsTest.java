/*
 * Tests NotificationUtils: how it formats sizes and speeds, how a language code chooses the
 * strings' language through a per-locale resource cache, and how it finds the manifest's app icon.
 * tearDown clears language and region so that later tests use the default locale.
 */
package com.netease.sdk.notificationkit.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.netease.g78naxx2gb.R;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NotificationUtilsTest {
    private static final long KB = 1024;
    private static final long MB = KB * KB;
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        NotificationUtils.setLanguageAndRegion(null, null);
    }

    @Test
    public void sizesAndSpeedsAreShownInTheirUnit() {
        assertEquals("512B", NotificationUtils.getInternetTransformSize(512));
        // getInternetTransformSize drops the fraction below GB: 1536 bytes is 1KB and 5.29 MB is
        // 5.0MB. It keeps two decimals in GB, so 1100 MB is 1.074 GB, shown as 1.07GB.
        assertEquals("1KB", NotificationUtils.getInternetTransformSize(1536));
        assertEquals("5.0MB", NotificationUtils.getInternetTransformSize(5 * MB + 300 * KB));
        assertEquals("1.50GB", NotificationUtils.getInternetTransformSize(1536 * MB));
        assertEquals("1.07GB", NotificationUtils.getInternetTransformSize(1100 * MB));

        assertEquals("512B", NotificationUtils.getTransformSize(512));
        // getTransformSize keeps one decimal from KB up, so 1536 bytes is 1.5KB.
        assertEquals("1.5KB", NotificationUtils.getTransformSize(1536));
        assertEquals("2.5MB", NotificationUtils.getTransformSize(2 * MB + 512 * KB));
        assertEquals("3.0GB", NotificationUtils.getTransformSize(3072 * MB));

        // 4096 bytes in 2000 ms is 2048 bytes a second, shown as 2.0KB. Given a start time
        // instead, 15 MB over the 10 s since then gives 1.5MB.
        assertEquals("2.0KB", NotificationUtils.getInternetSpeed(0, 4096, 2000));
        assertEquals("1.5MB", NotificationUtils.getInternetSpeed(15 * MB, System.currentTimeMillis() - 10000));
    }

    @Test
    public void languageCodeChoosesTheStringsLanguage() {
        String cancel = NotificationUtils.getString(app, android.R.string.cancel);
        // Codes match regardless of case, and JA picks Japanese.
        NotificationUtils.setLanguageCode("JA");
        String japanese = NotificationUtils.getString(app, android.R.string.cancel);
        assertEquals("キャンセル", japanese);
        // A null code keeps the language already chosen.
        NotificationUtils.setLanguageCode(null);
        assertEquals(japanese, NotificationUtils.getString(app, android.R.string.cancel));
        NotificationUtils.setLanguageCode("ZH_TW");
        NotificationUtils.getString(app, android.R.string.cancel);
        NotificationUtils.setLanguageCode("ja");
        NotificationUtils.getString(app, android.R.string.cancel);
        // Each language gets a cached resource set keyed by locale; ja is filled out to ja_JP and
        // ZH_TW becomes zh_TW.
        Map<String, ?> cache = ReflectionHelpers.getStaticField(NotificationUtils.class, "sCachedRes");
        assertTrue(cache.containsKey("ja_JP") && cache.containsKey("zh_TW"));

        // An unknown code falls back to the default string, and resource id 0 gives an empty
        // string.
        NotificationUtils.setLanguageCode("XX");
        assertEquals(cancel, NotificationUtils.getString(app, android.R.string.cancel));
        assertEquals("", NotificationUtils.getString(app, 0));
    }

    @Test
    public void appIconIsTheManifests() {
        assertEquals(R.drawable.ic_launcher, NotificationUtils.getAppIconResId(app));
    }
}
