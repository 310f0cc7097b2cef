/*
 * Bundles a list of title strings with a text size and the colors for checked and unchecked
 * titles.
 */
package com.brimetia.live.liveshow.view.widget

import quavarix.android.framework.util.withAlpha

data class TitleStyle(val titles: List<String>, val textSize: Float = 16f, val checkedColor: Int = 0xFF404040.toInt(), val unCheckedColor: Int = withAlpha(0xFF404040.toInt(), 0.3f))
