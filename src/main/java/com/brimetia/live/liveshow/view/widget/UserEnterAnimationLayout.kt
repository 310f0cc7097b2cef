/*
 * Shows a user-entry banner: the layout is filled with the user's name, level icon, optional
 * downloaded background and name colour, then the whole view slides in from the right, pauses
 * centred and slides out to the left. The animationStart flag and the checkUserEnterMessageList
 * callback tell the owner when the banner is busy and when it has finished.
 */
package com.brimetia.live.liveshow.view.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.download.ResourceDownloader
import com.brimetia.live.liveshow.data.live.model.LiveUserEntryModel
import com.facebook.drawee.backends.pipeline.Fresco
import kotlinx.android.synthetic.main.layout_user_entry_message.view.*
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.getScreenWidth

/**
 * 用户进入房间动画界面
 */
class UserEnterAnimationLayout : FrameLayout {

    /**
     * True from a showMessage call with a non-null model until that call's exit animation ends.
     */
    var animationStart = false

    /**
     * Called when the exit animation ends; it must be assigned before then or the lateinit access
     * throws.
     */
    lateinit var checkUserEnterMessageList: () -> Unit


    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }


    fun init() {
        appInflate(R.layout.layout_user_entry_message, true)
    }

    fun showMessage(userEntryModel: LiveUserEntryModel?) {
        visibility = View.VISIBLE
        if (userEntryModel != null) {
            animationStart = true
            userEntryModel.getUser2()?.apply {
                userNameView.text = name
                userRank.setUserLevelIcon(levelIcon)
            }
            if (!userEntryModel.decoration.isNullOrEmpty()) {
                // The background is applied only when the downloader returns a local file; it is
                // loaded by file URI with autoplay on.
                ResourceDownloader.resourceFile(userEntryModel.decoration)?.let { file ->
                    val controller =
                        Fresco.newDraweeControllerBuilder().setUri("file://${file.path}").setAutoPlayAnimations(true).build()
                    backgroundImageView.controller = controller
                }
            }
            if (userEntryModel.textColor.isNullOrEmpty().not()) {
                userNameView.setTextColor(Color.parseColor(userEntryModel.textColor.toString()))
            }

            val screenWidth = context.getScreenWidth().toFloat()
            // E.g. a 1080 px screen and a 600 px background give 240, so the view enters from
            // X=1080 to 240 and later leaves to -840.
            val defaultLeftMargin = (screenWidth - backgroundImageView.width) / 2

            val animation =
                ObjectAnimator.ofFloat(
                    this,
                    View.X,
                    screenWidth,
                    defaultLeftMargin
                )
            animation.duration = 1500
            animation.start()

            val endAnimation = ObjectAnimator.ofFloat(
                this,
                View.X,
                defaultLeftMargin,
                -(backgroundImageView.width + defaultLeftMargin)
            )
            endAnimation.duration = 1000
            // Both animators start together, so the banner arrives at 1500 ms, holds for 2500 ms
            // and is off screen at 5000 ms.
            endAnimation.startDelay = 4000
            endAnimation.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    // Resets the view to idle before the callback runs, so the next message can
                    // start from a clean state.
                    visibility = View.INVISIBLE
                    alpha = 1f
                    animationStart = false
                    checkUserEnterMessageList.invoke()
                }
            })
            endAnimation.start()
        }

    }


}
