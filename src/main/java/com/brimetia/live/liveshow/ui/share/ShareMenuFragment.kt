/*
 * Bottom-sheet share menu with a title, two rows of item views and a cancel button. A caller
 * builds it through newInstance, which stores the mode, the row visibility and the title in the
 * arguments bundle, then queues item views with addFirstLineChildView and addSecondLineChildView
 * before the sheet is shown. onViewCreated reads those arguments, applies light or dark colors and
 * backgrounds, moves every queued view into its row layout and wires the cancel button to dismiss.
 */
package com.brimetia.live.liveshow.ui.share

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.BaseBottomSheetDialogFragment
import quavarix.android.framework.extension.dpToPx
import quavarix.android.framework.extension.onSingleClick

/**
 * 分享弹框
 */
class ShareMenuFragment : BaseBottomSheetDialogFragment() {

    /**
     * Views queued by addFirstLineChildView; the list is read only once, in onViewCreated, so
     * views added after the view is created never appear.
     */
    private val firstLineChildViewList: MutableList<AppCompatTextView> = arrayListOf()
    private val secondLineChildViewList: MutableList<AppCompatTextView> = arrayListOf()

    companion object {
        /**
         * @param shareTitleString 分享标题内容
         * @param secondLineVisible 第二行view区域是否有visible
         * @param firstLineVisible 第一行view区域是否有visible
         * @param isLightModel 是否为点亮模式，true点亮模式，false暗色模式
         */
        fun newInstance(
            isLightModel: Boolean,
            secondLineVisible: Boolean = true,
            firstLineVisible: Boolean = true,
            shareTitleString: String = "分享到",
        ) = ShareMenuFragment().also {
            // All four keys are always written, so the getBoolean reads in onViewCreated see the
            // caller's values rather than the missing-key default of false.
            it.arguments = Bundle().apply {
                putBoolean(ShareMenuLightModel, isLightModel)
                putBoolean(ShareSecondLineContainerVisible, secondLineVisible)
                putBoolean(ShareFirstLineContainerVisible, firstLineVisible)
                putString(ShareTitleString, shareTitleString)
            }
        }

        private const val ShareMenuLightModel = "ShareMenuLightModel"
        private const val ShareSecondLineContainerVisible = "ShareSecondLineContainerVisible"
        private const val ShareFirstLineContainerVisible = "ShareFirstLineContainerVisible"
        private const val ShareTitleString = "ShareTitleString"
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_fragment_share_menu, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Hides the first row only on an explicit false; when arguments is null the comparison
        // fails and the row stays visible. With the row and separator gone, the second row gets
        // 14dp top padding, and its other paddings are reset to 0.
        if (arguments?.getBoolean(ShareFirstLineContainerVisible) == false) {
            requireView().findViewById<LinearLayout>(R.id.firstLineMenuLayout).visibility =
                View.GONE
            requireView().findViewById<View>(R.id.separateLine).visibility = View.GONE
            context?.also {
                requireView().findViewById<LinearLayout>(R.id.secondLineContainerLayout).setPadding(
                    0,
                    it.dpToPx(14),
                    0,
                    0
                )
            }
        }

        // A missing title key yields null, which leaves the title text empty.
        requireView().findViewById<TextView>(R.id.shareTitle).text =
            arguments?.getString(ShareTitleString)
        // The default of true applies only when arguments is null; a bundle without the key gives
        // false, which selects dark mode.
        val isLightModel = arguments?.getBoolean(ShareMenuLightModel)
            ?: true
        val textColor: Int = if (isLightModel) {
            0xFF404040.toInt()
        } else {
            0xFFFFFFFF.toInt()
        }
        val backgroundResId: Int = if (isLightModel) {
            R.drawable.shape_share_menu_bg
        } else {
            R.drawable.shape_share_menu_dark_bg
        }
        val separateLineColor: Int = if (isLightModel) {
            0xFFDCDCDC.toInt()
        } else {
            0xFF404040.toInt()
        }
        requireView().findViewById<Button>(R.id.shareCancelButton)
            .setBackgroundResource(backgroundResId)
        requireView().findViewById<LinearLayout>(R.id.firstLineContainerLayout)
            .setBackgroundResource(backgroundResId)
        requireView().findViewById<TextView>(R.id.shareTitle).setTextColor(textColor)
        requireView().findViewById<Button>(R.id.shareCancelButton).setTextColor(textColor)
        requireView().findViewById<View>(R.id.separateLine).setBackgroundColor(separateLineColor)
        firstLineChildViewList.forEach {
            requireView().findViewById<LinearLayout>(R.id.firstLineMenuLayout).addView(it)
        }
        secondLineChildViewList.forEach {
            requireView().findViewById<LinearLayout>(R.id.secondLineMenuLayout).addView(it)
        }
        // Unlike the first row, the second row is shown only on an explicit true, so null
        // arguments hide it.
        requireView().findViewById<LinearLayout>(R.id.secondLineContainerLayout).visibility =
            if (arguments?.getBoolean(ShareSecondLineContainerVisible) == true) View.VISIBLE else View.GONE
        bindClickEvent()
    }

    private fun bindClickEvent() {
        requireView().findViewById<Button>(R.id.shareCancelButton).onSingleClick {
            this.dismiss()
        }
    }

    /**
     * Adds views in argument order; call it before the fragment's view is created, because
     * onViewCreated is the only place the list is consumed.
     */
    fun addFirstLineChildView(vararg view: AppCompatTextView) {
        firstLineChildViewList.addAll(view)
    }

    fun addSecondLineChildView(vararg view: AppCompatTextView) {
        secondLineChildViewList.addAll(view)
    }
}
