/*
 * Decodes, measures, scales, rotates, crops and writes image files and bitmaps. Size reads go
 * through getImageBitmapOptions, which fills outWidth and outHeight without loading pixels, and
 * orientation comes from getExifOrientation, which gives null when the file can't be read.
 * getImageAttributes, decodeScaledBitmap and decodeRegion combine the two so that photos tagged 90
 * or 270 degrees are measured on their displayed axes. Only compressAndToFile recycles its
 * receiver; the other helpers return new bitmaps or the receiver itself.
 */
package quavarix.android.framework.extension

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapRegionDecoder
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Writes the bitmap as JPEG, quality 0 to 100, then recycles it, so the caller must not draw or
 * read this bitmap afterwards.
 */
fun Bitmap.compressAndToFile(file: File, quality: Int = 90): File {
    val fileOutputStream = FileOutputStream(file)
    compress(Bitmap.CompressFormat.JPEG, quality, fileOutputStream)
    fileOutputStream.close()
    recycle()
    return file
}

/**
 * Writes the bitmap as JPEG and leaves it usable.
 */
fun Bitmap.compressToFile(file: File, quality: Int = 90): File {
    // use closes the stream even when compress throws.
    FileOutputStream(file).use { compress(Bitmap.CompressFormat.JPEG, quality, it) }
    return file
}

/**
 * A null bitmap writes nothing and gives null.
 */
@JvmName("compressToFileOf")
fun compressToFile(bitmap: Bitmap?, file: File, quality: Int = 90): File? = bitmap?.compressToFile(file, quality)

/**
 * A copy scaled by the factor on both sides, e.g. 0.5 turns 2880x1920 into 1440x960.
 */
fun Bitmap.scaleBitmap(scale: Float): Bitmap =
    Bitmap.createScaledBitmap(this, (width * scale).toInt(), (height * scale).toInt(), true)

/**
 * A null path gives null. The sample size comes from width only, so height never affects it.
 */
fun decodeSampledBitmap(path: String?, maxSize: Int): Bitmap? {
    if (path == null) {
        return null
    }
    //先判断原图尺寸
    val options = BitmapFactory.Options().apply {
        inJustDecodeBounds = true
    }
    // Bounds-only pass: it fills outWidth and outHeight without loading pixels.
    var bitmap = BitmapFactory.decodeFile(path, options)
    // For example, outWidth 4000 and maxSize 1000 give inSampleSize 4; a width at or below maxSize
    // keeps 1.
    options.inSampleSize = if (options.outWidth > maxSize) options.outWidth / maxSize else 1
    options.inJustDecodeBounds = false
    var retry = true
    //防止OOM发生
    while (retry) {
        try {
            bitmap = BitmapFactory.decodeFile(path, options)
            retry = false
        } catch (e: OutOfMemoryError) {
            // Each OutOfMemoryError doubles the sample size and retries, e.g. 4, then 8, then 16,
            // until a decode fits.
            options.inSampleSize *= 2
            retry = true
        } catch (e: Exception) {
            // Any other exception ends the loop with null.
            return null
        }
    }
    return bitmap
}

/**
 * Scales both axes by maxSize / width, so width becomes maxSize and height keeps the aspect ratio;
 * for example, 2000x1500 with maxSize 1000 gives 1000x750.
 */
fun Bitmap.resetSize(maxSize: Int): Bitmap {
    val matrix = Matrix()
    val scaleWidth = maxSize.toFloat() / width
    val scaleHeight = scaleWidth
    matrix.setScale(scaleWidth, scaleHeight, width / 2f, height / 2f)
    return Bitmap.createBitmap(this, 0, 0, width, height, matrix, true)
}

/**
 * Only the plain 90, 180 and 270 EXIF orientations rotate; mirrored or missing tags leave the
 * rotation at 0.
 */
fun Bitmap.resetRotation(src: String): Bitmap {
    val exif = ExifInterface(src)
    var rotation = 0f
    when (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
        ExifInterface.ORIENTATION_ROTATE_90 -> rotation = 90f
        ExifInterface.ORIENTATION_ROTATE_180 -> rotation = 180f
        ExifInterface.ORIENTATION_ROTATE_270 -> rotation = 270f
    }
    val matrix = Matrix()
    matrix.setRotate(rotation)
    return Bitmap.createBitmap(this, 0, 0, width, height, matrix, true)
}

