/*
 * Holds the live-show push flag and the list of anchor entries.
 */
package com.brimetia.live.liveshow.ui.push.model

class NewPushLiveShowModel(
        var pushLiveShow: Boolean,
        var anchorList: List<NewPushLiveShowItemModel>
)
