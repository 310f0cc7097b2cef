// Stand-in for the old Sina Weibo share/SSO SDK (BaseRequest): a plain share request; the Weibo client that would take it can't be had here.
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
    public String transaction;
}
