/*
 * Wraps the pickerview time picker so a user can choose an hour and minute within today, starting
 * from a given time, and passes the chosen Date to a callback. Calls must go in order: setContent
 * creates the builder and setLayoutRes builds the view from it. Until both have run, the nullable
 * fields make showTimePicker and returnData do nothing.
 */
package com.brimetia.live.liveshow.ui.push.view

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.brimetia.live.liveshow.R

import java.util.Calendar
import java.util.Date

import org.joda.time.DateTime

class CustomTimePickerWrapper(
        private val context: Context,
        private val time: Long?,
        private val selectedListener: (Date) -> Unit) {
    private var timePickerBuilder: TimePickerBuilder? = null
    private var timePickerView: TimePickerView? = null

    fun setContent(size: Int = 12): CustomTimePickerWrapper {
        // range start: today 00:00
        val selectedStartDate = Calendar.getInstance()
        selectedStartDate.set(Calendar.HOUR_OF_DAY, 0)
        selectedStartDate.set(Calendar.MINUTE, 0)
        // range end: today 24:00
        val selectedEndDate = Calendar.getInstance()
        // A lenient Calendar accepts hour 24 and rolls it over to 00:00 of the next day, so the
        // range ends at midnight.
        selectedEndDate.set(Calendar.HOUR_OF_DAY, 24)
        selectedEndDate.set(Calendar.MINUTE, 0)

        // initially selected hour and minute, taken from the given time
        val pvTime = Calendar.getInstance()
        // Joda's DateTime treats a null instant as now, so a null time preselects the current hour
        // and minute.
        val startTimeEdit = DateTime(time)
        pvTime.set(Calendar.HOUR_OF_DAY, startTimeEdit.hourOfDay)
        pvTime.set(Calendar.MINUTE, startTimeEdit.minuteOfHour)

        timePickerBuilder = TimePickerBuilder(context, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date, v: View?) {
                selectedListener(date)
            }
        })
                .setType(booleanArrayOf(false, false, false, true, true, false))
                .setContentTextSize(size)
                .setRangDate(selectedStartDate, selectedEndDate)
                .setDate(pvTime)
                .setLabel("", "", "", "", "", "")
                .setTextXOffset(40, 0, -40, 0, 0, 0)
                .setLineSpacingMultiplier(2f)

        return this
    }

    fun returnData() {
        // Makes the picker report its current wheel values through onTimeSelect to
        // selectedListener.
        timePickerView?.returnData()
    }

    fun setLayoutRes(decorView: ViewGroup): CustomTimePickerWrapper {
        // This must run after setContent, because otherwise timePickerBuilder is null and no view
        // is built.
        timePickerBuilder?.setLayoutRes(R.layout.layout_custom_timepicker) {
            // the custom layout needs no extra setup
        }?.setDecorView(decorView)?.setOutSideCancelable(false)

        timePickerView = timePickerBuilder?.build()
        // Together with setOutSideCancelable(false), this means neither outside taps nor the back
        // key can cancel the picker.
        timePickerView?.setKeyBackCancelable(false)
        return this
    }

    fun showTimePicker(decorView: ViewGroup? = null, isAnim: Boolean = true) {
        timePickerView?.show(decorView, isAnim)
    }

}
