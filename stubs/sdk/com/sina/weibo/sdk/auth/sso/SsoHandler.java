package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

/**
 * Stand-in for the sign-in SDK's handler; the sign-in service is not rebuilt. authorize starts the
 * sign-in for a result with the newest AuthInfo's app key, and authorizeCallBack reads the answer
 * that the host hands back.
 */
public class SsoHandler {
    public static final int REQUEST_CODE_SSO_AUTH = 32973;
    public static final String ACTION_AUTHORIZE = "com.sina.weibo.sdk.action.AUTHORIZE";
    public static final String EXTRA_APP_KEY = "appKey";
    public static final String EXTRA_UID = "uid";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_REFRESH_TOKEN = "refresh_token";
    public static final String EXTRA_EXPIRES_TIME = "expires_time";

    private final Activity m_activity;
    private WbAuthListener m_listener;

    public SsoHandler(Activity activity) {
        m_activity = activity;
    }

    /**
     * This stub always sends one intent for a result and never falls back to a web sign-in page,
     * unlike the Weibo SDK, which signs in through a web page when no Weibo client is installed.
     */
    public void authorize(WbAuthListener listener) {
        m_listener = listener;
        Intent intent = new Intent(ACTION_AUTHORIZE);
        AuthInfo authInfo = AuthInfo.current();
        intent.putExtra(EXTRA_APP_KEY, authInfo == null ? null : authInfo.getAppKey());
        m_activity.startActivityForResult(intent, REQUEST_CODE_SSO_AUTH);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SSO_AUTH || m_listener == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            m_listener.onSuccess(new Oauth2AccessToken(data.getStringExtra(EXTRA_UID),
                    data.getStringExtra(EXTRA_ACCESS_TOKEN), data.getStringExtra(EXTRA_REFRESH_TOKEN),
                    data.getLongExtra(EXTRA_EXPIRES_TIME, 0)));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            m_listener.cancel();
        } else {
            m_listener.onFailure(new WbConnectErrorMessage(resultCode));
        }
    }
}
