/*
 * Lets the user choose a whole number for a profile spec item. Candidates run from the spec's
 * minValue to maxValue and are shown in an OptionsPickerWrapper. The spec's first label is passed
 * to the picker, and the chosen entry is saved through saveSpecItemData as a one-element list.
 */
package com.brimetia.live.liveshow.ui.user.activity

import android.os.Bundle
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.view.wrapper.OptionsPickerWrapper

/**
 * 个人页面信息设置(数字选择器页)
 */
class ProfileNumberPickerActivity : BaseProfileSpecActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_number_picker)
        val numberList = ArrayList<String>()
        profileSpecModel?.let {
            // Both bounds are inclusive after toInt truncation, so 18.0 to 20.0 yields "18", "19"
            // and "20". A null spec or a max below the min leaves the list empty.
            for (i in it.minValue.toInt()..it.maxValue.toInt()) {
                numberList.add(i.toString())
            }
        }

        OptionsPickerWrapper(this,
            numberList,
            profileSpecModel?.labelList?.firstOrNull(),
            { i -> saveSpecItemData(listOf(numberList[i]))

            }).setContent(20, 2f)
            .setLayoutRes(
                profileSpecModel?.name,
                findViewById(R.id.numberPickerFrameLayout)
            ).showOptionsPicker(
                findViewById(R.id.numberPickerFrameLayout),
                false
            )
    }
}
