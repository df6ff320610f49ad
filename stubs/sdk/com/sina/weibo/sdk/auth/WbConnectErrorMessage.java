package com.sina.weibo.sdk.auth;

/**
 * Stand-in for the sign-in SDK's error: the result code that the sign-in ended with.
 */
public class WbConnectErrorMessage {
    public WbConnectErrorMessage(int resultCode) {
    }
}
