/*
 * Hands each intent the activity receives, at creation or later through onNewIntent, to the WeChat
 * API that RemoteStorage supplies, which calls back onResp. A successful login posts its code as a
 * plain event. A share posts a sticky event with whether it succeeded, so a subscriber registered
 * afterwards still gets it. Every response then closes the activity.
 */
package com.brimetia.aloapp.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.brimetia.aloapp.wxapi.event.ShareResultEvent
import com.brimetia.aloapp.wxapi.event.WXEntrySuccessEvent
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import org.greenrobot.eventbus.EventBus
import quavarix.android.framework.R
import quavarix.android.framework.network.RemoteStorage

/**
 * The WeChat SDK opens this activity with the result of a login or a share: a login posts its
 * code, a share whether it went out. Then it closes.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wxentry)
        // If getWXApi returns null, the intent is not handled, onResp never runs and nothing
        // closes the activity.
        RemoteStorage.getWXApi(this)?.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent in step with the intent that is handled next.
        setIntent(intent)
        RemoteStorage.getWXApi(this)?.handleIntent(intent, this)
    }

    override fun onReq(baseReq: BaseReq) {
    }

    override fun onResp(baseResp: BaseResp) {
        when (baseResp.type) {
            ConstantsAPI.COMMAND_SENDAUTH -> {
                if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                    // A failed or cancelled login posts nothing, and the activity still closes.
                    EventBus.getDefault().post(WXEntrySuccessEvent((baseResp as SendAuth.Resp).code))
                }
            }
            ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX -> EventBus.getDefault().postSticky(ShareResultEvent(baseResp.errCode == BaseResp.ErrCode.ERR_OK))
        }
        finish()
    }
}
