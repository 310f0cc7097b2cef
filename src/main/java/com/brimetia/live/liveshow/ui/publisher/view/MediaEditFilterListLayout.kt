/*
 * A horizontal filter picker panel that shows a fixed list of filter models and reports selection
 * and intensity changes to a registered listener. Selection state lives only in the itemSelected
 * flags of the adapter's models, and every lookup scans that list. Tapping an unselected item
 * selects it and has the listener apply it. Tapping the already selected item can swap the list
 * and its confirm/cancel bar for an intensity slider. Slider moves act on a copy in
 * tempSelectedFilterViewModel, and only the slider's confirm writes the value back onto the
 * selected model.
 */
package com.brimetia.live.liveshow.ui.publisher.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.publisher.CustomLayoutManager
import com.brimetia.live.liveshow.ui.publisher.ScrollTo
import com.brimetia.live.liveshow.ui.publisher.adapter.MediaEditButtonListAdapter
import com.brimetia.live.liveshow.ui.publisher.model.FilterViewModel
import com.brimetia.live.liveshow.view.decoration.AddExtraSpacingDecoration
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.dpToPx
import quavarix.android.framework.extension.dpToPxInt
import quavarix.android.framework.extension.screenWidth

class MediaEditFilterListLayout : CustomAnimationLayout {

    /**
     * Holds the models whose itemSelected flags are the panel's only record of which filter is
     * chosen.
     */
    private val filterAdapter = MediaEditButtonListAdapter()

    constructor(context: Context) : super(context) {
        filterAdapter.viewHolderConfig.apply {
            // An unselected item is selected with isResetOtherModel false, so other models keep
            // their intensities, and is smoothly scrolled to. The listener then gets it with
            // isSetFilterIntensity false. A tap on the selected item opens the slider only when
            // checkFilterTypeIsNotOriginalImage returns true.
            onItemClick { item ->
                if (item is FilterViewModel) {
                    if (item.itemSelected) {
                        if (item.checkFilterTypeIsNotOriginalImage()) {
                            showFilterIntensityAdjustLayout()
                        }
                    } else {
                        configCurrentMediaFilter(item, false, true)
                        listener?.modifyFilterEffect(item, false)
                    }
                }
            }
        }
        // initView inflates the child views, and every findViewById call in this class depends on
        // that having run.
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        filterAdapter.viewHolderConfig.apply {
            // Same handler as in the single-argument constructor; the three copies have to be
            // changed together.
            onItemClick { item ->
                if (item is FilterViewModel) {
                    if (item.itemSelected) {
                        if (item.checkFilterTypeIsNotOriginalImage()) {
                            showFilterIntensityAdjustLayout()
                        }
                    } else {
                        configCurrentMediaFilter(item, false, true)
                        listener?.modifyFilterEffect(item, false)
                    }
                }
            }
        }
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        filterAdapter.viewHolderConfig.apply {
            // Same handler as in the single-argument constructor; the three copies have to be
            // changed together.
            onItemClick { item ->
                if (item is FilterViewModel) {
                    if (item.itemSelected) {
                        if (item.checkFilterTypeIsNotOriginalImage()) {
                            showFilterIntensityAdjustLayout()
                        }
                    } else {
                        configCurrentMediaFilter(item, false, true)
                        listener?.modifyFilterEffect(item, false)
                    }
                }
            }
        }
        initView()
    }

