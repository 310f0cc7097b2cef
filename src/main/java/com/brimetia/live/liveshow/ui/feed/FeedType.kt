/*
 * Feed post kinds, each carrying its string form as value.
 */
package com.brimetia.live.liveshow.ui.feed

enum class FeedType(val value: String) {
    ImagePost("ImagePost"),
    VideoPost("VideoPost"),
    ShowCase("ShowCase")
}
