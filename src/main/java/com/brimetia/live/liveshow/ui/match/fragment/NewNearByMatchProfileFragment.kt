/*
 * Shows one nearby user's profile card over a dimmed background. It fetches that user's full
 * record by the preset `user` id, then decides which action button to show. `onViewCreated` runs
 * `initView`, `getUserData` and `bindEvent` in that order. The card is filled once from the preset
 * model and filled again by `handleResult` when the request returns. The aloha image, say-hello
 * button and start-chat button are switched by `setHelloButtonStatus`, which is driven by the
 * fetched match/aloha flags, by the like response and by the sticky
 * `RefreshNearbyUserProfileEvent`. Each network subscription is passed to `addDisposable`.
 */
package com.brimetia.live.liveshow.ui.match.fragment

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator

import com.brimetia.live.liveshow.AlohaLiveShow
import com.brimetia.live.liveshow.IAlohaApplication
import com.brimetia.live.liveshow.OpenViewName
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.match.model.NearbyUserModel
import com.brimetia.live.liveshow.data.match.result.NearbyUserResult
import com.brimetia.live.liveshow.sensorslog.SensorsKeyButtonClickLog
import com.brimetia.live.liveshow.sensorslog.SensorsMatchLog
import com.brimetia.live.liveshow.sensorslog.SensorsNearbyLog
import com.brimetia.live.liveshow.ui.BaseFragment
import com.brimetia.live.liveshow.ui.greet.activity.GreetSendActivity
import com.brimetia.live.liveshow.ui.match.event.RefreshNearbyUserProfileEvent
import com.brimetia.live.liveshow.ui.user.activity.ProfileActivity

import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.android.synthetic.main.fragment_match_profile.*
import kotlinx.android.synthetic.main.fragment_match_profile.view.*
import kotlinx.android.synthetic.main.layout_match_profile.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import quavarix.android.framework.constants.AlohaPrefer
import quavarix.android.framework.constants.ViewProfilePrefer
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.dp
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.extension.putModel
import quavarix.android.framework.extension.screenWidth
import quavarix.android.framework.logger.LoggerModuleInfo
import quavarix.android.framework.logger.LoggerSender
import quavarix.android.framework.logger.actions.MatchLogAction
import quavarix.android.framework.logger.proto.ActionLog
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.sensorslog.ProfileSensorContext
import quavarix.android.framework.sensorslog.SensorContext
import quavarix.android.framework.sensorslog.SensorPosition
import quavarix.android.framework.sensorslog.SensorScene
import quavarix.android.framework.storage.LocalStoreSettings

/**
 * `user` is meant to be assigned before the view is created. Its id keys the `nearbyUser`,
 * `userProfileView` and `userMatchLike` requests. The click handlers return early when the id is
 * null, but `getUserData` still sends `nearbyUser` with a null id.
 */
