// Stand-in for the old Sina Weibo share/SSO SDK (WeiboMultiMessage): a plain message holder; the Weibo client that would take it can't be had here.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public BaseMediaObject mediaObject;
}
