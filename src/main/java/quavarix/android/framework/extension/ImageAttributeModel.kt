/*
 * Holds an image's width and height and whether it is vertical.
 */
package quavarix.android.framework.extension

data class ImageAttributeModel(val width: Int, val height: Int, val isVertical: Boolean)
