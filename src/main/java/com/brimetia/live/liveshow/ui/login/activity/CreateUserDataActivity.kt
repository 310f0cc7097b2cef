/*
 * Runs a profile-completion step that collects a nickname and a birthday, checks them with the
 * server, and then opens avatar creation. On creation it sets up a watcher that gates the next
 * button, requests the birthday spec from the user service, and binds the click handlers. The date
 * picker fills two separate values: display text for the birthday view and the formatted birthday
 * string that is sent to the server. The next step validates both values, calls checkNameAndBirth,
 * and starts CreateAvatarActivity only on success. Pressing back asks whether to log out instead
 * of leaving.
 */
package com.brimetia.live.liveshow.ui.login.activity

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.extension.DateFormatPattern
import com.brimetia.live.liveshow.extension.simpleDateFormat
import com.brimetia.live.liveshow.sensorslog.SensorsAppViewScreenLog
import com.brimetia.live.liveshow.sensorslog.SensorsKeyButtonClickLog
import com.brimetia.live.liveshow.ui.BaseActivity
import com.brimetia.live.liveshow.ui.startup.helper.LogoutHelper
import com.brimetia.live.liveshow.view.wrapper.TimePickerWrapper
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.activity_create_user_data.*
import quavarix.android.framework.data.common.model.ProfileSpecListModel
import quavarix.android.framework.extension.AlertDialogExtension
import quavarix.android.framework.extension.NetworkStateConstants
import quavarix.android.framework.extension.createAndShow
import quavarix.android.framework.extension.getNetworkState
import quavarix.android.framework.extension.hideKeyboard
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.logger.ToastUtils
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.sensorslog.SensorPosition
import quavarix.android.framework.view.watcher.EditViewsWatcher

class CreateUserDataActivity : BaseActivity() {


    /**
     * Holds the first entry of the complement list. It stays null until the request succeeds with
     * a non-empty list, and while it is null the picker opens without bounds.
     */
    private var specListModel: ProfileSpecListModel? = null
    /**
     * Set only by the picker callback. It is kept apart from the shown text because it uses a
     * different date pattern for the server call.
     */
    private var birthday: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_user_data)
        initView()
        getComplementData()
        bindClickEvent()
    }

    override fun onResume() {
        super.onResume()
        SensorsAppViewScreenLog.appViewScreen(SensorPosition.ProfileCompletionGroupB)
    }

    private fun initView() {
        nextButton.paint.isFakeBoldText = true
        val editViews = arrayListOf<TextView>()
        editViews.add(nickNameEditLayout.findViewById<EditText>(R.id.bottomLineEditText))
        editViews.add(birthdayTextView)
        // Enables the next button at full opacity only when both the nickname field and the
        // birthday text are non-empty by the watcher's rule. Otherwise the button is disabled and
        // dimmed to 0.5.
        EditViewsWatcher(editViews, callback = { isComplete ->
            if (isComplete) {
                nextButton.isEnabled = true
                nextButton.alpha = 1f
            } else {
                nextButton.isEnabled = false
                nextButton.alpha = 0.5f
            }
        })
    }

    private fun getComplementData() {
        val disposed = networkStore.userService.userProfileComplement()
                .map(ResultDataHandler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.list.isNotEmpty()) {
                        // Only the first spec item is used; any further items are ignored.
                        specListModel = it.list[0]
                    }
                }, {
                    ResultErrorHandler.handle(it, startRequestContext)
                })
        addDisposable(disposed)
    }

    private fun bindClickEvent() {
        birthdayTextView.onSingleClick {
            hideKeyboard()
            if (specListModel == null) {
                showDatePicker(null, null, null)
            } else {
                // Passes the max before the min to match showDatePicker's parameter order. The
                // first label becomes the initial displayed date.
                showDatePicker(specListModel?.maxValue, specListModel?.minValue, specListModel?.labelList?.get(0))
            }
        }

        nextButton.onSingleClick {
            SensorsKeyButtonClickLog.keyButtonClick(SensorPosition.ProfileCompletionGroupB, "下一步")
            nextStep()
        }


    }

    private fun showDatePicker(maxDate: String?, minDate: String?, displayDate: String?) {
        // The wrapper takes display, min and max in that order, which is the reverse of this
        // method's own parameter order.
        TimePickerWrapper(this@CreateUserDataActivity, displayDate, minDate, maxDate, timeSelect = {
            birthdayTextView.text = it.simpleDateFormat(DateFormatPattern.YYYYMMDD)
            birthday = it.simpleDateFormat(DateFormatPattern.YyyyMMdd)
        }).setContent(14)
                .setSubmitCancel()
                .showTimePicker()
    }

    private fun nextStep() {
        // Trims the nickname and also removes inner spaces, so " a b " becomes "ab". Input made
        // only of spaces ends up empty and is rejected below.
        val nickName = nickNameEditLayout.getText.trim().replace(" ", "")
        if (nickName.isEmpty()) {
            ToastUtils.showError(R.string.nick_name_can_not_empty)
            return
        }

        // The button state depends on the birthday view's text, but this checks the stored
        // server-format value, which only the picker sets.
        if (birthday.isNullOrEmpty()) {
            ToastUtils.showError(R.string.please_input_your_birthday)
            return
        }

        birthday?.let {
            showLoading()
            // The loading indicator shown above is hidden in both the success and the error
            // branch.
            val disposed = networkStore.userService.checkNameAndBirth(nickName, it)
                    .map(ResultDataHandler())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        hideLoading()
                        // The item id is sent as "<id>[]", so id 5 becomes "5[]". An empty string
                        // is sent when no spec or no item id exists.
                        CreateAvatarActivity.starter(this@CreateUserDataActivity, nickName, birthday
                                ?: "", specListModel?.itemId?.let { itemId -> "$itemId[]" } ?: "")
                    }, { error ->
                        hideLoading()
                        ResultErrorHandler.handle(error, startRequestContext)
                    })
            addDisposable(disposed)
        }


    }

    companion object {
        /**
         * Opens this screen from any context and applies the shared transition animation.
         */
        fun starter(context: Context) {
            context.startActivity(Intent(context, CreateUserDataActivity::class.java))
            overridePendingTransition(context)
        }
    }


    override fun onBackPressed() {
        AlertDialogExtension.instance.createBuilder(this)
                .setTitle(R.string.improving_information_are_you_want_quit)
                .setPositiveButton(R.string.sign_out, DialogInterface.OnClickListener { _, _ ->
                    if (getNetworkState() == NetworkStateConstants.DISCONNECT) {
                        ToastUtils.showError(this, R.string.please_check_your_network)
                    } else {
                        showLoading()

                        LogoutHelper().logout(this, findViewById<ViewGroup>(android.R.id.content))

                        // This success toast is shown right after the logout call returns, without
                        // waiting for any separate result.
                        ToastUtils.showSuccess(this, R.string.exited_next_time_to_complete_information)
                    }
                })
                .setNegativeButton(R.string.back_show, null)
                .createAndShow()
    }
}
