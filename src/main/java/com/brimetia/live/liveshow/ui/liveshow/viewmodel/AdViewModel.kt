/*
 * Holds a list of AdModel entries as one data class value.
 */
package com.brimetia.live.liveshow.ui.liveshow.viewmodel

import com.brimetia.live.liveshow.data.live.model.AdModel

data class AdViewModel(val list: List<AdModel>)
