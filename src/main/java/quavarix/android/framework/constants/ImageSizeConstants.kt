/*
 * Lists square image size presets, each carrying a width from 120 up to 1440.
 */
package quavarix.android.framework.constants

enum class ImageSizeConstants(val width:Int) {
    SQUARE_TINNY_SIZE(120),
    SQUARE_SMALL_SIZE(240),
    SQUARE_MIDDLE_SIZE(480),
    SQUARE_BIG_SIZE(768),
    SQUARE_ORIGIN_SIZE(1440)



}
