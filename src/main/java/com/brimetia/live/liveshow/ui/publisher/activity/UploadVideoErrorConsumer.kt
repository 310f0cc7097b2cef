/*
 * Logs a failed avatar video upload to the analytics log when used as an RxJava error callback,
 * tagging it with the file type, the video's dimensions and the error code taken from the
 * throwable.
 */
package com.brimetia.live.liveshow.ui.publisher.activity

import com.brimetia.live.liveshow.sensorslog.SensorsFeedLog
import com.brimetia.live.liveshow.ui.feed.publish.VideoContentModel
import io.reactivex.functions.Consumer
import java.util.Locale
import quavarix.android.framework.extension.getExtensionName
import quavarix.android.framework.network.result.ResultErrorHandler

internal class UploadVideoErrorConsumer<T>(private val outputVideoFilePath: String?, val content: VideoContentModel) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        // The extension is upper-cased, so "clip.mov" gives "MOV"; a null path or a null extension
        // falls back to "MP4".
        val fileType = outputVideoFilePath?.getExtensionName()?.toUpperCase(Locale.getDefault()) ?: "MP4"
        SensorsFeedLog.uploadFiles("头像", "视频", fileType, content.width, content.height,
            null, false, null, false, ResultErrorHandler.getErrorCode(t)
        )
    }
}
