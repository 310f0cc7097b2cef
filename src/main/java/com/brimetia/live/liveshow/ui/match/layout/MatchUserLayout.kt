/*
 * A full-screen match card overlay. show() plays a ringtone, starts the enter animation, loads
 * both avatars and the title, wires the buttons, attaches itself to the given container and logs a
 * card-shown event. hide() slides the root layout down by the screen height, then removes this
 * view from the container and runs an optional callback. The chat and profile buttons navigate
 * only from inside that callback. matchUser and containerView are lateinit and assigned only in
 * show(), so hide() and the buttons depend on show() having run first.
 */
package com.brimetia.live.liveshow.ui.match.layout

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.brimetia.live.liveshow.AlohaLiveShow
import com.brimetia.live.liveshow.IAlohaApplication
import com.brimetia.live.liveshow.OpenViewName
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.push.model.NewMatchPush
import com.brimetia.live.liveshow.sensorslog.SensorsMatchCardLog
import com.brimetia.live.liveshow.ui.user.activity.ProfileActivity
import quavarix.android.framework.constants.ViewProfilePrefer
import quavarix.android.framework.data.user.model.UserModel
import quavarix.android.framework.extension.PushUtil
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.dpToPx
import quavarix.android.framework.extension.getScreenHeight
import quavarix.android.framework.extension.getStatusBarHeight
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.extension.putModel
import quavarix.android.framework.logger.LoggerModuleInfo
import quavarix.android.framework.logger.proto.ActionLog
import quavarix.android.framework.sensorslog.ProfileSensorContext
import quavarix.android.framework.sensorslog.SensorContext
import quavarix.android.framework.sensorslog.SensorPosition
import quavarix.android.framework.storage.LocalStoreSettings
import quavarix.android.framework.view.AHImageView

class MatchUserLayout : FrameLayout {

  private lateinit var matchUser: UserModel

