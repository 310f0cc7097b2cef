/*
 * Shows a full-screen, swipeable preview of picked media, with a bar of the current selection, a
 * check box and a complete button. Pages come from one of two sources: an album whose media is
 * loaded through AlbumMediaCollection, or the selection list kept by MediaPickerActivity.
 * onViewCreated reads the album and position arguments and passes them to initData, which either
 * reloads the album into the pager or fills the pager from the selection. Page changes, bar taps
 * and PreviewItemFragment switches all call initCheckBoxAndTips, which keeps currentItem, the
 * check box number and the video tips in step with the shown item. Check box and complete button
 * clicks write the result back through MediaPickerActivity.setSelectList.
 */
package com.brimetia.live.preview.fragment

import android.animation.Animator
import android.animation.ObjectAnimator
import android.database.Cursor
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.BaseFragment
import com.brimetia.live.mediapicker.activity.MediaPickerActivity
import com.brimetia.live.mediapicker.collection.AlbumMediaCollection
import com.brimetia.live.mediapicker.constants.MediaActionType
import com.brimetia.live.mediapicker.entity.Album
import com.brimetia.live.mediapicker.entity.Item
import com.brimetia.live.mediapicker.entity.MediaPickerResult
import com.brimetia.live.mediapicker.view.MediaCheckView
import com.brimetia.live.preview.adapter.PreviewFragmentChangedListener
import com.brimetia.live.preview.adapter.PreviewPagerAdapter
import com.brimetia.live.preview.view.PreviewImageBar

import kotlinx.android.synthetic.main.fragment_media_picker_preview.view.*

import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.getStatusBarHeight
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.logger.ToastUtils
import quavarix.android.framework.util.withAlpha

