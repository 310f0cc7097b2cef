/*
 * Lets the user edit the profile summary. The field is prefilled from the cached local user, and a
 * counter shows how many characters remain out of 140. Saving sends the text to userProfileModify
 * while a loading state is shown. On success it marks the local user info as changed, shows a
 * toast and closes the screen. On failure it hides loading and passes the error to
 * ResultErrorHandler, with an interceptor for the ImproperContent code. The subscription is
 * registered with the activity as its ApiRequestDisposedWatcher.
 */
package com.brimetia.live.liveshow.ui.user.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.store.LocalStore
import com.brimetia.live.liveshow.ui.BaseActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.activity_desc_layout.*
import quavarix.android.framework.constants.AlohaApiErrorCode
import quavarix.android.framework.data.user.result.UserProfileModifyResult
import quavarix.android.framework.logger.ToastUtils
import quavarix.android.framework.logger.actions.BackLogAction
import quavarix.android.framework.network.ApiRequestDisposedWatcher
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.storage.LocalStoreSettings

class ProfileDescEditActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_desc_layout)
        // The cursor is moved to the end of the prefilled summary so that typing continues after
        // the existing text.
        LocalStoreSettings.localUser.value?.summary?.let {
            descEditText.setText(it)
            descEditText.setSelection(it.length)
        }
        // The remaining count is 140 minus the stored summary length. For example, a 30-character
        // summary shows 110, and a missing summary shows 140.
        wordCountTextView.text = getString(
            R.string.user_desc_max_num,
            140 - (LocalStoreSettings.localUser.value?.summary?.length ?: 0)
        )
        bindEvent()
    }

    fun bindEvent() {
        profileDescEditTitleBarLayout.setRightOptionEvent {
            val content = descEditText.text.toString()
            // This maps the ImproperContent error code to a handler that shows the server message
            // via ToastUtils.showError. The map is passed to ResultErrorHandler.handle in the
            // error callback.
            val serverErrorInterceptor = mutableMapOf<Int, ((msg: String?) -> Unit)?>(
                AlohaApiErrorCode.ImproperContent.value to {
                    ToastUtils.showError(it)
                }
            )
            // Loading is shown before the request starts. Both the success path and the error
            // callback call hideLoading().
            showLoading()

            // This always returns true, so the fallback handle call below does not run again for
            // an error.
            val errorCallback: (Throwable) -> Boolean = {
                hideLoading()
                ResultErrorHandler.handle(it, this@ProfileDescEditActivity, serverErrorInterceptor)
                true
            }
            // The activity itself is the watcher, since this assignment only compiles if it
            // implements ApiRequestDisposedWatcher. It receives the subscription on the last line
            // of this handler.
            val apiRequestDisposedWatcher: ApiRequestDisposedWatcher? = this@ProfileDescEditActivity
            val disposed = networkStore.userService.userProfileModify(summary = content)
                .map(ResultDataHandler<UserProfileModifyResult>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    hideLoading()
                    // The changed flag is raised before finish(), so it is already set by the time
                    // this screen closes.
                    LocalStore.setLocalUserInfoChanged(true)
                    ToastUtils.showSuccess(
                        this@ProfileDescEditActivity, R.string.save_success
                    )
                    finish()
                }, {
                    // Fall back to the default handling unless the callback consumed the error
                    if (!errorCallback(it)) {
                        ResultErrorHandler.handle(it, apiRequestDisposedWatcher?.startRequestContext)
                    }
                })
            apiRequestDisposedWatcher?.addDisposable(disposed)

        }
        // Going back logs the action and closes the screen without sending anything.
        profileDescEditTitleBarLayout.setLeftOptionEvent {
            BackLogAction.logBack()
            finish()
        }
        // The counter is recomputed from the field's current length after every edit. For example,
        // 125 characters shows 15.
        descEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                wordCountTextView.text = getString(
                    R.string.user_desc_max_num,
                    140 - descEditText.length()
                )
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

        })
    }

    companion object {
        /**
         * Starts the editor from any Context and then applies overridePendingTransition with that
         * same context.
         */
        fun starter(context: Context) {
            context.startActivity(Intent(context, ProfileDescEditActivity::class.java))
            overridePendingTransition(context)
        }
    }
}
