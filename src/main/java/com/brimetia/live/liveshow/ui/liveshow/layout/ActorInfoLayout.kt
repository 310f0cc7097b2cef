/*
 * Shows a broadcaster's name, avatar and viewer count over a live show and lets the viewer follow
 * them. Assigning liveShowModel fills the views, wires the avatar and follow taps, and sets
 * whether the follow button shows. When the model's user has me set, it restyles the avatar as a
 * 34dp bordered circle and hides the info block. A follow tap logs analytics, invokes the host's
 * callback, then sends a like request observed on the main thread, and the follow button is
 * refreshed from the model on success or failure. Pending requests are dropped when the view
 * leaves the window.
 */
package com.brimetia.live.liveshow.ui.liveshow.layout

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.live.model.LiveShowModel
import com.brimetia.live.liveshow.sensorslog.SensorsMatchLog
import com.brimetia.live.liveshow.store.NetworkStore
import com.facebook.drawee.generic.RoundingParams

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.layout_actor_info.view.*

import quavarix.android.framework.constants.AlohaPrefer
import quavarix.android.framework.data.user.model.UserModel
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.dpToPx
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.helper.webphelper.WebpAnimationHelper
import quavarix.android.framework.logger.LoggerSender
import quavarix.android.framework.logger.ToastUtils
import quavarix.android.framework.logger.proto.ActionLog
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.data.user.result.UserMatchLikeResult
import quavarix.android.framework.sensorslog.SensorPosition
import quavarix.android.framework.sensorslog.SensorScene
import quavarix.android.framework.storage.LocalStoreSettings

class ActorInfoLayout : FrameLayout {

    /**
     * Each setter replaces the stored callback, and while it is null the matching tap does nothing
     * beyond its own work.
     */
    private var followClickCallback: (() -> Unit)? = null
    private var userAvatarClickCallback: (() -> Unit)? = null
    /**
     * Cleared rather than disposed in onDetachedFromWindow, so the same container still accepts
     * requests if the view is attached again and tapped.
     */
    private val followDisposables = CompositeDisposable()

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        initView()
    }

    var liveShowModel: LiveShowModel? = null
        set(value) {
            // The field is stored first because the tap handler and changeFollowView read
            // liveShowModel back. At tap time they read the current model for logging and the
            // refresh, while the request goes out for the userModel captured here.
            field = value
            value?.let {
                val userModel: UserModel = value.user
                userNameView.text = userModel.name
                userAvatarView.appLoad(userModel.avatarImage, R.mipmap.square_default_avatar)

                userAvatarView.onSingleClick {
                    userAvatarClickCallback?.invoke()
                }
                val nodifyAlohaChanged = {
                    //--sensors--//
                    liveShowModel?.user?.let {
                        SensorsMatchLog.alohaClick(
                            it.userId(), "点击", SensorPosition.LiveShow,
                            SensorPosition.Unknown, null, null, null, SensorScene.Live
                        )
                    }
                    followClickCallback?.invoke()
                    
                    LoggerSender.logAloha(
                        ActionLog.ActionLogModule.Live,
                        userId = liveShowModel?.user?.userId(),
                        liveShowId = liveShowModel?.itemId,
                        recommendId = liveShowModel?.recommendId
                    )

                    followDisposables.add(NetworkStore().userService.userMatchLike(
                        userModel.userId(),
                        null,
                        LocalStoreSettings.getLocalUser().get()?.userId(),
                        liveShowModel?.itemId,
                        AlohaPrefer.LiveShow.value
                    )
                        .map(ResultDataHandler())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally(Action {
                            // doFinally runs after the subscriber on both paths. On success aloha
                            // is already true, so the button hides; on error it stays visible for
                            // another try.
                            liveShowModel?.user?.let { changeFollowView(it) }
                        })
                        .subscribe(Consumer<UserMatchLikeResult> {
                            // Mutates the captured user object, which is the one changeFollowView
                            // then reads as long as the model has not been replaced.
                            userModel.aloha = true
                            ToastUtils.showSuccess(context, R.string.aloha_success)
                        }, Consumer<Throwable> {
                            ResultErrorHandler.handle(it)
                        }))
                }

                followAnchorLayout.onSingleClick {
                    nodifyAlohaChanged()
                }

                // Sets the initial follow button state, so an already followed user or the user
                // themselves never sees the button.
                changeFollowView(liveShowModel?.user!!)


                // Goes through setViewersCount, so the count is skipped for the user's own show.
                setViewersCount(value.viewerCount)
            }
            value?.let {
                val userModel: UserModel? = value.user
                // Runs after the block above, so these changes override its layout; nothing
                // restores them if a later model has a user without me set.
                if (userModel != null && userModel.me) {
                    //当前用户是主播本人时，修改布局样式
                    val params = RoundingParams.asCircle()
                    params.setRoundAsCircle(true)
                    params.setBorderColor(-0x1)
                    params.setBorderWidth(4f)

                    userAvatarView.layoutParams.height = dpToPx(context, 34f)
                    userAvatarView.layoutParams.width = dpToPx(context, 34f)

                    userAvatarView.hierarchy.setRoundingParams(params)
                    userInfoContainerLayout.visibility = GONE
                    actorInfoContainerLayout.setBackgroundColor(0)
                }
            }
        }


    fun initView() {
        appInflate(R.layout.layout_actor_info, true)
    }

    /**
     * Clearing first drops any request still in flight, so its callbacks never touch views of a
     * detached layout.
     */
    override fun onDetachedFromWindow() {
        followDisposables.clear()
        super.onDetachedFromWindow()
    }

    fun setViewersCount(count: String?) {
        // A null model or user still shows the count; only an explicit me of true skips it.
        if (liveShowModel?.user?.me != true) {
            viewerCountView.text = count
        }
    }

    fun addUserAvatarClickCallback(clickCallback: () -> Unit) {
        userAvatarClickCallback = clickCallback
    }

    fun changeFollowView(userModel: UserModel) {
        // Being followed or being the user hides the button and clears the animation controller,
        // which stops the heart; otherwise the button shows and a fresh controller is installed.
        if (userModel.aloha || userModel.me) {
            followAnchorLayout.visibility = View.GONE
            configFollowAnchorWebpGuideAnimation(false)
        } else {
            followAnchorLayout.visibility = View.VISIBLE
            configFollowAnchorWebpGuideAnimation(true)
        }
    }

    fun setFollowClickCallback(clickCallback: () -> Unit) {
        followClickCallback = clickCallback
    }

    /**
     * 配置关注主播的webp动画
     */
    private fun configFollowAnchorWebpGuideAnimation(show: Boolean) {
        if (show) {
            val uri =
                WebpAnimationHelper.getResourceUri(context, R.mipmap.beating_heart_webp)
            followAnchorWebpGuideImageView.controller =
                WebpAnimationHelper.getWebpController(uri, true, true)
        } else {
            followAnchorWebpGuideImageView.controller = null
        }
    }
}
