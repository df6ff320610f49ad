package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * Stand-in for the sign-in SDK's app description: creating one names the app to the SDK, and the
 * newest one is what SsoHandler's sign-in request carries.
 */
public class AuthInfo {
    private static AuthInfo s_current;

    private final String m_appKey;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        m_appKey = appKey;
        synchronized (AuthInfo.class) {
            s_current = this;
        }
    }

    public static synchronized AuthInfo current() {
        return s_current;
    }

    public String getAppKey() {
        return m_appKey;
    }
}
