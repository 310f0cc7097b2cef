/*
 * Shows a bottom panel for picking a video filter and, optionally, a beauty skin level. The
 * companion's display sets the selection flags on two shared static model lists, builds the view
 * and shows it inside an AppDialog over a parent view group. initView inflates the layout and sets
 * up one or two title tabs over a ViewPager. It puts each static list into its own adapter in a
 * horizontal RecyclerView and scrolls it so the current item starts near the center. Tapping an
 * item marks only that item, scrolls to it and reports its list index through
 * FilterTabLayoutClickListener, while title page changes switch which RecyclerView is visible.
 */
package com.brimetia.live.liveshow.ui.publisher.view

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.publisher.CustomLayoutManager
import com.brimetia.live.liveshow.ui.publisher.ScrollTo
import com.brimetia.live.liveshow.ui.publisher.adapter.BeautySkinListAdapter
import com.brimetia.live.liveshow.ui.publisher.adapter.FilterListAdapter
import com.brimetia.live.liveshow.ui.publisher.adapter.FilterTabPagerAdapter
import com.brimetia.live.liveshow.ui.publisher.model.BeautySkinViewModel
import com.brimetia.live.liveshow.ui.publisher.model.FilterViewModel
import com.brimetia.live.liveshow.view.widget.TitleStyle
import com.brimetia.live.liveshow.view.widget.ViewPagerTitleLayout
import kotlinx.android.synthetic.main.layout_filter_tab.view.*
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.dpToPx
import quavarix.android.framework.extension.screenWidth
import quavarix.android.framework.util.withAlpha
import quavarix.android.framework.view.AppDialog

class FilterTabLayout : FrameLayout {

