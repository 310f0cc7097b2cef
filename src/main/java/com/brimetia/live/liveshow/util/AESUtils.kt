package com.brimetia.live.liveshow.util

import android.util.Base64
import java.security.GeneralSecurityException
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * Decrypts the texts that the server sends encrypted (a snap text message, a live show's Zego
 * sign): Base64 of AES/ECB/PKCS5Padding, keyed with the UTF-8 bytes of the given key (16, 24 or
 * 32 of them). Null when the text is absent or does not decrypt with that key.
 */
object AESUtils {

    @JvmStatic
    fun decodeAESText(text: String?, key: String): ByteArray? {
        if (text == null) return null
        return try {
            val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
            cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES"))
            cipher.doFinal(Base64.decode(text, Base64.DEFAULT))
        } catch (e: GeneralSecurityException) {
            null
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    @JvmStatic
    fun decodeAESTextToString(text: String?, key: String): String? =
            decodeAESText(text, key)?.toString(Charsets.UTF_8)
}
