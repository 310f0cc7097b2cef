/*
 * Shows a live show's title in a formatted string, or hides the title area when there is no title.
 * Every constructor inflates the layout first, so the liveShowModel setter can reach its views.
 */
package com.brimetia.live.liveshow.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.live.model.LiveShowModel
import kotlinx.android.synthetic.main.layout_live_show_title.view.*
import quavarix.android.framework.extension.appInflate

class LiveShowTitleLayout : FrameLayout {

    var liveShowModel: LiveShowModel? = null
        set(value) {
            field = value

            // Both a null model and a null or empty title hide liveTitleLayout.
            if (value?.title.isNullOrEmpty()) {
                liveTitleLayout.visibility = View.GONE
            } else {
                liveTitleLayout.visibility = View.VISIBLE

                // The title is placed into the live_title string resource, not shown bare.
                liveShowTitleTextView.text = resources.getString(R.string.live_title, value?.title)

            }
        }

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

    fun initView() {
        appInflate(this, R.layout.layout_live_show_title, true)
    }

}
