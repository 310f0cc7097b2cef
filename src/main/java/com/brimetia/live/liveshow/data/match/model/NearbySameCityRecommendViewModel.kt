/*
 * Groups same-city nearby users as a list of lists, and the list is empty by default.
 */
package com.brimetia.live.liveshow.data.match.model

data class NearbySameCityRecommendViewModel(val sameCityUserList: List<List<NearbyUserModel>> = ArrayList())
