package com.sina.weibo.sdk.auth;

/**
 * Stand-in for the sign-in SDK's error: the result code that the sign-in ended with.
 */
public class WbConnectErrorMessage {
    private final int m_resultCode;

    public WbConnectErrorMessage(int resultCode) {
        m_resultCode = resultCode;
    }
}
