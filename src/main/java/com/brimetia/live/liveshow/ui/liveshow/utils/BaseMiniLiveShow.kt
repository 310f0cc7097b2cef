/*
 * Receives live-room connector messages from EventBus, keeps only those for the room currently
 * shown, and turns each message kind into a call to an abstract hook that subclasses implement,
 * recording the current mode in liveType. registerGrpcEvent and unRegisterGrpcEvent wrap the
 * subscription and also post InLiveShowHeartBeatEvent start and stop notices. A PK start sends a
 * livePkInfo request through a lazily built NetworkStore, and pkStart runs only after that
 * response arrives on the main thread. leaveRoom logs the stay in seconds since liveShowStartTime
 * and reports the departure to the server.
 */
package com.brimetia.live.liveshow.ui.liveshow.utils

import android.util.Log

import com.brimetia.live.liveshow.data.connector.LiveConnectAcceptConnectorMessage
import com.brimetia.live.liveshow.data.connector.LiveConnectEndConnectorMessage
import com.brimetia.live.liveshow.data.connector.LiveEndConnectorMessage
import com.brimetia.live.liveshow.data.connector.LivePkEndConnectorMessage
import com.brimetia.live.liveshow.data.connector.LivePkStartConnectorMessage
import com.brimetia.live.liveshow.data.live.model.LiveShowModel
import com.brimetia.live.liveshow.event.InLiveShowHeartBeatEvent
import com.brimetia.live.liveshow.event.grpc.ConnectorMessageEvent
import com.brimetia.live.liveshow.sensorslog.SensorsLiveShowLog
import com.brimetia.live.liveshow.store.NetworkStore

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.storage.LocalStoreSettings

abstract class BaseMiniLiveShow {
    var liveType = "普通"
    var pkStreamId: String? = null
    var liveShowModel: LiveShowModel? = null
    var liveShowStartTime: Long = 0L

    abstract fun connectEnd(messageModel: LiveConnectEndConnectorMessage)

    abstract fun connectStart()

    abstract fun pkStart(streamId: String)

    abstract fun pkEnd()

    abstract fun liveEnd()

    var needLiveRoom : Boolean? = null

    /**
     * 当前界面是否显示直播
     */
    @JvmField var hasView = false
    fun setHasView(hasView: Boolean) {
        this.hasView = hasView
    }

    fun getHasView(): Boolean {
        return this.hasView
    }

    /**
     * Built on first use, so an instance that never handles a PK start or leaves a room never
     * creates a NetworkStore.
     */
    private val networkStore: NetworkStore by lazy {
        NetworkStore()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ConnectorMessageEvent) {

        Log.i("BaseLiveShowEnd","MiniLiveShow ConnectorMessageEvent----------")
        Log.i("BaseLiveShowEnd","MiniLiveShow event.message.type----------  ${event.message.type}")
        if (!hasView) {
            return
        }
        // Messages for other rooms are dropped; if both ids are null they compare equal and the
        // message is still processed.
        if (event.baseInfoMessageModel?.liveShowId != liveShowModel?.itemId) {
            return
        }
        val model = event.model
        if (model is LiveConnectAcceptConnectorMessage) {
                // The accept takes effect only when its channelId matches the current model's, and
                // then the message entity replaces liveShowModel before connectStart runs.
                if (liveShowModel != null && liveShowModel!!.channelId == model.entity.channelId) {
                    liveShowModel = model.entity
                    liveType = "连麦"
                    connectStart()
                }
        } else if (model is LiveConnectEndConnectorMessage) {
            liveType = "普通"
            connectEnd(model)
        } else if (model is LivePkStartConnectorMessage) {
            Log.d("LiveShowPKWarWrapper","LivePkStartConnectorMessage:${event}")
            liveType = "PK"
            // connectStart runs at once; the PK stream starts only when livePkInfo returns both
            // liveShow and pkLiveShow, otherwise nothing further happens.
            connectStart()
            networkStore.liveShowService
                    .livePkInfo(model.liveShowId)
                    .map(ResultDataHandler())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            Consumer {
                                if (it.liveShow != null && it.pkLiveShow != null) {
                                    pkStart(it.pkLiveShow.streamId)
                                }
                            },
                            Consumer<Throwable> { ResultErrorHandler.handle(it, null) }
                    )
        } else if (model is LivePkEndConnectorMessage) {
            liveType = "普通"
            pkEnd()
        } else if (model is LiveEndConnectorMessage) {
            liveEnd()
        }
    }

    protected fun  registerGrpcEvent(){
        // Registration and the start heartbeat happen only once; repeat calls while registered do
        // nothing, and a null itemId registers without posting a heartbeat.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this)
            notifyGrpcLiveStart(liveShowModel?.itemId, isViewer = true)
        }
    }

    fun unRegisterGrpcEvent(){
        // The stop heartbeat is posted on every call, even when this instance was never
        // registered.
        notifyGrpcLiveEnd()
        Log.d("notifyGrpcLiveStart","BaseMiniLiveShow notifyGrpcLiveEnd")
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this)
        }
    }

    private fun notifyGrpcLiveStart(liveShowId: String?, isViewer: Boolean){
        if (liveShowId == null){
            return
        }
        Log.d("notifyGrpcLiveStart","notifyGrpcLiveStart")
        EventBus.getDefault().post(InLiveShowHeartBeatEvent(true, liveShowId, isViewer))
    }

    private fun notifyGrpcLiveEnd(){
        EventBus.getDefault().post(InLiveShowHeartBeatEvent(false))
    }

    fun getWatchLiveShowTime() : String{
       // Uses the start time held by MiniLiveShow.get(), not this instance's field, and returns
       // elapsed milliseconds as text, for example start 1000 and now 91500 give "90500".
       return  (System.currentTimeMillis() - MiniLiveShow.get().liveShowStartTime).toString()
    }

    protected fun leaveRoom(){
         val liveShowModel = liveShowModel
         if (liveShowModel != null){
             // The local copy lets the nullable property be smart-cast, and the stay is sent in
             // whole seconds, so 90500 ms elapsed becomes 90.
             SensorsLiveShowLog.leaveRoom(liveShowModel.itemId,
                    liveShowModel.user.userId(),
                    liveShowModel.user.nickname,
                    liveShowModel.user.anchorLevel,
                    liveShowModel.user.aloha,
                    LocalStoreSettings.getLocalUser().get()?.viewerLevel,
                    (System.currentTimeMillis() - liveShowStartTime).toInt() / 1000
                )
             // The leave request's result is ignored; failures go to ResultErrorHandler.
             networkStore.liveShowService
                    .liveViewLeave(liveShowModel.itemId)
                    .map(ResultDataHandler())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            Consumer { },
                            Consumer<Throwable> { ResultErrorHandler.handle(it, null) }
                    )
         }
    }


}
