/*
 * Fills a horizontal list with the edit buttons for either an image or a video, and forwards taps
 * to the listener as the tapped button model. A flag set through setRecyclerViewEnable gates those
 * taps and dims the list. The list is empty until chooseAdapterModels runs.
 * modifyVideoEditButtonItem changes existing button models in place, for example to swap an icon,
 * and redraws only the rows it touched.
 */
package com.brimetia.live.liveshow.ui.publisher.view

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.publisher.adapter.MediaEditButtonListAdapter
import com.brimetia.live.liveshow.ui.publisher.model.MediaEditButtonViewModel
import com.brimetia.live.liveshow.ui.publisher.model.MediaEditButtonViewModel.EditButtonEnum
import quavarix.android.framework.extension.appInflate

/**
 * The bar of edit buttons under an image (frame, filter, beauty, brightness, contrast, sharpen)
 * or a video (trim, filter, beauty, volume, cover). While disabled it is dimmed and ignores taps.
 */
class MediaEditButtonListLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    CustomAnimationLayout(context, attrs, defStyleAttr) {

    interface MediaEditButtonListListener {
        fun itemButtonClick(model: MediaEditButtonViewModel)
    }

    /**
     * The adapter is the same type the frame panel uses, so its model list is checked item by item
     * for MediaEditButtonViewModel before use.
     */
    private val buttonAdapter = MediaEditButtonListAdapter()
    private var listener: MediaEditButtonListListener? = null
    /**
     * Starts true, so taps pass through until setRecyclerViewEnable(false) is called.
     */
    private var recyclerViewEnable = true

    init {
        appInflate(R.layout.layout_media_edit_button_bar, true)
        findViewById<RecyclerView>(R.id.editButtonRecyclerView).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = buttonAdapter
        }
        buttonAdapter.viewHolderConfig.setItemClickAction {
            // Taps made while disabled are dropped, not queued. Enabling the bar again does not
            // replay them.
            if (recyclerViewEnable && it is MediaEditButtonViewModel) listener?.itemButtonClick(it)
        }
    }

    fun setMediaEditButtonListListener(listener: MediaEditButtonListListener) {
        this.listener = listener
    }

    /**
     * Clearing first makes each call replace the whole set: six image buttons or five video
     * buttons. Because the models are built fresh, any icon changed through
     * modifyVideoEditButtonItem goes back to its default.
     */
    fun chooseAdapterModels(isImage: Boolean) {
        buttonAdapter.modelList.clear()
        buttonAdapter.addModels(if (isImage) listOf(
            MediaEditButtonViewModel(R.string.edit_frame, R.mipmap.icon_edit_frame, EditButtonEnum.Frame),
            MediaEditButtonViewModel(R.string.filter, R.mipmap.icon_edit_filter, EditButtonEnum.Filter),
            MediaEditButtonViewModel(R.string.edit_beauty, R.mipmap.icon_edit_beauty, EditButtonEnum.Beauty),
            MediaEditButtonViewModel(R.string.brightness, R.mipmap.icon_edit_brightness, EditButtonEnum.Brightness),
            MediaEditButtonViewModel(R.string.contrast, R.mipmap.icon_edit_contrast, EditButtonEnum.Contrast),
            MediaEditButtonViewModel(R.string.sharpen, R.mipmap.icon_edit_sharpen, EditButtonEnum.Sharpen)
        ) else listOf(
            MediaEditButtonViewModel(R.string.video_trim, R.mipmap.icon_edit_trim, EditButtonEnum.Trim),
            MediaEditButtonViewModel(R.string.filter, R.mipmap.icon_edit_filter, EditButtonEnum.Filter),
            MediaEditButtonViewModel(R.string.edit_beauty, R.mipmap.icon_edit_beauty, EditButtonEnum.Beauty),
            MediaEditButtonViewModel(R.string.volume, R.mipmap.icon_volume, EditButtonEnum.Volume),
            MediaEditButtonViewModel(R.string.select_cover, R.mipmap.icon_edit_cover, EditButtonEnum.Cover)
        ))
        // A full redraw is used because both the number of items and the items themselves changed.
        buttonAdapter.notifyDataSetChanged()
    }

    fun setRecyclerViewEnable(enable: Boolean) {
        recyclerViewEnable = enable
        // Only the look changes here. The list itself is not disabled and still scrolls; the tap
        // gate above is what blocks the action.
        findViewById<RecyclerView>(R.id.editButtonRecyclerView).alpha = if (enable) 1f else 0.3f
    }

    /** Changes the buttons that [predicate] picks with [modify], and redraws them. */
    fun modifyVideoEditButtonItem(predicate: (MediaEditButtonViewModel) -> Boolean, modify: (MediaEditButtonViewModel) -> Unit) {
        // Every matching button is changed, not just the first. For example, a predicate on
        // buttonType == Volume in the video set matches the single item at index 4.
        buttonAdapter.modelList.forEachIndexed { index, model ->
            if (model is MediaEditButtonViewModel && predicate(model)) {
                // modify works on the model object the adapter holds, so the change lasts until
                // chooseAdapterModels rebuilds the list.
                modify(model)
                buttonAdapter.notifyItemChanged(index)
            }
        }
    }
}