/**
 * Runs a bounds-only decode of the file at this path; the returned options carry outWidth and
 * outHeight, and no bitmap is kept.
 */
fun String.getImageBitmapOptions(): BitmapFactory.Options = BitmapFactory.Options().apply {
    inJustDecodeBounds = true
    BitmapFactory.decodeFile(this@getImageBitmapOptions, this)
}

/**
 * Same as getImageBitmapOptions, but for a drawable resource.
 */
fun getResourceBitmapOptions(resourceId: Int, context: Context): BitmapFactory.Options {
    val options = BitmapFactory.Options().apply {
        inJustDecodeBounds = true
        BitmapFactory.decodeResource(context.resources, resourceId, this)
    }
    return options
}

/**
 * 给图片添加白色边框
 */
fun Bitmap.addWhiteEdgeForImage(width: Int, height: Int, dstRect: RectF): Bitmap? {
    // A width or height of zero or less gives null and draws nothing.
    return if (width > 0 && height > 0) {
        val dstBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        Canvas(dstBmp).run {
            // Starts from a fully transparent canvas so that the next steps can tell drawn pixels
            // from empty ones.
            drawARGB(0, 0, 0, 0)
            val paint = Paint()
            paint.isAntiAlias = true
            paint.color = Color.WHITE
            drawBitmap(this@addWhiteEdgeForImage, null, dstRect, paint)
            // DST_ATOP keeps the already drawn image wherever it has pixels and fills only the
            // transparent remainder with the white paint, so everything outside dstRect becomes
            // white.
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_ATOP)
            drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
        }
        return dstBmp
    } else {
        null
    }
}

/**
 * 根据图片的本地文件路径computeImageAttributes
 */
fun getImageAttributes(path: String): ImageAttributeModel {
    // A file whose orientation can't be read leaves the stored width and height as they are.
    val exifOrientation = getExifOrientation(path)
    val options = path.getImageBitmapOptions()
    var width = options.outWidth
    var height = options.outHeight
    // For 90 and 270 the sides are swapped to the displayed size; for example, stored 4000x3000
    // tagged ROTATE_90 yields 3000, 4000 and true for width < height.
    if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90 || exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
        width = options.outHeight
        height = options.outWidth
    }
    return ImageAttributeModel(width, height, width < height)
}

@JvmName("imageAttributesOf")
fun String.getImageAttributes(): ImageAttributeModel = getImageAttributes(this)

fun decodeBitmap(path: String): Bitmap = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply {
    inJustDecodeBounds = false
})

/**
 * 根据输入的边界对图片进结果处理
 * oriFill 如果是true就原图适应参考边, 否则原图铺满参考边
 */
fun decodeScaledBitmap(path: String?, oriFill: Boolean, referLength: Int): Bitmap? {
    // Null or empty paths give null without touching the file system.
    if (path == null || path.isEmpty()) {
        return null
    }
    val exifOrientation = getExifOrientation(path)
    var rotatedBitmap: Bitmap? = null
    // Reuses the bounds options for the real decode, with the bounds-only flag switched off.
    val options = path.getImageBitmapOptions().apply {
        inJustDecodeBounds = false
    }
    try {
        val originBitmap = BitmapFactory.decodeFile(path, options)
        if (originBitmap != null) {
            // Chooses which stored side is measured: the xor flips the choice for 90 and 270,
            // whose stored sides are swapped on screen. For example, stored 4000x3000, oriFill
            // true, no rotation and referLength 1000 measure the width, giving scale 0.25 and
            // 1000x750.
            val isOriWidth = oriFill.xor(exifOrientation == ExifInterface.ORIENTATION_ROTATE_90 || exifOrientation == ExifInterface.ORIENTATION_ROTATE_270)
            val oriLen = if (isOriWidth) originBitmap.width else originBitmap.height
            val scale = referLength.toFloat() / oriLen
            // Only shrinks: a scale of 1 or more returns the decoded bitmap unchanged.
            rotatedBitmap = if (scale < 1) originBitmap.setBitmapScale(scale) else originBitmap
        }
    } catch (e: Exception) {
        // Decode failures are logged and give null.
        e.printStackTrace()
    }
    return rotatedBitmap
}

