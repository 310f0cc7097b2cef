/*
 * Shows and edits notification settings, drawing the screen from the stored NewPushSettingResult.
 * onCreate draws the stored copy at once, then asks the server for the current config and the
 * live-show list. Each switch, time pick or label tap sends one request through request(). On
 * success, the callback either replaces the whole setting or copies the changed fields into it.
 * Assigning setting writes to LocalStoreSettings and redraws through fillView, so storage and
 * screen change together; a failure redraws from storage. The live-show list lives only in its
 * adapter's models, which are flipped in place after a successful edit.
 */
package com.brimetia.live.liveshow.ui.push.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.BaseActivity
import com.brimetia.live.liveshow.ui.push.adapter.BasePushDetailAdapter
import com.brimetia.live.liveshow.ui.push.adapter.PushRecoveryAdapter
import com.brimetia.live.liveshow.ui.push.fragment.LiveShowMenuFragment
import com.brimetia.live.liveshow.ui.push.model.NewPushHeaderModel
import com.brimetia.live.liveshow.ui.push.model.NewPushLiveShowItemModel
import com.brimetia.live.liveshow.ui.push.model.NewPushLiveShowModel
import com.brimetia.live.liveshow.ui.push.view.CustomTimePickerWrapper
import com.brimetia.live.liveshow.view.widget.AppItemLayout
import com.brimetia.live.liveshow.view.widget.AppItemSwitchLayout
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import quavarix.android.framework.data.user.result.NewPushSettingResult
import quavarix.android.framework.data.user.result.PushLabel
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.logger.actions.BackLogAction
import quavarix.android.framework.network.result.Result
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.storage.LocalStoreSettings
import quavarix.android.framework.view.TitleBarLayout
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Notification settings: the master switch, the sound, quiet hours, a pause, and which followed
 * hosts' lives are notified. Each change goes to the server; the settings it answers are stored
 * (the push sound reads them) and shown.
 */
class NewPushSettingActivity : BaseActivity() {

    companion object {
        fun starter(context: Context) {
            context.startActivity(Intent(context, NewPushSettingActivity::class.java))
            overridePendingTransition(context)
        }
    }

    /**
     * These fields resolve on first use, which in this class comes after setContentView in
     * onCreate.
     */
    private val pushService by lazy { networkStore.newPushSettingService }
    private val pushEnableSwitch by lazy { findViewById<AppItemSwitchLayout>(R.id.pushEnableSwitchLayout) }
    private val pushSoundSwitch by lazy { findViewById<AppItemSwitchLayout>(R.id.pushSoundSwitchLayout) }
    private val pushSafeModeSwitch by lazy { findViewById<AppItemSwitchLayout>(R.id.pushSafeModeSwitchLayout) }
    private val pushSafeStartLayout by lazy { findViewById<AppItemLayout>(R.id.pushSafeStartLayout) }
    private val pushSafeEndLayout by lazy { findViewById<AppItemLayout>(R.id.pushSafeEndLayout) }
    private val timePickerContainer by lazy { findViewById<FrameLayout>(R.id.timePickerContainerLayout) }

    private val pushRecoveryAdapter = PushRecoveryAdapter()
    private val liveShowAdapter = BasePushDetailAdapter()
    /**
     * Holds the picker on screen so that onSafeTimeConfirm can reach it. It is null until a picker
     * first opens, and it is replaced, not cleared, each time one opens.
     */
    private var timePicker: CustomTimePickerWrapper? = null