    private fun initView() {
        // Attaches the inflated layout to this view, so the children are found directly with
        // findViewById.
        appInflate(R.layout.layout_media_edit_button_list, true)

        findViewById<RecyclerView>(R.id.buttonListRecyclerView).apply {

            adapter = filterAdapter

            layoutManager = CustomLayoutManager(context, LinearLayoutManager.HORIZONTAL, ScrollTo.Center, 0.5f)
            addItemDecoration(AddExtraSpacingDecoration(dpToPx(context, 7.5f), 0, dpToPx(context, 7.5f), 0, dpToPx(context, 7.5f)))
        }

        filterAdapter.apply {
            // Every model starts unselected, so until an item is tapped or
            // configCurrentMediaFilter runs, getCurrentSelectedFilterModel finds nothing. The
            // confirm button then hides the panel without calling the listener.
            addModels(getFilterTypeModelList())
            notifyDataSetChanged()
        }

        findViewById<BottomConfirmAndCancelLayout>(R.id.buttonListSelectLayout).apply {
            setConfirmButtonClickEvent {
                hideLayout(View.Y)
                // The listener receives a new FilterViewModel built from the selected one, not the
                // adapter's own instance.
                getCurrentSelectedFilterModel {
                    listener?.confirmButtonClick(
                        FilterViewModel(
                            it.filterImageRes,
                            it.filterTextRes,
                            it.itemSelected,
                            it.filterFileName,
                            it.filterType,
                            it.filterIntensity
                        )
                    )
                }
            }
            setCancelButtonClickEvent {
                // Hides the panel and tells the listener about the cancel, through the shared
                // close path.
                executeCloseLayoutEvent()
            }
        }

        findViewById<MediaEditFilterIntensityAdjustLayout>(R.id.filterIntensityAdjustLayout).apply {
            setMediaEditSingleSeekBarListener(
                object : MediaEditSingleSeekBarLayout.MediaEditSingleSeekBarListener {
                    override fun singleSeekBarProgressChange(progress: Int) {
                        // Only the temporary copy changes while dragging; the adapter's model
                        // keeps its old intensity until the slider is confirmed. If no copy
                        // exists, the move is ignored.
                        tempSelectedFilterViewModel?.apply {
                            filterIntensity = progress
                            listener?.modifyFilterEffect(this, true)
                        }
                    }

                    override fun confirmButtonClick(progress: Int) {
                        // The preview has already gone to the listener during the drag, so only
                        // the stored intensity is updated here.
                        getCurrentSelectedFilterModel {
                            it.filterIntensity = progress
                        }
                        hideFilterIntensityAdjustLayout()
                    }

                    override fun cancelButtonClick() {
                        // Re-sends the selected model with its unchanged intensity, undoing any
                        // previewed intensity.
                        getCurrentSelectedFilterModel {
                            listener?.modifyFilterEffect(it, false)
                        }
                        hideFilterIntensityAdjustLayout()
                    }
                }
            )
        }
    }

    interface MediaEditFilterListListener {
        fun confirmButtonClick(model: FilterViewModel)
        /**
         * isSetFilterIntensity is true only for slider previews. It is false for selection changes
         * and for the revert after the slider is cancelled.
         */
        fun modifyFilterEffect(model: FilterViewModel, isSetFilterIntensity: Boolean)
        fun cancelButtonClick()
    }

    private var listener: MediaEditFilterListListener? = null

    fun setMediaEditFilterListListener(listener: MediaEditFilterListListener) {
        this.listener = listener
    }

