package quavarix.android.framework.extension

/**
 * Where cropBitmap takes its window from: the top left corner or the centre.
 */
enum class CropBitmapPosition {
    Top,
    Center
}
