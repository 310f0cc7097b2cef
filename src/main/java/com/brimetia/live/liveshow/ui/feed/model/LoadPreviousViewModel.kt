/*
 * Two mutable flags that default to the view shown and progress hidden.
 */
package com.brimetia.live.liveshow.ui.feed.model

data class LoadPreviousViewModel(
        var showView: Boolean = true,
        var showProgress: Boolean = false
)
