/*
 * Carries a nullable list of live shows, a refresh flag and two integer coordinates, all mutable.
 */
package com.brimetia.live.liveshow.ui.liveshow.viewmodel

import com.brimetia.live.liveshow.data.live.model.LiveShowModel

data class FollowUserLiveShowViewModel(var followList: List<LiveShowModel>?,
                                       var refreshData: Boolean = false,
                                       var oldX: Int = 0,
                                       var oldY: Int = 0){

}
