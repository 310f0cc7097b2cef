/*
 * Turns a list of image paths into recompressed JPEG copies in the cache directory, off the main
 * thread. Each image is first checked for size against a 1920 pixel limit on its short side and
 * for an aspect ratio beyond fixed limits. Depending on those checks it is decoded scaled and
 * rotated, cropped, or both. It is always written out at quality 70. The checks and the crop
 * sizing are separate internal functions that imageResize calls in that order for every path.
 */
package com.brimetia.live.liveshow.util

import android.graphics.Point
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.UUID
import kotlin.math.roundToInt
import quavarix.android.framework.extension.CropBitmapPosition
import quavarix.android.framework.extension.FileExtension
import quavarix.android.framework.extension.ImageAttributeModel
import quavarix.android.framework.extension.compressToFile
import quavarix.android.framework.extension.cropBitmap
import quavarix.android.framework.extension.decodeBitmap
import quavarix.android.framework.extension.decodeScaledBitmap
import quavarix.android.framework.extension.getImageAttributes
import quavarix.android.framework.extension.rotateByExif
import quavarix.android.framework.network.ApiRequestDisposedWatcher

object ImageResizeUtils {
    private const val VERTICAL_MIN_SCALE = 0.45f
    private const val HORIZONTAL_MAX_SCALE = 2.2222223f
    private const val VERTICAL_IMAGE_MAX_WIDTH = 1920
    private const val HORIZONTAL_IMAGE_MAX_HEIGHT = 1920
    private const val IMAGE_QUALITY = 70

    /**
     * The work runs on the io scheduler and the callbacks run on the main thread; resizeFinished
     * gets one output path per input path, in input order. An exception for any one image fails
     * the whole batch through resizeFailed. Registering the disposable with the watcher lets its
     * owner cancel delivery.
     */
    fun imageResize(pathList: List<String>, resizeFinished: (MutableList<String>) -> Unit, resizeFailed: () -> Unit, apiRequestDisposedWatcher: ApiRequestDisposedWatcher? = null) {
        val disposable = Observable.fromCallable {
            val compressPathList = arrayListOf<String>()
            pathList.forEach { path ->
                val attributeModel = getImageAttributes(path)
                // Tall images keep their top when cropped, and wide images keep their center.
                val cropBitmapPosition = if (attributeModel.isVertical)
                    CropBitmapPosition.Top
                else
                    CropBitmapPosition.Center
                val file = getCompressImageFile()
                // Oversized images are decoded already scaled toward 1920 and turned upright from
                // their EXIF data before any crop is considered.
                if (checkImageNeedCompression(attributeModel)) {
                    val isVertical = attributeModel.isVertical
                    val bitmap = decodeScaledBitmap(path, isVertical, 1920).rotateByExif(path)
                    if (bitmap != null) {
                        // The ratio is checked again on the decoded bitmap, because scaling and
                        // rotation may have changed its width and height.
                        if (checkImageNeedCrop(attributeModel, bitmap.width, bitmap.height)) {
                            getImageSizeAfterCrop(attributeModel.isVertical, bitmap.width, bitmap.height).let {
                                cropBitmap(bitmap, it.x, it.y, cropBitmapPosition)
                            }?.let {
                                compressToFile(it, file, IMAGE_QUALITY)
                            }
                        } else {
                            compressToFile(bitmap, file, IMAGE_QUALITY)
                        }
                    } else {
                        // If the scaled decode or the rotation gives null, the image is decoded at
                        // full size instead, with no rotation or crop.
                        compressToFile(decodeBitmap(path), file, IMAGE_QUALITY)
                    }
                } else if (checkImageNeedCrop(attributeModel, attributeModel.width, attributeModel.height)) {
                    // The image is small enough but too tall or too wide, so the full-size decode
                    // is cropped to the limits.
                    getImageSizeAfterCrop(attributeModel.isVertical, attributeModel.width, attributeModel.height).let {
                        cropBitmap(decodeBitmap(path), it.x, it.y, cropBitmapPosition)
                    }?.let {
                        compressToFile(it, file, IMAGE_QUALITY)
                    }
                } else {
                    // Images that pass both checks are still re-encoded, so every output is a new
                    // file rather than the source.
                    compressToFile(decodeBitmap(path), file, IMAGE_QUALITY)
                }
                compressPathList.add(file.absolutePath)
            }
            compressPathList
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ compressImageList ->
                resizeFinished(compressImageList)
            }, {
                resizeFailed()
            })
        apiRequestDisposedWatcher?.addDisposable(disposable)
    }

    /**
     * Only the short side is limited. A vertical 3000x4000 image needs compression because 3000 >
     * 1920. A horizontal 4000x1500 image does not, because 1500 <= 1920.
     */
    internal fun checkImageNeedCompression(attributes: ImageAttributeModel): Boolean =
        if (attributes.isVertical) attributes.width > VERTICAL_IMAGE_MAX_WIDTH else attributes.height > HORIZONTAL_IMAGE_MAX_HEIGHT

    /**
     * Width divided by height is compared with the limit for the orientation. A vertical 1000x3000
     * image gives 0.333 < 0.45, so it is cropped. A horizontal 3000x1000 image gives 3.0 >
     * 2.2222223, so it is cropped too.
     */
    internal fun checkImageNeedCrop(attributes: ImageAttributeModel, width: Int, height: Int): Boolean =
        if (attributes.isVertical) width / height.toFloat() < VERTICAL_MIN_SCALE else width / height.toFloat() > HORIZONTAL_MAX_SCALE

    /**
     * For a vertical 1000x3000 image: width = min(1000, 1920) = 1000, and height = min(3000,
     * round(1000 / 0.45) = 2222) = 2222. For a horizontal 3000x1000 image: height = 1000, and
     * width = min(3000, round(2222.2223)) = 2222.
     */
    internal fun getImageSizeAfterCrop(isVertical: Boolean, width: Int, height: Int): Point =
        if (isVertical) {
            val outWidth = Math.min(width, VERTICAL_IMAGE_MAX_WIDTH)
            val outHeight = Math.min(height, (width / VERTICAL_MIN_SCALE).roundToInt())
            Point(outWidth, outHeight)
        } else {
            val outHeight = Math.min(height, HORIZONTAL_IMAGE_MAX_HEIGHT)
            val outWidth = Math.min(width, (height * HORIZONTAL_MAX_SCALE).roundToInt())
            Point(outWidth, outHeight)
        }

    internal fun getCompressImageFile(): File {
        // The timestamp plus a random UUID keeps names from clashing between images in the same
        // batch. A leftover file with the same name is deleted before it is reused.
        val file = File(FileExtension.getCacheDir(), "${System.currentTimeMillis()}_${UUID.randomUUID()}_compress.jpg")
        if (file.exists()) {
            file.delete()
        }
        return file
    }
}
