/*
 * Builds a checkbox filter section in which the option labels of a MatchFilterModel form a grid of
 * three tiles per row, each tile toggles its checked state on tap, and a title bar sums up the
 * current choice. config first rebuilds the tiles, then hooks the expand toggle, then applies the
 * model's preselected values, so itemViewMap is filled before fillExpandItems looks up views. The
 * selected key list belongs to the view model and is changed in place by every add or remove, and
 * each change rewrites the summary text.
 */
package com.brimetia.live.liveshow.ui.setting.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.setting.viewmodel.CheckBoxMatchFilterViewModel
import kotlinx.android.synthetic.main.layout_match_filter_selector_item.view.*
import kotlinx.android.synthetic.main.view_holder_checkbox_match_filter.view.*
import quavarix.android.framework.data.user.model.MatchFilterModel
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.dpToPx
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.extension.screenWidth

class CheckBoxMatchFilterViewHolder(itemView: View) : BaseMatchFilterViewHolder(itemView) {

    /**
     * Maps each option key to its inflated tile so that preselected keys can be marked checked; it
     * is cleared and refilled by each createSelectItems call.
     */
    val itemViewMap = mutableMapOf<String, View>()

    /**
     * Does nothing unless the model is a CheckBoxMatchFilterViewModel whose filter type is
     * Checkbox.
     */
    override fun config(model: Any?) {
        if (model is CheckBoxMatchFilterViewModel) {
            if (model.matchFilterModel.type == MatchFilterModel.MatchFilterType.Checkbox) {
                createSelectItems(model.matchFilterModel.labelMap, model.selectedList)

                bindExpandEvent(itemView.checkBoxTitleBarLayout, itemView, itemView.itemsContainerLayout)
                fillExpandItems(model.selectedList, model.matchFilterModel.valueList, model.matchFilterModel
                    .labelMap)

                itemView.checkBoxTitleBarLayout.titleItemTextView.text = model.matchFilterModel.name
            }
        }
    }

    fun createSelectItems(itemsDataMap: Map<String, String>?, selectedList: MutableList<String>) {
        // A null or empty map returns before the container is cleared, so tiles from an earlier
        // bind stay in place.
        if (itemsDataMap.isNullOrEmpty()) {
            return
        }

        itemView.itemsContainerLayout.removeAllViews()
        itemViewMap.clear()
        // 3个
        val itemWidth = (context.screenWidth() - context.dpToPx(15) * 4) / 3
        val itemHeight = context.dpToPx(30)
        val marginLeft = context.dpToPx(15)
        val marginTopBottom = context.dpToPx(5)

        var lineContainerLayout: LinearLayout? = null
        val zodiacsCount = itemsDataMap.size
        // Position of the next added item; a new row starts every 3 items
        var index = 0
        itemsDataMap.forEach { entry ->
            if (index % 3 == 0) {
                lineContainerLayout = LinearLayout(context)
                lineContainerLayout?.layoutParams =
                    LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout
                        .LayoutParams.WRAP_CONTENT)
                lineContainerLayout?.orientation = LinearLayout.HORIZONTAL
                itemView.itemsContainerLayout.addView(lineContainerLayout)
            }

            val itemView = lineContainerLayout?.appInflate(R.layout.layout_match_filter_selector_item)
            val layoutParams = LinearLayout.LayoutParams(itemWidth, itemHeight)
            // The last three items get a doubled bottom margin; with 5 options these are indices
            // 2, 3 and 4.
            if (index < zodiacsCount - 3) {
                layoutParams.setMargins(marginLeft, marginTopBottom, 0, marginTopBottom)
            } else {
                layoutParams.setMargins(marginLeft, marginTopBottom, 0, marginTopBottom * 2)
            }

            itemView?.layoutParams = layoutParams
            itemView?.defaultTextView?.text = entry.value
            itemView?.checkedTextView?.text = entry.value
            // The checked state lives in the tile's tag, and a missing tag reads as false; a tap
            // flips the tag and the checkedLayout visibility, then updates the shared selection
            // and the title.
            itemView?.onSingleClick {
                if (it?.tag as? Boolean ?: false == true) {
                    it?.tag = false
                    it?.findViewById<View>(R.id.checkedLayout)?.visibility = View.INVISIBLE
                    removeFromSelectedList(selectedList, entry.key, itemsDataMap)
                } else {
                    it?.tag = true
                    it?.findViewById<View>(R.id.checkedLayout)?.visibility = View.VISIBLE
                    addInSelectedList(selectedList, entry.key, itemsDataMap)
                }
            }

            // Only tiles that inflated are recorded and counted, so index tracks placed tiles.
            if (itemView != null) {
                itemViewMap[entry.key] = itemView
                lineContainerLayout?.addView(itemView)
                index++
            }
        }
    }

    private fun fillExpandItems(selectedList: MutableList<String>?,
                                resultSelectedList: List<String>?,
                                valueMap: Map<String, String>?) {
        // Any null argument skips both the merge and the check marks.
        if (selectedList == null || resultSelectedList == null || valueMap == null) {
            return
        }

        // Keys not already selected are appended, not replaced. A key with no view in itemViewMap
        // still counts toward the title.
        addAllInSelectedList(selectedList, resultSelectedList.filter { it !in selectedList }.distinct(), valueMap)
        // Marks the tile of each preselected key as checked; keys with no tile are passed over by
        // the safe calls.
        resultSelectedList.forEach {
            itemViewMap[it]?.tag = true
            itemViewMap[it]?.findViewById<View>(R.id.checkedLayout)?.visibility = View.VISIBLE
        }
    }

    fun addInSelectedList(selectedList: MutableList<String>, key: String, valueMap: Map<String, String>) {
        selectedList.add(key)
        changeSelectorTitle(selectedList, valueMap)
    }

    fun addAllInSelectedList(selectedList: MutableList<String>,
                             keys: List<String>,
                             valueMap: Map<String, String>) {
        selectedList.addAll(keys)
        changeSelectorTitle(selectedList, valueMap)

    }

    /**
     * Picks the summary by selection size: none or all gives R.string.infinite, one gives its
     * label, two gives both labels through selector_and, and more gives the first label plus the
     * count through selector_for_many. For example, 3 of 5 selected shows the first label and 3.
     */
    fun changeSelectorTitle(selectedList: MutableList<String>, valueMap: Map<String, String>) {
        itemView.checkBoxTitleBarLayout.contentTextView.text = when {
            selectedList.size == 0 || selectedList.size == valueMap.size ->
                context.getString(R.string.infinite)
            selectedList.size == 1 -> valueMap[selectedList.firstOrNull()]
            selectedList.size == 2 ->
                context.getString(R.string.selector_and, valueMap[selectedList.firstOrNull()], valueMap[selectedList.lastOrNull()])
            else ->
                context.getString(R.string.selector_for_many, valueMap[selectedList.firstOrNull()], selectedList.size)
        }
    }

    /**
     * Removes only the first occurrence of key.
     */
    fun removeFromSelectedList(selectedList: MutableList<String>, key: String, valueMap: Map<String, String>) {
        selectedList.remove(key)
        changeSelectorTitle(selectedList, valueMap)
    }

    companion object {
        /**
         * Inflates view_holder_checkbox_match_filter into parent and wraps it in a new holder.
         */
        fun creator(parent: ViewGroup): CheckBoxMatchFilterViewHolder {
            return CheckBoxMatchFilterViewHolder(parent.appInflate(R.layout.view_holder_checkbox_match_filter))
        }
    }
}
