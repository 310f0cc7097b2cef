package quavarix.android.framework.extension

import android.graphics.Bitmap
import android.graphics.Matrix
import android.widget.ImageView

/**
 * Returns the part of the bitmap at this path that a view using the 'centerCrop'
 * scaleType shows.

 * @param imageWidth The width of the content to be displayed.
 * @param imageHeight The height of the content to be displayed.
 * @param viewWidth The width of the hosting view.
 * @param viewHeight The height of the hosting view.
 */
fun String.getCenterCropBitmap(imageWidth: Int, imageHeight: Int, viewWidth: Int, viewHeight: Int): Bitmap? {
    // A zero size would divide by zero or give no visible area, so nothing is decoded.
    if (imageWidth == 0 || imageHeight == 0 || viewWidth == 0 || viewHeight == 0) return null

    // Fraction cropped from each side, e.g. image 1200, view 800 gives 400 / 2 / 1200 ≈ 0.167.
    val widthScale = (imageWidth - viewWidth).toFloat() / 2 / imageWidth
    val heightScale = (imageHeight - viewHeight).toFloat() / 2 / imageHeight

    // Passes left, top, right and bottom as fractions, e.g. 0.167 to 0.833 for the example above.
    return decodeRegion(this, widthScale, heightScale, 1 - widthScale, 1 - heightScale)
}

/**
 * Returns null for a null path; otherwise sizes come from the drawable scaled by the view's image
 * matrix.
 */
fun ImageView.getImageForCenterCrop(path: String?): Bitmap? {
    return path?.run {
        val values = FloatArray(9)
        imageMatrix.getValues(values)
        val scaleX = values[Matrix.MSCALE_X]
        val scaleY = values[Matrix.MSCALE_Y]

        val unscaledBitmapWidth = drawable.intrinsicWidth
        val unscaledBitmapHeight = drawable.intrinsicHeight

        // Rounded scaled size of the drawable, the basis for how much of it overflows the view.
        val scaledBitmapWidth = Math.round(unscaledBitmapWidth * scaleX)
        val scaledBitmapHeight = Math.round(unscaledBitmapHeight * scaleY)

        getCenterCropBitmap(scaledBitmapWidth, scaledBitmapHeight, width, height)
    }
}