class NewNearByMatchProfileFragment : BaseFragment() {
    /**
     * 将要显示的用户数据
     * */
    var user: NearbyUserModel? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflate goes through a safe call, so a null container makes this return null and no
        // view is created.
        return container?.appInflate(R.layout.fragment_match_profile)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // `initView` must run first so the card shows the preset model until the response arrives.
        // The response is delivered through the main-thread scheduler, after `bindEvent` has
        // finished.
        initView()
        getUserData()
        bindEvent()
    }

    /**
     * 初始化卡片内容
     * */
    private fun initView() {
        // `dp` converts 170 density-independent units to pixels for the blur strip's height.
        profileCardView.blurTextView.layoutParams.height = dp(context, 170)
        profileCardView.imageBannerLayout.setCurrentPosition(false)
        // Makes the card 4/3 as tall as the screen is wide. Integer division happens before the
        // multiply, so width 1080 gives 360*4 = 1440, and width 1081 also gives 1440.
        profileCardView.layoutParams.height = screenWidth(context) / 3 * 4

        // `user` may still be null here; `fillView` in `handleResult` later replaces this content.
        profileCardView.setData(user)
    }

    /**
     * 界面上所需要绑定的触摸事件
     * */
    private fun bindEvent() {
        //点击返回按钮，发送关闭界面的信号
        profileCardView.backEvent = {
            blurImageView.visibility = View.GONE
            activity?.onBackPressed()
        }

        closeView.onSingleClick {
            // Hides the blur layer before going back, like `backEvent` does. This also leaves it
            // GONE, so `onStart` will not replay the fade-in.
            blurImageView.visibility = View.GONE
            activity?.onBackPressed()
        }

        //处理整个父布局的移动事件，进行y移动
        profileCardView?.let {
            // The card reports a drag offset `y` and a cancel flag. A cancel snaps the whole
            // layout back to 0; otherwise the layout follows the drag.
            it.moveEvent = { y, cancel ->
                if (cancel) {
                    profileAnimationLayout.y = 0F
                } else {
                    profileAnimationLayout.y = y
                }
            }
        }

        //处理blurImageView的点击事件，屏蔽点击操作而已
        blurImageView.onSingleClick { }

        //处理aloha事件时的点击操作
        alohaImage.onSingleClick {
            alohaClick()
        }

        //Say Hello
        sayHelloButton.onSingleClick {
            // Without a user id the click does nothing, and nothing is logged.
            val id = user?.id ?: return@onSingleClick
            SensorsKeyButtonClickLog.keyButtonClick(SensorPosition.Nearby, "打个招呼")
            MatchLogAction.logNearGreetingClick(id)
            GreetSendActivity.starter(context, id)
        }
        //Start chatting
        startChatButton.onSingleClick {
            val id = user?.id ?: return@onSingleClick
            SensorsKeyButtonClickLog.keyButtonClick(SensorPosition.Nearby, "聊天")

            // Fetches the full profile because the message screen is given the fetched user model
            // through `putModel`. On failure the error goes to `ResultErrorHandler` and no screen
            // opens.
            networkStore.userService.userProfileView(id).map(ResultDataHandler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    AlohaLiveShow.applicationHelper.openAlohaActivity(activity, OpenViewName.StartPrivateMessage,
                        Bundle().apply {
                            // This reads `user?.id` again instead of the captured `id`; the two
                            // match unless `user` is reassigned while the request is in flight.
                            putString(IAlohaApplication.UserId, user?.id)
                            putModel(it.user)
                            putModel(
                                SensorContext(
                                    SensorPosition.MessageDetail,
                                    SensorPosition.NearbyCoverCard,
                                    SensorPosition.Nearby,
                                    LoggerModuleInfo(ActionLog.ActionLogModule.NearBy, null, null),
                                    SensorScene.Nearby
                                )
                            )
                        })
                }, { ResultErrorHandler.handle(it) })
                ?.let {
                    addDisposable(it)
                }
        }

        //处理点击popWindow之后的响应事件
        profileCardView.menuClick = {
            val id = user?.id
            if (id != null) {
                //向网络下载一次用户的信息，得到需要传入的参数
                networkStore.userService.userProfileView(id).map(ResultDataHandler()).observeOn(AndroidSchedulers.mainThread())
                    //得到需要传入的参数
                    .subscribe({
                        // Only runs when the menu click had a non-null id; a null id is ignored
                        // with no request sent.
                        LoggerSender.logJump2Profile(ActionLog.ActionLogModule.NearBy, it.user.userId())
                        ProfileActivity.starter(
                            context,
                            it.user,
                            ProfileSensorContext(
                                ViewProfilePrefer.NearbyToProfile.value,
                                null,
                                it.user.me,
                                SensorPosition.Nearby,
                                SensorPosition.Unknown,
                                LoggerModuleInfo(
                                    ActionLog.ActionLogModule.NearBy,
                                    ActionLog.ActionLogModule.Unknown,
                                    ActionLog.ActionLogModule.Unknown
                                ),
                                SensorScene.Nearby
                            ),
                            true
                        )
                    }, {
                        ResultErrorHandler.handle(it)
                    })
                    ?.let {
                        addDisposable(it)
                    }
            }
        }
    }

    /**
     * 获取用户数据
     * */
    private fun getUserData() {
        // The full nearby-user record feeds `handleResult`. A failed request leaves the card with
        // only the preset data and the buttons in their layout state.
        networkStore.matchService.nearbyUser(user?.id).map(ResultDataHandler()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                handleResult(it)
            }, {
                ResultErrorHandler.handle(it)
            })
            ?.let {
                addDisposable(it)
            }
    }

    /**
     * 响应aloha按钮的点击事件
     * */
    private fun alohaClick() {
        // A null user or id skips both the log and the like request.
        val userId = user?.id ?: return

        SensorsMatchLog.alohaClick(
            userId, "点击", SensorPosition.NearbyCoverCard, SensorPosition.Nearby,
            null, null, null, SensorScene.Nearby
        )

        // Sends the target id, the stored local user's id (null if none is stored) and the nearby
        // source value.
        networkStore.userService.userMatchLike(
            userId, null, LocalStoreSettings.localUser.get()?.userId(), null, AlohaPrefer.Nearby.value
        )
            .map(ResultDataHandler()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // When the response's `alohaGet` flag is set, the card goes straight to
                // start-chat; otherwise it shows say-hello. Either way the aloha image is hidden.
                if (it.user.alohaGet) {
                    setHelloButtonStatus(startChatButton)
                } else {
                    setHelloButtonStatus(sayHelloButton)
                }
            }, {
                //错误交给通用处理，并带上发起请求时的上下文
                ResultErrorHandler.handle(it, startRequestContext)
            })
            ?.let {
                addDisposable(it)
            }
    }

    /**
     * aloha按钮的配置
     * */
    private fun alohaButtonConfig() {
        // Besides making the image visible, this resets its drawable to the aloha icon.
        alohaImage.visibility = View.VISIBLE
        alohaImage.setImageResource(R.mipmap.profile_aloha)
    }

    /**
     * 对网络请求的内容进行处理（赋值与日志传入）
     * */
    private fun handleResult(result: NearbyUserResult) {
        val userModel = result.user
        // The fetched model and post avatars replace what `initView` set.
        profileCardView.fillView(userModel, result.postAvatars)

        // If no local user is stored, the right side is null, so a non-null id never matches and
        // the card is treated as another user's.
        if (userModel.id == LocalStoreSettings.localUser.get()?.userId()) {
            //对自己的卡片进行配置
            tipsTextView.visibility = View.VISIBLE
            // On your own card no action is offered; only the tips text shows.
            alohaImage.visibility = View.GONE
            sayHelloButton.visibility = View.GONE
            startChatButton.visibility = View.GONE
        } else {
            //日志传入
            SensorsNearbyLog.viewMiniProfile(userModel.id, userModel.avatarFeeds?.count())

            // `== true` treats a null flag as false. Match wins over aloha: match=true with
            // aloha=true gives start-chat.
            if (userModel.match == true) {
                //已经match，显示start chat按钮
                setHelloButtonStatus(startChatButton)
            } else if (userModel.aloha == true) {
                //对方已经Aloha，显示Say Hello按钮
                setHelloButtonStatus(sayHelloButton)
            } else {
                //没有match，显示aloha,禁用文字按钮
                setHelloButtonStatus(null)
                // `setHelloButtonStatus(null)` already makes the image visible; this also sets its
                // drawable.
                alohaButtonConfig()
            }
        }
    }

    /**
     * Aloha状态的修改
     * */
    private fun setHelloButtonStatus(view: View?) {
        // Compares view references. Any other view, or null, falls through to the aloha state with
        // both text buttons hidden.
        if (view == sayHelloButton) {
            sayHelloButton.visibility = View.VISIBLE
            startChatButton.visibility = View.GONE
            alohaImage.visibility = View.GONE
        } else if (view == startChatButton) {
            startChatButton.visibility = View.VISIBLE
            sayHelloButton.visibility = View.GONE
            alohaImage.visibility = View.GONE
        } else {
            startChatButton.visibility = View.GONE
            sayHelloButton.visibility = View.GONE
            alohaImage.visibility = View.VISIBLE
        }
    }

    override fun onStart() {
        super.onStart()

        //界面展示时，对背景进行配置
        if (blurImageView.visibility == View.INVISIBLE) {
            // The fade only runs while the blur layer is INVISIBLE. After back or close set it to
            // GONE, a later `onStart` skips the animation.
            blurImageView.visibility = View.VISIBLE
            profileCardView.visibility = View.VISIBLE

            //开启一个动画缓慢叠加背景和Tips
            val animatorSet = AnimatorSet()
            // The background fades to 0.8 alpha, not fully opaque.
            val animator = ObjectAnimator.ofFloat(blurImageView, View.ALPHA, 0f, 0.8f)

            // `== true` treats an unset preference as false. The flag is cleared before animating,
            // so the tips animate only on the first qualifying start.
            if (LocalStoreSettings.nearProfileTips.get() == true) {
                //第一次打开MatchProfile界面时，打开Tips
                LocalStoreSettings.nearProfileTips.set(false)

                // The tip fades in and slides down by its y plus 80dp together with the background
                // fade, then slides back to 0 once those finish.
                animatorSet
                    .play(animator)
                    .with(ObjectAnimator.ofFloat(tipTextView, View.ALPHA, 0F, 1F))
                    .with(ObjectAnimator.ofFloat(tipTextView, View.TRANSLATION_Y, 0F, tipTextView.y + dp(context, 80)))
                    .before(ObjectAnimator.ofFloat(tipTextView, View.TRANSLATION_Y, tipTextView.y + dp(context, 80), 0F))
                tipTextView.visibility = View.VISIBLE
            } else {
                animatorSet.play(animator)
            }

            animatorSet.apply {
                // A duration set on the AnimatorSet applies to every child animator. Each step
                // lasts 200ms, so the tips path runs 400ms and the plain fade runs 200ms.
                this.duration = 200
                this.interpolator = AccelerateDecelerateInterpolator()
                this.start()
            }
        }
    }

    /**
     * 喜欢与不喜欢状态更新之后刷新数据
     * */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(event: RefreshNearbyUserProfileEvent) {
        // Removes the sticky event so it is not delivered again on a later registration.
        EventBus.getDefault().removeStickyEvent(event)

        // Uses the same priority as `handleResult`: match, then aloha, then the aloha image.
        if (event.match) {
            setHelloButtonStatus(startChatButton)
        } else if (event.aloha) {
            setHelloButtonStatus(sayHelloButton)
        } else {
            setHelloButtonStatus(null)
            alohaButtonConfig()
        }
    }
}
