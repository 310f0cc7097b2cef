/*
 * Each upload state carries an integer value, and these values do not follow declaration order.
 */
package com.brimetia.live.liveshow.ui.feed.publish

enum class UploadState(val value: Int) {
    Success(0),
    Uploading(2),
    Error(1)
}
