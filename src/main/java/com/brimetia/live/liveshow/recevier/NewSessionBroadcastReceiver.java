/*
 * Forwards broadcasts whose action is the InboxMessageNew push type string to a callback. It uses
 * the same register and unregister pattern, with a null activity making both calls do nothing. The
 * two public keys name intent extras for a message id and a session id.
 */
package com.brimetia.live.liveshow.recevier;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.brimetia.live.liveshow.data.push.PushType;

public class NewSessionBroadcastReceiver extends BroadcastReceiver {

    public interface NewSessionBroadcastReceiverCallback {
        void getNewSession(Intent data);
    }

    private NewSessionBroadcastReceiverCallback newSessionBroadcastReceiverCallback;

    /**
     * onReceive does not read these extras itself, since it hands the whole intent to the
     * callback.
     */
    public static final String INBOX_MSG_MESSAGE_ID = "notification.messageId";
    public static final String INBOX_MSG_SESSION_ID = "notification.sessionId";

    public NewSessionBroadcastReceiver(NewSessionBroadcastReceiverCallback newSessionBroadcastReceiverCallback) {
        this.newSessionBroadcastReceiverCallback = newSessionBroadcastReceiverCallback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is compared with the push type's string, so this check and the filter must
        // use the same getType value.
        if (PushType.InboxMessageNew.getType().equals(intent.getAction()) && newSessionBroadcastReceiverCallback != null) {
            newSessionBroadcastReceiverCallback.getNewSession(intent);
        }
    }

    public void registerReceiver(Activity activity) {
        if (checkParams(activity)) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PushType.InboxMessageNew.getType());
        // On API 33 and above, RECEIVER_NOT_EXPORTED stops other apps from delivering this action,
        // while older versions are registered without a flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(this, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(this, intentFilter);
        }
    }

    public void unRegisterReceiver(Activity activity) {
        if (checkParams(activity)) {
            return;
        }
        // This throws IllegalArgumentException unless the receiver is currently registered with
        // the same activity.
        activity.unregisterReceiver(this);
    }

    /**
     * A true result means the activity is null and the caller returns early.
     */
    private boolean checkParams(Activity activity) {
        if (activity == null) {
            return true;
        }
        return false;
    }
}
