package com.brimetia.live.liveshow.ui.user.activity

import android.content.Context
import android.content.Intent
import com.brimetia.live.liveshow.store.LocalStore
import com.brimetia.live.liveshow.ui.BaseActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import okhttp3.FormBody
import quavarix.android.framework.data.common.model.ProfileSpecListModel
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.storage.LocalStoreSettings

/**
 * The editor of one profile question (a spec of the local user, found by its item id). Each
 * subclass asks for the value in its own way and hands it to saveSpecItemData.
 */
abstract class BaseProfileSpecActivity : BaseActivity() {

    companion object {
        private const val ITEM_ID_KEY = "ITEM_ID_KEY"

        /**
         * Opens the editor for the spec's type: region, date and number have their pickers, any
         * other type is typed in as text.
         */
        fun start(context: Context, type: String, itemId: String) {
            val activity = when (type) {
                "region" -> ProfileAreaActivity::class.java
                "date" -> ProfileDatePickerActivity::class.java
                "number" -> ProfileNumberPickerActivity::class.java
                else -> ProfileEditTextActivity::class.java
            }
            context.startActivity(Intent(context, activity).putExtra(ITEM_ID_KEY, itemId))
            overridePendingTransition(context)
        }
    }

    /**
     * Null when the local user has no spec of the given item id.
     */
    val profileSpecModel: ProfileSpecListModel? by lazy {
        val itemId = intent.getStringExtra(ITEM_ID_KEY)
        LocalStoreSettings.localUser.get()?.profileSpecList?.firstOrNull { it.itemId == itemId }
    }

    /**
     * Sends the values under the spec's item id, then stores the profile the server gives back so
     * the edit screens show the new value, and closes.
     */
    fun saveSpecItemData(values: List<String>) {
        val spec = profileSpecModel ?: return finish()
        val form = FormBody.Builder().apply { values.forEach { add(spec.itemId, it) } }.build()
        showLoading()
        val disposable = networkStore.userService.userProfileComplement(form)
            .map(ResultDataHandler())
            .flatMap { networkStore.userService.userProfileView(LocalStoreSettings.localUser.get()?.userId() ?: "", true) }
            .map(ResultDataHandler())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                hideLoading()
                LocalStoreSettings.localUser.set(it.user)
                LocalStore.setLocalUserInfoChanged(true)
                finish()
            }, {
                hideLoading()
                ResultErrorHandler.handle(it, startRequestContext)
            })
        addDisposable(disposable)
    }
}
