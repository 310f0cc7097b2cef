/*
 * A LinearLayout that carries three optional callback properties for scroll progress, first-item
 * removal and data changes. It also logs its bounds on every layout pass. Nothing in this class
 * invokes the callbacks, so owners must set and trigger them elsewhere.
 */
package com.brimetia.live.liveshow.view.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import quavarix.android.framework.logger.logLazy

class SwipeFilingContainerLinearLayout : LinearLayout {

    var scrollCallback : ((Float) -> Unit)? = null
    var removeFirstObjectInAdapterCallback : (() -> Unit)? = null
    var dataChangeCallback : (() -> Unit) ? = null
    constructor(context : Context?) : super(context)
    constructor(context : Context?, attrs : AttributeSet?) : super(context, attrs)

    constructor(context : Context?, attrs : AttributeSet?, defStyleAttr : Int) : super(context, attrs, defStyleAttr)


    override fun onLayout(changed : Boolean, l : Int, t : Int, r : Int, b : Int) {
        super.onLayout(changed, l, t, r, b)
        // The log text is built inside a lambda passed to logLazy.
        logLazy { "SwipeFilingContainerLinearLayout l:$l t:$t r:$r b:$b" }
    }
}
