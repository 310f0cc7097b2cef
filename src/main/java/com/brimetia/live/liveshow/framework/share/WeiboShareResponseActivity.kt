/*
 * Receives the Weibo client's reply to a share, turns it into a success or failure result and then
 * closes. The SDK handle is created in the initializer. It is given the intent both in onCreate
 * and in onNewIntent, and in each case it calls back onResponse. That callback reports to
 * ShareManager, posts a ShareResultEvent on the default EventBus and then finishes the activity.
 */
package com.brimetia.live.liveshow.framework.share

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.brimetia.aloapp.wxapi.event.ShareResultEvent
import com.brimetia.live.liveshow.AlohaLiveShow
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.BaseActivity
import com.brimetia.live.liveshow.ui.share.ShareManager
import com.sina.weibo.sdk.api.share.BaseResponse
import com.sina.weibo.sdk.api.share.IWeiboHandler
import com.sina.weibo.sdk.api.share.IWeiboShareAPI
import com.sina.weibo.sdk.api.share.WeiboShareSDK
import org.greenrobot.eventbus.EventBus

class WeiboShareResponseActivity : BaseActivity(), IWeiboHandler.Response {
    var iWeiboShareAPI: IWeiboShareAPI

    init {
        iWeiboShareAPI = WeiboShareSDK.createWeiboAPI(AlohaLiveShow.application, "YOUR_WEIBO_APP_ID")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_weibo_share_response)
        iWeiboShareAPI.handleWeiboResponse(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Handling the new intent as well means a reused instance still passes the reply on.
        iWeiboShareAPI.handleWeiboResponse(intent, this)
    }

    override fun onResponse(baseResponse: BaseResponse?) {
        baseResponse?.let {
            // Any nonzero errCode counts as a failure and forwards the SDK's message, and finish
            // still runs when the response is null.
            if (it.errCode != 0) {
                ShareManager.shareResult(false, it.errMsg)
                EventBus.getDefault().post(ShareResultEvent(false))
            } else {
                ShareManager.shareResult(true)
                EventBus.getDefault().post(ShareResultEvent(true))
            }
        }
        finish()
    }

    companion object {
        fun starter(context: Context) {
            val intent = Intent(context, WeiboShareResponseActivity::class.java)
            context.startActivity(intent)
        }
    }
}
