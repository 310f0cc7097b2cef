/*
 * Runs the screen where a host types a live-show title, optionally picks a share channel, and then
 * starts broadcasting. A tap on the open button goes to checkNetwork, which asks for confirmation
 * on mobile data, and then to checkShare. With no channel selected, checkShare starts the show at
 * once. Otherwise it sends share statistics, fetches share data with liveReserve, builds a
 * ShareBuilder and passes it to WechatShare or WeiboShare. The radio listeners write checkViewId
 * and channelId, which both checkShare and shareStatistics read. Every path ends in openLiveShow,
 * reached from the share callback, a sticky ShareResultEvent or a direct start.
 */
package com.brimetia.live.liveshow.ui.liveshow.activity

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.RadioButton
import com.brimetia.aloapp.wxapi.event.ShareResultEvent
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.framework.share.WechatShare
import com.brimetia.live.liveshow.framework.share.WeiboShare
import com.brimetia.live.liveshow.sensorslog.SensorsShareLog
import com.brimetia.live.liveshow.ui.BaseActivity
import com.brimetia.live.liveshow.ui.liveshow.utils.MiniLiveShow
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.activity_open_live_show.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import quavarix.android.framework.data.share.ShareBuilder
import quavarix.android.framework.data.share.SharePlatform
import quavarix.android.framework.extension.AlertDialogExtension
import quavarix.android.framework.extension.NetworkStateConstants
import quavarix.android.framework.extension.createAndShow
import quavarix.android.framework.extension.hideSoftKeyboard
import quavarix.android.framework.extension.networkState
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.extension.showSoftKeyboard
import quavarix.android.framework.logger.logLazy
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.router.UrlRouter
import quavarix.android.framework.storage.LocalStoreSettings
import quavarix.android.framework.util.setViewPaddingStatusBar
import quavarix.android.framework.view.AlertLayout

/**
 *    创建开启直播标题弹框
 */

class OpenLiveShowActivity : BaseActivity() {

