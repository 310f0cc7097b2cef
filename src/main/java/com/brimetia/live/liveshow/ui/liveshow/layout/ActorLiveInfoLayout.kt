/*
 * Shows the broadcaster's income and, in the same text view, either the live viewer count with an
 * icon or a fixed label. Assigning liveShowModel fills the income and count. For a model whose
 * user has me set it returns early with the count shown. Any other case, including a null model,
 * falls through and shows the label with the icon hidden. setViewersCount and setIncome update the
 * text later using the same string formats.
 */
package com.brimetia.live.liveshow.ui.liveshow.layout

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.live.model.LiveShowModel
import com.brimetia.live.liveshow.store.NetworkStore
import com.facebook.drawee.generic.RoundingParams

import kotlinx.android.synthetic.main.layout_actor_live_info.view.*

import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.dpToPx

class ActorLiveInfoLayout : FrameLayout {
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
            field = value
            value?.let {
                val userModel = value.user
                incomeTextView.text = context.getString(R.string.income_amount_of_banana_peel, userModel.sumCommission)
                // For a model without me this writes nothing, and the label reset at the end of
                // the setter decides the text.
                setViewersCount(value.viewerCount)
            }
            value?.let {
                if (it.user?.me == true) {
                    //当前用户是主播本人时，修改布局样式
                    val params = RoundingParams.asCircle()
                    params.setRoundAsCircle(true)
                    params.setBorderColor(-0x1)
                    params.setBorderWidth(4f)
                    viewerCountIcon.visibility = View.VISIBLE
                    alohaLogoTextView.setPadding(dpToPx(context, 3), 0, 0, 0)
                    alohaLogoTextView.text = context.getString(R.string.viewers_of_watching, it.viewerCount)
                    // Returning here skips the reset below, which would otherwise replace the
                    // count with the label.
                    return
                }
            }
            // Reached when the model is null or its user lacks me, so the icon is hidden and the
            // label shown.
            viewerCountIcon.visibility = View.GONE
            alohaLogoTextView.text = context.getString(R.string.aloha_show)
        }


    fun initView() {
        appInflate(R.layout.layout_actor_live_info, true)
    }

    fun setViewersCount(count: String?) {
        // Otherwise the label set by the liveShowModel setter is left in place.
        if (liveShowModel?.user?.me == true) {
            alohaLogoTextView.text = context.getString(R.string.viewers_of_watching, count)
        }
    }

    fun setIncome(commission: String) {
        incomeTextView.text = context.getString(R.string.income_amount_of_banana_peel, commission)
    }

    val networkStore by lazy { NetworkStore() }
}
