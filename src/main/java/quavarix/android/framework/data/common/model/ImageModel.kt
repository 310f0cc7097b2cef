package quavarix.android.framework.data.common.model

import java.io.Serializable
import quavarix.android.framework.constants.ImageSizeConstants

/**
 * An image and the sizes the server has of it. URL lists run from the best fit for a width: first
 * the sizes at least that wide, narrowest first, then the smaller ones, widest first.
 */
data class ImageModel(
    var imageId: String = "",
    var width: Int = 0,
    var height: Int = 0,
    var variants: List<ImageVariantModel> = emptyList()
) : Serializable {

    fun getBiggerSizeImageUrl(width: Int): List<String> =
            variants.filter { it.width >= width }.sortedBy { it.width }.map { it.url }

    fun getSmallerSizeImageUrl(width: Int): List<String> =
            variants.filter { it.width < width }.sortedByDescending { it.width }.map { it.url }

    fun getUrlList(width: Int): List<String> = getBiggerSizeImageUrl(width) + getSmallerSizeImageUrl(width)

    fun getUrl(width: Int): String = getUrlList(width).firstOrNull() ?: ""

    fun getUrlWithWidth(size: ImageSizeConstants): String = getUrl(size.width)

    /**
     * The height at the given width that keeps the image's aspect ratio; 0 when its width is unknown.
     */
    fun getScaleHeightByWidth(width: Int): Int = if (this.width <= 0) 0 else (width.toFloat() / this.width * height).toInt()

    /**
     * The width at the given height that keeps the image's aspect ratio; 0 when its height is unknown.
     */
    fun getScaleWidthByHeight(height: Int): Int = if (this.height <= 0) 0 else (height.toFloat() / this.height * width).toInt()
}

data class ImageVariantModel(
    var width: Int = 0,
    var height: Int = 0,
    var url: String = ""
) : Serializable