  constructor(context: Context) : super(context) {
    initView();
  }

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    initView();
  }

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
    context,
    attrs,
    defStyleAttr
  ) {
    initView();
  }

  private lateinit var containerView: ViewGroup

  private var hideAnimator: ObjectAnimator? = null

  private var enterAnimator: ValueAnimator? = null

  fun show(containerView: ViewGroup?, user: UserModel?, pushModel: NewMatchPush) {
    // A null user or container makes show a no-op: no sound, no animation, and nothing is
    // attached.
    if (user == null || containerView == null) return
    /// 播放声音
    PushUtil.playRingtoneIfEnabled(
      context,
      pushModel.localSound,
      pushModel.soundEnable,
      PushUtil.getRingtoneUri(false)
    )
    //播放入场动画
    enterAnimator?.start()

    // Must be set before bindEvent, because the chat and profile click handlers read matchUser.
    this.matchUser = user
    this.containerView = containerView
    findViewById<AHImageView>(R.id.matchUserAvatarImageView).appLoad(
      user.avatarImage,
      R.mipmap.default_avatar
    )

    // The local avatar is loaded only when a local user is stored; otherwise the layout's own
    // image stays.
    LocalStoreSettings.getLocalUser().get()?.let {
      findViewById<AHImageView>(R.id.localUserAvatarImageView).appLoad(
        it.avatarImage,
        R.mipmap.default_avatar
      )
    }

    findViewById<TextView>(R.id.matchTitleTextView).text =
      context.getString(R.string.someone_aloha_you, user.name)
    findViewById<TextView>(R.id.matchTitleTextView).paint.isFakeBoldText = true

    findViewById<TextView>(R.id.startChatTextView).paint.isFakeBoldText = true

    findViewById<TextView>(R.id.openProfileTextView).paint.isFakeBoldText = true

    bindEvent()

    // The enter animator is already running, and its first frame (value 0) puts containerLayout at
    // the bottom with the root fully transparent, so the card does not flash at its final place.
    containerView.addView(this)

    // The key joins the local user id and the matched user id with no separator; with no local
    // user, the template renders the text "null" before the matched id.
    SensorsMatchCardLog.showMatchedCard(
      pushModel.initiativeMatch,
      "${LocalStoreSettings.getLocalUser().get()?.userId() ?: null}${user.userId()}",
      AlohaLiveShow.applicationHelper.getCurrentPage(context)?.value
    )
  }

  /**
   * Each call builds a new animator and replaces hideAnimator; dispatchKeyEventPreIme checks that
   * field so a running hide is not started again.
   */
  fun hide(endCallback: (() -> Unit)? = null) {
    hideAnimator =
      ObjectAnimator.ofFloat(
        findViewById<FrameLayout>(R.id.rootLayout),
        View.Y,
        0F,
        getScreenHeight(context).toFloat()
      )
        .setDuration(200)

    hideAnimator?.addListener(object : AnimatorListenerAdapter() {
      override fun onAnimationEnd(animation: Animator?) {
        super.onAnimationEnd(animation)
        // Removal waits for the animation end, so endCallback always runs after the overlay has
        // left the container.
        containerView.removeView(this@MatchUserLayout)

        endCallback?.invoke()
      }
    })
    hideAnimator?.start()
  }

  private fun initView() {
    appInflate(R.layout.fragment_match_dialog, true)
    initAnimation()
  }

  private fun bindEvent() {
    findViewById<TextView>(R.id.closeTextView).onSingleClick { hide() }


    ///发起聊天按钮
    findViewById<TextView>(R.id.startChatTextView).onSingleClick {
      // Navigation runs in the hide callback, so the chat screen opens only after the card is
      // gone.
      hide {
        ///私信埋点
        val loggerActionInfo = LoggerModuleInfo(
          ActionLog.ActionLogModule.Inbox,
          ActionLog.ActionLogModule.PushAppIsActive,
          null
        )
        val sensorContext = SensorContext(
          SensorPosition.MessageDetail,
          SensorPosition.MatchSuccess,
          SensorPosition.Unknown,
          loggerActionInfo,
          null
        )
        val bundle = Bundle()
        bundle.putModel(this.matchUser)
        bundle.putString(IAlohaApplication.UserId, this.matchUser.userId())
        bundle.putModel(sensorContext)
        // Only a FragmentActivity context opens the chat; any other context just closes the card.
        context.let {
          if (it is FragmentActivity) {
            AlohaLiveShow.applicationHelper.openAlohaActivity(
              it,
              OpenViewName.StartChatView, bundle
            )
          }
        }
      }
    }


    findViewById<TextView>(R.id.openProfileTextView).onSingleClick {
      hide {
        ///Profile埋点
        val loggerActionInfo = LoggerModuleInfo(
          ActionLog.ActionLogModule.Unknown,
          null,
          null
        )
        val sensorContext = ProfileSensorContext(
          ViewProfilePrefer.MatchCardToProfile.value,
          null,
          matchUser.me,
          SensorPosition.MatchSuccess,
          SensorPosition.Unknown,
          loggerActionInfo,
          null
        )
        ProfileActivity.starter(context, matchUser, sensorContext)
      }
    }
  }

  /**
   * Any key-down closes the card when no hide is running. It is consumed even while a hide runs,
   * so repeated presses do nothing. Key-up and null events are left unhandled.
   */
  override fun dispatchKeyEventPreIme(event: KeyEvent?): Boolean {
    event?.let {
      if (event.action == KeyEvent.ACTION_DOWN) {
        if (hideAnimator == null || hideAnimator?.isRunning == false) {
          this.hide()
        }
        return true
      }
    }
    return false
  }

   override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    Log.d("MATCH_USER_LAYOUT", "===============")
  }

  private fun initAnimation() {
    // Example: a 2000px screen with an 80px status bar gives 1920; a 1794px dialog gives
    // rootLayoutHeight = 1920 - (1920-1794)/2 = 1857. containerLayout then moves from y=1920 to
    // y=63, centred with 63px gaps.
    val rootViewHeight = getScreenHeight(context).let { it - getStatusBarHeight(context) }
    val dialogHeight =  dpToPx(context, 598)
    val rootLayoutHeight = rootViewHeight - (rootViewHeight-dialogHeight)/2f
    val animation = ValueAnimator.ofFloat(0f, 1f)
    animation.setDuration(200)
    animation.addUpdateListener { valueAnimator ->
      findViewById<RelativeLayout>(R.id.containerLayout).also {
        it.y =  rootViewHeight - rootLayoutHeight* (valueAnimator.animatedValue as Float)
      }
      // The root fades in from 0 to 1 in step with the slide.
      findViewById<FrameLayout>(R.id.rootLayout).alpha = valueAnimator.animatedValue as Float

    }

    enterAnimator = animation
  }
}
