package com.brimetia.live.liveshow.ui.match.adapter

/**
 * The row asking for the location permission: its title, and a title colour that replaces the
 * layout's when set.
 */
data class LocationPermissionViewModel(val titleText: String?, val textColor: Int? = null)
