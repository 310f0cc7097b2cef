/*
 * Lets the user edit their nickname: the field is prefilled from the locally stored user, and the
 * title bar's right option sends the space-stripped name to the user service. The request runs
 * under a loading indicator. On success it marks local user info as changed, logs the new name,
 * shows a success toast and closes. On failure the error goes through an error-code map and then a
 * general handler. The left option logs a back action and closes, and starter opens the screen
 * with the base class's transition.
 */
package com.brimetia.live.liveshow.ui.user.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.sensorslog.AppSensorsLog
import com.brimetia.live.liveshow.store.LocalStore
import com.brimetia.live.liveshow.ui.BaseActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_nickname_change.*
import quavarix.android.framework.constants.AlohaApiErrorCode
import quavarix.android.framework.data.user.result.UserProfileModifyResult
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.logger.ToastUtils
import quavarix.android.framework.logger.actions.BackLogAction
import quavarix.android.framework.network.ApiRequestDisposedWatcher
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.storage.LocalStoreSettings

class NicknameChangeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nickname_change)
        // Either the stored user or its name may be null, and then the field stays empty.
        var user = LocalStoreSettings.getLocalUser().get()
        user?.let {
            var name = it.name
            name?.let {
                nicknameEditText.setText(it)
                // Puts the cursor after the last character, for example after the fifth for a
                // five-letter name.
                nicknameEditText.setSelection(it.length)
            }
        }
        bindEvent()
    }

    fun bindEvent() {
        nickNameChangeTitleBarLayout.setLeftOptionEvent {
            BackLogAction.logBack()
            finish()
        }
        nickNameChangeTitleBarLayout.setRightOptionEvent {
            // Removes every space character, so " a b " becomes "ab" and a name made only of
            // spaces becomes empty and reaches the error toast below; other whitespace such as
            // tabs is kept.
            var newName = nicknameEditText.text.toString().replace(" ", "")
            if (newName.isNotEmpty()) {
                // Server error codes whose message is shown as a toast
                var errorFunHashMap = mutableMapOf<Int, ((msg:String?) -> Unit)>().apply {
                    this[AlohaApiErrorCode.UserNotFound.value] = { msg -> ToastUtils.showError(msg) }
                    this[AlohaApiErrorCode.UsernameUsed.value] = { msg -> ToastUtils.showError(msg) }
                    this[AlohaApiErrorCode.ImproperNickName.value] = { msg -> ToastUtils.showError(msg) }
                    this[AlohaApiErrorCode.NickNameIsTooShort.value] = { msg -> ToastUtils.showError(msg) }
                    this[AlohaApiErrorCode.NickNameIsTooLong.value] = { msg -> ToastUtils.showError(msg) }
                }
                showLoading()
                // Inside this lambda, this is the activity, held here as the watcher so the
                // subscription can be registered with it below.
                val watcher: ApiRequestDisposedWatcher = this
                val disposable: Disposable = networkStore.userService.userProfileModify(newName)
                        .map(ResultDataHandler())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Consumer<UserProfileModifyResult> { result ->
                            hideLoading()
                            LocalStore.setLocalUserInfoChanged(true)
                            AppSensorsLog.profileSetNickName(result.user.name)
                            ToastUtils.showSuccess(this, R.string.save_success)
                            finish()
                        }, Consumer<Throwable> { th ->
                            hideLoading()
                            // The map is checked first, showing the server message for the listed
                            // codes; the second call then passes the same error with the watcher's
                            // startRequestContext.
                            ResultErrorHandler.handle(th, this, errorFunHashMap)
                            ResultErrorHandler.handle(th, watcher.startRequestContext)
                        })
                watcher.addDisposable(disposable)
            } else {
                ToastUtils.showError(this, R.string.nick_name_can_not_empty)
            }
        }
        clearEditText.onSingleClick {
            nicknameEditText.setText(null)
        }
    }

    companion object {
        fun starter(context: Context) {
            context.startActivity(Intent((context), NicknameChangeActivity::class.java))
            // Runs after startActivity so the transition applies to this launch.
            BaseActivity.overridePendingTransition(context)
        }
    }
}
