/*
 * Keeps the Weibo token in a private preferences file. writeAccessToken stores the uid, token,
 * refresh token and expiry, readAccessToken rebuilds the token from them, and clear empties the
 * file. A null context is accepted everywhere and does nothing.
 */
package com.brimetia.live.liveshow.ui.login

import android.content.Context
import com.sina.weibo.sdk.auth.Oauth2AccessToken

/**
 * Keeps the Weibo sign-in token of this device in its own preferences, so logging out can drop it.
 */
object AccessTokenKeeper {
    private const val PREFERENCES_NAME = "com_weibo_sdk_android"
    private const val KEY_UID = "uid"
    private const val KEY_ACCESS_TOKEN = "access_token"
    private const val KEY_REFRESH_TOKEN = "refresh_token"
    private const val KEY_EXPIRES_TIME = "expires_time"

    fun writeAccessToken(context: Context?, token: Oauth2AccessToken?) {
        // With no context or no token nothing is written, and any token already stored stays.
        if (context == null || token == null) return
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_UID, token.uid)
                .putString(KEY_ACCESS_TOKEN, token.token)
                .putString(KEY_REFRESH_TOKEN, token.refreshToken)
                .putLong(KEY_EXPIRES_TIME, token.expiresTime)
                .apply()
    }

    /**
     * The stored token, or null when none was written.
     */
    fun readAccessToken(context: Context?): Oauth2AccessToken? {
        val preferences = context?.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE) ?: return null
        // A missing access token alone decides null. The other fields fall back to defaults, and
        // the expiry falls back to 0.
        val accessToken = preferences.getString(KEY_ACCESS_TOKEN, null) ?: return null
        return Oauth2AccessToken().apply {
            uid = preferences.getString(KEY_UID, "")
            token = accessToken
            refreshToken = preferences.getString(KEY_REFRESH_TOKEN, "")
            expiresTime = preferences.getLong(KEY_EXPIRES_TIME, 0L)
        }
    }

    fun clear(context: Context?) {
        // Clears every key in the preferences file, not only the four written here.
        context?.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)?.edit()?.clear()?.apply()
    }
}
