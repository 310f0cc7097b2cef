/*
 * Rounds floats to one or two decimals and rounds ints down for display: 250 becomes "200+" and 47
 * becomes "40".
 */
package quavarix.android.framework.extension

fun Float.roundTo2Decimals() = Math.round(100 * this) / 100f

fun Float.roundTo1Decimal() = Math.round(10 * this) / 10f

fun Int.formatIntApprox(): String = if (this >= 100) {
    "${this - this % 100}+"
} else {
    "${this - this % 10}"
}
