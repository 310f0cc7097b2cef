/*
 * Carries a section title and whether to show an icon, which is off by default.
 */
package com.brimetia.live.liveshow.ui.setting.viewmodel

data class TitleViewModel(val title: String, val showIcon: Boolean = false)
