/*
 * Receives WeChat SDK callbacks after a WeChat Pay request by handing each incoming intent to the
 * WeChat API with itself as handler. When a pay response arrives, its error code is posted as a
 * sticky WXEntryPayResultEvent on the default EventBus. Responses of any other type only close the
 * activity.
 */
package com.brimetia.aloapp.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import org.greenrobot.eventbus.EventBus
import quavarix.android.framework.R
import quavarix.android.framework.logger.logLazy
import quavarix.android.framework.network.RemoteStorage
import quavarix.android.framework.pay.event.WXEntryPayResultEvent

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wxentry)

        // If getWXApi yields null, no callback fires, and the activity is not finished here.
        RemoteStorage.getWXApi(this)?.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // Replaces the stored intent so that later calls to getIntent return this one instead of
        // the launch intent.
        setIntent(intent)
        RemoteStorage.getWXApi(this)?.handleIntent(intent, this)
    }

    override fun onReq(baseReq: BaseReq) {
        logLazy { "wx PAY on onReq" }
    }

    override fun onResp(baseResp: BaseResp) {
        logLazy { "wx PAY on resp ${baseResp.errCode}" }

        if (baseResp.type != ConstantsAPI.COMMAND_PAY_BY_WX) {
            finish()
        } else {
            // The event is posted sticky so that a subscriber registering after the post still
            // receives the latest pay result.
            EventBus.getDefault().postSticky(WXEntryPayResultEvent(baseResp.errCode))
            finish()
        }
    }

}