class MediaPreviewFragment : BaseFragment(), ViewPager.OnPageChangeListener,
    AlbumMediaCollection.AlbumMediaCallbacks,
    PreviewFragmentChangedListener {

    companion object {
        private const val  PREVIEW_ALBUM = "MediaPreviewAlbum"
        private const val  PREVIEW_POSITION = "MediaPreviewPosition"

        /**
         * Builds the fragment with the album and optional start position in its arguments; the
         * position key is only written when result.position is non-null. The listener is set
         * directly on the instance rather than stored in the bundle.
         */
        fun newInstance(
            listener: MediaPreviewListener,
            result: MediaPickerResult
        ): MediaPreviewFragment {
            val instance = MediaPreviewFragment()
            val bundle = Bundle()
            bundle.putParcelable(PREVIEW_ALBUM, result.album)
            result.position?.let {
                bundle.putInt(PREVIEW_POSITION, it)
            }
            instance.listener = listener
            instance.arguments = bundle
            return instance
        }
    }

    /**
     * Created again by setMediaData each time a new list of items is shown, so it always matches
     * the current pager contents.
     */
    private var previewPagerAdapter: PreviewPagerAdapter? = null
    /**
     * Index of the last selected page, or -1 until a page has been shown; onPageSelected uses -1
     * to skip its reset and bar animation for the very first page.
     */
    private var pageIndex = -1
    private var position: Int? = null
    private var listener: MediaPreviewListener? = null
    private var items: List<Item>? = null


    private var mAlbumMediaCollection: AlbumMediaCollection? = null
    var currentItem: Item? = null      // 当前 item
    /**
     * A null value means the pager is showing the selection list rather than an album's media;
     * changeCurrentItem branches on this.
     */
    private var album: Album? = null
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return container?.appInflate(R.layout.fragment_media_picker_preview)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The status bar placeholder is only sized on API 23 and above; below that it keeps its
        // layout height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val params = requireView().statusBar.layoutParams
            params.height = context.getStatusBarHeight()
            requireView().statusBar.layoutParams = params
        }

        // Bundle.getInt returns 0 when the key is missing, so with arguments present this yields 0
        // rather than null, and the preview then opens on the first page.
        position = arguments?.getInt(PREVIEW_POSITION)
        requireView().previewImageBar.setBackGround((-0x1000000).withAlpha(0.5f))

        album = arguments?.getParcelable(PREVIEW_ALBUM)

        // Keeps two pages on each side of the current one alive, so nearby pages need not be
        // rebuilt while swiping.
        requireView().previewViewpager.offscreenPageLimit = 2

        requireView().previewViewpager.addOnPageChangeListener(this)


        initData(
            album = album,
            position = position,
            isFirst = true)

        bindClick()

    }




    /**
     * Does nothing when album and position are both null. With an album, the work goes to
     * initViewPager. Otherwise only a position was given, so the pager shows the selection list
     * and album becomes null. The image bar is refreshed from the selection in both cases.
     */
    fun initData(
        album: Album? = null,
        position: Int? = null,
        isFirst: Boolean = false
    ) {
        if (album != null || position != null) {
            this.position = position
            requireView().previewImageBar?.initData(MediaPickerActivity.getSelectList(activity), position)
            if (album != null) {
                initViewPager(
                    newAlbum = album,
                    position = position,
                    isFirst = isFirst)

            } else {
                this.album = album
                MediaPickerActivity.getSelectList(activity)?.let {
                    setMediaData(it)
                }
            }

        }

    }


    /**
     * When the album is unchanged, a position is given, and this is not the first call, the pager
     * just jumps to that page and refreshes the check box and bar highlight. Any other case resets
     * the current page, clears the complete text, and reloads the album after 230 ms.
     */
    private fun initViewPager(
        newAlbum: Album?,
        position: Int?,
        isFirst: Boolean)
    {
        if (newAlbum == this.album && position != null && !isFirst) {
            requireView().previewViewpager.setCurrentItem(position, false)
            previewPagerAdapter?.let {
                var item: Item? = null
                it.mItems?.let {
                    // Indexes mItems directly, so position must be inside the adapter's item
                    // range.
                    item = it[position]
                }
                item?.let {
                    initCheckBoxAndTips(it)
                    requireView().previewImageBar.getImageBarChecked(it.data)
                }
            }
        } else {
            previewPagerAdapter?.currentFragment?.resetView()
            requireView().previewImageBar.setCompleteText("")
            requireView().previewImageBar.postDelayed({
                initCollection(newAlbum)
            }, 230)
        }
    }



    /**
     * Replaces any previous collection with a new one bound to the current activity and starts
     * loading this.album. Results arrive in onAlbumMediaLoad. Nothing is loaded when the fragment
     * is detached from its activity.
     */
    private fun initCollection(album: Album?) {
        this.album = album
        val fragmentActivity: FragmentActivity? = activity
        if (fragmentActivity != null) {
            mAlbumMediaCollection = null
            mAlbumMediaCollection = AlbumMediaCollection(fragmentActivity)
            mAlbumMediaCollection?.onCreate(MediaActionType.ALL, this)
            mAlbumMediaCollection?.load(this.album, false)
        }
    }

    /**
     * Wires the back button, complete button, image bar taps and the check box; it must run after
     * the view exists because every handler calls requireView.
     */
    private fun bindClick() {

        requireView().previewBack.onSingleClick {
            // 退出前重置当前图片
            previewPagerAdapter?.let {
                it.currentFragment?.resetImage()
            }
            listener?.closePhotoPreview()
        }

        //完成按钮
        requireView().previewImageBar.setCompleteBtnClick {

            // 未选择任何内容时，把当前预览的 item 作为选择结果
            if (MediaPickerActivity.getSelectList(activity) != null) {

                // Runs only when the selection list exists and is empty. The page currently on
                // screen becomes the only selected item, so completing without a check still
                // returns a result.
                MediaPickerActivity.getSelectList(activity)?.let {
                    if (it.size==0) {
                        previewPagerAdapter?.let {
                            it.mItems?.let {
                                var current = requireView().previewViewpager.currentItem
                                var item = it[current]
                                item?.let {
                                    var list= mutableListOf<Item>()
                                    list.add(item)
                                    MediaPickerActivity.setSelectList(
                                        activity,
                                        list
                                    )

                                    // Only images get the extra state; a video taken this way is
                                    // still written to the selection but gets no album, number or
                                    // bar entry.
                                    if (item.isImage) {
                                        item.album = album

                                        // 获取当前item的选择数
                                        val indexOf: Int? =
                                            MediaPickerActivity.getSelectList(
                                                activity
                                            )
                                                ?.indexOf(item)

                                        // The list holds only this item, so indexOf gives 0 here.
                                        item.checkedNum = indexOf

                                        // previewImageBar  显示
                                        requireView().previewImageBar.initData(mutableListOf(item))

                                        // 进行是否选中预览图来展示checkView，以及展示已选数量
                                        initCheckBoxAndTips(item)
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Runs on every complete click, whether or not the selection was filled above, before
            // the listener is told.
            previewPagerAdapter?.let {
                it.currentFragment?.resetImage()
            }
            this.listener?.clickPreviewImageBarCompleteBtn()
        }

        //ImageBarClick
        requireView().previewImageBar.setItemClick{ data, pos ->
            val item = data as? Item
            item?.let {
                changeCurrentItem(it, pos)
            }
        }

        //当前的CheckBox
        requireView().previewCheckBox.onSingleClick {
            // Check box handling applies only to images; for videos the box is hidden by
            // initCheckBoxAndTips anyway.
            currentItem?.let {
                if (it.isImage) {
                    val checkState = requireView().previewCheckBox.isChecked
                    // A checked box means the item is already selected, so this branch toggles it
                    // off through the image bar and clears the box number.
                    if (checkState) {
                        requireView().previewImageBar.setImageBarChecked(this.currentItem)

                        requireView().previewCheckBox.resetView()
                    } else if (requireView().previewImageBar.adapter.modelList.size < 9) {
                        this.currentItem?.let {
                            val selectList: MutableList<Item>? =
                                MediaPickerActivity.getSelectList(
                                    activity
                                )
                            it.checkedNum = selectList?.size
                        }
                        requireView().previewImageBar.setImageBarChecked(
                            this.currentItem,
                            album,
                            requireView().previewViewpager.currentItem
                        )

                        // 设置选择数量
                        requireView().previewCheckBox.setCheckBoxNum(
                            requireView().previewImageBar.adapter.modelList.size - 1)
                    } else {
                        ToastUtils.showTextToast(context, context?.getString(R.string.at_most_choose_pic), null)
                    }
                    // After any of the three branches, the selection list is rebuilt from the
                    // bar's model list. Non-Item entries are skipped, which keeps
                    // MediaPickerActivity's list identical to what the bar shows.
                    val selectActivity: FragmentActivity? = activity
                    val adapterList: List<Any> = requireView().previewImageBar.adapter.modelList
                    val itemList: MutableList<Item> = ArrayList()
                    val iterator = adapterList.iterator()
                    while (iterator.hasNext()) {
                        val item = iterator.next()
                        if (item is Item) {
                            itemList.add(item)
                        }
                    }
                    MediaPickerActivity.setSelectList(selectActivity, itemList)
                }
            }
        }
    }

    /**
     * Moves the pager to the item tapped in the image bar. When the pager shows the selection
     * list, bar position and pager position match, so pos is used directly. When an album is
     * shown, the pager only moves if the tapped item belongs to this album and has a showPosition.
     * The check box is refreshed in every case.
     */
    private fun changeCurrentItem(item: Item, position: Int?) {
        if (album == null) {
            requireView().previewImageBar.getImageBarChecked(position)

            position?.let {
                requireView().previewViewpager.setCurrentItem(it, false)
            }
        } else {
            // coverPath 相同则认为在同一个文件夹
            if (TextUtils.equals(
                    item.album?.coverPath,
                    album?.coverPath
                ) && item.showPosition != null
            ) {

                // 展示对应角标
                requireView().previewImageBar.getImageBarChecked(position)

                requireView().previewViewpager.setCurrentItem(item.showPosition!!, false)
            }
        }
        // 设置底部是否选择完成状态
        initCheckBoxAndTips(item)
    }


    /**
     * Resets the image on the page currently on screen, if the adapter and its current fragment
     * exist.
     */
    fun resetMedia() {
        previewPagerAdapter?.let {
            it.currentFragment?.resetImage()
        }
    }

    /**
     * Ignores empty lists and leaves the old pager in place. Otherwise it installs a fresh
     * adapter, and when position is set it shows that page, marks it in the bar and records it in
     * pageIndex. position must be a valid index into items.
     */
    private fun setMediaData(items: List<Item>) {
        if (items.isEmpty()) {
            return
        }
        this.items = items
        previewPagerAdapter = PreviewPagerAdapter(this, childFragmentManager)
        requireView().previewViewpager.adapter = previewPagerAdapter
        previewPagerAdapter?.addAll(items)
        previewPagerAdapter?.notifyDataSetChanged()
        position?.let {
            currentItem = items[it]
            initCheckBoxAndTips(items[it])
            requireView().previewViewpager.setCurrentItem(it, false)

            requireView().previewImageBar.getImageBarChecked(currentItem?.data)

            pageIndex = it
        }
    }

    interface MediaPreviewListener {
        fun clickPreviewImageBarCompleteBtn()
        fun closePhotoPreview()
    }


    /**
     * Converts each cursor row into an Item through Item.valueOf and only replaces the pager
     * contents when at least one item was read. A closed cursor is ignored.
     */
    override fun onAlbumMediaLoad(cursor: Cursor) {
        val images: MutableList<Item> =
            ArrayList()
        if (!cursor.isClosed) {
            cursor.moveToFirst()
            while (cursor.moveToNext()) {
                images.add(
                    Item.valueOf(cursor)
                )
            }

            if ((images.size > 0) && (requireView().previewViewpager!= null)) {
                setMediaData(images)
            }
        }
    }

    override fun onAlbumMediaReset() {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    /**
     * For every page change after the first, this resets the previous page's image and brings back
     * the bars if they were hidden. It then highlights the new page's item in the image bar.
     */
    override fun onPageSelected(position: Int) {
        if (pageIndex != -1) {
            val currentFragment = previewPagerAdapter?.currentFragment
            currentFragment?.let {
                it.resetImage()
            }

            if (requireView().previewBottomLayout.visibility == View.GONE) {
                openViewAnimation(requireView().previewBottomLayout, true, true)
                openViewAnimation(requireView().previewTitleBar, false, true)
            }
        }
        pageIndex = position

        previewPagerAdapter?.mItems?.let {
            requireView().previewImageBar.getImageBarChecked(it[position].data)
        }
    }

    /**
     * isOpen chooses the direction of the translationY animation, 0→1 or 1→0. isVisibility decides
     * whether the view stays visible after the 100 ms animation (true) or becomes GONE when it
     * ends (false). The view is made visible before starting, so a hidden bar can be animated back
     * in.
     */
    private fun openViewAnimation(v: View, isOpen: Boolean = true, isVisibility: Boolean = false) {
        var objectAnimator: ObjectAnimator
        var showAnimatorListener: Animator.AnimatorListener = object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
                if (!isVisibility) {  // 消失动画监听
                    v.visibility = View.GONE
                }
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationRepeat(animation: Animator?) {
            }

        }
        v.visibility = View.VISIBLE
        if (isOpen) {
            objectAnimator = ObjectAnimator.ofFloat(v, "translationY", 0f, 1f)
        } else {
            objectAnimator = ObjectAnimator.ofFloat(v, "translationY", 1f, 0f)
        }
        objectAnimator.duration = 100
        objectAnimator.addListener(showAnimatorListener)
        objectAnimator.start()
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    /**
     * Called by the adapter when the shown page fragment changes. It adopts that fragment's item
     * as currentItem and registers the handler that reacts to its full-screen state.
     */
    override fun currentFragmentIsChanged(
        oldFragment: PreviewItemFragment?,
        newFragment: PreviewItemFragment
    ) {
        // 当前显示的 fragment 改变
        if (newFragment.currentItem != null) {
            currentItem = newFragment.currentItem
            initCheckBoxAndTips(currentItem)
        }

        // 根据全屏状态显示或隐藏上下栏
        newFragment.setFullScreenState {
            try {
                // true hides the bars and false shows them. null toggles them based on the bottom
                // layout's visibility, where 0 is View.VISIBLE. Exceptions are discarded,
                // including the one requireView throws once the view is gone.
                if (it != null) {
                    if (it) {
                        hideBar()
                    } else {
                        openBar()
                    }
                } else {
                    if (requireView().previewBottomLayout.visibility == 0) {
                        hideBar()
                    } else {
                        openBar()
                    }
                }
            } catch (e: Exception) {}
        }
    }

    /**
     * Both calls pass isVisibility true, so both bars stay visible after animating.
     */
    private fun openBar() {
        openViewAnimation(requireView().previewBottomLayout, true, true)
        openViewAnimation(requireView().previewTitleBar, false, true)
    }

    /**
     * Both calls pass isVisibility false, so both bars become GONE when their animations end.
     */
    private fun hideBar() {
        openViewAnimation(requireView().previewTitleBar, true, false)
        openViewAnimation(requireView().previewBottomLayout, false, false)
    }


    /**
     * Sets currentItem before any view work, so callers can rely on it even if the image bar is
     * missing. For a video, the tips and complete button depend on whether anything is selected
     * and on the duration. For an image, the check box is shown and numbered by the item's
     * zero-based place in the selection.
     */
    private fun initCheckBoxAndTips(item: Item?) {
        // 设置当前 item
        currentItem = item
        if (requireView().previewImageBar == null) {
            return
        }
        if ((item?.isVideo == true)) {
            // A non-empty selection means the video cannot be chosen alongside it. Only the
            // general video tip is shown, and the duration checks are skipped.
            if (requireView().previewImageBar.adapter.modelList.size > 0) {
                requireView().previewVideoCutTips.visibility = View.GONE

                requireView().previewVideoTips.visibility = View.VISIBLE

                requireView().previewImageBar.findViewById<Button>(
                    R.id.previewComplete).visibility =
                    View.VISIBLE
            } else {
                requireView().previewVideoTips.visibility = View.GONE
                // Durations are in milliseconds. Example: 2500 ms is under 3000, so the complete
                // button is hidden and the short-video tip is shown. 90000 ms is over 60000, so
                // the button label changes and the cut tip is shown. 30000 ms keeps the normal
                // complete state.
                if (item.duration < 3 * 1000) {
                    requireView().previewImageBar.setCompleteText(requireContext().getText(
                        R.string.complete).toString())
                    requireView().previewVideoCutTips.visibility = View.VISIBLE
                    requireView().previewVideoCutTips.text = requireContext().getString(R.string.cant_choose_less_than_three_seconds_video)

                    requireView().previewImageBar.findViewById<Button>(R.id.previewComplete).visibility =
                        View.GONE
                } else if (item.duration > 60 * 1000) {
                    requireView().previewImageBar.setCompleteText("截取")
                    requireView().previewVideoCutTips.visibility = View.VISIBLE
                    requireView().previewVideoCutTips.text = requireContext().getText(R.string.preview_video_cut_tips)

                    requireView().previewImageBar.findViewById<Button>(R.id.previewComplete).visibility =
                        View.VISIBLE
                } else {
                    requireView().previewImageBar.setCompleteText(requireContext().getText(
                        R.string.complete).toString())
                    requireView().previewImageBar.findViewById<Button>(R.id.previewComplete).visibility =
                        View.VISIBLE
                    requireView().previewImageBar.setCompleteClickable(true)
                    requireView().previewVideoCutTips.visibility = View.GONE
                }
            }

            requireView().previewCheckBox.visibility = View.GONE
        } else {
            requireView().previewImageBar.setCompleteText(requireContext().getText(R.string.complete).toString())

            requireView().previewVideoCutTips.visibility = View.GONE

            requireView().previewVideoTips.visibility = View.GONE

            requireView().previewCheckBox.visibility = View.VISIBLE

            requireView().previewImageBar.findViewById<Button>(R.id.previewComplete).visibility =
                View.VISIBLE
            requireView().previewImageBar.setCompleteClickable(true)

            // When the selection is null, the check box keeps whatever number or state it had
            // before.
            val selectList = MediaPickerActivity.getSelectList(activity)
            selectList?.let {
                if ((it.size > 0) && (item != null) && it.contains(item)) {
                    requireView().previewCheckBox.setCheckBoxNum(it.indexOf(item))
                } else {
                    requireView().previewCheckBox.resetView()
                }
            }
        }
    }
}
