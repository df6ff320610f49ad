/*
 * Tests DeviceInfoDataCenter's screen metrics on a 432x936 dp, 400 dpi device. Before
 * initDeviceInfo they are read afresh on each call and need an activity. After it they come from a
 * cache that later display changes do not touch.
 */
package com.netease.ntunisdk.modules.deviceinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoDataCenterTest {

    @Test
    @Config(qualifiers = "w432dp-h936dp-400dpi")
    public void metricsAreWorkedOutEachCallUntilInitThenCached() {
        // The static sharedPreferences is set to null so that no state from another test is
        // carried in.
        ReflectionHelpers.setStaticField(DeviceInfoDataCenter.class, "sharedPreferences", null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowDisplay display = shadowOf(activity.getWindowManager().getDefaultDisplay());
        // An xdpi and ydpi of 400 match the 400 dpi density used below.
        display.setXdpi(400);
        display.setYdpi(400);

        assertEquals(400, DeviceInfoDataCenter.getScreenDpi(activity));
        display.setDensityDpi(320);
        assertEquals(320, DeviceInfoDataCenter.getScreenDpi(activity));
        display.setDensityDpi(400);
        // Given the application rather than an activity, the metrics come back empty or -1.
        assertEquals("", DeviceInfoDataCenter.getScreenInch(RuntimeEnvironment.getApplication()));
        assertEquals(-1, DeviceInfoDataCenter.getScreenDpi(RuntimeEnvironment.getApplication()));
        assertEquals("", DeviceInfoDataCenter.getScreenPixel(RuntimeEnvironment.getApplication()));

        DeviceInfoDataCenter.initDeviceInfo(activity);
        // 432 dp by 936 dp at density 2.5 is 1080 by 2340 px. The diagonal is sqrt(1080² + 2340²)
        // ≈ 2577 px, which over 400 dpi is 6.44 inches, shown as 6.4. Dividing 2577 by 6.4 gives
        // the pixel density of about 402.7.
        assertEquals("1080*2340", DeviceInfoDataCenter.getScreenResolution(activity));
        assertEquals("6.4", DeviceInfoDataCenter.getScreenInch(activity));
        assertEquals(400, DeviceInfoDataCenter.getScreenDpi(activity));
        assertEquals(402.7, Double.parseDouble(DeviceInfoDataCenter.getScreenPixel(activity)), 0.05);

        // None of these display and qualifier changes reach the cached values.
        display.setDensityDpi(320);
        display.setRealWidth(720);
        display.setXdpi(320);
        RuntimeEnvironment.setQualifiers("w360dp-h640dp-xhdpi");
        assertEquals("1080*2340", DeviceInfoDataCenter.getScreenResolution(activity));
        assertEquals("6.4", DeviceInfoDataCenter.getScreenInch(activity));
        assertEquals(400, DeviceInfoDataCenter.getScreenDpi(activity));
        assertEquals(402.7, Double.parseDouble(DeviceInfoDataCenter.getScreenPixel(activity)), 0.05);
    }
}
