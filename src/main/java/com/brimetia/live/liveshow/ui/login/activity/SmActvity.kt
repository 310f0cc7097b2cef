/*
 * Hosts a captcha web view. onCreate inflates the layout, turns on the captcha library's logging,
 * builds a result listener, fills an option object with organization and app identifiers, then
 * initialises the view with both and logs the returned code. The listener's three callbacks write
 * their arguments to the log and nothing else, so a pass or a failure changes no other state.
 */
package com.brimetia.live.liveshow.ui.login.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.brimetia.live.liveshow.R
import com.ishumei.sdk.captcha.LogUtils
import com.ishumei.sdk.captcha.SmCaptchaWebView

import quavarix.android.framework.logger.logLazy

class SmActvity : com.brimetia.live.liveshow.ui.BaseActivity() {
    companion object {
        fun starter(context: Context) {
            context.startActivity(Intent(context, SmActvity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sm)

        LogUtils.setLogEnable(true)
        LogUtils.setLogLevel(0x3)

        // Built before the view lookup because initWithOption takes it as an argument; nothing in
        // this activity reacts to a captcha result beyond logging it.
        val listenerSM: SmCaptchaWebView.ResultListener = object : SmCaptchaWebView.ResultListener {
            override fun onSuccess(smid: CharSequence?, result: Boolean) {
                logLazy { "SM_WEB_TAG:onSuccess:${result} === ${smid}" }
            }

            override fun onError(errorCode: Int) {
                logLazy { "SM_WEB_TAG:onError:${errorCode}" }
            }

            override fun onReady() {
                logLazy { "SM_WEB_TAG:onReady" }
            }
        }

        val option = SmCaptchaWebView.SmOption()
        //组织标识
        option.setOrganization("YOUR_ORGANIZATION")
        //AppId为应用标识符
        option.setAppId("YOUR_APP_ID")

        // The captcha view is initialised before its result code is logged
        val code = findViewById<SmCaptchaWebView>(R.id.smCaptchaWebView).initWithOption(option, listenerSM)
        logLazy { "SM_WEB_TAG:init code:${code}" }
    }

}
