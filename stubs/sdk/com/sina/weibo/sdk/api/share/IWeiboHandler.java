// Stand-in for the old Sina Weibo share/SSO SDK (IWeiboHandler): the callback that receives a share result.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse response);
    }
}
