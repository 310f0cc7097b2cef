/*
 * Wraps a pickerview OptionsPickerBuilder in a fluent chain that shows optionsList as a
 * single-column string picker and reports the chosen row index through selectedListener.
 * setContent must be called first, because it creates the builder and every later setter reaches
 * it only through safe calls. setSubmitCancel or setLayoutRes then builds the view into
 * numberPicker. showOptionsPicker loads optionsList into that view and shows it.
 */
package com.brimetia.live.liveshow.view.wrapper

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.brimetia.live.liveshow.R
import quavarix.android.framework.logger.actions.BackLogAction
import quavarix.android.framework.view.TitleBarLayout

class OptionsPickerWrapper(
    private val context: Context,
    private val optionsList: List<String>,
    private val selectedValue: String?,
    private val selectedListener: (index: Int) -> Unit
) {

    private var optionsPickerBuilder: OptionsPickerBuilder? = null

    private var numberPicker: OptionsPickerView<String>? = null

    fun setContent(size: Int = 12, lineSpacing: Float = 3f): OptionsPickerWrapper {
        // If selectedValue is null or not in optionsList, indexOf yields -1 and that value goes to
        // setSelectOptions unchanged. Only the first option index p is passed on to
        // selectedListener.
        optionsPickerBuilder = OptionsPickerBuilder(context, OnOptionsSelectListener { p, _, _, _ ->
            selectedListener.invoke(p)
        }).setSelectOptions(optionsList.indexOf(selectedValue)).setContentTextSize(size).setLineSpacingMultiplier(lineSpacing)
        return this
    }

    fun setSubmitCancel(color: Int): OptionsPickerWrapper {
        optionsPickerBuilder?.setSubmitText(context.getString(R.string.confirm))
            ?.setSubmitColor(color)
            ?.setCancelText(context.getString(R.string.cancel))
            ?.setCancelColor(color)
            ?.setSubCalSize(12)
        // A later setLayoutRes call builds again and replaces this view, so numberPicker holds
        // whichever build ran last.
        numberPicker = optionsPickerBuilder?.build()
        return this
    }

    fun setLayoutRes(title: String?, decorView: ViewGroup): OptionsPickerWrapper {
        optionsPickerBuilder?.setLayoutRes(
            R.layout.layout_numberpicker
        ) { v ->
            val titleBarLayout = v.findViewById<TitleBarLayout>(R.id.numberPickerTitleBarLayout)
            titleBarLayout.setTitle(title)
            titleBarLayout.setRightOptionText(context.getString(R.string.confirm))
            titleBarLayout.setLeftOptionEvent {
                BackLogAction.logBack()
                // When the context is not an Activity, the left option only logs the back action
                // and nothing is closed.
                val activity = context as? Activity ?: return@setLeftOptionEvent
                activity.finish()
            }
            titleBarLayout.setRightOptionEvent {
                // numberPicker is read when the click happens, not when the layout is inflated, so
                // it refers to the view built on the line below or to any later rebuild.
                numberPicker?.returnData()
            }
        }?.setDecorView(decorView)?.setOutSideCancelable(false)
        numberPicker = optionsPickerBuilder?.build()
        numberPicker?.setKeyBackCancelable(false)
        return this
    }

    fun showOptionsPicker(decorView: ViewGroup? = null, isAnim: Boolean = true) {
        numberPicker?.setPicker(optionsList)
        numberPicker?.show(decorView, isAnim)
    }
}