/**
 * SCALE THE PHOTO BY THE SCALE FACTOR AND RETURN THE BITMAP
 *
 * @param scaleFactor The factor to scale the photo
 * @return BITMAP CREATED
 */
fun Bitmap.setBitmapScale(scaleFactor: Float): Bitmap {
    val matrix = Matrix().apply {
        val resizeWidth = scaleFactor
        val resizeHeight = scaleFactor
        setScale(resizeWidth, resizeHeight)
    }
    // The scale is about the origin, and the new bitmap takes the scaled size, e.g. factor 0.5
    // turns 800x600 into 400x300.
    return Bitmap.createBitmap(this, 0, 0, width, height, matrix, true)
}

/**
 * Gives ORIENTATION_UNDEFINED when the tag is absent and null when the file can't be read.
 */
fun getExifOrientation(path: String): Int? = try {
    ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)
} catch (e: Exception) {
    e.printStackTrace()
    null
}

/**
 * Null, undefined or mirrored orientations all map to 0.
 */
fun getExifRotation(path: String): Float =
    when (getExifOrientation(path)) {
        ExifInterface.ORIENTATION_ROTATE_90 -> 90F
        ExifInterface.ORIENTATION_ROTATE_180 -> 180F
        ExifInterface.ORIENTATION_ROTATE_270 -> 270F
        else -> 0F
    }

/**
 * A null receiver gives null.
 */
fun Bitmap?.rotateByExif(path: String): Bitmap? =
    this?.let { bitmap ->
        try {
            getExifRotation(path).let { rotation ->
                if (rotation != 0f) {
                    val matrix = Matrix().apply {
                        preRotate(rotation)
                    }
                    Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                } else {
                    bitmap
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }

fun cropBitmap(bitmap: Bitmap?, cropWidth: Int, cropHeight: Int, cropPosition: CropBitmapPosition): Bitmap? =
    bitmap?.let {
        // Bitmaps that already fit within both crop sides are returned as they are.
        if (it.width > cropWidth || it.height > cropHeight) {
            when (cropPosition) {
                CropBitmapPosition.Top -> {
                    // Top keeps the top-left corner, clamped to the bitmap's own size.
                    Bitmap.createBitmap(it, 0, 0, kotlin.math.min(it.width, cropWidth), kotlin.math.min(it.height, cropHeight))
                }
                CropBitmapPosition.Center -> {
                    // Centre offsets are clamped at 0 when a side is smaller than the crop; for
                    // example, 500x800 cropped to 600x600 gives x 0, y 100 and a 500x600 result.
                    var x = (it.width - cropWidth) / 2
                    if (x < 0) x = 0
                    var y = (it.height - cropHeight) / 2
                    if (y < 0) y = 0
                    Bitmap.createBitmap(it, x, y, kotlin.math.min(it.width - x, cropWidth), kotlin.math.min(it.height - y, cropHeight))
                }
            }
        } else {
            it
        }
    }

/**
 * A null path gives null; any failure while decoding is logged and also gives null.
 */
fun decodeRegion(path: String?, x: Float, y: Float, width: Float, height: Float): Bitmap? {
    if (path == null) return null
    return try {
        val exifOrientation: Int? = getExifOrientation(path)
        val options = path.getImageBitmapOptions()
        val regionDecode = BitmapRegionDecoder.newInstance(path, false)
        // x, y, width and height are fractions of the stored size; width and height are the right
        // and bottom edges, as getCenterCropBitmap passes them. For 90/270 they are swapped
        // onto the stored axes and the region is rotated back. For example, outWidth 4000 and x
        // 0.25 give 1000.
        try {
            when (exifOrientation) {
                //根据方向裁剪
                ExifInterface.ORIENTATION_ROTATE_90,
                ExifInterface.ORIENTATION_ROTATE_270 -> {
                    regionDecode
                        .decodeRegion(Rect((options.outWidth * y).toInt(), (options.outHeight * x).toInt(), (options.outWidth * height).toInt(),
                            (options.outHeight * width).toInt()), options)
                        .rotateByExif(path)
                }
                else -> {
                    regionDecode.decodeRegion(Rect((options.outWidth * x).toInt(), (options.outHeight * y).toInt(), (options.outWidth * width).toInt(),
                        (options.outHeight * height).toInt()), options)
                }
            }
        } finally {
            // The region decoder is released in both branches, even when decoding throws.
            regionDecode.recycle()
        }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}
