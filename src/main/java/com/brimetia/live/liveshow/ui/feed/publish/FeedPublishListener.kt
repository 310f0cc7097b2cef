/*
 * Four callbacks, each receiving the PublishViewModel affected by an upload or publish event.
 */
package com.brimetia.live.liveshow.ui.feed.publish

interface FeedPublishListener {
    fun uploading(item: PublishViewModel)
    fun uploadError(item: PublishViewModel)
    fun publishSuccess(item: PublishViewModel)
    fun uploadDelete(item: PublishViewModel)

}
