/*
 * Takes a live-show start request from another app, fetches the room's details and opens the
 * viewer room, then closes itself. starter packs the LiveShowStartEvent and sensorType into an
 * Intent, the lazy liveShowStartEvent reads the event back, and onStart sends the request whose
 * success hands off to LiveStarter.
 */
package com.brimetia.live.liveshow.ui.liveshow.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.live.result.LiveShowResult
import com.brimetia.live.liveshow.event.liveShow.LiveShowStartEvent
import com.brimetia.live.liveshow.ui.BaseActivity

import io.reactivex.android.schedulers.AndroidSchedulers

import quavarix.android.framework.extension.getModel
import quavarix.android.framework.extension.putModel
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler

/**
 * 接受 外部App传入的开播需求，Activity加载前
 */

class TransparentStartLiveShowActivity : BaseActivity() {

    /**
     * Read from the launching Intent on first access; when no model was put in it is null,
     * startLiveShow does nothing and this activity stays open.
     */
    private val liveShowStartEvent: LiveShowStartEvent? by lazy { intent.getModel(LiveShowStartEvent::class.java) }

    companion object {

        fun starter(context: Context?, event: LiveShowStartEvent, sensorType: String) {
            // With a null context nothing is started.
            context?.apply {
                val intent = Intent(this,
                                    TransparentStartLiveShowActivity::class.java).apply {
                    // The same key is read back in startLiveShow and forwarded as the viewer's
                    // sensorType.
                    putExtra("LiveshowShareType", sensorType)
                    putModel(event)
                }
                startActivity(intent)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transparent_start_live_show)
    }


    override fun onStart() {
        super.onStart()

        // Runs on every start, so coming back to this activity before it finishes sends the
        // request again.
        startLiveShow()
    }

    /**
     * 开启直播间
     */
    private fun startLiveShow() {
        // On failure the error goes to ResultErrorHandler with startRequestContext and this
        // activity is not finished.
        liveShowStartEvent?.let { event ->
            val disposable = networkStore.liveShowService.liveInfo(event.liveShowId, event.recommendId).map(ResultDataHandler<LiveShowResult>()).observeOn(AndroidSchedulers.mainThread()).subscribe({ liveShowResult ->
                // 跳入直播间
                val liveShowModel = liveShowResult.liveShow

                // No list open source is given for rooms opened this way.
                LiveStarter.starterForViewer(this, liveShowModel, null, intent.getStringExtra("LiveshowShareType"))
                // Posting finish to the main looper lets it run after this callback returns, once
                // the room activity has been launched.
                Handler(Looper.getMainLooper()).post { finish() }

            }, { e -> ResultErrorHandler.handle(e, startRequestContext) })

            if (disposable != null) {
                addDisposable(disposable)
            }
        }
    }
}