    lateinit var shareBuilder: ShareBuilder
    /**
     * Read once, on first access, from the locally stored user. It is null when no user is stored,
     * and shareStatistics then sends nothing.
     */
    val userId: String? by lazy {
        val user = LocalStoreSettings.localUser.get()
        user?.userId()
    }
    internal val wechatShare: WechatShare by lazy { WechatShare() }
    internal val weiboShare: WeiboShare by lazy { WeiboShare() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_open_live_show)
        setViewPaddingStatusBar(this, titleBarLayout)
        setPendingTransition(R.anim.stop, R.anim.inputmethod_type_dialog_close)
        //开启直播时 需要关闭小窗口
        MiniLiveShow.get().closeMiniLiveShow("其他被动关闭")
        // Posted to the view's queue with a 200 ms delay rather than called directly inside
        // onCreate.
        titleEditText.postDelayed({ showSoftKeyboard(titleEditText) }, 200)
        // Assigning the flags replaces any paint flags the view already had, leaving only
        // underline.
        liveRuleTextView.paintFlags = Paint.UNDERLINE_TEXT_FLAG
        bindEvent()
    }

    fun bindEvent() {
        liveRuleTextView.onSingleClick {
            LocalStoreSettings.constantsResult.get()?.let {
                UrlRouter.openUrl(this, it.urlModel?.urlAlohaLiveRule)
            }
        }
        openLiveShowButton.onSingleClick {
            checkNetwork()
        }
        cancle_Dialog.onSingleClick {
            hideSoftKeyboard()
            finish()
        }
        // Lets a tap on the already-checked button uncheck it. On ACTION_DOWN of a checked button
        // it clears the group and consumes the event, so the RadioButton cannot check itself
        // again.
        val touchListener = View.OnTouchListener { v, event ->
            v as RadioButton
            if (event.action == MotionEvent.ACTION_DOWN) {
                logLazy { v.isChecked }
                if (v.isChecked) {
                    // clearCheck reports id -1 to the checked-change listener, which sets
                    // checkViewId to -1. The next line then overwrites it with 0, the "no channel"
                    // value that checkShare tests.
                    radioGroup.clearCheck()
                    checkViewId = 0
                    return@OnTouchListener true
                }
            }
            false
        }
        wechatTimeLineShareBtn.setOnTouchListener(touchListener)
        wechatShareBtn.setOnTouchListener(touchListener)
        weiboShareBtn.setOnTouchListener(touchListener)
        // Keeps channelId in step with the selection for shareStatistics. Ids that match none of
        // the branches leave channelId unchanged.
        radioGroup.setOnCheckedChangeListener { _, i ->
            checkViewId = i
            when (i) {
                wechatShareBtn.id -> channelId = SharePlatform.Wechat
                wechatTimeLineShareBtn.id -> channelId = SharePlatform.WechatMoments
                weiboShareBtn.id -> channelId = SharePlatform.Weibo
            }
        }
        // Set directly rather than through the group, so the listener does not run here. This
        // matches the WechatMoments default of channelId.
        checkViewId = wechatTimeLineShareBtn.id
    }

    /**
     * 0 means no share channel, and checkShare then opens the show without sharing.
     */
    var checkViewId = 0
    private fun checkShare() {
        // Blocks repeated taps. doFinally re-enables the button after the request. In the
        // no-channel branch it stays disabled because openLiveShow finishes the activity.
        openLiveShowButton.isEnabled = false
        if (checkViewId == 0) {
            openLiveShow()
            return
        } else {
            // Sent without waiting for it, alongside the liveReserve request below.
            shareStatistics(userId)
        }
        logLazy { "shareStatistics" }
        AlertLayout.show(window).showLoading()
        // ResultDataHandler unwraps the response, and any failure reaches ResultErrorHandler
        // instead of the share logic.
        val subscribe = networkStore.liveShowService.liveReserve()
                .map(ResultDataHandler())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally({
                    AlertLayout.hide(window)
                    openLiveShowButton.isEnabled = true
                })
                .subscribe({ result ->
                    shareBuilder = ShareBuilder(
                            result.user.shareLink,
                            result.user.shareTitle,
                            result.user.shareContent,
                            result.user.avatarImage,
                            this@OpenLiveShowActivity,
                            result.user.userId()
                    )
                    // The show starts only after the share flow reports back through this callback
                    // or through onEvent.
                    shareBuilder.registerShareCallback {
                        openLiveShow()
                    }
                    when (checkViewId) {
                        wechatShareBtn.id -> {
                            SensorsShareLog.shareMethod("直播", result.user.userId(),
                                    null, null,
                                    "微信好友")
                            // Both WeChat targets use the same shareWebPage call, and only
                            // isTimeLine chooses between a chat and the timeline.
                            shareBuilder.isTimeLine = false
                            wechatShare.shareWebPage(shareBuilder)
                        }
                        wechatTimeLineShareBtn.id -> {
                            SensorsShareLog.shareMethod("直播", result.user.userId(),
                                    null, null,
                                    "朋友圈")
                            shareBuilder.isTimeLine = true
                            wechatShare.shareWebPage(shareBuilder)
                        }
                        weiboShareBtn.id -> {
                            SensorsShareLog.shareMethod("直播", result.user.userId(),
                                    null, null,
                                    "微博")
                            weiboShare.shareWebPage(shareBuilder)
                        }
                        else -> openLiveShow()
                    }
                }, {
                    ResultErrorHandler.handle(it, this@OpenLiveShowActivity)
                })
        // Ties the subscription to the activity's disposables.
        addDisposable(subscribe)
    }

    /**
     * 分享统计
     */
    private var channelId: SharePlatform? = SharePlatform.WechatMoments
    /**
     * liveShowId defaults to null, and the only caller passes just the user id. A successful
     * response is ignored, and only errors are handled.
     */
    private fun shareStatistics(userId: String?, liveShowId: String? = null) {
        Log.d("shareStatistics", channelId?.value.toString())
        userId?.let {
            val subscribe = networkStore.liveShowService.liveShareSummary(it, liveShowId, channelId?.value)
                    .map(ResultDataHandler())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                    }, {
                        ResultErrorHandler.handle(it, this@OpenLiveShowActivity)
                    })
            addDisposable(subscribe)
        }
    }

    /**
     * 检查网络状态，如果是移动网络，会提示
     */
    private fun checkNetwork() {
        // Only MOBILE triggers the dialog. Every other network state goes straight to checkShare.
        if (networkState() == NetworkStateConstants.MOBILE) {
            hideSoftKeyboard(titleEditText)
            AlertDialogExtension
                    .createBuilder(this)
                    .setMessage(R.string.liveshow_4G_alert_title)
                    .setPositiveButton(R.string.confirm) { _, _ ->
                        checkShare()
                    }
                    .setNegativeButton(R.string.cancel) { _, _ ->
                        hideSoftKeyboard()
                    }.createAndShow()
        } else {
            checkShare()
        }
    }

    /**
     * The title is passed exactly as typed and may be empty.
     */
    internal fun openLiveShow() {
        LiveStarter.starterForActor(this, titleEditText.text.toString())
        hideSoftKeyboard()
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(event: ShareResultEvent) {
        // Removing the sticky event stops a later subscriber or re-registration from receiving it
        // again and starting a second show.
        EventBus.getDefault().removeStickyEvent(ShareResultEvent::class.java)
        openLiveShow()
    }

    companion object {
        /**
         * A null context is ignored. Otherwise the activity is started and the open animation is
         * applied through that context.
         */
        fun starter(context: Context?) {
            if (context == null) {
                return
            }
            context.startActivity(Intent(context, OpenLiveShowActivity::class.java))
            overridePendingTransition(context, R.anim.inputmethod_type_dialog, R.anim.stop)
        }
    }
}
