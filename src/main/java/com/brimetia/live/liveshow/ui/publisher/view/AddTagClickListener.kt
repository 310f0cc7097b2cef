/*
 * Callbacks a tag host uses to report taps and whether tags remain.
 */
package com.brimetia.live.liveshow.ui.publisher.view

interface AddTagClickListener {
    fun onSingleClickEvent(initX: Float, initY: Float, lessThanTheMax: Boolean)

    fun changeLeadView(isHaveTags: Boolean = false)
}
