/*
 * Response model for the greet settings read, holding the two greet-message switches, each exposed
 * through a plain getter.
 */
package com.brimetia.aloapp.data.user.model;

import quavarix.android.framework.network.result.ResultData;

public class UserGreetSetting extends ResultData {
    boolean openGreetMessage;
    boolean openGreetMessagePush;

    public boolean getOpenGreetMessage() {
        return openGreetMessage;
    }

    public boolean getOpenGreetMessagePush() {
        return openGreetMessagePush;
    }
}
