package com.brimetia.live.liveshow.util

import android.graphics.Bitmap
import android.os.Environment
import com.brimetia.live.liveshow.AlohaLiveShow
import io.reactivex.Observable
import java.io.File
import java.io.FileOutputStream

/**
 * Image helpers of the live-show module.
 */
object ImageUtil {
    /**
     * Writes the bitmap as a JPEG into the app's pictures folder (of its external files) when
     * subscribed, and emits the file's path.
     */
    fun saveBitmapToExternalPictureFilesDir(bitmap: Bitmap): Observable<String> = Observable.fromCallable {
        val context = AlohaLiveShow.application
        val folder = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: context.filesDir
        folder.mkdirs()
        val file = File(folder, "${System.currentTimeMillis()}.jpg")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        file.path
    }
}