    companion object {

        /**
         * Passed as the speed of both CustomLayoutManager instances, so the filter row and the
         * beauty skin row smooth-scroll at the same rate.
         */
        private val recyclerViewScrollSpeed = 0.5f  //滚动速度

        /**
         * Lives in the companion, so every panel shares these same objects and their itemSelected
         * flags stay set between showings. A position in this list is the index sent to
         * setFilterFx.
         */
        val filterList: List<FilterViewModel> = mutableListOf(
                FilterViewModel(R.mipmap.filter_original_image, R.string.original_image, true, null, FilterViewModel.FilterTypeEnum.None),
                FilterViewModel(R.mipmap.filter_jakarta, R.string.jakarta_to_bangkok, false, "Bangkok", FilterViewModel.FilterTypeEnum.VideoFx),
                FilterViewModel(R.mipmap.filter_olso, R.string.oslo_to_beijing, false, "olso.mslut", FilterViewModel.FilterTypeEnum.Lut),
                FilterViewModel(R.mipmap.filter_lagos, R.string.lagos_to_seattle, false, "Lagos.mslut", FilterViewModel.FilterTypeEnum.Lut),
                FilterViewModel(R.mipmap.filter_new_york, R.string.new_york_to_new_york, false, "New-york.mslut", FilterViewModel.FilterTypeEnum.Lut),
                FilterViewModel(R.mipmap.filter_jaipur, R.string.jaipur_to_shanghai, false, "Jaipur03.mslut", FilterViewModel.FilterTypeEnum.Lut),
                FilterViewModel(R.mipmap.filter_melbourne, R.string.melbourne_to_melbourne, false, "Melbourne.mslut", FilterViewModel.FilterTypeEnum.Lut),
                FilterViewModel(R.mipmap.filter_tokyo, R.string.tokyo_to_tokyo, false, "Tokyo.mslut", FilterViewModel.FilterTypeEnum.Lut),
                FilterViewModel(R.mipmap.filter_abu_dhabi, R.string.abu_dhabi_to_berlin, false, "abu-dhabi.mslut", FilterViewModel.FilterTypeEnum.Lut),
                FilterViewModel(R.mipmap.filter_burnos_aires, R.string.burnos_aires_to_london, false, "Burnos-aires.mslut", FilterViewModel.FilterTypeEnum.Lut),
                FilterViewModel(R.mipmap.filter_cairo, R.string.cairo_to_taipei, false, "Cairo03.mslut", FilterViewModel.FilterTypeEnum.Lut),
                FilterViewModel(R.mipmap.filter_rio_de_janeiro, R.string.rio_de_janeiro_to_hongkong, false, "HongKong", FilterViewModel.FilterTypeEnum.VideoFx)
        )

        /**
         * Shared the same way as filterList. A position here is the index sent to setBeautySkinFx.
         */
        val beautySkinList: List<BeautySkinViewModel> = mutableListOf(
                BeautySkinViewModel(0, 0.1, 0.0, 0.0, true),
                BeautySkinViewModel(1, 0.4, 0.225, 0.0, false),
                BeautySkinViewModel(2, 0.5, 0.30, 0.0, false),
                BeautySkinViewModel(3, 0.6, 0.4, 0.0, false),
                BeautySkinViewModel(4, 0.7, 0.5, 0.0, false),
                BeautySkinViewModel(5, 0.8, 0.6, 0.0, false)
        )


        /**
         * Resets the flags before building the view so that only the item at each given index is
         * selected. An index outside a list leaves that list with nothing selected. T must be both
         * an Activity and the listener, because the same object serves as the view's context and
         * as the receiver of the callbacks.
         */
        fun <T> display(activity: T, parentView: ViewGroup, onlyShowFilterTab: Boolean, currentFilterIndex: Int, currentBeautySkinIndex: Int = 0, hideLayout: (() -> Unit)? = null): FilterTabLayout where T : Activity, T : FilterTabLayoutClickListener {
            filterList.forEachIndexed { i, model -> model.itemSelected = i == currentFilterIndex }
            beautySkinList.forEachIndexed { i, model -> model.itemSelected = i == currentBeautySkinIndex }
            val filterTabLayout = FilterTabLayout(activity, activity, onlyShowFilterTab, currentFilterIndex, currentBeautySkinIndex)
            // Passing a hideLayout callback turns on hiding by back press. The self-hide callback
            // runs hideLayout if there is one and then returns this same flag, which is false when
            // no callback was given.
            val shouldHidden = hideLayout != null
            AppDialog.fromViewGroup(parentView)
                    .setContent(filterTabLayout, true)
                    .withPosition(0)
                    .setCoverColor(0x00000000)
                    .bindSubViewClickEvent(mutableMapOf(
                            R.id.filterTabContainer to { _: AppDialog ->
                                // do nothing
                            }
                    ))
                    .apply {
                        this.hideByBackPress = shouldHidden
                        this.hideBySelfCallback = {
                            hideLayout?.invoke()
                            shouldHidden
                        }
                    }
                    .show()
            return filterTabLayout
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    /**
     * Only this constructor builds the content. The two attribute-set constructors call super only
     * and never reach initView.
     */
    constructor(context: Context, listener: FilterTabLayoutClickListener, onlyShowFilterTab: Boolean, currentFilterIndex: Int, currentBeautySkinIndex: Int) : super(context) {
        initView(context, listener, onlyShowFilterTab, currentFilterIndex, currentBeautySkinIndex)
    }

    /**
     * Property initializers run before the secondary constructor's body, so both adapters already
     * exist when initView uses them.
     */
    private val filterAdapter = FilterListAdapter()
    private val beautySkinAdapter = BeautySkinListAdapter()


    private fun initView(context: Context, listener: FilterTabLayoutClickListener, onlyShowFilterTab: Boolean, currentFilterIndex: Int, currentBeautySkinIndex: Int) {
        // Inflates the layout into this view. The synthetic references used below, such as
        // viewPager and filterRecyclerView, resolve only after this call.
        appInflate(R.layout.layout_filter_tab, true)

        // The filter-only panel gets a single title. The full panel gets two titles, one per
        // RecyclerView, and a different type value for the pager adapter.
        if (onlyShowFilterTab) {
            filterViewPagerTitleLayout.initViewPagerTitleData(TitleStyle(
                    titles = listOf(context.getString(R.string.filter)),
                    textSize = 12f,
                    checkedColor = Color.WHITE,
                    unCheckedColor = Color.WHITE.withAlpha(0.5f)
            ), viewPager, 0)
            viewPager.adapter = FilterTabPagerAdapter(type = 1)
        } else {
            filterViewPagerTitleLayout.initViewPagerTitleData(TitleStyle(
                    titles = listOf(context.getString(R.string.filter), context.getString(R.string.beauty_skin)),
                    textSize = 12f,
                    checkedColor = Color.WHITE,
                    unCheckedColor = Color.WHITE.withAlpha(0.5f)
            ), viewPager, 0)
            viewPager.adapter = FilterTabPagerAdapter(type = 2)
        }

        // Clears every filter flag in the adapter, marks the tapped model and then finds its
        // position in filterList. This lookup works because the adapter was filled from that same
        // list, so it holds the same objects. The row then scrolls to the item and redraws, and
        // the listener receives the index.
        filterAdapter.viewHolderConfig.setOnItemSelected {
            if (it is FilterViewModel) {
                filterAdapter.modelList.forEach { model ->
                    if (model is FilterViewModel) {
                        model.itemSelected = false
                    }
                }
                it.itemSelected = true
                // 记录索引
                val filterIndex = filterList.indexOf(it)
                filterRecyclerView.smoothScrollToPosition(filterIndex)
                filterAdapter.notifyDataSetChanged()
                listener.setFilterFx(filterIndex)
            }
        }
        // The layout manager smooth-scrolls to the center at the shared speed.
        filterRecyclerView.layoutManager = CustomLayoutManager(
                context,
                specifyOrientation = OrientationHelper.HORIZONTAL,
                type = ScrollTo.Center,
                speed = recyclerViewScrollSpeed
        )
        filterRecyclerView.adapter = filterAdapter
        filterAdapter.addModels(filterList)
        filterAdapter.notifyDataSetChanged()
        (filterRecyclerView.layoutManager as? LinearLayoutManager)?.let {
            // The offset is half the width left over beside a 96dp item. For example, on a 1080px
            // screen at density 3, 96dp is 288px, so the offset is (1080 − 288) / 2 = 396px and
            // the item starts 396px from the left, in the middle. If the layout manager is not a
            // LinearLayoutManager, this first scroll is skipped.
            it.scrollToPositionWithOffset(currentFilterIndex, (screenWidth(context) - dpToPx(context, 96)) / 2)
        }


        // Works the same way as the filter handler: it clears all flags, marks the tapped model,
        // finds its index in beautySkinList, scrolls, refreshes and reports it through
        // setBeautySkinFx.
        beautySkinAdapter.viewHolderConfig.setOnItemSelected {
            if (it is BeautySkinViewModel) {
                beautySkinAdapter.modelList.forEach { model ->
                    if (model is BeautySkinViewModel) {
                        model.itemSelected = false
                    }
                }
                it.itemSelected = true
                // 记录索引
                val beautySkinIndex = beautySkinList.indexOf(it)
                beautySkinRecyclerView.smoothScrollToPosition(beautySkinIndex)
                beautySkinAdapter.notifyDataSetChanged()
                listener.setBeautySkinFx(beautySkinIndex)
            }
        }
        beautySkinRecyclerView.layoutManager = CustomLayoutManager(
                context,
                specifyOrientation = OrientationHelper.HORIZONTAL,
                type = ScrollTo.Center,
                speed = recyclerViewScrollSpeed
        )
        beautySkinRecyclerView.adapter = beautySkinAdapter
        beautySkinAdapter.addModels(beautySkinList)
        beautySkinAdapter.notifyDataSetChanged()
        (beautySkinRecyclerView.layoutManager as? LinearLayoutManager)?.let {
            // Uses the same centering offset as the filter row, starting at the current beauty
            // skin index.
            it.scrollToPositionWithOffset(currentBeautySkinIndex, (screenWidth(context) - dpToPx(context, 96)) / 2)
        }

        // Switching title pages calls changeTabPosition, which decides which row is shown.
        filterViewPagerTitleLayout.setPageChangedCallBack(this::changeTabPosition)
    }

    /**
     * Page 0 shows the filter row and page 1 shows the beauty skin row. Any other position leaves
     * both visibilities as they are.
     */
    private fun changeTabPosition(position: Int) {
        when (position) {
            0 -> {
                filterRecyclerView.visibility = View.VISIBLE
                beautySkinRecyclerView.visibility = View.GONE
            }
            1 -> {
                filterRecyclerView.visibility = View.GONE
                beautySkinRecyclerView.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Removes the container's background and hides the title tabs. Both RecyclerViews keep their
     * current visibility.
     */
    fun hiddenBackground() {
        filterTabContainer.background = null
        filterViewPagerTitleLayout.visibility = View.GONE
    }

    /**
     * Implemented by the activity given to display. The indices it receives are positions in
     * filterList and beautySkinList.
     */
    interface FilterTabLayoutClickListener {
        fun setFilterFx(currentFilterIndex: Int)

        fun setBeautySkinFx(currentBeautySkinIndex: Int)
    }
}
