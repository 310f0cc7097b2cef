// Stand-in for the old Sina Weibo share/SSO SDK (WeiboShareSDK): sharing goes through the Weibo client app, which can't be had here.
// The API reports the client as not installed, sends nothing, and a share result handed to
// handleWeiboResponse is always "cancelled".
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class WeiboShareSDK {
    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return false;
            }

            @Override
            public boolean isWeiboAppInstalled() {
                return false;
            }

            @Override
            public boolean isWeiboAppSupportAPI() {
                return false;
            }

            @Override
            public int getWeiboAppSupportAPI() {
                return -1;
            }

            @Override
            public boolean sendRequest(Activity activity, BaseRequest request) {
                return false;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                if (handler == null) return false;
                BaseResponse response = new BaseResponse();
                response.errCode = BaseResponse.ERR_CANCEL;
                response.errMsg = "cancelled";
                handler.onResponse(response);
                return true;
            }
        };
    }
}
