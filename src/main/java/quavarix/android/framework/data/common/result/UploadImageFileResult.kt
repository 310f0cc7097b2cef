package quavarix.android.framework.data.common.result

import quavarix.android.framework.data.common.model.ImageModel

/**
 * The uploaded image as the server keeps it.
 */
data class UploadImageFileResult(val image: ImageModel)
