/*
 * Shows one avatar thumbnail in the avatar edit list and plays its selection feedback. config
 * loads the image or a grey placeholder and shows the play icon only when a video exists.
 * onDraySelected scales the cell up and vibrates. clearSelected scales it back and can post
 * AvatarMoveEndEvent when that animation ends, with the choice passed to the listener through
 * dataChange.
 */
package com.brimetia.live.liveshow.ui.user.viewholder

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Vibrator
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import com.brimetia.live.liveshow.AlohaLiveShow
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.event.AvatarMoveEndEvent
import org.greenrobot.eventbus.EventBus
import quavarix.android.framework.data.user.model.AvatarProfileModel
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.view.AHImageView
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

/**
 * @AvatarProfileModel
 * 编辑的 viewHoldr
 */
class EditAvatarsViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {

    /**
     * Read by the clear animation's end listener; clearSelected overwrites it on every call, so
     * the latest call decides whether the event is posted.
     */
    var dataChange =false
    var avatarCount = 0

    companion object {
        fun creator(parentView: ViewGroup): EditAvatarsViewHolder {
            val itemView = parentView.appInflate(R.layout.view_holder_edit_avatar)
            return EditAvatarsViewHolder(itemView)
        }

    }

    override fun config(model: Any?) {

        if(model is AvatarProfileModel) {

            val imageModel = model.avatarImage

            if (imageModel != null) {
                itemView.findViewById<AHImageView>(R.id.squareAvatarImageView).appLoad(imageModel, R.mipmap.grey_bg)
            } else {
                itemView.findViewById<ImageView>(R.id.squareAvatarImageView).setImageResource(R.mipmap.grey_bg)
            }

            // INVISIBLE rather than GONE keeps the icon's space in the layout when there is no
            // video.
            itemView.findViewById<ImageView>(R.id.playIconImageView).visibility = if (model.avatarVideo != null) View.VISIBLE else View.INVISIBLE
        }
    }

    fun onDraySelected() {
        selectedAnimatorSet.start()
        // The as? cast and ?. call skip the 100 ms vibration when no Vibrator is returned.
        val vibrator = AlohaLiveShow.application.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
        vibrator?.vibrate(100)
    }

    /**
     * Built once per holder on first use and then reused: it scales from 1 to 1.1 over 200 ms, and
     * overshoot tension 10 makes it briefly pass 1.1 before settling.
     */
    val selectedAnimatorSet: AnimatorSet by lazy {
        val animatorSet = AnimatorSet()
        val scaleX = ObjectAnimator.ofFloat(itemView, View.SCALE_X, 1f, 1.1f)
        val scaleY = ObjectAnimator.ofFloat(itemView, View.SCALE_Y, 1f, 1.1f)
        animatorSet.play(scaleX).with(scaleY)
        animatorSet.interpolator = OvershootInterpolator(10f)
        animatorSet.duration = 200
        animatorSet
    }

    val clearSelectedAnimatorSet: AnimatorSet by lazy {
        AnimatorSet().apply {
            val scaleX = ObjectAnimator.ofFloat(itemView, View.SCALE_X, 1.1f, 1f)
            val scaleY = ObjectAnimator.ofFloat(itemView, View.SCALE_Y, 1.1f, 1f)
            play(scaleX).with(scaleY)
            duration = 100
            addListener(object :AnimatorListenerAdapter(){
                override fun onAnimationEnd(animation: Animator?) {
                    if(dataChange)
                    {
                        EventBus.getDefault().post(AvatarMoveEndEvent())
                    }
                }
            })
        }
    }

    /**
     * The flag must be stored before start, because the listener reads it only when the 100 ms
     * shrink ends; the default false shrinks without posting.
     */
    fun clearSelected(dataChange:Boolean = false) {
        this.dataChange = dataChange
        clearSelectedAnimatorSet.start()
    }
}
