// Stand-in for the old Sina Weibo share/SSO SDK (WeiboException): an error of a Weibo sign-in.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}
