// Stand-in for Huawei HMS push 2.x (PushReceiver): the receiver base class the app extends. The HMS push service
// can't be had here; a broadcast that reaches the receiver is taken as a push message whose payload is the
// "msg" extra (bytes, or text as UTF-8), handed to onPushMsg(Context, byte[], Bundle) with the intent's extras.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.nio.charset.Charset;

public abstract class PushReceiver extends BroadcastReceiver {
    public enum Event { NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN }

    @Override
    public void onReceive(Context context, Intent intent) {
        byte[] msg = intent.getByteArrayExtra("msg");
        if (msg == null) {
            String text = intent.getStringExtra("msg");
            msg = text == null ? new byte[0] : text.getBytes(Charset.forName("UTF-8"));
        }
        Bundle extras = intent.getExtras();
        onPushMsg(context, msg, extras != null ? extras : new Bundle());
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    public void onPushState(Context context, boolean pushState) {
    }

    public void onPushMsg(Context context, byte[] msg, String token) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }
}
