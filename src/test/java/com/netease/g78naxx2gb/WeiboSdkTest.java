/*
 * Checks WeiboSdk's sign-in round trip. loginWeiboAuthorize starts an activity for result, the
 * test reads that request from the shadow Activity and answers through on_activityResult, and
 * Engine's record shows the NativeOnWeiboRequestResult call sent on. setUp clears the record
 * first, so get(0) is the call this test caused.
 */
package com.netease.g78naxx2gb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.sso.SsoHandler;

import engine.Engine;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeiboSdkTest {
    private Activity activity;
    private WeiboSdk weibo;

    @Before
    public void setUp() {
        Engine.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        weibo = new WeiboSdk(activity);
    }

    /**
     * The expiry is in epoch milliseconds; token(1) lies far in the past and so counts as expired.
     */
    private static Intent token(long expiresTime) {
        return new Intent().putExtra(SsoHandler.EXTRA_UID, "1001").putExtra(SsoHandler.EXTRA_ACCESS_TOKEN, "tok")
                .putExtra(SsoHandler.EXTRA_REFRESH_TOKEN, "ref").putExtra(SsoHandler.EXTRA_EXPIRES_TIME, expiresTime);
    }

    /**
     * Answers once with the request code plus one, then with the right code; only a single engine
     * call results, so get(0) belongs to the real answer.
     */
    private String signIn(int resultCode, Intent data) {
        assertTrue(weibo.loginWeiboAuthorize("app-key"));
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        weibo.on_activityResult(request.requestCode + 1, resultCode, data);
        weibo.on_activityResult(request.requestCode, resultCode, data);
        return Engine.toString(Engine.calls().get(0));
    }

    @Test
    public void signInWithAValidTokenReachesTheEngine() {
        assertTrue(weibo.loginWeiboAuthorize("app-key"));
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("app-key", request.intent.getStringExtra(SsoHandler.EXTRA_APP_KEY));
        long expires = System.currentTimeMillis() + 3600_000;
        WeiboSdk.getInstance().on_activityResult(request.requestCode, Activity.RESULT_OK, token(expires));
        // On success the engine gets code 0, type 0, and the uid, access token, refresh token and
        // expiry joined by spaces.
        assertEquals(Arrays.asList(Engine.toString(new Object[] {"NativeOnWeiboRequestResult", 0, 0, "1001 tok ref " + expires})),
                Arrays.asList(Engine.toString(Engine.calls().get(0))));
        assertEquals("Authorize Succeed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void expiredCanceledAndFailedSignInsReachTheEngineAsFailures() {
        // Failures all arrive as code -1: an expired token as failed, RESULT_CANCELED as canceled,
        // and any other result code as error.
        assertEquals("[NativeOnWeiboRequestResult, -1, 0, failed]", signIn(Activity.RESULT_OK, token(1)));
        Engine.clear();
        assertEquals("[NativeOnWeiboRequestResult, -1, 0, canceled]", signIn(Activity.RESULT_CANCELED, null));
        Engine.clear();
        assertEquals("[NativeOnWeiboRequestResult, -1, 0, error]", signIn(Activity.RESULT_FIRST_USER, null));
        // Confirms that the wrong request code in signIn caused no engine call of its own.
        assertEquals(1, Engine.calls().size());
    }

    @Test
    public void resultsBeforeAnyLoginDoNothingAndTheNewestSdkIsShared() {
        // Before any login, even the SSO request code with a token that never expires reaches
        // neither the engine nor a toast.
        weibo.on_activityResult(SsoHandler.REQUEST_CODE_SSO_AUTH, Activity.RESULT_OK, token(Long.MAX_VALUE));
        assertTrue(Engine.calls().isEmpty());
        assertNull(ShadowToast.getLatestToast());
        WeiboSdk newest = new WeiboSdk(activity);
        assertSame(newest, WeiboSdk.getInstance());
    }
}
