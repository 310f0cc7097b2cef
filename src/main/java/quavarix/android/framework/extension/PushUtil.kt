/*
 * Plays a notification sound and a short vibration for pushes, each gated by an enabled flag. One
 * shared ringtone field holds the sound last started: playRingtone stops it before starting
 * another, and stopRingtone stops and clears it, so at most one sound from this object plays at
 * once.
 */
package quavarix.android.framework.extension

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioAttributes
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator

object PushUtil {
    /**
     * Kept so that the next play or stopRingtone can stop it.
     */
    private var ringtone: Ringtone? = null

    /**
     * 根据设置内容决定是否开启对应提示
     */

    fun playRingtoneIfEnabled(context: Context, isDefault: Boolean, isEnabled: Boolean, uri: Uri?) {
        // When disabled, nothing is stopped either, so an earlier sound keeps playing.
        if (isEnabled) {
            playRingtone(context, isDefault, uri)
        }
    }

    fun getRingtoneUri(isComplete: Boolean): Uri {
        return if (isComplete) {
            Uri.parse("android.resource://com.brimetia.aloapp/raw/complete")
        } else {
            Uri.parse("android.resource://com.brimetia.aloapp/raw/popcorn")
        }
    }


    fun playRingtone(context: Context, isDefault: Boolean, uri: Uri?) {
        // Any exception is swallowed, so a failed lookup or play ends silently.
        try {
            ringtone?.stop()
            // isDefault picks the user's default notification sound and ignores uri.
            ringtone = if (isDefault) {
                RingtoneManager.getRingtone(
                    context, RingtoneManager.getActualDefaultRingtoneUri(
                        context,
                        RingtoneManager.TYPE_NOTIFICATION
                    )
                )
            } else {
                RingtoneManager.getRingtone(
                    context,
                    uri
                )
            }

            if (ringtone != null) ringtone?.play()

        } catch (e: Exception) {
        }
    }

    @SuppressLint("MissingPermission")
    fun vibrate(context: Context, isEnabled: Boolean) {
        if (isEnabled) {
            val v = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            val audioAttributes = AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_ALARM)
                .build()
            // The pattern waits 0 ms, buzzes 200, pauses 200 and buzzes 200; -1 means no repeat.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val vibrationEffect = VibrationEffect.createWaveform(longArrayOf(0, 200, 200, 200), -1)
                v.vibrate(vibrationEffect, audioAttributes)
            } else {
                //deprecated in API 26
                v.vibrate(longArrayOf(0, 200, 200, 200), -1, audioAttributes)
            }
        }
    }

    /**
     * Does nothing if no ringtone was started.
     */
    fun stopRingtone() {
        if (ringtone != null) {
            ringtone!!.stop()
            ringtone = null
        }
    }

}
