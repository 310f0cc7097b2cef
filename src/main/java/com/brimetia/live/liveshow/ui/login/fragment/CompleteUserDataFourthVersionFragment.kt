/*
 * Collects a nickname and birthday during profile completion, checks them with the server and
 * hands them to a host callback. When the view is created, a watcher turns the next button on or
 * off, a request loads the spec list whose first entry sets the date picker's limits, and click
 * handlers are attached. Picking a date fills both the birthday label and the `birthday` field.
 * The next button checks the input locally, calls `checkNameAndBirth`, and on success passes a
 * `CompleteUserDataResultViewModel` to `callback`. A public exit dialog can log the user out
 * instead.
 */
package com.brimetia.live.liveshow.ui.login.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.extension.DateFormatPattern
import com.brimetia.live.liveshow.extension.simpleDateFormat
import com.brimetia.live.liveshow.sensorslog.SensorsAppViewScreenLog
import com.brimetia.live.liveshow.sensorslog.SensorsKeyButtonClickLog
import com.brimetia.live.liveshow.ui.BaseFragment
import com.brimetia.live.liveshow.ui.login.model.CompleteUserDataResultViewModel
import com.brimetia.live.liveshow.ui.startup.helper.LogoutHelper
import com.brimetia.live.liveshow.view.widget.BottomLineEditLayout
import com.brimetia.live.liveshow.view.wrapper.TimePickerWrapper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

import java.util.Date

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

class CompleteUserDataFourthVersionFragment :BaseFragment(){

