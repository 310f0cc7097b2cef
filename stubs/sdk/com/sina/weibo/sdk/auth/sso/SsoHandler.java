// Stand-in for the old Sina Weibo share/SSO SDK (SsoHandler): sign-in goes through the Weibo client app, which can't be
// had here, so every authorize() ends as if the user cancelled it.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
    private final Activity activity;
    private final AuthInfo authInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.activity = activity;
        this.authInfo = authInfo;
    }

    public void authorize(final WeiboAuthListener listener) {
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCancel();
            }
        });
    }

    /** No sign-in was started through the client, so there is no result to finish. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
