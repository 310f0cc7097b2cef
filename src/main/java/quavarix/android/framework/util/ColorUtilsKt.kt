/*
 * Sets the alpha byte of a color int from a 0..1 fraction and keeps its RGB bits.
 */
@file:JvmName("ColorUtilsKt")

package quavarix.android.framework.util

fun withAlpha(
    color: Int,
    value: Float
): Int {
    val rgb = color and 0x00FFFFFF
    // 0.5 gives 127, and values outside 0..1 clamp to 0 or 255.
    val alpha = Math.min(255, Math.max(0, (255 * value).toInt()))
    return alpha shl 24 or rgb
}

@JvmName("withAlphaOf")
fun Int.withAlpha(value: Float): Int = withAlpha(this, value)
