/*
 * Shows a help screen whose rows each open a web page through UrlRouter. Six rows take their
 * address from the constants cached in LocalStoreSettings. The terms and privacy rows build theirs
 * from RemoteStorage.baseUrl() plus a fixed path. Other screens open it through the companion
 * starter, and the title bar's left option logs a back action and closes it.
 */
package com.brimetia.live.liveshow.ui.help

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.BaseActivity
import com.brimetia.live.liveshow.view.widget.AppItemLayout

import quavarix.android.framework.data.common.model.ConstantsResult
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.logger.actions.BackLogAction
import quavarix.android.framework.network.RemoteStorage
import quavarix.android.framework.router.UrlRouter
import quavarix.android.framework.storage.LocalStoreSettings
import quavarix.android.framework.view.TitleBarLayout

/**
 *
 * 介绍:HelpActivity
 */
class HelpActivity : BaseActivity() {

    /**
     * The constants are read once, on first access, from the stored settings; if nothing is cached
     * the value is null, and the six constant-backed rows do nothing when tapped.
     */
    val constants: ConstantsResult? by lazy { LocalStoreSettings.constantsResult.get() as ConstantsResult? }
    companion object {
        fun starter(context: Context) {
            context.startActivity(Intent(context, HelpActivity::class.java))
            BaseActivity.overridePendingTransition(context)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)
        // Logging comes before finish, so the back action is recorded each time the screen is left
        // this way.
        findViewById<TitleBarLayout>(R.id.helpTitleBarLayout).setLeftOptionEvent { _: View? ->
            //帮助页的返回
            BackLogAction.logBack()
            finish()
        }
        findViewById<AppItemLayout>(R.id.faqLayout).onSingleClick {
            //faq链接点击
            constants?.let { UrlRouter.openUrl(this,it.urlModel?.urlFAQ) }
        }
        findViewById<AppItemLayout>(R.id.iapHelpLayout).onSingleClick {
            //iap 的帮助页链接点击
            constants?.let { UrlRouter.openUrl(this,it.urlModel?.urlPurchaseHelper) }
        }
        findViewById<AppItemLayout>(R.id.connectLayout).onSingleClick {
            //联系我们点击
            constants?.let { UrlRouter.openUrl(this,it.urlModel?.urlContactUs) }
        }
        findViewById<AppItemLayout>(R.id.liveRuleLayout).onSingleClick {
            //直播规则链接点击
            constants?.let { UrlRouter.openUrl(this,it.urlModel?.urlAlohaLiveRule) }
        }
        findViewById<AppItemLayout>(R.id.alohaBehaviorRuleLayout).onSingleClick {
            //社区规则点击
            constants?.let { UrlRouter.openUrl(this,it.urlModel?.urlAlohaBehavior) }
        }
        findViewById<AppItemLayout>(R.id.shortVideoRuleLayout).onSingleClick {
            //短视频行为规则点击
            constants?.let { UrlRouter.openUrl(this,it.urlModel?.urlShortVideoBehavior) }
        }
        findViewById<AppItemLayout>(R.id.serviceLayout).onSingleClick {
            //服务条款点击
            UrlRouter.openUrl(this, RemoteStorage.baseUrl() + "/doc/tos/201908")

        }
        findViewById<AppItemLayout>(R.id.privacyLayout).onSingleClick {
            //隐私条款点击
            UrlRouter.openUrl(this, RemoteStorage.baseUrl() + "/doc/privacy/201908")

        }
    }
}
