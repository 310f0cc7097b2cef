/*
 * Viewer-side live summary view that inflates its layout on construction. After that,
 * configLiveStatePrompt can replace the text of the liveStatePrompt view with any string resource.
 */
package com.brimetia.live.liveshow.ui.liveshow.layout

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.annotation.StringRes
import com.brimetia.live.liveshow.R
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.view.BaseLayout

class LiveShowSummaryForViewerLayout : BaseLayout {

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    fun initView() {
        appInflate(R.layout.layout_summary_live_for_viewer, true)
    }

    /**
     * The resource is resolved through this view's own context, so the prompt follows that
     * context's locale and configuration.
     */
    fun configLiveStatePrompt(@StringRes resId:Int) {
        findViewById<TextView>(R.id.liveStatePrompt).text = context.getString(resId)
    }

}
