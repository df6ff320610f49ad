package com.sina.weibo.sdk.auth;

import android.text.TextUtils;

/**
 * Stand-in for the sign-in SDK's token: who signed in, the tokens, and when they expire (in
 * milliseconds since the epoch).
 */
public class Oauth2AccessToken {
    private final String m_uid;
    private final String m_token;
    private final String m_refreshToken;
    private final long m_expiresTime;

    public Oauth2AccessToken(String uid, String token, String refreshToken, long expiresTime) {
        m_uid = uid;
        m_token = token;
        m_refreshToken = refreshToken;
        m_expiresTime = expiresTime;
    }

    public String getUid() {
        return m_uid;
    }

    public String getToken() {
        return m_token;
    }

    public String getRefreshToken() {
        return m_refreshToken;
    }

    public long getExpiresTime() {
        return m_expiresTime;
    }

    /**
     * True when there is a token and its expiry time is still ahead.
     */
    public boolean isSessionValid() {
        return !TextUtils.isEmpty(m_token) && m_expiresTime > System.currentTimeMillis();
    }
}
