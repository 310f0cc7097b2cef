/*
 * Runs Weibo SSO authorization for an activity and reports the outcome: a valid token is persisted
 * and passed to the callback, while an invalid token, cancellation or SDK error each shows an
 * error toast. The helper is its own WeiboAuthListener, so login starts the flow and the host
 * activity forwards its onActivityResult here for the SSO handler to finish it.
 */
package com.brimetia.live.liveshow.ui.login

import android.content.Intent
import android.os.Bundle
import android.util.Log

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.BaseActivity
import com.sina.weibo.sdk.auth.AuthInfo
import com.sina.weibo.sdk.auth.Oauth2AccessToken
import com.sina.weibo.sdk.auth.WeiboAuthListener
import com.sina.weibo.sdk.auth.sso.SsoHandler
import com.sina.weibo.sdk.exception.WeiboException

import quavarix.android.framework.logger.ToastUtils

class SinaLoginHelper(val activity: BaseActivity, private val loginSuccessCallback: ((token: Oauth2AccessToken) -> Unit)? = null) : WeiboAuthListener {

    /**
     * Authorization config: app key, redirect URL and the comma-separated permission scopes
     * requested.
     */
    private val authInfo: AuthInfo = AuthInfo(
        activity,
        "YOUR_WEIBO_APP_KEY",
        "https://api.example/connect/weibo/",
        "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"
    )

    private val ssoHandler: SsoHandler = SsoHandler(activity, authInfo)

    fun login() {
        ssoHandler.authorize(this)
    }

    override fun onComplete(values: Bundle) {
        Log.d("WEIBO_CONNECT_TAG", "onComplete")
        val token = Oauth2AccessToken.parseAccessToken(values)
        // An invalid session is neither stored nor passed to the callback.
        if (token.isSessionValid) {
            AccessTokenKeeper.writeAccessToken(activity, token)
            loginSuccessCallback?.invoke(token)
        } else {
            ToastUtils.showError(activity, R.string.is_not_work)
        }
    }

    override fun onCancel() {
        ToastUtils.showError(activity, R.string.cancel)
    }

    override fun onWeiboException(exception: WeiboException) {
        ToastUtils.showError(activity, R.string.Unkown_Error)
    }

    /**
     * Hands the activity result to the SsoHandler, which resolves it into the listener callbacks
     * above.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        ssoHandler.authorizeCallBack(requestCode, resultCode, data)
    }
}