    companion object {
        /**
         * The callback is set as a field on the new instance, not placed in the arguments bundle.
         */
        fun newInstance(callback: CompleteUserDataFourthVersionCallback):CompleteUserDataFourthVersionFragment{
            val fragment =CompleteUserDataFourthVersionFragment()
            fragment.callback =callback
            return fragment
        }
    }
    /**
     * Stays null unless `newInstance` sets it; the success path calls it with `?.`, so a null
     * callback silently skips the next step.
     */
    internal var callback :CompleteUserDataFourthVersionCallback? =null
    /**
     * Null until the complement request returns a non-empty list; the date picker and the result
     * model both read it with null checks.
     */
    internal var specListModel :ProfileSpecListModel? =null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_complete_user_data_fourth_version,container,false)
    }

    /**
     * `initView` must run before the click handlers are bound, because both look up the same views
     * through `requireView()`.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        getComplementData()
        bindClickEvent()
        SensorsAppViewScreenLog.appViewScreen(SensorPosition.ProfileCompletionGroupA)
    }

    private fun initView(){
        requireView().findViewById<TextView>(R.id.nextButton).paint.isFakeBoldText =true
        val verificationViewList =ArrayList<TextView>()
        val editLayout =requireView().findViewById<BottomLineEditLayout>(R.id.nickNameEditLayout)
        verificationViewList.add(editLayout.findViewById<EditText>(R.id.bottomLineEditText))
        verificationViewList.add(requireView().findViewById(R.id.birthdayTextView))
        // The watcher watches the nickname field and the birthday label. When its lambda gets
        // true, the next button is enabled at full opacity; when it gets false, the button is
        // disabled at half opacity.
        EditViewsWatcher(verificationViewList){
            if (it){
                requireView().findViewById<TextView>(R.id.nextButton).isEnabled =true
                requireView().findViewById<TextView>(R.id.nextButton).alpha =1.0f
            }else{
                requireView().findViewById<TextView>(R.id.nextButton).isEnabled =false
                requireView().findViewById<TextView>(R.id.nextButton).alpha =0.5f
            }
        }
    }

    /**
     * Filled only by the picker callback, in a different pattern from the displayed text. It stays
     * null until a date is chosen, and `nextStep` blocks on that.
     */
    private var birthday :String? =null

    private fun getComplementData(){
        val disposed =networkStore.userService.userProfileComplement()
            .map(ResultDataHandler())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                // Only the first spec is kept. An empty list leaves `specListModel` unchanged, so
                // the picker opens with no limits.
                if (it.list.isNotEmpty()){
                    specListModel =it.list[0]
                }
            },Consumer {
                ResultErrorHandler.handle(it,startRequestContext)
            })
        // The subscription is registered with `addDisposable`, which lets the base fragment
        // dispose of it.
        addDisposable(disposed)
    }

    private fun bindClickEvent(){
        requireView().findViewById<TextView>(R.id.birthdayTextView).onSingleClick {
            context?.hideKeyboard()
            // With no spec loaded, the picker gets no max, min or initial date. Otherwise it gets
            // the spec's max and min values and the first label as the initial date.
            if (specListModel ==null){
                showDatePicker(null, null, null)
            }else{
                showDatePicker(specListModel?.maxValue, specListModel?.minValue, specListModel?.labelList?.get(0))
            }
        }
        requireView().findViewById<TextView>(R.id.nextButton).onSingleClick {
            context?.hideKeyboard()
            SensorsKeyButtonClickLog.keyButtonClick(SensorPosition.ProfileCompletionGroupA,"下一步")
            nextStep()
        }
    }

    /**
     * The parameters come in max, min, display order, but the wrapper takes them as display, min,
     * max.
     */
    private fun showDatePicker(maxDate :String?,minDate :String?,displayDate :String?){
        context?.let {
            TimePickerWrapper(it,displayDate,minDate,maxDate){ date: Date ->
                requireView().findViewById<TextView>(R.id.birthdayTextView).text =date.simpleDateFormat(DateFormatPattern.YYYYMMDD)
                birthday =date.simpleDateFormat(DateFormatPattern.YyyyMMdd)
            }.setContent(14).setSubmitCancel().showTimePicker()
        }
    }

    private fun nextStep(){
        // Trimming and then removing every space turns " a b " into "ab". A name made only of
        // spaces becomes empty and is rejected.
        val nickName =requireView().findViewById<BottomLineEditLayout>(R.id.nickNameEditLayout).getGetText().trim().replace(" ","")
        if (nickName.isEmpty()){
            ToastUtils.showError(R.string.nick_name_can_not_empty)
        }else{
            // The nickname is checked first, so a user missing both fields sees only the nickname
            // error.
            if (birthday.isNullOrEmpty()){
                ToastUtils.showError(R.string.please_input_your_birthday)
            }else{
                birthday?.let { birthdayValue ->
                    showLoading()
                    // A loading indicator is shown before the request and hidden in both the
                    // success and error branches.
                    val disposed =networkStore.userService.checkNameAndBirth(nickName,birthdayValue)
                        .map(ResultDataHandler())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Consumer {
                            hideLoading()
                            // When the spec has an itemId, "[]" is added after it (itemId 5 gives
                            // "5[]"); when it has none, an empty string is passed.
                            callback?.performTheNextStep(CompleteUserDataResultViewModel(nickName,birthdayValue,specListModel?.itemId?.let { itemId -> "$itemId[]" } ?: ""))
                        },Consumer {
                            hideLoading()
                            ResultErrorHandler.handle(it,startRequestContext)
                        })
                    addDisposable(disposed)
                }
            }
        }
    }

    /**
     * 展示是否退出完善资料对话框
     */
    fun showAlertDialogOfExitCompleteInformation() {
        // Leaving requires network access. The negative button only dismisses the dialog.
        AlertDialogExtension.createBuilder(context)
            .setTitle(R.string.improving_information_are_you_want_quit)
            .setPositiveButton(R.string.sign_out) { _, _ ->
                if (context.getNetworkState() == NetworkStateConstants.DISCONNECT) {
                    ToastUtils.showError(context, R.string.please_check_your_network)
                } else {
                    showLoading()
                    // Logout gets the activity and its content root view; if the fragment is
                    // detached, the call is skipped.
                    activity?.let {
                        LogoutHelper().logout(it,it.findViewById<View>(android.R.id.content) as ViewGroup)
                    }
                    // The success toast appears right after logout starts, without waiting for it
                    // to finish.
                    ToastUtils.showSuccess(context, R.string.exited_next_time_to_complete_information)
                }
            }.setNegativeButton(R.string.back_show, null)
            .createAndShow()
    }

    /**
     * Implemented by the host, which receives the checked nickname, the birthday and the spec
     * value.
     */
    interface CompleteUserDataFourthVersionCallback{
        fun performTheNextStep(resultViewModel: CompleteUserDataResultViewModel)
    }
}