    /**
     * Models are matched by filterFileName, so a null name matches the first model whose name is
     * also null. Null or unmatched input returns with nothing changed. With the default reset,
     * selecting "Lagos.mslut" at intensity 60 marks index 3 as selected at 60 and sets every other
     * model to unselected at 100.
     */
    public fun configCurrentMediaFilter(viewModel: FilterViewModel?, isResetOtherModel: Boolean = true, isSmoothScroll: Boolean = false) {
        if (viewModel == null) {
            return
        }
        val selectedModelIndex = filterAdapter.modelList.indexOfFirst { it is FilterViewModel && it.filterFileName == viewModel.filterFileName }
        if (selectedModelIndex == -1) {
            return
        }
        // After this loop exactly one model is selected.
        filterAdapter.modelList.forEachIndexed { index, it ->
            if (it is FilterViewModel) {
                it.itemSelected = index == selectedModelIndex
                if (index == selectedModelIndex) {
                    it.filterIntensity = viewModel.filterIntensity
                } else if (isResetOtherModel) {
                    it.filterIntensity = 100
                }
            }
        }
        filterAdapter.notifyDataSetChanged()
        // Without smooth scrolling, the item's start is placed at (screenWidth - 87dp) / 2. For a
        // 1080 px screen at density 3, 87 dp is 261 px, so the offset is (1080 - 261) / 2 = 409
        // px, which centres an item 87 dp wide.
        if (isSmoothScroll) {
            findViewById<RecyclerView>(R.id.buttonListRecyclerView).smoothScrollToPosition(selectedModelIndex)
        } else {
            (findViewById<RecyclerView>(R.id.buttonListRecyclerView).layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(
                selectedModelIndex,
                (screenWidth(context) - dpToPxInt(context, 87)) / 2
            )
        }
    }

    /**
     * Used by the bottom bar's cancel button as well as any caller of the base class's close
     * event.
     */
    override fun executeCloseLayoutEvent() {
        hideLayout(View.Y)
        listener?.cancelButtonClick()
    }

    /**
     * Non-null only while the slider is showing; it is set when the slider opens and cleared when
     * it closes.
     */
    private var tempSelectedFilterViewModel: FilterViewModel? = null

    /**
     * If nothing is selected, no copy is made and the slider keeps its previous value, but the
     * views are still swapped.
     */
    private fun showFilterIntensityAdjustLayout() {
        getCurrentSelectedFilterModel {
            tempSelectedFilterViewModel = FilterViewModel(
                it.filterImageRes,
                it.filterTextRes,
                it.itemSelected,
                it.filterFileName,
                it.filterType,
                it.filterIntensity
            )
            findViewById<MediaEditFilterIntensityAdjustLayout>(R.id.filterIntensityAdjustLayout).configSingleSeekBarLayout(it.filterIntensity)
        }
        // The list and the bottom bar are hidden while the slider shows, so only the slider's own
        // confirm or cancel can end this mode.
        findViewById<RecyclerView>(R.id.buttonListRecyclerView).visibility = View.GONE
        findViewById<BottomConfirmAndCancelLayout>(R.id.buttonListSelectLayout).visibility = View.GONE
        findViewById<MediaEditFilterIntensityAdjustLayout>(R.id.filterIntensityAdjustLayout).visibility = View.VISIBLE
    }

    /**
     * Called by both slider buttons; clearing the copy makes any later slider callbacks do
     * nothing.
     */
    private fun hideFilterIntensityAdjustLayout() {
        tempSelectedFilterViewModel = null
        findViewById<RecyclerView>(R.id.buttonListRecyclerView).visibility = View.VISIBLE
        findViewById<BottomConfirmAndCancelLayout>(R.id.buttonListSelectLayout).visibility = View.VISIBLE
        findViewById<MediaEditFilterIntensityAdjustLayout>(R.id.filterIntensityAdjustLayout).visibility = View.GONE
    }

    /**
     * Runs action on the first selected model, and does not call it at all when none is selected.
     */
    private fun getCurrentSelectedFilterModel(action: (model: FilterViewModel) -> Unit) {
        var model: Any? = null
        for (value in filterAdapter.modelList) {
            if (value is FilterViewModel && value.itemSelected) {
                model = value
                break
            }
        }
        if (model is FilterViewModel) {
            action(model)
        }
    }

    /**
     * The order of this list sets the adapter indices used for scrolling. The first entry has type
     * None and a null file name, and the others use VideoFx or Lut types.
     */
    private fun getFilterTypeModelList(): MutableList<FilterViewModel> {
        return mutableListOf(
            FilterViewModel(R.mipmap.filter_original_image, R.string.original, false, null, FilterViewModel.FilterTypeEnum.None),
            FilterViewModel(R.mipmap.filter_jakarta, R.string.jakarta_to_bangkok, false, "Bangkok", FilterViewModel.FilterTypeEnum.VideoFx),
            FilterViewModel(R.mipmap.filter_olso, R.string.oslo_to_beijing, false, "olso.mslut",FilterViewModel.FilterTypeEnum.Lut),
            FilterViewModel(R.mipmap.filter_lagos, R.string.lagos_to_seattle, false, "Lagos.mslut",FilterViewModel.FilterTypeEnum.Lut),
            FilterViewModel(R.mipmap.filter_new_york, R.string.new_york_to_new_york, false, "New-york.mslut",FilterViewModel.FilterTypeEnum.Lut),
            FilterViewModel(R.mipmap.filter_jaipur, R.string.jaipur_to_shanghai, false, "Jaipur03.mslut",FilterViewModel.FilterTypeEnum.Lut),
            FilterViewModel(R.mipmap.filter_melbourne, R.string.melbourne_to_melbourne, false, "Melbourne.mslut",FilterViewModel.FilterTypeEnum.Lut),
            FilterViewModel(R.mipmap.filter_tokyo, R.string.tokyo_to_tokyo, false, "Tokyo.mslut",FilterViewModel.FilterTypeEnum.Lut),
            FilterViewModel(R.mipmap.filter_abu_dhabi, R.string.abu_dhabi_to_berlin, false, "abu-dhabi.mslut",FilterViewModel.FilterTypeEnum.Lut),
            FilterViewModel(R.mipmap.filter_burnos_aires, R.string.burnos_aires_to_london, false, "Burnos-aires.mslut",FilterViewModel.FilterTypeEnum.Lut),
            FilterViewModel(R.mipmap.filter_cairo, R.string.cairo_to_taipei, false, "Cairo03.mslut",FilterViewModel.FilterTypeEnum.Lut),
            FilterViewModel(R.mipmap.filter_rio_de_janeiro, R.string.rio_de_janeiro_to_hongkong, false, "HongKong",FilterViewModel.FilterTypeEnum.VideoFx)
        )
    }
}
