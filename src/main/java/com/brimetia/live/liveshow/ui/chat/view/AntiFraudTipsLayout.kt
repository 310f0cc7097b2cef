/*
 * Shows an anti-fraud notice as a centred text view in which each linked phrase from the model is
 * coloured and tappable. configAntiFraudText turns every entry of the model's link map into a
 * phrase and span pair. It passes them to SpannableUtil to build the styled text, then applies
 * fixed colours and size and enables link clicks. Tapping a phrase opens that entry's URL through
 * UrlRouter.
 */
package com.brimetia.live.liveshow.ui.chat.view

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.brimetia.live.liveshow.util.SpannableUtil
import quavarix.android.framework.data.common.model.AntiFraudTipsModel
import quavarix.android.framework.router.UrlRouter

/**
 * @description: 防欺诈提示
 */
class AntiFraudTipsLayout : AppCompatTextView {


    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    )

    fun configAntiFraudText(model: AntiFraudTipsModel) {
        // An empty link map returns at once and leaves the text and styling as they were.
        if (model.linkDict.size <= 0) return
        val partStr = arrayListOf<String>()
        val listener = arrayListOf<ClickableSpan>()
        // Both lists are filled in the same map order, so the phrase at position i pairs with the
        // span at position i.
        model.linkDict.entries.forEachIndexed { index, entry ->
            partStr.add(index, entry.key)
            listener.add(index, clickableSpan(entry.value))
        }
        val str: SpannableStringBuilder = SpannableUtil.builderPartClickableStr(
            model.content,
            spans = partStr,
            foreColor = 0xFFFF2626.toInt(),
            backColor = 0xFFF7F7F7.toInt(),
            clickableSpan = listener
        ) ?: return
        gravity = Gravity.CENTER
        setTextColor(0xFF404040.toInt())
        setTextSize(10f)
        setBackgroundColor(0xFFF7F7F7.toInt())
        text = str
        // Without LinkMovementMethod, taps on a ClickableSpan would not reach its onClick.
        movementMethod = LinkMovementMethod.getInstance()
    }


    private fun clickableSpan(link: String): ClickableSpan {
        return object : ClickableSpan() {
            override fun onClick(widget: View) {
                UrlRouter.openUrl(context, link)
            }
        }
    }

}
