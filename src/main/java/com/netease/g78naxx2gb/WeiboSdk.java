/*
 * Runs Weibo OAuth login and reports the result to native code. The last constructed instance is
 * kept statically. loginWeiboAuthorize starts single sign-on from the stored context. The
 * activity's results are then passed to the handler, which calls the listener, and the listener
 * sends a status code and a text result through NativeInterface.
 */
package com.netease.g78naxx2gb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.netease.neox.NativeInterface;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

public class WeiboSdk {
    /**
     * Each constructor call overwrites this, so getInstance returns the newest instance, or null
     * before any is built.
     */
    private static WeiboSdk s_instance ;
    private Context m_context = null;
    private SsoHandler mwbSsoHandler = null;

    public WeiboSdk(Context context) {
        m_context = context;
        s_instance = this;
    }

    public synchronized  static  WeiboSdk getInstance() {
        return s_instance;
    }

    public void on_create(Activity activity) {

    }

    public void on_newIntent(Intent intent) {

    }


    /**
     * The hosting activity must forward its results here, or the SSO handler never reaches the
     * listener; calls before the first login do nothing.
     */
    public void on_activityResult(int requestCode, int resultCode, Intent data) {
        if (mwbSsoHandler != null) {
            mwbSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

    }


    public boolean loginWeiboAuthorize(String app_key) {
        new AuthInfo(m_context, app_key, "www.sina.com", "all");
        // m_context must be an Activity, or this cast throws ClassCastException.
        mwbSsoHandler = new SsoHandler((Activity) m_context);
        mwbSsoHandler.authorize(new  SelfAuthListener());
        return true;
    }


    class  SelfAuthListener  implements WbAuthListener {

        public void onSuccess(Oauth2AccessToken wbaToken) {
            if (wbaToken.isSessionValid()) {
                Toast.makeText(m_context, "Authorize Succeed", Toast.LENGTH_SHORT).show();
                // Code 0 with uid, token, refresh token and expiry time joined by single spaces.
                NativeInterface.NativeOnWeiboRequestResult(0, 0,wbaToken.getUid() + " " + wbaToken.getToken() + " "+wbaToken.getRefreshToken() +" "+wbaToken.getExpiresTime());
            } else {
                Toast.makeText(m_context, "Authorize Failed", Toast.LENGTH_LONG).show();
                // Each failure path sends -1 with a short reason word.
                NativeInterface.NativeOnWeiboRequestResult(-1, 0,"failed");
            }
        }
        @Override
        public void cancel() {
            Toast.makeText(m_context, "Authorize Canceled", Toast.LENGTH_LONG).show();
            NativeInterface.NativeOnWeiboRequestResult(-1, 0,"canceled");

        }
        @Override
        public void onFailure(WbConnectErrorMessage wbcError) {
            Toast.makeText(m_context, "Authorize Error!", Toast.LENGTH_LONG).show();
            NativeInterface.NativeOnWeiboRequestResult(-1, 0,"error");
        }
    }

}
