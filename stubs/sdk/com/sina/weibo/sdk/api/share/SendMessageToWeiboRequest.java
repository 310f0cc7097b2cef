// Stand-in for the old Sina Weibo share/SSO SDK (SendMessageToWeiboRequest): a plain share request; the Weibo client that would take it can't be had here.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMessage;

public class SendMessageToWeiboRequest extends BaseRequest {
    public WeiboMessage message;
}
