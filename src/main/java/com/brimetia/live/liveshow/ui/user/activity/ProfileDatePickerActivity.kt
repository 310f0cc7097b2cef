/*
 * Shows a date picker for a profile spec item and saves the chosen date as a single yyyyMMdd-style
 * string through saveSpecItemData.
 */
package com.brimetia.live.liveshow.ui.user.activity

import android.os.Bundle

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.extension.DateFormatPattern
import com.brimetia.live.liveshow.extension.simpleDateFormat
import com.brimetia.live.liveshow.view.wrapper.TimePickerWrapper

class ProfileDatePickerActivity : BaseProfileSpecActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_date_picker)
        // When profileSpecModel is null, no picker is shown.
        profileSpecModel?.let {
            // The first label is passed as the starting value, and the spec's minValue and
            // maxValue are passed as the limits.
            TimePickerWrapper(
                this,
                it.labelList?.firstOrNull(),
                it.minValue,
                it.maxValue
            ) { date ->
                saveSpecItemData(listOf(date.simpleDateFormat(DateFormatPattern.YyyyMMdd)))
            }.setContent(20)
                .setLayoutRes(it.name, findViewById(R.id.datePickerLayout))
                .showTimePicker(findViewById(R.id.datePickerLayout),false)
        }
    }
}
