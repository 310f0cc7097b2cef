/*
 * Listens for connectivity broadcasts and passes each one on twice: as a NetworkChangeEvent on the
 * default EventBus and as the connected flag kept in AppInfoProvider. The companion registers a
 * fresh instance on an activity, and that same returned instance must later be handed to
 * unregisterConnectionReceiver on that activity.
 */
package com.brimetia.live.liveshow.recevier

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.util.Log
import com.brimetia.live.liveshow.event.NetworkChangeEvent
import org.greenrobot.eventbus.EventBus
import quavarix.android.framework.extension.isNetworkConnected
import quavarix.android.framework.network.AppInfoProvider

class ConnectionChangeReceiver : BroadcastReceiver() {
    companion object {
        fun registerConnectionReceiver(activity: Activity): ConnectionChangeReceiver? {
            val connectionChangeReceiver = ConnectionChangeReceiver()
            activity.registerReceiver(connectionChangeReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
            // Seeds the flag at registration so it is right before any broadcast arrives.
            AppInfoProvider.setConnected(activity.isNetworkConnected())
            return connectionChangeReceiver
           }
    }
    override fun onReceive(context: Context, intent: Intent) {
        // The event is posted before the flag is updated, so a subscriber that runs on the posting
        // thread and reads AppInfoProvider may still see the previous value.
        EventBus.getDefault().post(NetworkChangeEvent())
        try{
            AppInfoProvider.setConnected(context.isNetworkConnected())
        }catch (e:Exception){
            Log.d("ConnectionChange", "on receive network status exception $e")
        }
    }

    fun unregisterConnectionReceiver(activity: Activity){
        try {
            // Unregistering an instance that is not registered throws, and that exception is
            // swallowed, so repeated calls do no harm.
            activity.unregisterReceiver(this)
        }catch (e: Exception){
        }
    }
}
