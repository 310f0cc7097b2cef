// Stand-in for the old Sina Weibo share/SSO SDK (WeiboMessage): a plain message holder; the Weibo client that would take it can't be had here.
package com.sina.weibo.sdk.api;

public class WeiboMessage {
    public BaseMediaObject mediaObject;
}
