package com.brimetia.live.liveshow.view.wrapper

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.extension.DateFormatPattern
import quavarix.android.framework.logger.actions.BackLogAction
import quavarix.android.framework.view.TitleBarLayout
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * A year-month-day picker between minDate and maxDate, opening at displayDate; the dates are in
 * the form they are sent in (DateFormatPattern.YyyyMMdd), and one that is null or unreadable
 * leaves that bound open, or opens at today. Call setContent first, then setSubmitCancel or
 * setLayoutRes, then showTimePicker.
 */
class TimePickerWrapper(
    private val context: Context,
    private val displayDate: String?,
    private val minDate: String?,
    private val maxDate: String?,
    private val timeSelect: (Date) -> Unit
) {

    private var timePickerBuilder: TimePickerBuilder? = null

    private var timePickerView: TimePickerView? = null

    fun setContent(size: Int = 12): TimePickerWrapper {
        timePickerBuilder = TimePickerBuilder(context, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date, v: android.view.View?) {
                timeSelect(date)
            }
        }).setType(booleanArrayOf(true, true, true, false, false, false))
            .setContentTextSize(size)
            .setRangDate(toCalendar(minDate), toCalendar(maxDate))
            .setDate(toCalendar(displayDate) ?: Calendar.getInstance())
        return this
    }

    /** A bar with cancel and confirm over the wheels. */
    fun setSubmitCancel(color: Int = 0xFFFF2626.toInt()): TimePickerWrapper {
        timePickerView = timePickerBuilder?.setSubmitText(context.getString(R.string.confirm))
            ?.setSubmitColor(color)
            ?.setCancelText(context.getString(R.string.cancel))
            ?.setCancelColor(color)
            ?.setSubCalSize(14)
            ?.build()
        return this
    }

    /** The page's title bar over the wheels, laid into decorView: back leaves the page, the right button confirms. */
    fun setLayoutRes(title: String?, decorView: ViewGroup): TimePickerWrapper {
        timePickerBuilder?.setLayoutRes(R.layout.layout_numberpicker) { v ->
            val titleBarLayout = v.findViewById<TitleBarLayout>(R.id.numberPickerTitleBarLayout)
            titleBarLayout.setTitle(title)
            titleBarLayout.setRightOptionText(context.getString(R.string.confirm))
            titleBarLayout.setLeftOptionEvent {
                BackLogAction.logBack()
                (context as? Activity)?.finish()
            }
            titleBarLayout.setRightOptionEvent {
                timePickerView?.returnData()
            }
        }?.setDecorView(decorView)?.setOutSideCancelable(false)
        timePickerView = timePickerBuilder?.build()
        timePickerView?.setKeyBackCancelable(false)
        return this
    }

    fun showTimePicker(decorView: ViewGroup? = null, isAnim: Boolean = true) {
        timePickerView?.show(decorView, isAnim)
    }

    private fun toCalendar(date: String?): Calendar? {
        if (date.isNullOrEmpty()) return null
        return try {
            val parsed = SimpleDateFormat(DateFormatPattern.YyyyMMdd.pattern, Locale.US).parse(date) ?: return null
            Calendar.getInstance().apply { time = parsed }
        } catch (e: ParseException) {
            null
        }
    }
}
