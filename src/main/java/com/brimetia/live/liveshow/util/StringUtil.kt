package com.brimetia.live.liveshow.util

import quavarix.android.framework.crypt.MD5

/**
 * Text helpers of the live-show module.
 */
object StringUtil {
    /**
     * The MD5 of a password as hex, the form in which lock and login passwords are kept and sent.
     */
    fun md5(text: String): String = MD5.hexdigest(text)

    /**
     * No text (a field left empty) gives no hash.
     */
    @JvmName("md5OrNull")
    fun md5(text: String?): String? = text?.let { MD5.hexdigest(it) }
}
