/*
 * Shows five frame choices in a horizontal list backed by the shared button adapter. A tap marks
 * that frame and tells the listener at once, so the owner can preview it. Confirm hides the panel
 * and passes on whichever frame is marked, read back from the adapter's models. Cancel and the
 * close event only hide the panel and notify. The selection lives only in each item's itemSelected
 * flag, so configCurrentImageFrame is the way to set what shows as selected from outside.
 */
package com.brimetia.live.liveshow.ui.publisher.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.publisher.adapter.MediaEditButtonListAdapter
import com.brimetia.live.liveshow.ui.publisher.model.FrameTypeEnum
import com.brimetia.live.liveshow.ui.publisher.model.FrameViewModel
import quavarix.android.framework.extension.appInflate

/**
 * The frame (aspect ratio) panel of the image editor: tapping a frame previews it, confirm keeps
 * the one selected for every image, cancel (or closing the panel) drops it.
 */
class ImageEditFrameListLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    CustomAnimationLayout(context, attrs, defStyleAttr) {

    interface ImageEditFrameListListener {
        fun itemButtonClick(frameType: FrameTypeEnum)
        fun confirmButtonClick(frameType: FrameTypeEnum)
        fun cancelButtonClick()
    }

    private val frameAdapter = MediaEditButtonListAdapter()
    private var listener: ImageEditFrameListListener? = null

    init {
        appInflate(R.layout.layout_image_edit_frame_list, true)
        findViewById<RecyclerView>(R.id.frameListRecyclerView).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = frameAdapter
        }
        // This order is the on-screen order. Every item starts unselected, so nothing is marked
        // until a tap or a call to configCurrentImageFrame.
        frameAdapter.addModels(listOf(
            FrameViewModel(R.string.original, R.mipmap.filter_original_image, false, FrameTypeEnum.Default),
            FrameViewModel(R.string.frame_three_four, R.mipmap.aspect_ratio_three_four, false, FrameTypeEnum.ThreeRatioFour),
            FrameViewModel(R.string.frame_one_one, R.mipmap.aspect_ratio_one_one, false, FrameTypeEnum.Square),
            FrameViewModel(R.string.frame_four_three, R.mipmap.aspect_ratio_four_three, false, FrameTypeEnum.FourRatioThree),
            FrameViewModel(R.string.frame_sixteen_nine, R.mipmap.aspect_ratio_sixteen_nine, false, FrameTypeEnum.SixteenRatioNine)
        ))
        // The adapter hands back the tapped model. Only frame items are handled, and the selection
        // is redrawn before the listener hears of it.
        frameAdapter.viewHolderConfig.setItemClickAction {
            if (it is FrameViewModel) {
                configCurrentImageFrame(it.frameType)
                listener?.itemButtonClick(it.frameType)
            }
        }
        findViewById<BottomConfirmAndCancelLayout>(R.id.frameListConfirmLayout).apply {
            setConfirmButtonClickEvent {
                hideLayout(View.Y)
                // If no frame is marked, the panel still hides but the listener gets no confirm
                // call.
                selectedFrame()?.let { listener?.confirmButtonClick(it) }
            }
            setCancelButtonClickEvent { executeCloseLayoutEvent() }
        }
    }

    fun setImageEditFrameListListener(listener: ImageEditFrameListListener) {
        this.listener = listener
    }

    /** Marks [frameType] as the selected frame (none for null). */
    fun configCurrentImageFrame(frameType: FrameTypeEnum?) {
        // Each type appears once in the list, so at most one item ends up selected. Passing null,
        // or a type not in the list, clears them all.
        frameAdapter.modelList.forEach { if (it is FrameViewModel) it.itemSelected = it.frameType == frameType }
        // A full redraw is needed because any item's flag may have changed.
        frameAdapter.notifyDataSetChanged()
    }

    private fun selectedFrame(): FrameTypeEnum? =
        frameAdapter.modelList.firstOrNull { it is FrameViewModel && it.itemSelected }?.let { (it as FrameViewModel).frameType }

    /**
     * The cancel button routes here too, so both ways of closing hide the panel and call
     * cancelButtonClick.
     */
    override fun executeCloseLayoutEvent() {
        hideLayout(View.Y)
        listener?.cancelButtonClick()
    }
}
