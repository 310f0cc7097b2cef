/*
 * Holds a row's image Int, title text and an optional no-argument callback.
 */
package com.brimetia.live.liveshow.ui.user.viewmodel

data class ProfileListViewModel(
    val titleImage: Int,
    val title: String,
    val action: (() -> Unit)? = null
)
