// Stand-in for the old Sina Weibo share/SSO SDK (TextObject): a plain message object; the Weibo client that would take it can't be had here.
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {
    public String text;
}
