/*
 * Wraps a non-cyclic wheel picker whose first entry is the no_destroy string, followed by ten
 * numbered entries. Each selection's index is passed to the itemSelected callback.
 */
package com.brimetia.live.liveshow.ui.chat.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.contrarywind.view.WheelView
import com.brimetia.live.liveshow.R
import kotlinx.android.synthetic.main.layout_count_down_timer.view.*
import quavarix.android.framework.extension.appInflate

class CountDownTimerView : FrameLayout {

    public var itemSelected: ((Int) -> Unit)? = null

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        initView()
    }

    private fun initView() {
        appInflate(R.layout.layout_count_down_timer, true)
        val list = arrayListOf<String>()
        list.add(context.getString(R.string.no_destroy))
        // Together with the first string, the list holds 11 items, so index 0 means no_destroy and
        // index n means the entry labelled n.
        list.addAll((1..10).map { "${it}\"" })
        countDownTimerWheelView.adapter = ArrayWheelAdapter(list)
        countDownTimerWheelView.setCyclic(false)
        countDownTimerWheelView.setTextSize(25f)
        // itemSelected is read at the moment of each selection, so it can be assigned after
        // construction.
        countDownTimerWheelView.setOnItemSelectedListener { index -> itemSelected?.invoke(index) }
    }

    fun setTextColorCenter(color: Int) {
        countDownTimerWheelView.setTextColorCenter(color)
    }

    /**
     * Takes an index into the same 11-item list, so 0 selects no_destroy and 10 selects the last
     * entry.
     */
    fun setCurrentItem(currentItem: Int) {
        countDownTimerWheelView.currentItem = currentItem
    }

}
