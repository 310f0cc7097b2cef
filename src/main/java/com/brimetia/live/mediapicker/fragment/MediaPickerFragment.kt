/*
 * Shows the device's media as an album list panel above a four-column grid, with both lists fed by
 * cursors that AlbumCollection and AlbumMediaCollection deliver back through the callbacks this
 * fragment implements. onActivityCreated reads the launch model from the arguments, then initAlbum
 * creates both collections and starts the album load, initMediaList builds the grid, and bindClick
 * wires the clicks in that order. An album load goes to onAlbumLoad and then onAlbumSelected,
 * which replaces the media collection and reloads; the new cursor reaches the grid in
 * onAlbumMediaLoad. The current selection is a list stored on the activity through
 * getSelectList/setSelectList and shared with the PreviewImageBar. Picks, closing, completion and
 * camera requests are passed to the listener.
 */
package com.brimetia.live.mediapicker.fragment

import android.database.Cursor
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.sensorslog.SensorsMediaPickerLog
import com.brimetia.live.liveshow.ui.BaseFragment
import com.brimetia.live.liveshow.ui.liveshow.utils.MiniLiveShow
import com.brimetia.live.liveshow.ui.publisher.model.CameraStartPosition
import com.brimetia.live.mediapicker.activity.MediaPickerActivity.Companion.getSelectList
import com.brimetia.live.mediapicker.activity.MediaPickerActivity.Companion.setSelectList
import com.brimetia.live.mediapicker.adapter.AlbumsCursorAdapter
import com.brimetia.live.mediapicker.adapter.RecyclerViewCursorAdapter
import com.brimetia.live.mediapicker.adapter.isDataValid
import com.brimetia.live.mediapicker.collection.AlbumCollection
import com.brimetia.live.mediapicker.collection.AlbumMediaCollection
import com.brimetia.live.mediapicker.constants.MediaActionType
import com.brimetia.live.mediapicker.entity.Album
import com.brimetia.live.mediapicker.entity.Item
import com.brimetia.live.mediapicker.entity.MediaPickerFragmentModel
import com.brimetia.live.mediapicker.entity.MediaPickerResult
import com.brimetia.live.mediapicker.listener.OnAlbumsItemClickListener
import com.brimetia.live.mediapicker.view.AlbumsSpinner
import com.brimetia.live.mediapicker.view.MediaGridInset
import com.brimetia.live.preview.view.PreviewImageBar

import quavarix.android.framework.extension.dpToPx
import quavarix.android.framework.extension.getModel
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.extension.putModel
import quavarix.android.framework.extension.statusBarHeight
import quavarix.android.framework.logger.ToastUtils

/**
 * Serves as its own callback for both cursor loaders and for album row clicks, so every loaded
 * cursor comes back through onAlbumLoad or onAlbumMediaLoad.
 */
