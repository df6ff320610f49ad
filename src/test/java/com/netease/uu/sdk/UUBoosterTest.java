/*
 * Tests UUBooster's helpers against a shadow package manager. They cover whether the booster app
 * is installed or launched this app, starting its boost link for a game, checking boost state, and
 * opening a download page for each scene. installBooster registers the booster package, and
 * resolves makes a given view intent resolvable, since each helper acts only when some activity
 * takes its intent.
 */
package com.netease.uu.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UUBoosterTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void installBooster() {
        PackageInfo booster = new PackageInfo();
        booster.packageName = UUBooster.uuPackageName;
        // Only the package name is set, which is enough for the installed check.
        shadowOf(activity.getPackageManager()).installPackage(booster);
    }

    private void resolves(Intent intent) {
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, new ResolveInfo());
    }

    /**
     * A null package leaves the intent open to any app.
     */
    private static Intent view(String link, String pkg) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(pkg);
    }

    @Test
    public void installAndLaunchAreTold() {
        assertFalse(UUBooster.isUUInstalled(activity));
        installBooster();
        assertTrue(UUBooster.isUUInstalled(activity));
        // A null context counts as not installed.
        assertFalse(UUBooster.isUUInstalled(null));
        // Only the presence of the extra counts, so even a false value means the app was launched
        // from the booster.
        assertTrue(UUBooster.isLaunchedFromUU(new Intent().putExtra(UUBooster.launchedFromUuExtra, false)));
        assertFalse(UUBooster.isLaunchedFromUU(new Intent()));
        assertFalse(UUBooster.isLaunchedFromUU(null));
    }

    @Test
    public void boostStartsTheBoostLinkOnlyWhereTheBoosterTakesIt() {
        assertFalse(UUBooster.boost(activity, "com.example.game"));
        installBooster();
        // Being installed is not enough: the boost link must also resolve in the booster package,
        // and a null game id fails.
        assertFalse(UUBooster.boost(activity, "com.example.game"));
        assertFalse(UUBooster.boost(activity, null));

        // The link is the boost prefix and path with the game id as a query parameter, aimed at
        // the booster package.
        Uri link = Uri.parse(UUBooster.boostUrlPrefix + UUBooster.boostUrlPath).buildUpon()
                .appendQueryParameter(UUBooster.columnGameId, "com.example.game").build();
        resolves(view(link.toString(), UUBooster.uuPackageName));
        assertTrue(UUBooster.boost(activity, "com.example.game"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(UUBooster.uuPackageName, started.getPackage());
        assertEquals("com.example.game", started.getData().getQueryParameter(UUBooster.columnGameId));
    }

    @Test
    public void checkBoostingIsNotSupportedWithoutTheBoosterOrItsProvider() {
        // Without the booster, or with it but a null game id, the result is
        // CHECK_RESULT_NOT_SUPPORTED.
        assertEquals(UUBooster.CheckResult.CHECK_RESULT_NOT_SUPPORTED, UUBooster.checkBoosting(activity, "com.example.game"));
        installBooster();
        assertEquals(UUBooster.CheckResult.CHECK_RESULT_NOT_SUPPORTED, UUBooster.checkBoosting(activity, null));
    }

    @Test
    public void downloadOpensTheSceneLinkWhereSomethingTakesIt() {
        assertFalse(UUBooster.navigateDownloadUU(null, UUBooster.DownloadScene.GOOGLE_PLAY));
        // A null activity fails, and so does a scene whose link nothing takes.
        assertFalse(UUBooster.navigateDownloadUU(activity, UUBooster.DownloadScene.GOOGLE_PLAY));
        resolves(view(UUBooster.marketUrlPrefix + UUBooster.uuPackageName, UUBooster.googlePlayPackage));
        resolves(view(UUBooster.channelUrlPrefix + UUBooster.uuPackageName, null));
        resolves(view(UUBooster.officialSiteUrl, null));

        // The Google Play scene opens the market link in googlePlayPackage. The channel and
        // official-site links go out with no package, so any app may take them.
        assertTrue(UUBooster.navigateDownloadUU(activity, UUBooster.DownloadScene.GOOGLE_PLAY));
        assertEquals(UUBooster.googlePlayPackage, shadowOf(activity).getNextStartedActivity().getPackage());
        assertTrue(UUBooster.navigateDownloadUU(activity, UUBooster.DownloadScene.CURRENT_CHANNEL));
        Intent channel = shadowOf(activity).getNextStartedActivity();
        assertEquals(UUBooster.channelUrlPrefix + UUBooster.uuPackageName, channel.getDataString());
        assertNull(channel.getPackage());
        assertTrue(UUBooster.navigateDownloadUU(activity, UUBooster.DownloadScene.OFFICIAL_SITE));
        Intent site = shadowOf(activity).getNextStartedActivity();
        assertEquals(UUBooster.officialSiteUrl, site.getDataString());
        assertNull(site.getPackage());
    }
}
