// Stand-in for the old Sina Weibo share/SSO SDK (WebpageObject): a plain message object; the Weibo client that would take it can't be had here.
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
    public String defaultText;
}
