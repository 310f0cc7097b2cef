package quavarix.android.framework.data.common.result

import quavarix.android.framework.data.common.model.VideoModel

/**
 * The uploaded video as the server keeps it.
 */
data class UploadVideoFileResult(val video: VideoModel)
