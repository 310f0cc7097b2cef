/*
 * Holds one row of feed posts for a profile grid, built by splitting a flat post list into
 * fixed-size rows.
 */
package com.brimetia.live.liveshow.ui.user.viewmodel

import quavarix.android.framework.data.feed.model.FeedModel

class ProfilePostViewModel(val list: MutableList<FeedModel>) {
    companion object {
        // Groups the posts into rows of three
        fun createProfileImagePostModelList(postList: List<FeedModel>): List<ProfilePostViewModel> {
            val list = mutableListOf<ProfilePostViewModel>()
            var model: ProfilePostViewModel?
            postList.forEachIndexed { index, feedModel ->
                if (index % 3 == 0) {
                    model = ProfilePostViewModel(mutableListOf())
                    list.add(model!!)
                } else {
                    model = list.last()
                }
                model!!.list.add(feedModel)
            }
            return list
        }
    }
}
