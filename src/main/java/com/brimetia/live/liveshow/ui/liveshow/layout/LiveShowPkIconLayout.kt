/*
 * Small PK icon badge that inflates its layout once and is then filled by configLiveShowPkIcon
 * from a LivePkIconModel. A null model hides the whole badge. A non-null model shows the badge
 * with the model's icon and text, and can attach a click handler that receives the model's url.
 */
package com.brimetia.live.liveshow.ui.liveshow.layout

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.brimetia.live.liveshow.R
import quavarix.android.framework.data.live.LivePkIconModel
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.view.AHImageView

class LiveShowPkIconLayout : FrameLayout {
    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
    }

    private fun initView() {
        appInflate(R.layout.layout_live_show_pk_icon, true)
        // Fake bold is set on the TextView's paint rather than through a typeface, so it applies
        // to whatever font the layout uses.
        val paint = findViewById<TextView>(R.id.pkStateTextView).paint
        paint.isFakeBoldText = true
    }

    fun configLiveShowPkIcon(model: LivePkIconModel?, clickCallback: ((url: String) -> Unit)? = null) {
        if (model == null) {
            visibility = View.GONE
        } else {
            visibility = View.VISIBLE
            findViewById<AHImageView>(R.id.pkIconImageView).appLoad(model.iconImage)
            findViewById<TextView>(R.id.pkStateTextView).text = model.text
            // With no callback, this call installs no click handler.
            clickCallback?.let {
                onSingleClick {
                    clickCallback(model.url)
                }
            }
        }
    }
}
