package com.sina.weibo.sdk.auth;

/**
 * Stand-in for the sign-in SDK's listener: how a sign-in ended.
 */
public interface WbAuthListener {
    void onSuccess(Oauth2AccessToken token);

    void cancel();

    void onFailure(WbConnectErrorMessage errorMessage);
}
