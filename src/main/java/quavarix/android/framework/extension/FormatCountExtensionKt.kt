/*
 * Formats counts for display, either capping them at "99+" or scaling them to tens of thousands
 * with a "w" suffix.
 */
@file:JvmName("FormatCountExtensionKt")

package quavarix.android.framework.extension

fun formatCount(count: Int): String = if (count > 99) {
    "99+"
} else {
    count.toString()
}
/**
 * 12345 gives 123450/10000 = 12, then 1.2, so "1.2w"; the integer division drops the rest.
 */
fun formatCountToWan(count: Int): String = "${((count * 10 / 10000) / 10f)}w"

@JvmName("formatCountOf")
fun Int.formatCount(): String = formatCount(this)

@JvmName("formatCountToWanOf")
fun Int.formatCountToWan(): String = formatCountToWan(this)
