/*
 * Shows a guide screen that asks the user to add an avatar photo and hands both of its actions
 * back to the host through a callback. newInstance stores the callback. After the view is
 * inflated, onViewCreated sizes the avatar area to the screen width, bolds the labels, wires the
 * title's left option to closing and the add button to the next step, and records a screen-view
 * event. The callback is held in a plain field, so an instance created without newInstance has
 * none, and its clicks then do nothing.
 */
package com.brimetia.live.liveshow.ui.login.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.sensorslog.SensorsAppViewScreenLog
import com.brimetia.live.liveshow.sensorslog.SensorsKeyButtonClickLog
import com.brimetia.live.liveshow.ui.BaseFragment

import kotlinx.android.synthetic.main.fragment_add_avatar_guide_fourth_version.*

import quavarix.android.framework.extension.dpToPx
import quavarix.android.framework.extension.getScreenWidth
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.sensorslog.SensorPosition

class AddAvatarGuideFourthVersionFragment : BaseFragment() {

    companion object {
        fun newInstance(callback: AddAvatarGuideFourthVersionCallback): AddAvatarGuideFourthVersionFragment {
            return AddAvatarGuideFourthVersionFragment().apply {
                this.callback = callback
            }
        }
    }

    interface AddAvatarGuideFourthVersionCallback {
        fun closeAddAvatarGuideFourthVersionFragment()
        fun performTheNextStep()
    }

    private var callback: AddAvatarGuideFourthVersionCallback? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_add_avatar_guide_fourth_version, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()

        bindClickEvent()

        SensorsAppViewScreenLog.appViewScreen(SensorPosition.RegisterAddAvatarGroupA)
    }

    private fun initView() {
        // For example, on a 1080 px-wide screen the avatar becomes a 720 px square, and its
        // enclosing layout is 720 px plus 40 dp, converted to pixels, tall.
        val avatarSize = getScreenWidth(context) * 2 / 3
        defaultAvatarImageView.layoutParams.width = avatarSize
        defaultAvatarImageView.layoutParams.height = avatarSize

        defaultAvatarLayout.layoutParams.height = avatarSize + dpToPx(context, 40)

        addPersonalAvatar.paint.isFakeBoldText = true
        addPersonalAvatar.paint.isFakeBoldText = true
        positiveFaceTextView.paint.isFakeBoldText = true
        backViewTexView.paint.isFakeBoldText = true
        landscapeTextView.paint.isFakeBoldText = true
    }

    private fun bindClickEvent() {
        createAvatarTitleLayout.setLeftOptionEvent {
            callback?.closeAddAvatarGuideFourthVersionFragment()
        }

        addPersonalAvatar.onSingleClick {
            // The click is logged before the callback runs, under the same sensor position as the
            // screen view.
            SensorsKeyButtonClickLog.keyButtonClick(SensorPosition.RegisterAddAvatarGroupA, "添加照片")
            callback?.performTheNextStep()
        }
    }
}
