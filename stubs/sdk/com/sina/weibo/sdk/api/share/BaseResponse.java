// Stand-in for the old Sina Weibo share/SSO SDK (BaseResponse): the result of a share as the Weibo client reports it.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public static final int ERR_CANCEL = 1;

    public int errCode;
    public String errMsg;
}