    /**
     * Every read goes to storage, so a read right after an assignment sees what was just stored.
     * With nothing stored, the master switch and sound default to on and the other fields keep
     * NewPushSettingResult's defaults. Assigning stores first, then redraws.
     */
    private var setting: NewPushSettingResult
        get() = LocalStoreSettings.newPushSettingResult.get() ?: NewPushSettingResult(pushEnable = true, pushSound = true)
        set(value) {
            LocalStoreSettings.newPushSettingResult.set(value)
            fillView(value)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_push_setting)
        findViewById<TitleBarLayout>(R.id.newPushSettingTitleBarLayout).apply {
            setLeftOptionEvent {
                BackLogAction.logBack()
                finish()
            }
            setRightOptionEvent { showLiveShowMenu() }
        }
        findViewById<RecyclerView>(R.id.pushRecoveryRecyclerView).apply {
            layoutManager = LinearLayoutManager(this@NewPushSettingActivity)
            adapter = pushRecoveryAdapter
        }
        findViewById<RecyclerView>(R.id.liveShowPushRecyclerView).apply {
            layoutManager = LinearLayoutManager(this@NewPushSettingActivity)
            adapter = liveShowAdapter
        }
        bindEvent()
        // Drawing from storage before any reply makes the switches show the last known state while
        // getPushConfig is in flight.
        fillView(setting)
        // The two requests run independently and may finish in either order.
        request(pushService.getPushConfig()) { setting = it }
        request(pushService.getLiveShowList()) { fillLiveShowList(it) }
    }

    private fun bindEvent() {
        // The enable edit answers with full settings, which replace the stored ones whole.
        pushEnableSwitch.setOnCheckedChangeListener { enable ->
            request(pushService.pushSettingEdit(enable)) { setting = it }
        }
        // Only pushSound is copied into the stored settings after the ring edit succeeds; the
        // other fields stay as stored.
        pushSoundSwitch.setOnCheckedChangeListener { sound ->
            request(pushService.pushRingEdit(sound)) { setting = setting.copy(pushSound = sound) }
        }
        // Turning quiet hours on or off resends the stored start and end times with the new flag.
        pushSafeModeSwitch.setOnCheckedChangeListener { safeMode ->
            editSafeMode(safeMode, setting.pushStartTime, setting.pushEndTime)
        }
        // Picking a start time also turns quiet hours on and keeps the stored end time. The end
        // picker does the same the other way round.
        pushSafeStartLayout.onSingleClick {
            showTimePicker(setting.pushStartTime) { editSafeMode(true, it, setting.pushEndTime) }
        }
        pushSafeEndLayout.onSingleClick {
            showTimePicker(setting.pushEndTime) { editSafeMode(true, setting.pushStartTime, it) }
        }
        // A label pauses the notifications for its time; the label without an id ends the pause.
        pushRecoveryAdapter.viewHolderConfig.setOnItemClickListener { label ->
            if (label is PushLabel) {
                // A null id goes to the server as 0, and the answer replaces the stored settings
                // whole.
                request(pushService.pushSettingPauseEdit(label.id ?: 0)) { setting = it }
            }
        }
        // Both row kinds flip sendPush only after the server accepts the change, then redraw the
        // whole list. The header sends only the new flag, while an anchor row also sends its
        // user's id. A row whose user has no userId sends nothing.
        liveShowAdapter.viewHolderConfig.setOnItemClickListener { model ->
            when (model) {
                is NewPushHeaderModel -> request(pushService.pushLiveShowSettingEdit(!model.sendPush)) {
                    model.sendPush = !model.sendPush
                    liveShowAdapter.notifyDataSetChanged()
                }
                is NewPushLiveShowItemModel -> model.user.userId?.let { userId ->
                    request(pushService.pushLiveShowSettingEdit(userId, !model.sendPush)) {
                        model.sendPush = !model.sendPush
                        liveShowAdapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    private fun fillView(result: NewPushSettingResult) {
        // A null enable or sound flag counts as on, and a null quiet-hours flag counts as off.
        val enable = result.pushEnable ?: true
        pushEnableSwitch.setChecked(enable)
        pushSoundSwitch.setChecked(result.pushSound ?: true)
        pushSafeModeSwitch.setChecked(result.pushSafeMode ?: false)
        // Only an explicit true shows the time rows, which matches the off default above.
        val showTimes = if (result.pushSafeMode == true) View.VISIBLE else View.GONE
        pushSafeStartLayout.visibility = showTimes
        pushSafeEndLayout.visibility = showTimes
        // A null time shows an empty value.
        pushSafeStartLayout.valueText = formatTime(result.pushStartTime)
        pushSafeEndLayout.valueText = formatTime(result.pushEndTime)
        // The other settings only matter while notifications are on.
        findViewById<View>(R.id.pushDetailLayout).visibility = if (enable) View.VISIBLE else View.GONE
        // The label list is rebuilt from scratch on each draw.
        pushRecoveryAdapter.modelList.clear()
        // Marks the label whose id equals pushPauseLabelId, with null on either side taken as 0,
        // so with no pause set the label without an id is checked. For example, pause id 3 and
        // labels with ids null, 3 and 7 mark only the second. The flag is written onto the label
        // objects of result itself.
        result.pushLabels?.forEach { it.checked = (it.id ?: 0) == (result.pushPauseLabelId ?: 0) }
        result.pushLabels?.let { pushRecoveryAdapter.addModels(it) }
        pushRecoveryAdapter.notifyDataSetChanged()
    }

    /**
     * The header comes first, with its sendPush taken from pushLiveShow, then the anchors in the
     * server's order. The whole list is replaced, because batch edits also refill it through here.
     */
    private fun fillLiveShowList(model: NewPushLiveShowModel) {
        liveShowAdapter.modelList.clear()
        liveShowAdapter.addModel(NewPushHeaderModel(model.pushLiveShow, true))
        liveShowAdapter.addModels(model.anchorList)
        liveShowAdapter.notifyDataSetChanged()
    }

    /**
     * Only the three quiet-hours fields of the answer are copied; the rest of the stored settings
     * stays as it was.
     */
    private fun editSafeMode(safeMode: Boolean, startTime: Long?, endTime: Long?) {
        request(pushService.pushSettingSafeEdit(safeMode, startTime, endTime)) {
            setting = setting.copy(pushSafeMode = it.pushSafeMode, pushStartTime = it.pushStartTime, pushEndTime = it.pushEndTime)
        }
    }

    /**
     * Both menu actions send a batch edit and redraw the live-show list from its answer.
     */
    private fun showLiveShowMenu() {
        LiveShowMenuFragment.newInstance().apply {
            allOpenClick = { request(pushService.pushSettingLiveShowBatch(true)) { fillLiveShowList(it) } }
            allCloseClick = { request(pushService.pushSettingLiveShowBatch(false)) { fillLiveShowList(it) } }
        }.show(supportFragmentManager, LiveShowMenuFragment::class.java.simpleName)
    }

    /**
     * The wheels show over the page; the Confirm of their bar (onSafeTimeConfirm) hands the picked
     * time of day on.
     */
    private fun showTimePicker(time: Long?, selected: (Long) -> Unit) {
        // Clears any picker already shown, so the container holds only one.
        timePickerContainer.removeAllViews()
        // Confirming removes the picker, then passes on the chosen Date as epoch milliseconds.
        timePicker = CustomTimePickerWrapper(this, time) { date ->
            timePickerContainer.removeAllViews()
            selected(date.time)
        }.setContent().setLayoutRes(timePickerContainer)
        timePicker?.showTimePicker(timePickerContainer, false)
    }

    /**
     * Does nothing if no picker has opened yet, because timePicker is then null.
     */
    fun onSafeTimeConfirm(view: View) {
        timePicker?.returnData()
    }

    /**
     * Cancel only removes the picker: nothing is sent, and timePicker still holds the last
     * wrapper.
     */
    fun onSafeTimeCancel(view: View) {
        timePickerContainer.removeAllViews()
    }

    /**
     * Formats epoch milliseconds as 24-hour "HH:mm" in the device's time zone, so a local 22:30
     * shows as "22:30" and null gives "". A new formatter is built on each call.
     */
    private fun formatTime(time: Long?): String =
        time?.let { SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(it)) } ?: ""

    /**
     * A failed change shows the stored settings again, so a switch never stays in a state the
     * server did not take.
     */
    private fun <T> request(observable: Observable<Result<T>>, success: (T) -> Unit) {
        // ResultDataHandler unwraps each Result into its data before the value reaches the main
        // thread. The subscription goes to addDisposable.
        val disposable = observable
            .map(ResultDataHandler())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ success(it) }, {
                fillView(setting)
                ResultErrorHandler.handle(it, startRequestContext)
            })
        addDisposable(disposable)
    }
}
