package com.brimetia.live.liveshow.ui.feed.publish

import java.io.Serializable

/**
 * What a post publishes: images (ImageContentModel) or a video (VideoContentModel).
 */
abstract class MediaContentModel : Serializable
