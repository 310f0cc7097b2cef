/*
 * Listens for the app-defined NEW_MESSAGE broadcast and hands each matching intent to a callback.
 * A caller registers it against an activity, sends broadcasts built by initIntent, and unregisters
 * with the same activity. Both calls do nothing when the activity is null.
 */
package com.brimetia.live.liveshow.recevier;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

public class NewMessageBroadcastReceiver extends BroadcastReceiver {

    private static final String NEW_MESSAGE = "com.brimetia.aloapp.NEW_MESSAGE";

    public interface NewMessageBroadcastReceiverCallback {
        void getNewMessage(Intent data);
    }

    private NewMessageBroadcastReceiverCallback newMessageBroadcastReceiverCallback;

    public NewMessageBroadcastReceiver(NewMessageBroadcastReceiverCallback newMessageBroadcastReceiverCallback) {
        this.newMessageBroadcastReceiverCallback = newMessageBroadcastReceiverCallback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents with any other action, or a missing callback, are dropped, and the intent is
        // passed on as received.
        if (NEW_MESSAGE.equals(intent.getAction()) && newMessageBroadcastReceiverCallback != null) {
            newMessageBroadcastReceiverCallback.getNewMessage(intent);
        }
    }

    public void registerReceiver(Activity activity) {
        if (checkParams(activity)) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(NEW_MESSAGE);
        // From API 33 (Tiramisu), receivers registered at runtime must state whether they are
        // exported. RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app, and older
        // versions take no flag.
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
        // Android throws IllegalArgumentException if this receiver is not registered with that
        // activity, so each call must pair with an earlier registerReceiver.
        activity.unregisterReceiver(this);
    }

    /**
     * The intent carries only the action the filter matches, so broadcasting it reaches onReceive.
     */
    public static Intent initIntent() {
        return new Intent(NEW_MESSAGE);
    }

    /**
     * A true result means the caller should skip its operation.
     */
    private boolean checkParams(Activity activity) {
        if (activity == null) {
            return true;
        }
        return false;
    }
}