class MediaPickerFragment : BaseFragment(), AlbumCollection.AlbumCallbacks,
    AlbumMediaCollection.AlbumMediaCallbacks, OnAlbumsItemClickListener {

    /**
     * Album the grid is showing; set in onAlbumSelected and attached to selected Items and to
     * grid-click results.
     */
    private var album: Album? = null
    /**
     * Copied from the model and handed only to the grid adapter.
     */
    private var isMultiple = false
    /**
     * Set true by a camera-cell click and false by a media-cell click, and carried in each
     * MediaPickerResult, including those sent from the preview bar.
     */
    private var isTakPhoto = false
    private var mAlbumsAdapter: AlbumsCursorAdapter? = null
    private var mAlbumsSpinner: AlbumsSpinner? = null
    private var mAlbumCollection: AlbumCollection? = null
    private var mAlbumMediaCollection: AlbumMediaCollection? = null
    /**
     * Position of the album whose media is loaded; a tap on the album already shown keeps the
     * current grid instead of reloading it.
     */
    private var lastPosition = -1
    private var mediaType: MediaActionType = MediaActionType.TakePhoto
    var listener: MediaPickerListener? = null
    private var mediaPickerAdapter: RecyclerViewCursorAdapter? = null
    /**
     * True when the model asks for a camera cell; getMediaPosition then subtracts one from grid
     * positions and every media load is told about it.
     */
    private var takPic = false
    private var pickerFraModel: MediaPickerFragmentModel? = null

    /**
     * Callbacks to the host: a chosen item from the grid or preview bar, close, the preview bar's
     * complete button, and a camera request that carries the launch model.
     */
    interface MediaPickerListener {
        fun pickerResult(result: MediaPickerResult)
        fun closePhotoSelector()
        fun clickPreviewImageBarCompleteBtn()
        fun requestPermissions(pickerFraModel: MediaPickerFragmentModel?)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_media_selection, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        //释放正在播放的迷你直播间
        MiniLiveShow.get().closeMiniLiveShow("其他被动关闭")
        // With no arguments or no stored model, every field keeps its default: no camera cell,
        // single pick, TakePhoto media type.
        arguments?.let {
            it.getModel(MediaPickerFragmentModel::class.java)?.let { model ->
                pickerFraModel = model
                takPic = model.showTakePhoto
                // A null mediaType in the model leaves the TakePhoto default in place.
                model.mediaType?.let { type -> this.mediaType = type }
                if (model.statusBar) {
                    val lp = requireView().findViewById<View>(R.id.statusBarLayout).layoutParams
                    // Sets the spacer's height to the status bar height so the picker content
                    // starts below it.
                    lp.height = this@MediaPickerFragment.context.statusBarHeight()
                    requireView().findViewById<View>(R.id.statusBarLayout).layoutParams = lp
                }
                if (model.showGuide) {
                    requireView().findViewById<TextView>(R.id.realAvatarLayout).visibility =
                        View.VISIBLE
                }
                isMultiple = model.isMultiple
            }
        }
        // Order matters: initAlbum creates mAlbumMediaCollection, which initMediaList registers,
        // and bindClick needs the adapter made in initMediaList; in any other order those ?. calls
        // are skipped silently.
        initAlbum()
        initMediaList()
        bindClick()
    }

    private fun initMediaList() {
        mediaPickerAdapter = RecyclerViewCursorAdapter(activity, takPic, isMultiple)
        // Grid cells keep a fixed size, so item changes do not re-measure the RecyclerView.
        requireView().findViewById<RecyclerView>(R.id.mediaPickerRecycler).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.mediaPickerRecycler)
            .layoutManager = GridLayoutManager(context, 4)
        requireView().findViewById<RecyclerView>(R.id.mediaPickerRecycler)
            .addItemDecoration(MediaGridInset(context.dpToPx(2), false))
        requireView().findViewById<RecyclerView>(R.id.mediaPickerRecycler).adapter =
            mediaPickerAdapter
        val itemAnimator =
            requireView().findViewById<RecyclerView>(R.id.mediaPickerRecycler).itemAnimator
        val simpleItemAnimator = itemAnimator as? SimpleItemAnimator
        // The safe cast skips other animator types; turning off change animations makes
        // notifyItemChanged redraw checked numbers in place instead of cross-fading.
        simpleItemAnimator?.supportsChangeAnimations = false
        // Only registers callbacks; no load starts here, and onAlbumSelected replaces this
        // collection on the first album load.
        mAlbumMediaCollection?.onCreate(mediaType, this)
    }

    private fun initAlbum() {
        mAlbumsAdapter = AlbumsCursorAdapter(this, mediaType)
        requireView().findViewById<RecyclerView>(R.id.mediaListRecycler)
            .layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.mediaListRecycler)
            .addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        requireView().findViewById<RecyclerView>(R.id.mediaListRecycler).adapter =
            mAlbumsAdapter
        activity?.let {
            // Both collections need the activity; without one they stay null and every later call
            // on them is skipped.
            mAlbumCollection = AlbumCollection(it)
            mAlbumMediaCollection = AlbumMediaCollection(it)
        }
        mAlbumCollection?.onCreate(mediaType, this)
        // Results arrive later through onAlbumLoad.
        mAlbumCollection?.loadAlbums()
    }

    override fun onResume() {
        super.onResume()
        // isHidden is passed so a fragment resumed while hidden logs nothing; show and hide
        // transitions skip onResume, which is why onHiddenChanged reports too.
        reportPhotoPickerShowSensorsLog(isHidden)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        reportPhotoPickerShowSensorsLog(hidden)
    }

    private fun reportPhotoPickerShowSensorsLog(hidden: Boolean) {
        if (!hidden) {
            SensorsMediaPickerLog.photoPickerShow(mediaType, pickerFraModel?.showPosition)
        }
    }

    private fun bindClick() {
        requireView().findViewById<PreviewImageBar>(R.id.previewImageBar).apply {
            setCompleteBtnClick {
                listener?.clickPreviewImageBarCompleteBtn()
            }
            // A tap on a thumbnail in the preview bar sends that item with its index in the
            // selection list instead of a grid position, and a null album.
            setItemClick { p, i ->
                val selectItem = p as? Item
                selectItem?.let {
                    //判断是否存于选择列表
                    val position = getSelectList(activity)?.indexOf(it)
                    listener?.pickerResult(
                        MediaPickerResult(
                            it,
                            isTakPhoto,
                            position,
                            null
                        )
                    )
                }
            }
        }
        requireView().findViewById<LinearLayout>(R.id.fileFilterLayout)
            .onSingleClick {
                // Toggles the album panel on its current visibility and flips the arrow text to
                // match before the animation runs.
                if (requireView().findViewById<RelativeLayout>(R.id.albumLayout).visibility == View.GONE) {
                    requireView().findViewById<TextView>(R.id.arrowSignView)
                        .setText(R.string.arrow_up)
                    openFileFilterView(requireView().findViewById(R.id.albumLayout))
                } else {
                    requireView().findViewById<TextView>(R.id.arrowSignView)
                        .setText(R.string.arrow)
                    closeFileFilterView(requireView().findViewById(R.id.albumLayout))
                }
            }
        requireView().findViewById<ImageView>(R.id.leftOptionView).onSingleClick {
            listener?.closePhotoSelector()
        }
        mediaPickerAdapter?.viewHolderConfig?.setChildPositionClickListeners(
            mutableMapOf(
                (Pair(
                    R.id.cameraView,
                    { p: Any?, i: Int ->
                        if (getSelectList(activity) == null || getSelectList(activity)!!.size <= 0) {
                            isTakPhoto = true
                            listener?.requestPermissions(pickerFraModel)
                        }

                    })
                ),
                (Pair(
                    R.id.mediaPickerItemView,
                    { p: Any?, i: Int ->
                        isTakPhoto = false
                        // Reads the tapped row straight from the grid cursor at adapter position
                        // i.
                        val item = getItem(i)
                        item?.let { it ->
                            /** 已经选择图片且所点item为video return */
                            if (getSelectList(activity) != null && getSelectList(activity)!!.size > 0 && it.isVideo) {
                                ToastUtils.showTextToast(
                                    context,
                                    context?.getString(R.string.cant_choose_video),
                                    null
                                )
                                return@let
                            }
                            // The result uses the media index without the camera cell: with the
                            // camera shown, a tap at adapter position 5 reports 4.
                            listener?.pickerResult(
                                MediaPickerResult(
                                    it,
                                    isTakPhoto,
                                    getMediaPosition(i),
                                    album
                                )
                            )
                        }
                    })
                ),
                (Pair(
                    R.id.mediaCheckView,
                    { p: Any?, i: Int ->
                        val selectItem = getItem(i)
                        selectItem?.let {
                            // The check mark toggles selection on its own and does not send a pick
                            // to the listener.
                            checkedItem(it, i)
                        }
                    })
                )
            )
        )
    }

    /**
     * Converts an adapter position to a media index: with takPic, 5 becomes 4; without it, 5 stays
     * 5; null gives null.
     */
    private fun getMediaPosition(position: Int?): Int? {
        if (position == null) return null
        return if (takPic) {
            position - 1
        } else {
            position
        }
    }

    /**
     * Exposes the launch model read from the arguments; null until onActivityCreated has run.
     */
    fun getMediaPickerFragmentModel(): MediaPickerFragmentModel? {
        return pickerFraModel
    }

    /**
     * Called from outside after the shared selection changes; does nothing while the activity
     * holds no list, otherwise it syncs the preview bar and rebinds the whole grid.
     */
    fun refreshList() {
        getSelectList(activity)?.let {
            requireView().findViewById<PreviewImageBar>(R.id.previewImageBar)?.visibility =
                if (it.size > 0) View.VISIBLE else View.GONE
            requireView().findViewById<PreviewImageBar>(R.id.previewImageBar)
                ?.initData(getSelectList(activity))
            mediaPickerAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Toggles an item in the shared selection. Items are matched by their data string, not by
     * identity, so a fresh Item built from the cursor still finds its selected copy.
     */
    private fun checkedItem(item: Item, position: Int) {
        /** 获取选中列表 */
        val selectList = getSelectList(activity)
        mediaPickerAdapter?.let { adapter ->
            getSelectList(activity)?.forEach {
                /** 筛选已选中的 */
                if (TextUtils.equals(it.data, item.data)) {
                    // The method returns right after this removal, so the loop never steps on over
                    // the changed list.
                    selectList?.remove(it)
                    setSelectList(activity, selectList)
                    if (selectList != null && selectList.size == 0) {
                        // Deselecting the last item rebinds every cell; otherwise only the
                        // remaining selected cells and the tapped one are rebound so their order
                        // numbers update.
                        adapter.notifyDataSetChanged()
                    } else {
                        selectList?.forEach { select ->
                            select.showPosition?.let { showPosition ->
                                adapter.notifyItemChanged(showPosition + 1)
                            }
                        }
                        adapter.notifyItemChanged(position)
                    }
                    notifyImageBar(false)
                    return
                }
            }
            // The limit is nine: with nine selected, size 9 > 8 rejects the tenth, while eight
            // still allows one more.
            if (selectList != null && selectList.size > 8) {
                ToastUtils.showTextToast(
                    context,
                    context?.getString(R.string.at_most_choose_pic),
                    null
                )
                return
            }
            /** 未选中的item记录选中序号并加入选中列表 */
            item.checkedNum = selectList?.size
            // showPosition is stored one below the adapter position, and the refresh loops add one
            // back: a tap at 7 stores 6 and rebinds 7. checkedNum is the size before the add, so
            // the first pick gets 0.
            item.showPosition = (position - 1)
            item.album = this.album
            selectList?.add(item)
            setSelectList(activity, selectList)
            // The first pick opens the preview bar and scrolls the grid to the tapped cell.
            notifyImageBar(true, position)
            // The first selection rebinds every cell; later ones rebind only the selected cells.
            if (selectList != null && selectList.size == 1) {
                adapter.notifyDataSetChanged()
            } else {
                /** 刷新已选中item的序号 */
                selectList?.forEach {
                    it.showPosition?.let { showPosition ->
                        adapter.notifyItemChanged(showPosition + 1)
                    }
                }
            }
        }
    }

    /**
     * Opens the preview bar on the first addition and closes it when the last item is removed; in
     * every case it reloads the bar from the shared list.
     */
    private fun notifyImageBar(isAdd: Boolean, position: Int = 0) {
        getSelectList(activity)?.let {
            if (it.size <= 0 && !isAdd) {
                requireView().findViewById<PreviewImageBar>(R.id.previewImageBar).closeFileFilterView()
            } else if (it.size <= 1 && isAdd) {
                requireView().findViewById<PreviewImageBar>(R.id.previewImageBar).openFileFilterView()
                requireView().findViewById<RecyclerView>(R.id.mediaPickerRecycler)
                    .scrollToPosition(position)
            }
            requireView().findViewById<PreviewImageBar>(R.id.previewImageBar)
                ?.initData(getSelectList(activity))
        }
    }

    /**
     * The new cursor always goes to the adapter before the empty view is updated, so an empty
     * album clears the grid too.
     */
    override fun onAlbumMediaLoad(cursor: Cursor) {
        mediaPickerAdapter?.swapCursor(cursor)
        if (requireView().findViewById<TextView>(R.id.emptyView) == null) {
            return
        }
        // An album with no rows shows the empty view.
        if (cursor.count <= 0) {
            requireView().findViewById<TextView>(R.id.emptyView).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.emptyView).visibility = View.GONE
        }
    }


    /**
     * Detaches the cursor so the adapter holds no cursor the loader is about to release.
     */
    override fun onAlbumMediaReset() {
        mediaPickerAdapter?.swapCursor(null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Only the media collection is destroyed here; the album collection is not released in
        // this fragment.
        mAlbumMediaCollection?.onDestroy()
    }

    /**
     * Moves the shared adapter cursor to the position and builds an Item from the row it lands on.
     */
    private fun getItem(position: Int): Item? {
        mediaPickerAdapter?.getCursor()?.moveToPosition(position)
        return mediaPickerAdapter?.getCursor()?.let { Item.valueOf(it) }
    }

    /**
     * Restores the saved album: the cursor is moved to the collection's current selection and that
     * row becomes the shown album.
     */
    override fun onAlbumLoad(cursor: Cursor) {
        mAlbumsAdapter?.swapCursor(cursor)
        val queryRunnable = Thread()
        mAlbumCollection?.let { collection ->
            cursor.moveToPosition(collection.currentSelection)
            mAlbumsSpinner?.setSelection(context, collection.currentSelection, mediaType)
            val album = Album.valueOf(cursor)
            if (album.isAll) {
                // Only the all-media album gets addCaptureCount, here and in onItemClick alike.
                album.addCaptureCount()
            }
            // Passes the saved selection. Because lastPosition starts at -1, this first call always
            // starts a media load.
            onAlbumSelected(album, collection.currentSelection)
        }

    }

    override fun onAlbumReset() {
        mAlbumsAdapter?.swapCursor(null)
    }

    /**
     * Updates the title or the empty view, then reloads media only when the position changed.
     */
    private fun onAlbumSelected(newAlbum: Album, position: Int) {
        album = newAlbum
        if (requireView().findViewById<TextView>(R.id.emptyView) != null && requireView().findViewById<TextView>(
                R.id.fileFilterView
            ) != null
        ) {
            // An empty all-media album shows the empty view and leaves the title unchanged.
            if (newAlbum.isAll && newAlbum.isEmpty) {
                requireView().findViewById<TextView>(R.id.emptyView).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.fileFilterView)
                    .setText(newAlbum.getDisplayName(context, mediaType))
                requireView().findViewById<TextView>(R.id.emptyView).visibility = View.GONE
            }
        }
        if (lastPosition != position) {
            lastPosition = position
            // The grid drops the old cursor before its collection is destroyed, and a new
            // collection is built for every album change rather than reusing the old one.
            mediaPickerAdapter?.swapCursor(null)
            mAlbumMediaCollection?.onDestroy()
            mAlbumMediaCollection = null
            activity?.let {
                mAlbumMediaCollection = AlbumMediaCollection(it)
            }
            mAlbumMediaCollection?.onCreate(mediaType, this)
            // takPic is passed so the load can allow for the camera cell.
            mAlbumMediaCollection?.load(newAlbum, takPic)
        }
    }

    /**
     * The panel is made visible first so the 200 ms enter animation can be seen; the view stays
     * disabled while it runs.
     */
    private fun openFileFilterView(view: View) {
        view.visibility = View.VISIBLE
        val btnTypeDialogAnim =
            AnimationUtils.loadAnimation(activity, R.anim.inputmethod_type_dialog)
        btnTypeDialogAnim.duration = 200
        btnTypeDialogAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                view.isEnabled = true
            }

            override fun onAnimationStart(animation: Animation) {
                view.isEnabled = false
            }
        })
        view.startAnimation(btnTypeDialogAnim)
    }

    /**
     * Visibility drops to GONE only when the 200 ms animation ends, so the panel stays on screen
     * while it slides out, and the arrow is reset there again.
     */
    private fun closeFileFilterView(view: View) {
        val btnTypeDialogAnim =
            AnimationUtils.loadAnimation(activity, R.anim.inputmethod_type_dialog_close)
        btnTypeDialogAnim.duration = 200
        btnTypeDialogAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                view.isEnabled = true
                requireView().findViewById<TextView>(R.id.arrowSignView)
                    .setText(R.string.arrow)
                view.visibility = View.GONE
            }

            override fun onAnimationStart(animation: Animation) {
                view.isEnabled = false
            }
        })
        view.startAnimation(btnTypeDialogAnim)
    }

    /**
     * Ignored while the album cursor is not valid. Otherwise it saves the tapped position in the
     * collection so onAlbumLoad can restore it, then loads that album and closes the panel.
     */
    override fun onItemClick(album: Album, position: Int) {
        if (isDataValid(mAlbumsAdapter?.getCursor())) {
            mAlbumCollection?.setStateCurrentSelection(position)
            mAlbumsAdapter?.getCursor()?.moveToPosition(position)
            mAlbumsAdapter?.let {
                if (album.isAll) {
                    album.addCaptureCount()
                }
                onAlbumSelected(album, position)
            }
            requireView().findViewById<TextView>(R.id.arrowSignView).setText(R.string.arrow)
            closeFileFilterView(requireView().findViewById(R.id.albumLayout))
        }
    }

    companion object {
        /**
         * Fully qualified class name, usable as a fragment tag.
         */
        val TAG = MediaPickerFragment::class.java.name
        /**
         * The listener is kept only in the field, not the Bundle, so a fragment the framework
         * rebuilds from its arguments has a null listener and its callbacks do nothing.
         */
        fun newInstance(
            model: MediaPickerFragmentModel,
            listener: MediaPickerListenerAdapter
        ): MediaPickerFragment {
            return MediaPickerFragment().also {
                it.arguments = Bundle().apply { putModel(model) }
                it.listener = (listener)
            }
        }

        /**
         * Builds the model from separate flags and leaves every other model field at its default.
         */
        fun newInstance(
            listener: MediaPickerListenerAdapter,
            showTakePhoto: Boolean = false,
            mediaType: MediaActionType = MediaActionType.TakePhoto,
            statusBar: Boolean = false,
            showPosition: String?,
            startPosition: CameraStartPosition? = CameraStartPosition.FeedPublish,
            showGuide: Boolean = false
        ): MediaPickerFragment {
            return MediaPickerFragment().also {
                it.arguments = Bundle().apply {
                    putModel(
                        MediaPickerFragmentModel(
                            mediaType = mediaType,
                            statusBar = statusBar,
                            showTakePhoto = showTakePhoto,
                            showGuide = showGuide,
                            showPosition = showPosition,
                            startPosition = startPosition
                        )
                    )
                }
                it.listener = (listener)
            }
        }

        /**
         * Also adds the fragment when the model names a container, using enterAnim on entry and
         * exitAnim only when popped; exit and pop-enter get no animation.
         */
        fun newInstance(
            activity: FragmentActivity,
            listener: MediaPickerListenerAdapter,
            model: MediaPickerFragmentModel,
            enterAnim: Int,
            exitAnim: Int
        ): MediaPickerFragment {
            return MediaPickerFragment().also {
                it.arguments = Bundle().apply { putModel(model) }
                it.listener = (listener)
                // With no container id, the fragment is only built, and the caller has to add it.
                model.fragmentContainerId?.let { containerId ->
                    activity.supportFragmentManager.beginTransaction().setCustomAnimations(
                        enterAnim,
                        0,
                        0,
                        exitAnim
                    ).add(
                        containerId,
                        it
                    ).commit()
                }
            }
        }
    }
}
