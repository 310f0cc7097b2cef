package com.brimetia.live.liveshow.ui.publisher.activity

/**
 * Who asked for a video trim: a video avatar, a feed post or a web page.
 */
enum class TrimType {
    Avatar, Feed, Web
}
