/*
 * Measures disk usage: a plain file gives its length, and a directory gives the recursive sum of
 * the lengths of every file beneath it.
 */
package quavarix.android.framework.extension

import java.io.File

fun File.getFileSize(): Long {
    var size: Long = 0
    if (this.isDirectory) {
        for (f in this.listFiles()) {
            size += if (f.isDirectory) {
                f.getFileSize()
            } else {
                f.length()
            }
        }
    } else {
        size = this.length()
    }
    return size

}

/**
 * 0 for a null file.
 */
@JvmName("getFileSizeOf")
fun getFileSize(file: File?): Long = file?.getFileSize() ?: 0
