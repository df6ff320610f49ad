/*
 * Declares the native callback through which Weibo sign-in results reach the engine.
 */
package com.netease.neox;

/**
 * Calls into the engine's native side.
 */
public class NativeInterface {
    public static native void NativeOnWeiboRequestResult(int code, int type, String result);
}
