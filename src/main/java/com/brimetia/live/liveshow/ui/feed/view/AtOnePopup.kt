package com.brimetia.live.liveshow.ui.feed.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.brimetia.live.liveshow.R
import quavarix.android.framework.data.user.model.UserTagModel
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.onSingleClick

/**
 * The label of a user tagged on an image, laid over the image in parent. The tag's anchor is a
 * fraction of the image width on both axes (see AddFriendTagFragment); shortSide is the image's
 * width on screen, and the label stays within it and within displaySide from the top. A long press offers to delete the tag.
 */
open class AtOnePopup(private val context: Context, private val parent: ViewGroup, private val userTag: UserTagModel,
                      private val shortSide: Int, private val displaySide: Int) {

    interface AtOnePopupCallback {
        fun closePopupByGoneCallback(popup: AtOnePopup)
        fun addDeleteViewCallback()
        fun removeDeleteViewCallback()
    }

    private var tagCallback: AtOnePopupCallback? = null
    private val popupView: View = parent.appInflate(R.layout.layout_at_one_popup)

    val tagUserId: String?
        get() = userTag.tagUserId

    val isDeleteViewVisibility: Boolean
        get() = popupView.findViewById<View>(R.id.atOneDeleteImageView).visibility == View.VISIBLE

    fun initAtPopup(isShowText: Boolean, tagCallback: AtOnePopupCallback?) {
        this.tagCallback = tagCallback
        popupView.findViewById<TextView>(R.id.atOneNameTextView).apply {
            text = userTag.tagUserName ?: userTag.tagUser?.name
            visibility = if (isShowText) View.VISIBLE else View.GONE
        }
        popupView.findViewById<View>(R.id.atOneDeleteImageView).onSingleClick { closePopupByGone() }
        if (tagCallback != null) {
            popupView.setOnLongClickListener {
                tagCallback.addDeleteViewCallback()
                true
            }
        }
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        // The label is centred under its anchor and kept inside the image.
        val x = (userTag.tagAnchorX * shortSide - popupView.measuredWidth / 2).toInt()
                .coerceIn(0, Math.max(0, shortSide - popupView.measuredWidth))
        val y = (userTag.tagAnchorY * shortSide).toInt().coerceIn(0, Math.max(0, displaySide - popupView.measuredHeight))
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.leftMargin = x
        params.topMargin = y
        parent.addView(popupView, params)
    }

    /**
     * The tag as it is shown: the label's centre joins the anchor, both as fractions of the width.
     */
    fun getPopupInfo(): UserTagModel {
        val params = popupView.layoutParams as? ViewGroup.MarginLayoutParams
        val width = shortSide.toDouble().takeIf { it > 0 } ?: 1.0
        return userTag.copy(tagCenterX = ((params?.leftMargin ?: 0) + popupView.width / 2) / width,
                tagCenterY = ((params?.topMargin ?: 0) + popupView.height / 2) / width)
    }

    fun addDeleteView() {
        popupView.findViewById<View>(R.id.atOneDeleteImageView).visibility = View.VISIBLE
    }

    fun removeDeleteView() {
        popupView.findViewById<View>(R.id.atOneDeleteImageView).visibility = View.GONE
    }

    fun closePopupByGone() {
        closePopupByGoneNoCallback()
        tagCallback?.closePopupByGoneCallback(this)
    }

    fun closePopupByGoneNoCallback() {
        parent.removeView(popupView)
    }
}
