/*
 * Drives an Android screen for editing a batch of picked images before upload. The images appear
 * as a horizontal list of thumbnails that snaps one item to the centre, and the centred item sets
 * currentImageIndex. An NvsLiveWindowExt preview, driven through NvsStreamingManager, shows that
 * image with its effects. Bottom panels set frame, filter, beauty, brightness, contrast and
 * sharpen: each preview change is kept in a temp field, confirm renders a new image file and
 * stores the value on the image's ImageAttributeViewModel, and cancel puts the stored value back.
 * imageAttributeModelList and imageEditAdapter.modelList are kept index for index, with an
 * optional add card at the end of the adapter list. Saving loads each displayed image with Glide
 * one at a time, crops and scales it, writes a JPEG, and then hands the list to the host listener.
 */
package com.brimetia.live.liveshow.ui.publisher.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.BaseFragment
import com.brimetia.live.liveshow.ui.publisher.adapter.ImageEditAdapter
import com.brimetia.live.liveshow.ui.publisher.helper.ImageEditTouchHelperCallback
import com.brimetia.live.liveshow.ui.publisher.helper.NvsStreamingManager
import com.brimetia.live.liveshow.ui.publisher.holder.AddImageViewHolder
import com.brimetia.live.liveshow.ui.publisher.holder.ImageEditViewHolder
import com.brimetia.live.liveshow.ui.publisher.model.AddImageViewModel
import com.brimetia.live.liveshow.ui.publisher.model.FilterViewModel
import com.brimetia.live.liveshow.ui.publisher.model.FrameTypeEnum
import com.brimetia.live.liveshow.ui.publisher.model.ImageAttributeViewModel
import com.brimetia.live.liveshow.ui.publisher.model.ImageEditFragmentViewModel
import com.brimetia.live.liveshow.ui.publisher.model.ImageEditViewModel
import com.brimetia.live.liveshow.ui.publisher.model.MediaEditBeautyViewModel
import com.brimetia.live.liveshow.ui.publisher.model.MediaEditButtonViewModel
import com.brimetia.live.liveshow.ui.publisher.model.NvsImageSpecialEffectModel
import com.brimetia.live.liveshow.ui.publisher.model.UpdateImageEditPathEventModel
import com.brimetia.live.liveshow.ui.publisher.view.ImageDragDeleteButton
import com.brimetia.live.liveshow.ui.publisher.view.ImageEditBrightnessAdjustLayout
import com.brimetia.live.liveshow.ui.publisher.view.ImageEditContrastAdjustLayout
import com.brimetia.live.liveshow.ui.publisher.view.ImageEditFrameListLayout
import com.brimetia.live.liveshow.ui.publisher.view.ImageEditSharpenAdjustLayout
import com.brimetia.live.liveshow.ui.publisher.view.MediaEditBeautyAdjustLayout
import com.brimetia.live.liveshow.ui.publisher.view.MediaEditButtonListLayout
import com.brimetia.live.liveshow.ui.publisher.view.MediaEditFilterListLayout
import com.brimetia.live.liveshow.ui.publisher.view.MediaEditSingleSeekBarLayout
import com.brimetia.live.liveshow.ui.publisher.view.ProgressBarDialog
import com.brimetia.live.liveshow.view.decoration.AddExtraSpacingDecoration
import com.brimetia.live.mediapicker.activity.MediaPickerActivity
import com.brimetia.live.mediapicker.entity.Item
import com.meicam.sdk.NvsLiveWindowExt
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import quavarix.android.framework.extension.AlertDialogExtension
import quavarix.android.framework.extension.compressToFile
import quavarix.android.framework.extension.createAndShow
import quavarix.android.framework.extension.getImageForCenterCrop
import quavarix.android.framework.extension.getModel
import quavarix.android.framework.extension.putModel
import quavarix.android.framework.extension.scaleBitmap
import quavarix.android.framework.extension.getScreenWidth
import quavarix.android.framework.extension.getStatusBarHeight
import quavarix.android.framework.extension.dipToPx
import quavarix.android.framework.extension.FileExtension
import quavarix.android.framework.glide.GlideApp
import quavarix.android.framework.view.TitleBarLayout
import java.io.File

/**
 * The listener is set only by newInstance and is not stored in the arguments. A fragment recreated
 * from its arguments alone therefore has a null listener, and every listener call here uses ?. so
 * that call is skipped. Touch handling on the preview returns true without performing clicks,
 * which is why the accessibility lint check is suppressed.
 */
@SuppressLint("ClickableViewAccessibility")
class ImageEditFragment : BaseFragment() {

    /**
     * Callbacks to the host screen. clickSaveButton receives the live attribute list once every
     * displayed image has been written as an upload file. openImageZoomRotationFragment receives
     * the path that NvsStreamingManager.generateImageFile returns for the current image, and the
     * result of that screen comes back through onEvent.
     */
    interface ImageEditFragmentListener {
        /**
         * 确定图片保存返回编辑好的图片
         */
        fun clickSaveButton(modelList: List<ImageAttributeViewModel>)

        /**
         * 取消图片编辑
         */
        fun closeImageEditFragment()

        /**
         * 打开图片尺寸编辑 Fragment
         */
        fun openImageZoomRotationFragment(model: ImageAttributeViewModel, compressedImagePathHasVideoFx: String)

        /**
         * 添加更多照片
         */
        fun addMoreImage()
    }

    /**
     * IMAGE_EDIT_MAX_COUNT is compared with the adapter list after the add card has been removed.
     * With 8 images the add card is shown, and with 9 it is not. UPLOAD_IMAGE_MAX_WIDTH only
     * shrinks images: a bitmap 2880 wide is scaled by 1440/2880 = 0.5, and one 1080 wide is left
     * as it is.
     */
    companion object {
        // 图片编辑界面照片上限
        private const val IMAGE_EDIT_MAX_COUNT = 9
        // 上传图片的最大宽度
        const val UPLOAD_IMAGE_MAX_WIDTH = 1440

        /**
         * The model is written into the arguments bundle with putModel, and onViewCreated reads it
         * back with getModel to load the initial images.
         */
        fun newInstance(model: ImageEditFragmentViewModel, listener: ImageEditFragmentListener): ImageEditFragment {
            val fragment = ImageEditFragment()
            val bundle = Bundle()
            bundle.putModel(model)
            fragment.arguments = bundle
            fragment.listener = listener
            return fragment
        }
    }

    private var listener: ImageEditFragmentListener? = null
    /**
     * Holds one ImageEditViewModel per image at the same index as imageAttributeModelList, plus at
     * most one AddImageViewModel kept at the end by updateAddImageViewModel.
     */
    private val imageEditAdapter: ImageEditAdapter = ImageEditAdapter()
    /**
     * Per-image state: key from the picker map, the several paths, the frame type and the
     * confirmed effects. Position i matches adapter position i for every image item.
     */
    private var imageAttributeModelList: MutableList<ImageAttributeViewModel> = mutableListOf()
    /**
     * Set only when the list settles on one fully visible item. It can equal
     * imageAttributeModelList.size when the add card is centred, and getCurrentImageAttributeModel
     * then falls back to the last image.
     */
    private var currentImageIndex: Int = 0
    /**
     * Work queue for the save pipeline. generateUploadImageFile always takes element 0, and
     * checkNextGenerateUploadImageFile removes it once that file is written.
     */
    private val imageViewPathList: MutableList<String> = mutableListOf() // 生成上传图片时使用的待处理图片地址列表
    private var liveWindowScaleAnimation: ValueAnimator? = null
    // 编辑过程中未确认的特效值
    private var tempFilterModel: FilterViewModel? = null
    /**
     * Each temp value is set while its panel previews a change and is reset to null on confirm or
     * cancel. The long-press handler on the preview reapplies these values after it has briefly
     * shown only the confirmed effects.
     */
    private var tempBeautyModel: MediaEditBeautyViewModel? = null
    private var tempBrightness: Int? = null
    private var tempContrast: Int? = null
    private var tempSharpen: Int? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_image_edit, container, false)
    }

    /**
     * The order matters: the streaming context is set up before any other NvsStreamingManager
     * call, the recycler view and panels are wired before data arrives, and initAllData runs last
     * because it fills the adapter and loads the live window.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        NvsStreamingManager.shareInstance().initNvsStreamingContext(context)

        initImageEditRecyclerView() // 初始化编辑列表视图
        initTitleBarLayoutClickEvent() // 初始化顶部选项栏
        initImageEditButtonListLayout() // 初始化编辑选项列表视图
        initImageEditFrameListLayout() // 初始化帧选项布局
        initImageEditFilterListLayout() // 初始化滤镜列表视图
        initImageEditBeautyAdjustLayout() // 初始化美颜列表视图
        initImageEditBrightnessAdjustLayout() // 初始化亮度调整布局
        initImageEditContrastAdjustLayout() // 初始化对比度调整布局
        initImageEditSharpenAdjustLayout() // 初始化清晰度调整布局
        initNvsLiveWindowLongClickEvent() // 初始化 Nvs 视频预览视图长按监听

        // If the arguments carry no ImageEditFragmentViewModel, no images are loaded and both
        // lists stay empty.
        arguments?.getModel(ImageEditFragmentViewModel::class.java)?.apply {
            // 初始化所有数据
            initAllData(this.pathMap)
        }
    }

    /**
     * 初始化所有数据
     */
    private fun initAllData(pathMap: Map<String, String>) {
        // Only the map values, the image paths, feed the frame ratio calculation. The keys are
        // kept on each attribute model.
        val pathList: List<String> = pathMap.map {
            it.value
        }

        val adapterModels: MutableList<ImageEditViewModel> = mutableListOf()

        val frameScale: Float = calculateDefaultFrameSize(pathList)
        // This changes the scale held by the shared Default enum constant itself. Every later read
        // of FrameTypeEnum.Default.scale, here and in updateAddImageViewModel, sees the ratio
        // computed for this batch.
        FrameTypeEnum.Default.apply {
            this.scale = frameScale
        }

        // Reinitialising discards every earlier edit and points back at the first image.
        imageAttributeModelList.clear()
        currentImageIndex = 0

        // Each entry starts with the original filter and a fresh beauty model. Its path is passed
        // for every path argument of ImageAttributeViewModel except one, which is null.
        pathMap.forEach{
            adapterModels.add(ImageEditViewModel(it.value, frameScale))

            val filter = FilterViewModel(R.mipmap.filter_original_image, R.string.original,
                true, null, FilterViewModel.FilterTypeEnum.None)
            val specialEffectModel = NvsImageSpecialEffectModel(filter, MediaEditBeautyViewModel())
            imageAttributeModelList.add(ImageAttributeViewModel(it.key, it.value, it.value,
                null, it.value, FrameTypeEnum.Default, specialEffectModel))
        }

        // true clears the old adapter items before the new ones are added, and the list scrolls
        // back to position 0.
        recyclerViewUpdateData(adapterModels, true, 0)
        // The live window is sized for the current frame before the image timeline is built into
        // it.
        updateLiveWindowSize()
        configLiveWindowImage(getCurrentImageAttributeModel())
    }

    /**
     * 再次打开图片编辑 Fragment，并更新索引页面数据
     */
    fun againOpenFragmentAndUpdateData(pathMap: Map<String, String>) {
        // Reopening runs the full initialisation, so frame and effect edits made before are
        // dropped.
        initAllData(pathMap)
    }

    /**
     * 添加更多照片
     */
    fun addMoreImage(pathMap: Map<String, String>) {
        // An empty selection returns straight away, leaving the current images and their edits
        // unchanged.
        if (pathMap.isEmpty()) {
            return
        }

        // Snapshot of the current images' compressed paths, taken before either list is modified
        // below.
        val originalImagePathList: List<String> = imageAttributeModelList.map { item ->
            item.compressedImagePath
        }
        // Reconciles with the picker's selection. For example, current images [a, b] and a picker
        // map {k1: b, k2: c} remove a from both lists, keep b with its edits and drop b from the
        // map, so only c is appended below.
        originalImagePathList.forEach {
            if (pathMap.containsValue(it)) {
                // 当前图片路径包含在图片选择器传递的已选择列表中，不需要重复添加
                val currentArray: MutableMap<String, String> = mutableMapOf()
                // Gathers the picker entries whose value is this path, but only the first of their
                // keys is removed from the map.
                pathMap.forEach { settingItem ->
                    if (settingItem.value == it) {
                        currentArray[settingItem.key] = settingItem.value
                    }
                }
                val currentKey: String? = currentArray.keys.firstOrNull()
                // The caller's map is changed in place through this cast, so the map passed in
                // must be mutable at runtime for the remove to succeed.
                @Suppress("UNCHECKED_CAST")
                (pathMap as MutableMap<String?, String>).remove(currentKey)
            } else {
                // 图片选择器中已取消选择该图片
                imageAttributeModelList.removeAll{ attribute ->
                    attribute.compressedImagePath == it
                }
                // The matching thumbnail is removed by its path so that the adapter stays aligned
                // with imageAttributeModelList.
                imageEditAdapter.modelList.removeAll{ adapter ->
                    (adapter as? ImageEditViewModel)?.path == it
                }
            }
        }

        val addAdapterModels: MutableList<ImageEditViewModel> = mutableListOf()
        // New images take the current image's frame type rather than a freshly computed default,
        // so the whole batch keeps one frame.
        val frameType: FrameTypeEnum = getCurrentImageAttributeModel()?.frameType ?: FrameTypeEnum.Default

        // Only entries not matched above are left in the map, and each becomes a new image with
        // unedited effects.
        pathMap.forEach {
            addAdapterModels.add(ImageEditViewModel(it.value, frameType.scale))
            val filter = FilterViewModel(R.mipmap.filter_original_image, R.string.original,
                true, null, FilterViewModel.FilterTypeEnum.None)
            val specialEffectModel = NvsImageSpecialEffectModel(filter, MediaEditBeautyViewModel())
            imageAttributeModelList.add(ImageAttributeViewModel(it.key, it.value, it.value,
                null, it.value, frameType, specialEffectModel))
        }

        // 添加视图，不清除原数据，并滚动到当前下标
        recyclerViewUpdateData(addAdapterModels, false, currentImageIndex)
        // currentImageIndex is not adjusted, so after removals the preview shows whichever image
        // now sits at that index, or the last image if the index points at the add card.
        configLiveWindowImage(getCurrentImageAttributeModel())
    }

    /**
     * 根据所有图片的最小宽高比计算默认帧比例
     */
    private fun calculateDefaultFrameSize(pathList: List<String>): Float {
        // Takes the width/height ratio of every file and clamps the smallest between
        // ThreeRatioFour.scale and SixteenRatioNine.scale. For example, files of 1000x500 and
        // 1000x1000 give 2.0 and 1.0, and 1.0 is returned unless it lies outside those two bounds.
        // An empty list returns ThreeRatioFour.scale.
        val sizeList: MutableList<Float> = mutableListOf()
        pathList.forEach{
            val size = NvsStreamingManager.shareInstance().getFileSize(it)
            sizeList.add(size.x.toFloat() / size.y)
        }

        val scaleMin = sizeList.minOrNull()
        return if (scaleMin != null) {
            when {
                scaleMin < FrameTypeEnum.ThreeRatioFour.scale -> {
                    FrameTypeEnum.ThreeRatioFour.scale
                }
                scaleMin > FrameTypeEnum.SixteenRatioNine.scale -> {
                    FrameTypeEnum.SixteenRatioNine.scale
                }
                else -> {
                    scaleMin
                }
            }
        } else {
            FrameTypeEnum.ThreeRatioFour.scale
        }
    }

    /**
     * 初始化顶部标题选项栏视图
     */
    private fun initTitleBarLayoutClickEvent() {
        // Back asks for confirmation when any image has a non-default frame or edited effects, and
        // otherwise closes straight away.
        requireView().findViewById<TitleBarLayout>(R.id.imageEditTitleBarLayout).setLeftOptionEvent {
            if (thisImageIsEdited()) {
                showCloseFragmentAlertDialog()
            } else {
                listener?.closeImageEditFragment()
            }
        }

        // Complete queues the displayed path of each image, which carries the confirmed effects
        // and any trim. With no images nothing happens and the listener is not called.
        requireView().findViewById<TitleBarLayout>(R.id.imageEditTitleBarLayout).setRightOptionEvent {
            // 保存数据，生成上传图片
            imageViewPathList.clear()
            // Duplicate paths stay as separate queue entries, and each contains/remove in
            // checkNextGenerateUploadImageFile takes out one of them.
            imageViewPathList.addAll(imageAttributeModelList.map { it.imageViewPath }.toMutableList())// 临时列表，逐个处理后移除
            if (imageViewPathList.isNotEmpty()) {
                requireView().findViewById<ProgressBarDialog>(R.id.progressBarDialog).visibility = View.VISIBLE
                requireView().findViewById<ProgressBarDialog>(R.id.progressBarDialog).setUnFinishText(R.string.processing)

                // Starts a chain in which each finished file triggers the next load through
                // checkNextGenerateUploadImageFile.
                generateUploadImageFile()
            }
        }
    }

    /**
     * 处理完一张图片后继续处理下一张
     * [path] 当前处理完成的图片路径
     */
    private fun checkNextGenerateUploadImageFile(path: String) {
        // Removes only the first occurrence of the finished path.
        if (imageViewPathList.contains(path)) {
            imageViewPathList.remove(path)
        }

        // 计算当前进度
        val totalSize = imageAttributeModelList.size
        // Progress is the fraction of images already processed. With 4 images and 1 still queued
        // this gives (4 - 1) / 4 * 100 = 75.
        val progress: Int = ((totalSize - imageViewPathList.size).toFloat() / totalSize * 100).toInt()
        requireView().findViewById<ProgressBarDialog>(R.id.progressBarDialog).setProgress(progress)

        if (imageViewPathList.isNotEmpty()) {
            generateUploadImageFile()
        } else {
            // 全部处理完成
            requireView().findViewById<ProgressBarDialog>(R.id.progressBarDialog).setProgress(100)
            // The list goes to the host only after the completion animation ends, and the dialog
            // is hidden first.
            requireView().findViewById<ProgressBarDialog>(R.id.progressBarDialog).completeProgressBarAnimation(R.string.complete) {
                // 当进度条显示结束，隐藏弹出框
                requireView().findViewById<ProgressBarDialog>(R.id.progressBarDialog).visibility = View.GONE
                listener?.clickSaveButton(imageAttributeModelList)
            }
        }
    }

    /**
     * 生成用于上传的数据
     */
    private fun generateUploadImageFile() {
        if (imageViewPathList.isEmpty()) {
            return
        }
        // The head of the queue is loaded but stays in the queue until its file is written, so
        // only one Glide load is in flight at a time.
        val path = imageViewPathList[0]
        // Glide loads asynchronously, and the result is delivered to this target's callbacks.
        GlideApp.with(requireView().findViewById<ImageView>(R.id.tempImageView).context)
            .load(path)
            .into(object : SimpleTarget<Drawable?>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable?>?) {
                    // The drawable is placed in tempImageView, which updateLiveWindowSize sized to
                    // the current frame, before getImageForCenterCrop is asked for the bitmap of
                    // this path.
                    requireView().findViewById<ImageView>(R.id.tempImageView).setImageDrawable(resource)
                    val imageBitmap: Bitmap? = requireView().findViewById<ImageView>(R.id.tempImageView).getImageForCenterCrop(path)
                    // 按 ImageView 居中裁剪后的图片
                    if (imageBitmap != null) {
                        // The name comes from the current time in milliseconds, and any file
                        // already at that location is deleted before writing.
                        val fileName = System.currentTimeMillis().toString() + "_upload_image.jpg"
                        val appDir = File(FileExtension.getImageDir(), fileName)
                        if (appDir.exists()) {
                            appDir.delete()
                        }

                        val imageWidth: Float = (imageBitmap.width).toFloat()
                        // For example, a 2160-wide bitmap gives 1440/2160 ≈ 0.67 and is scaled
                        // down, while a 1080-wide one gives 1.33 and is written at its own size.
                        // Both branches save at quality 70.
                        val scaleSize: Float = UPLOAD_IMAGE_MAX_WIDTH / imageWidth // 要缩放的比例
                        if (scaleSize < 1.0f) {
                            // 需要压缩
                            imageBitmap.scaleBitmap(scaleSize).compressToFile(appDir, 70)
                        } else {
                            // 不需要压缩
                            imageBitmap.compressToFile(appDir, 70)
                        }

                        // Every image whose displayed path equals this path gets the new file as
                        // its upload path.
                        imageAttributeModelList.forEach{
                            if (it.imageViewPath == path) {
                                it.apply {
                                    this.uploadImagePath = appDir.absolutePath
                                }
                            }
                        }
                        // Called only after a bitmap was produced and written. When
                        // getImageForCenterCrop returns null, saving stops and the dialog closes.
                        checkNextGenerateUploadImageFile(path)
                    } else {
                        // A null bitmap or a failed load empties the queue and hides the dialog
                        // without calling the listener. Upload paths already set on earlier images
                        // are kept.
                        stopGenerateUploadImageFile()
                    }
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    stopGenerateUploadImageFile()
                }
            })
    }

    private fun stopGenerateUploadImageFile() {
        imageViewPathList.clear()
        requireView().findViewById<ProgressBarDialog>(R.id.progressBarDialog).visibility = View.GONE
    }

    /**
     * 初始化图片编辑选项列表视图
     */
    private fun initImageEditButtonListLayout() {
        requireView().findViewById<MediaEditButtonListLayout>(R.id.imageEditButtonListLayout).chooseAdapterModels(true)

        requireView().findViewById<MediaEditButtonListLayout>(R.id.imageEditButtonListLayout).setMediaEditButtonListListener(object : MediaEditButtonListLayout.MediaEditButtonListListener {
            // Every effect button puts the title bar in edit mode, slides its panel in along Y,
            // loads the panel with the current image's confirmed value and enlarges the live
            // window. The frame button instead leaves the live window as it is and removes the add
            // card.
            override fun itemButtonClick(model: MediaEditButtonViewModel) {
                when (model.buttonType) {
                    MediaEditButtonViewModel.EditButtonEnum.Frame -> {
                        // The add card is taken out while frames are being chosen and is put back
                        // on confirm or cancel.
                        updateAddImageViewModel(false) // 固定尺寸编辑界面不允许再添加照片
                        configTitleBarLayout(true, getString(R.string.edit_frame))
                        requireView().findViewById<ImageEditFrameListLayout>(R.id.imageEditFrameListLayout).showLayout(View.Y)
                        requireView().findViewById<ImageEditFrameListLayout>(R.id.imageEditFrameListLayout).configCurrentImageFrame(getCurrentImageAttributeModel()?.frameType)
                    }
                    MediaEditButtonViewModel.EditButtonEnum.Filter -> {
                        configTitleBarLayout(true)
                        requireView().findViewById<MediaEditFilterListLayout>(R.id.imageEditFilterListLayout).showLayout(View.Y)
                        // The panel opens on the confirmed filter, not on any earlier temp value.
                        requireView().findViewById<MediaEditFilterListLayout>(R.id.imageEditFilterListLayout).configCurrentMediaFilter(getCurrentImageAttributeModel()?.specialEffectModel?.confirmedFilter)
                        startLiveWindowScaleAnimation()
                    }
                    MediaEditButtonViewModel.EditButtonEnum.Beauty -> {
                        configTitleBarLayout(true)
                        requireView().findViewById<MediaEditBeautyAdjustLayout>(R.id.imageEditBeautyAdjustLayout).showLayout(View.Y)
                        requireView().findViewById<MediaEditBeautyAdjustLayout>(R.id.imageEditBeautyAdjustLayout).configCurrentMediaBeauty(getCurrentImageAttributeModel()?.specialEffectModel?.beauty)
                        startLiveWindowScaleAnimation()
                    }
                    MediaEditButtonViewModel.EditButtonEnum.Brightness -> {
                        configTitleBarLayout(true)
                        requireView().findViewById<ImageEditBrightnessAdjustLayout>(R.id.imageEditBrightnessAdjustLayout).showLayout(View.Y)
                        requireView().findViewById<ImageEditBrightnessAdjustLayout>(R.id.imageEditBrightnessAdjustLayout).configSingleSeekBarLayout(getCurrentImageAttributeModel()?.specialEffectModel?.brightness)
                        startLiveWindowScaleAnimation()
                    }
                    MediaEditButtonViewModel.EditButtonEnum.Contrast -> {
                        configTitleBarLayout(true)
                        requireView().findViewById<ImageEditContrastAdjustLayout>(R.id.imageEditContrastAdjustLayout).showLayout(View.Y)
                        requireView().findViewById<ImageEditContrastAdjustLayout>(R.id.imageEditContrastAdjustLayout).configSingleSeekBarLayout(getCurrentImageAttributeModel()?.specialEffectModel?.contrast)
                        startLiveWindowScaleAnimation()
                    }
                    MediaEditButtonViewModel.EditButtonEnum.Sharpen -> {
                        configTitleBarLayout(true)
                        requireView().findViewById<ImageEditSharpenAdjustLayout>(R.id.imageEditSharpenAdjustLayout).showLayout(View.Y)
                        requireView().findViewById<ImageEditSharpenAdjustLayout>(R.id.imageEditSharpenAdjustLayout).configSingleSeekBarLayout(getCurrentImageAttributeModel()?.specialEffectModel?.sharpen)
                        startLiveWindowScaleAnimation()
                    }
                    else -> {

                    }
                }
            }
        })
    }

    /**
     * 初始化图片编辑帧列表视图
     */
    private fun initImageEditFrameListLayout() {
        requireView().findViewById<ImageEditFrameListLayout>(R.id.imageEditFrameListLayout).setImageEditFrameListListener(object : ImageEditFrameListLayout.ImageEditFrameListListener {
            // Choosing a frame only animates the visible thumbnails. Nothing is stored until
            // confirm.
            override fun itemButtonClick(frameType: FrameTypeEnum) {
                switchImageFrame(frameType)
            }

            override fun confirmButtonClick(frameType: FrameTypeEnum) {
                // The confirmed frame is applied to every image, not just the current one.
                imageAttributeModelList.forEach{
                    it.apply {
                        this.frameType = frameType
                    }
                }

                // The add card comes back sized to the new frame, and the live window is resized
                // to match.
                updateAddImageViewModel(true) // 重新显示添加图片元素
                updateLiveWindowSize()
                requireView().findViewById<MediaEditButtonListLayout>(R.id.imageEditButtonListLayout).showLayout(View.ALPHA)
                configTitleBarLayout(false)
            }

            override fun cancelButtonClick() {
                // Cancel animates the thumbnails back to the current image's stored frame.
                switchImageFrame(getCurrentImageAttributeModel()?.frameType)
                updateAddImageViewModel(true)
                requireView().findViewById<MediaEditButtonListLayout>(R.id.imageEditButtonListLayout).showLayout(View.ALPHA)
                configTitleBarLayout(false)
            }
        })
    }

    // 滤镜、美颜、调整编辑视图收起回调
    private fun closeImageFxLayout() {
        // Shared close path for the filter, beauty and adjustment panels on both confirm and
        // cancel: it restores the button list and normal title and shrinks the live window. The
        // frame panel does not use it because it never enlarged the window.
        requireView().findViewById<MediaEditButtonListLayout>(R.id.imageEditButtonListLayout).showLayout(View.ALPHA)
        configTitleBarLayout(false)
        endLiveWindowScaleAnimation()
    }

    /**
     * 初始化图片编辑滤镜列表视图
     */
    private fun initImageEditFilterListLayout() {
        requireView().findViewById<MediaEditFilterListLayout>(R.id.imageEditFilterListLayout).setMediaEditFilterListListener(object : MediaEditFilterListLayout.MediaEditFilterListListener {
            // Preview only. NvsStreamingManager gets the filter, and seeking the timeline makes it
            // render again.
            override fun modifyFilterEffect(filterModel: FilterViewModel, isSetFilterIntensity: Boolean) {
                tempFilterModel = filterModel
                NvsStreamingManager.shareInstance().apply {
                    setFilterFx(filterModel, isSetFilterIntensity)
                    seekTimeline()
                }
            }

            // The new file comes from NvsStreamingManager after the preview calls in
            // modifyFilterEffect, and only then is the filter stored as confirmed on the current
            // image.
            override fun confirmButtonClick(filterModel: FilterViewModel) {
                tempFilterModel = null
                generateImageFileAndNotifyItem()
                getCurrentImageAttributeModel()?.specialEffectModel?.confirmedFilter = filterModel
                closeImageFxLayout()
            }

            // Cancel puts the confirmed filter back into the preview and redraws it.
            override fun cancelButtonClick() {
                tempFilterModel = null
                NvsStreamingManager.shareInstance().apply {
                    setFilterFx(getCurrentImageAttributeModel()?.specialEffectModel?.confirmedFilter)
                    seekTimeline()
                }
                closeImageFxLayout()
            }
        })
    }

    /**
     * 初始化图片美颜列表视图
     */
    private fun initImageEditBeautyAdjustLayout() {
        requireView().findViewById<MediaEditBeautyAdjustLayout>(R.id.imageEditBeautyAdjustLayout).setMediaEditBeautyAdjustListener(object : MediaEditBeautyAdjustLayout.MediaEditBeautyAdjustListener {
            // Same preview, confirm and cancel pattern as the filter panel, applied to the beauty
            // model.
            override fun beautySeekBarProgressChange(beautyViewModel: MediaEditBeautyViewModel) {
                tempBeautyModel = beautyViewModel
                NvsStreamingManager.shareInstance().apply {
                    setBeautyFx(beautyViewModel)
                    seekTimeline()
                }
            }

            // Renders the effect file first, then stores the beauty model on the current image.
            override fun confirmButtonClick(beautyViewModel: MediaEditBeautyViewModel) {
                tempBeautyModel = null
                generateImageFileAndNotifyItem()
                getCurrentImageAttributeModel()?.specialEffectModel?.beauty = beautyViewModel
                closeImageFxLayout()
            }

            // Cancel restores the image's stored beauty values in the preview.
            override fun cancelButtonClick() {
                tempBeautyModel = null
                NvsStreamingManager.shareInstance().apply {
                    setBeautyFx(getCurrentImageAttributeModel()?.specialEffectModel?.beauty)
                    seekTimeline()
                }
                closeImageFxLayout()
            }
        })
    }

    /**
     * 初始化亮度调整布局
     */
    private fun initImageEditBrightnessAdjustLayout() {
        requireView().findViewById<ImageEditBrightnessAdjustLayout>(R.id.imageEditBrightnessAdjustLayout).setMediaEditSingleSeekBarListener(object : MediaEditSingleSeekBarLayout.MediaEditSingleSeekBarListener {
            // setColorProperty takes brightness and contrast together, so the preview pairs the
            // moving brightness with the current image's confirmed contrast.
            override fun singleSeekBarProgressChange(progress: Int) {
                tempBrightness = progress
                NvsStreamingManager.shareInstance().apply {
                    setColorProperty(progress, getCurrentImageAttributeModel()?.specialEffectModel?.contrast)
                    seekTimeline()
                }
            }

            // Renders the effect file, then keeps the chosen brightness as confirmed.
            override fun confirmButtonClick(progress: Int) {
                tempBrightness = null
                generateImageFileAndNotifyItem()
                getCurrentImageAttributeModel()?.specialEffectModel?.brightness = progress
                closeImageFxLayout()
            }

            override fun cancelButtonClick() {
                tempBrightness = null
                NvsStreamingManager.shareInstance().apply {
                    // Cancel passes both confirmed values, so the preview returns to the stored
                    // state.
                    setColorProperty(getCurrentImageAttributeModel()?.specialEffectModel?.brightness, getCurrentImageAttributeModel()?.specialEffectModel?.contrast)
                    seekTimeline()
                }
                closeImageFxLayout()
            }
        })
    }

    /**
     * 初始化对比度调整布局
     */
    private fun initImageEditContrastAdjustLayout() {
        requireView().findViewById<ImageEditContrastAdjustLayout>(R.id.imageEditContrastAdjustLayout).setMediaEditSingleSeekBarListener(object : MediaEditSingleSeekBarLayout.MediaEditSingleSeekBarListener {
            // Mirrors the brightness panel: the moving contrast is paired with the confirmed
            // brightness.
            override fun singleSeekBarProgressChange(progress: Int) {
                tempContrast = progress
                NvsStreamingManager.shareInstance().apply {
                    setColorProperty(getCurrentImageAttributeModel()?.specialEffectModel?.brightness, progress)
                    seekTimeline()
                }
            }

            // Renders the effect file, then keeps the chosen contrast as confirmed.
            override fun confirmButtonClick(progress: Int) {
                tempContrast = null
                generateImageFileAndNotifyItem()
                getCurrentImageAttributeModel()?.specialEffectModel?.contrast = progress
                closeImageFxLayout()
            }

            // Cancel restores both confirmed colour values in the preview.
            override fun cancelButtonClick() {
                tempContrast = null
                NvsStreamingManager.shareInstance().apply {
                    setColorProperty(getCurrentImageAttributeModel()?.specialEffectModel?.brightness, getCurrentImageAttributeModel()?.specialEffectModel?.contrast)
                    seekTimeline()
                }
                closeImageFxLayout()
            }
        })
    }

    /**
     * 初始化清晰度调整布局
     */
    private fun initImageEditSharpenAdjustLayout() {
        requireView().findViewById<ImageEditSharpenAdjustLayout>(R.id.imageEditSharpenAdjustLayout).setMediaEditSingleSeekBarListener(object : MediaEditSingleSeekBarLayout.MediaEditSingleSeekBarListener {
            // Sharpen is set on its own, with no other value paired with it.
            override fun singleSeekBarProgressChange(progress: Int) {
                tempSharpen = progress
                NvsStreamingManager.shareInstance().apply {
                    setSharpen(progress)
                    seekTimeline()
                }
            }

            // Renders the effect file, then keeps the chosen sharpen value as confirmed.
            override fun confirmButtonClick(progress: Int) {
                tempSharpen = null
                generateImageFileAndNotifyItem()
                getCurrentImageAttributeModel()?.specialEffectModel?.sharpen = progress
                closeImageFxLayout()
            }

            // Cancel restores the confirmed sharpen value in the preview.
            override fun cancelButtonClick() {
                tempSharpen = null
                NvsStreamingManager.shareInstance().apply {
                    setSharpen(getCurrentImageAttributeModel()?.specialEffectModel?.sharpen)
                    seekTimeline()
                }
                closeImageFxLayout()
            }
        })
    }

    /**
     * 初始化 Nvs 视频预览控件长按点击功能
     */
    private fun initNvsLiveWindowLongClickEvent() {
        // Pressing the preview shows the image with only its confirmed effects, and releasing it
        // reapplies the temp values of the open panel. Every event returns true so the gesture
        // stays with this view and ACTION_UP or ACTION_CANCEL arrives.
        requireView().findViewById<NvsLiveWindowExt>(R.id.imageEditLiveWindowExt).setOnTouchListener(object: View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                return when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // 预览已确认的效果
                        NvsStreamingManager.shareInstance().apply {
                            setImageAllVideoFx(getCurrentImageAttributeModel()?.specialEffectModel)
                        }
                        true
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        NvsStreamingManager.shareInstance().apply {
                            setFilterFx(tempFilterModel)
                            setBeautyFx(tempBeautyModel)
                            // Brightness and contrast are restored together because
                            // setColorProperty sets both.
                            setColorProperty(tempBrightness, tempContrast)
                            setSharpen(tempSharpen)
                            seekTimeline()
                        }
                        true
                    }
                    else -> {
                        // 其他操作
                        true
                    }
                }
            }
        })
    }

    /**
     * The list is horizontal with one centred item per page. The spacing decoration adds half the
     * spare screen width so that the first and last items can reach the centre. For example, a
     * 1080 px screen and a 900 px item give 90 px.
     */
    private fun initImageEditRecyclerView() {
        val recyclerView: RecyclerView = requireView().findViewById(R.id.imageEditRecyclerView)
        // 设置 LayoutManager
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.HORIZONTAL, false)
        // 设置 Adapter
        recyclerView.adapter = imageEditAdapter

        // 添加间隔距离
        val offset = (recyclerView.context.getScreenWidth() - ImageEditViewHolder.calculateImageEditViewHolderWidth(recyclerView.context)) / 2f
        recyclerView.addItemDecoration(AddExtraSpacingDecoration(extraSpacing = offset.toInt()))

        // 添加 recyclerView 滚动监听
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Only once scrolling settles does imageSwitchComplete decide which item is current.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 用户停止滑动，则判断是否显示截取旋转图标
                    imageSwitchComplete()
                }
            }
        })

        // 设置整页滚动
        val pagerSnapHelper = PagerSnapHelper() // 利用该布局会让中间显示的子元素居中显示
        // PagerSnapHelper snaps the nearest item to the centre after a fling, which is what lets
        // imageSwitchComplete find exactly one fully visible item.
        pagerSnapHelper.attachToRecyclerView(requireView().findViewById(R.id.imageEditRecyclerView))

        // 添加拖拽删除事件
        val imageEditTouchHelperCallback = ImageEditTouchHelperCallback()
        // Drag callbacks forward state changes and vertical distance to the delete button and
        // perform the delete when it is triggered.
        imageEditTouchHelperCallback.setItemDragListener(object : ImageEditTouchHelperCallback.ItemDragListener {
            override fun itemDragStateChange(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
                configImageDragDeleteButton(viewHolder, actionState)
            }

            override fun itemDragDistanceRange(dy: Float) {
                requireView().findViewById<ImageDragDeleteButton>(R.id.imageDragDeleteButton).configDeleteImageSize(dy)
            }

            // Deletes the image at currentImageIndex from both lists, animating only that removal.
            // The picker's own selection list is then changed at the same index, so its order has
            // to match imageAttributeModelList.
            override fun itemDragExecuteDeleteAction(viewHolder: RecyclerView.ViewHolder) {
                // 数据处理
                viewHolder.itemView.visibility = View.INVISIBLE // 先隐藏被删除的元素
                if (checkImageAttributeModelListValid(currentImageIndex)) {
                    imageAttributeModelList.removeAt(currentImageIndex)
                }
                if (checkImageEditAdapterModelListValid(currentImageIndex)) {
                    imageEditAdapter.modelList.removeAt(currentImageIndex)
                    // true makes updateAddImageViewModel use an item-removed notification instead
                    // of a full refresh.
                    updateAddImageViewModel(true, true) // 只通知删除当前下标位置的元素
                }

                // Any exception while updating the picker's selection is ignored, and the deletion
                // in this screen stands.
                try {
                    // 从图片选择器的已选列表中移除当前图片
                    val mediaPickerSelectList: MutableList<Item>? = MediaPickerActivity.getSelectList(activity)
                    mediaPickerSelectList?.removeAt(currentImageIndex)
                    MediaPickerActivity.setSelectList(activity, mediaPickerSelectList)
                } catch (ignore: Exception) {}
            }
        })
        val itemTouchHelper = ItemTouchHelper(imageEditTouchHelperCallback)
        itemTouchHelper.attachToRecyclerView(requireView().findViewById<RecyclerView>(R.id.imageEditRecyclerView))

        // Click handlers are keyed by view id inside each item.
        imageEditAdapter.viewHolderConfig.setViewClickEvents(mutableMapOf<Int, (Any?) -> Unit>(
            R.id.imageTrimAndRotationImageView to {
                // 打开截取旋转视图
                getCurrentImageAttributeModel()?.apply {
                    // The preview is rebuilt from the compressed path with the confirmed effects,
                    // and generateImageFile then produces the image that the trim and rotation
                    // screen starts from.
                    configLiveWindowImage(this, this.compressedImagePath) // 打开尺寸截取重置视频预览效果
                    // 生成带特效的图片参数
                    val imagePathHasVideoFx = NvsStreamingManager.shareInstance().generateImageFile()
                    listener?.openImageZoomRotationFragment(this, imagePathHasVideoFx)
                }
            },
            R.id.addImageCardView to { item ->
                if (item is AddImageViewModel) {
                    // The add card asks the host to open the picker, whose result arrives through
                    // addMoreImage.
                    listener?.addMoreImage()
                }
            }
        ))
        // A long press starts a drag only when the item is the centred one, no edit panel is open
        // and the adapter holds at least 3 items, add card included. The local currentImageIndex
        // shadows the field, which is why the field is read through this@ImageEditFragment.
        imageEditAdapter.viewHolderConfig.setViewLongClickEvent { item: Any? ->
            if (item is ImageEditViewModel) {
                val currentImageIndex: Int = imageEditAdapter.modelList.indexOf(item)
                val size: Int = imageEditAdapter.modelList.size
                // 编辑视图展开时或少于 3 个元素时不允许拖拽
                if (currentImageIndex >= 0 && size > currentImageIndex && !checkCurrentlyInEditState() && size >= 3 &&
                        currentImageIndex == this@ImageEditFragment.currentImageIndex) {
                    // A drag needs the item's view holder on screen. Without it the press does
                    // nothing.
                    val viewHolder: ImageEditViewHolder? = getViewHolder(currentImageIndex)
                    if (viewHolder != null) {
                        itemTouchHelper.startDrag(viewHolder)
                    }
                }
            }
        }
    }

    /**
     * 更新图片编辑适配器内数据
     * @param oldDataIsClear 是否清除原始数据
     * @param scrollToPosition 最终列表滚动到的位置
     */
    private fun recyclerViewUpdateData(modelList: List<ImageEditViewModel>, oldDataIsClear: Boolean, scrollToPosition: Int) {
        // When oldDataIsClear is false the new models are appended after the existing ones.
        if (oldDataIsClear) {
            imageEditAdapter.modelList.clear()
        }

        imageEditAdapter.addModels(modelList)
        // The add card is removed and appended again so that it stays last after the new items.
        updateAddImageViewModel(true)
        // A programmatic scroll does not pass through the settle logic, so callers set
        // currentImageIndex themselves.
        requireView().findViewById<RecyclerView>(R.id.imageEditRecyclerView).scrollToPosition(scrollToPosition)
        setImageEditButtonEnable() // 滚动到添加图片按钮后，设置图片编辑按钮为失效状态
    }

    /**
     * 更新添加图片模型数据
     * @param showAddImageViewHolder 展示界面是否添加添加图片界面
     * @param userNotifyItemRemoved 是否使用界面更新索引方法，暂时只适用于拖拽删除功能
     */
    private fun updateAddImageViewModel(showAddImageViewHolder: Boolean, userNotifyItemRemoved: Boolean = false) {
        // Recorded before removal so that the item-removed path knows whether the add card is
        // newly appearing.
        val hadAddImageModel: Boolean = imageEditAdapter.modelList.any { it is AddImageViewModel }
        // 移除所有添加图片元素
        imageEditAdapter.modelList.removeAll(imageEditAdapter.modelList.filter{
            it is AddImageViewModel
        })

        // The add card appears only below the cap. For example, 8 images give 9 items with the
        // card, and 9 images give 9 items without it.
        if (showAddImageViewHolder && imageEditAdapter.modelList.size < IMAGE_EDIT_MAX_COUNT) {
            // 添加最新尺寸的加号元素
            val scale = getCurrentImageAttributeModel()?.frameType?.scale ?: FrameTypeEnum.Default.scale
            imageEditAdapter.addModel(AddImageViewModel(scale))
        }

        if (userNotifyItemRemoved) {
            // Only the removal at currentImageIndex, and a newly re-added card, are animated.
            // Every other caller refreshes the whole list.
            imageEditAdapter.notifyItemRemoved(currentImageIndex)
            // After a delete takes 9 images down to 8, the card that was just appended is
            // announced as inserted at the last position.
            if (!hadAddImageModel && imageEditAdapter.modelList.lastOrNull() is AddImageViewModel) {
                imageEditAdapter.notifyItemInserted(imageEditAdapter.modelList.size - 1)
            }
        } else {
            imageEditAdapter.notifyDataSetChanged()
        }
    }

    /**
     * 更新图片编辑适配器内某一个数据
     * @param index ImageEditAdapter 内下标索引
     * @param path 更新后的 ImageEditAdapter 内 model 的 path
     */
    private fun recyclerViewUpdateOneItem(index: Int, path: String?) {
        // A null path leaves the stored path unchanged, but the item is still rebound. An add card
        // at this index is simply rebound.
        if (checkImageEditAdapterModelListValid(index)) {
            val adapterModel = imageEditAdapter.modelList[index]
            if (adapterModel is ImageEditViewModel) {
                adapterModel.apply {
                    path?.let { this.path = it }
                }
            }
            imageEditAdapter.notifyItemChanged(index)
        }
    }

    /**
     * 配置 ImageDragDeleteButton 属性
     */
    private fun configImageDragDeleteButton(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        // 3、4、5 为 ImageEditTouchHelperCallback 回调的拖拽状态
        when (actionState) {
            // Drag start enlarges the dragged image, shows the delete button and a delete title,
            // and hides the edit buttons.
            ItemTouchHelper.ACTION_STATE_DRAG -> {
                if (viewHolder is ImageEditViewHolder) {
                    // 开始放大
                    viewHolder.startZoomAnimation()
                }
                configTitleBarLayout(true, getString(R.string.delete))
                // 显示拖拽删除按钮信息
                requireView().findViewById<ImageDragDeleteButton>(R.id.imageDragDeleteButton).visibility = View.VISIBLE
                // 隐藏底部编辑操作栏
                requireView().findViewById<MediaEditButtonListLayout>(R.id.imageEditButtonListLayout).visibility = View.GONE
            }
            // Dims the dragged image to 0.2 alpha and passes true to the delete button's text and
            // background setting.
            3 -> {
                if (viewHolder is ImageEditViewHolder) {
                    viewHolder.configImageAlpha(0.2f)
                }
                requireView().findViewById<ImageDragDeleteButton>(R.id.imageDragDeleteButton).configDeleteTextAndImageBackground(true)
            }
            // Sets the dragged image back to 0.7 alpha and passes false to the delete button's
            // text and background setting.
            4 -> {
                if (viewHolder is ImageEditViewHolder) {
                    viewHolder.configImageAlpha(0.7f)
                }
                requireView().findViewById<ImageDragDeleteButton>(R.id.imageDragDeleteButton).configDeleteTextAndImageBackground(false)
            }
            // Drag end shrinks the image back, hides the delete button and restores the normal
            // title bar and edit buttons.
            5 -> {
                if (viewHolder is ImageEditViewHolder) {
                    // 动画结束
                    viewHolder.endZoomAnimation()
                }
                configTitleBarLayout(false)
                requireView().findViewById<ImageDragDeleteButton>(R.id.imageDragDeleteButton).visibility = View.GONE
                requireView().findViewById<MediaEditButtonListLayout>(R.id.imageEditButtonListLayout).showLayout(View.ALPHA)
            }
            else -> {
                // 正常状态，默认状态
            }
        }
    }

    /**
     * 配置标题栏布局
     */
    private fun configTitleBarLayout(isEditState: Boolean, title: String = "") {
        // Edit mode hides the back icon and the complete action so that only the panel's own
        // buttons close it. Normal mode restores both. The title defaults to empty.
        if (isEditState) {
            requireView().findViewById<TitleBarLayout>(R.id.imageEditTitleBarLayout).setTitle(title)
            requireView().findViewById<TitleBarLayout>(R.id.imageEditTitleBarLayout).setLeftOptionImageVisible(false)
            requireView().findViewById<TitleBarLayout>(R.id.imageEditTitleBarLayout).setRightOptionText(null, visibility = View.INVISIBLE)
        } else {
            requireView().findViewById<TitleBarLayout>(R.id.imageEditTitleBarLayout).setTitle(title)
            requireView().findViewById<TitleBarLayout>(R.id.imageEditTitleBarLayout).setLeftOptionImageVisible(true)
            requireView().findViewById<TitleBarLayout>(R.id.imageEditTitleBarLayout).setRightOptionText(getString(R.string.complete))
        }

        // Trim and rotation icons are hidden on visible thumbnails while any edit mode is active.
        configTrimAndRotationViewVisible(isEditState)
    }

    /**
     * 配置裁剪和旋转视图显示和隐藏
     */
    private fun configTrimAndRotationViewVisible(isEditState: Boolean) {
        // Only holders between the first and last visible positions are changed.
        // imageSwitchComplete applies the setting again after each scroll settles.
        val visibleValue: Int = if (isEditState) View.INVISIBLE else View.VISIBLE
        val layoutManager: RecyclerView.LayoutManager? = requireView().findViewById<RecyclerView>(R.id.imageEditRecyclerView).layoutManager
        if (layoutManager is LinearLayoutManager) {
            val firstVisible: Int = layoutManager.findFirstVisibleItemPosition()
            val lastVisible: Int = layoutManager.findLastVisibleItemPosition()

            // With no visible items both positions are -1, so the loop runs once and getViewHolder
            // returns null.
            for (index in firstVisible..lastVisible) {
                getViewHolder(index)?.configTrimAndRotationImageView(visibleValue)
            }
        }
    }

    /**
     * 图片切换完成
     */
    private fun imageSwitchComplete() {
        val layoutManager: RecyclerView.LayoutManager? = requireView().findViewById<RecyclerView>(R.id.imageEditRecyclerView).layoutManager
        if (layoutManager is LinearLayoutManager) {
            // Equal first and last fully visible positions mean the list rests on a single item.
            // While several items are partly visible, the current index is left unchanged. The
            // position may be the add card, which equals the image count.
            val firstVisible: Int = layoutManager.findFirstCompletelyVisibleItemPosition()
            val lastVisible: Int = layoutManager.findLastCompletelyVisibleItemPosition()

            if (firstVisible == lastVisible && firstVisible >= 0 && firstVisible < imageEditAdapter.modelList.size) {
                currentImageIndex = firstVisible
                configLiveWindowImage(getCurrentImageAttributeModel())
            }
            // Icons follow whether a panel is open, and the edit buttons follow whether the add
            // card is current.
            configTrimAndRotationViewVisible(checkCurrentlyInEditState())
            setImageEditButtonEnable()
        }
    }

    /**
     *  滚动到添加图片按钮后，设置图片编辑按钮为失效状态
     */
    private fun setImageEditButtonEnable() {
        // The add card's position equals the image count, so edit buttons are disabled there. For
        // example, with 3 images position 3 disables them.
        if (currentImageIndex == imageAttributeModelList.size) {
            requireView().findViewById<MediaEditButtonListLayout>(R.id.imageEditButtonListLayout).setRecyclerViewEnable(false)
        } else {
            requireView().findViewById<MediaEditButtonListLayout>(R.id.imageEditButtonListLayout).setRecyclerViewEnable(true)
        }
    }

    /**
     * 获取 ImageEditViewHolder 对象
     */
    private fun getViewHolder(position: Int): ImageEditViewHolder? {
        // Returns null for the add card and for positions that are not laid out.
        val viewHolder: RecyclerView.ViewHolder? = requireView().findViewById<RecyclerView>(R.id.imageEditRecyclerView).findViewHolderForLayoutPosition(position)
        if (viewHolder is ImageEditViewHolder) {
            return viewHolder
        } else {
            return null
        }
    }

    /**
     * 重新生成带滤镜效果的图片
     */
    private fun generateImageFileAndNotifyItem() {
        // 重新生成带滤镜效果的图片
        val path: String = NvsStreamingManager.shareInstance().generateImageFile()
        // The displayed path now points to the rendered effect file, so the save pipeline and the
        // thumbnail both use it.
        getCurrentImageAttributeModel()?.imageViewPath = path
        // 更新 recyclerview 显示
        recyclerViewUpdateOneItem(currentImageIndex, path)
    }

    /**
     * 切换图片编辑帧大小
     */
    private fun switchImageFrame(frameType: FrameTypeEnum?) {
        // A null frame type, as when no current image exists, does nothing.
        if (frameType != null) {
            val layoutManager: RecyclerView.LayoutManager? = requireView().findViewById<RecyclerView>(R.id.imageEditRecyclerView).layoutManager
            if (layoutManager is LinearLayoutManager) {
                val firstVisible: Int = layoutManager.findFirstVisibleItemPosition()
                val lastVisible: Int = layoutManager.findLastVisibleItemPosition()

                for (index in firstVisible..lastVisible) {
                    // Visible image thumbnails and the visible add card are both animated to the
                    // new height ratio.
                    getViewHolder(index)?.startScaleYAnimation(frameType.scale)

                    // 添加图片按钮变换
                    (requireView().findViewById<RecyclerView>(R.id.imageEditRecyclerView).findViewHolderForLayoutPosition(index) as? AddImageViewHolder)?.startScaleYAnimation(frameType.scale)
                }

                // 延后修改适配器内模型尺寸，等待缩放动画结束
                requireView().findViewById<RecyclerView>(R.id.imageEditRecyclerView).postDelayed({
                    // After 300 ms the models take the new ratio and the list is rebound, so views
                    // created later match the animated ones.
                    imageEditAdapter.modelList.forEach {
                        if (it is ImageEditViewModel) {
                            it.frameSize = frameType.scale
                        } else if (it is AddImageViewModel) {
                            it.frameSize = frameType.scale
                        }
                    }

                    imageEditAdapter.notifyDataSetChanged()
                }, 300)
            }
        }
    }

    /**
     * 更新预览视图 LiveWindow 尺寸
     */
    private fun updateLiveWindowSize() {
        // Matches the live window to one thumbnail. Height is width divided by the frame ratio,
        // and the bottom margin centres it in the list area. For example, width 900 and ratio 0.75
        // give height 1200.
        val imageWidth: Float = ImageEditViewHolder.calculateImageWidth(context)
        val currentFrame: FrameTypeEnum = getCurrentImageAttributeModel()?.frameType ?: FrameTypeEnum.Default
        val imageHeight: Float = imageWidth / currentFrame.scale
        val bottomMargin: Float = (ImageEditViewHolder.calculateFalseRecyclerViewHeight(context) - imageHeight) / 2 - 0

        // 更新视频预览布局尺寸
        val lp: RelativeLayout.LayoutParams? = requireView().findViewById<NvsLiveWindowExt>(R.id.imageEditLiveWindowExt).layoutParams as? RelativeLayout.LayoutParams
        lp?.width = imageWidth.toInt()
        lp?.height = imageHeight.toInt()
        lp?.bottomMargin = bottomMargin.toInt()
        requireView().findViewById<NvsLiveWindowExt>(R.id.imageEditLiveWindowExt).layoutParams = lp

        // 更新 imageview 尺寸
        val imageLp: ViewGroup.LayoutParams = requireView().findViewById<ImageView>(R.id.tempImageView).layoutParams
        // tempImageView gets the same size, and the save pipeline crops against it.
        imageLp.width = imageWidth.toInt()
        imageLp.height = imageHeight.toInt()
    }

    /**
     * 配置视频预览视图中加载的图片地址，默认为上一页面传递选择的原图地址
     * [imagePath] 设置的图片路径，为空时使用原图地址
     */
    private fun configLiveWindowImage(attributeModel: ImageAttributeViewModel?, imagePath: String? = null) {
        // With no current image nothing is changed, and the previous timeline stays in the
        // preview.
        attributeModel?.apply {
            NvsStreamingManager.shareInstance().apply {
                // The old timeline is removed before a new one is built for the image.
                removeTimeLine()
            }

            // Without an explicit path the preview uses finalOriginalImagePath. The trim entry
            // point passes the compressed path instead.
            if (imagePath.isNullOrEmpty()) {
                // 默认生效原图
                NvsStreamingManager.shareInstance().apply {
                    this.initImageTimeLine(attributeModel.finalOriginalImagePath, requireView().findViewById<NvsLiveWindowExt>(R.id.imageEditLiveWindowExt))
                }
            } else {
                // 生效本地图片地址，用于裁剪旋转
                NvsStreamingManager.shareInstance().apply {
                    this.initImageTimeLine(imagePath, requireView().findViewById<NvsLiveWindowExt>(R.id.imageEditLiveWindowExt))
                }
            }

            NvsStreamingManager.shareInstance().apply {
                // Only confirmed effects are applied here. Temp panel values are not.
                setImageAllVideoFx(attributeModel.specialEffectModel)
            }
        }
    }

    /**
     * 获取当前图片编辑对象
     */
    private fun getCurrentImageAttributeModel(): ImageAttributeViewModel? {
        // With 3 images, indexes 0 to 2 return their own model, index 3 (the add card) returns
        // image 2, and anything else or an empty list returns null.
        return if (checkImageAttributeModelListValid(currentImageIndex)) {
            imageAttributeModelList[currentImageIndex]
        } else if (imageAttributeModelList.isNotEmpty() && currentImageIndex == imageAttributeModelList.size) {
            // 当前下标位于添加图片元素时，返回加号前显示的图片
            imageAttributeModelList[currentImageIndex - 1]
        } else {
            null
        }
    }

    /**
     * 校验 [imageAttributeModelList] 内数据是否有效
     */
    private fun checkImageAttributeModelListValid(index: Int): Boolean {
        // True only for an index inside imageAttributeModelList.
        return !(imageAttributeModelList.isEmpty() || index < 0 || index >= imageAttributeModelList.size)
    }

    /**
     * 校验 [imageEditAdapter.modelList] 内数据是否有效
     */
    private fun checkImageEditAdapterModelListValid(index: Int): Boolean {
        // Same check against the adapter list, which may be one longer because of the add card.
        return !(imageEditAdapter.modelList.isEmpty() || index < 0 || index >= imageEditAdapter.modelList.size)
    }

    /**
     * Nvs 视频预览尺寸放大动画
     */
    private fun startLiveWindowScaleAnimation() {
        // A running size animation is cancelled first so that two animators do not both write the
        // live window's layout params.
        liveWindowScaleAnimation?.cancel()

        val currentImageFrameType: FrameTypeEnum = getCurrentImageAttributeModel()?.frameType ?: FrameTypeEnum.Default
        val imageFrameScale: Float = currentImageFrameType.scale
        val statusHeight: Int = context.getStatusBarHeight()
        var imageParentMaxWidth: Float = context.getScreenWidth().toFloat()
        // The target fills the screen width unless that height exceeds the list area plus 48 dp
        // plus the status bar, in which case it fits that height. For example, 1080 wide at ratio
        // 0.75 needs 1440, and with a 1300 limit it becomes 1300 high and 975 wide.
        var imageParentMaxHeight: Float = imageParentMaxWidth / imageFrameScale
        val recyclerViewHeaderHeight: Float = ImageEditViewHolder.calculateFalseRecyclerViewHeight(context).toFloat() + context.dipToPx(48) + statusHeight
        if (imageParentMaxHeight > recyclerViewHeaderHeight) {
            imageParentMaxHeight = recyclerViewHeaderHeight
            imageParentMaxWidth = imageParentMaxHeight * imageFrameScale
        }

        // The spare height is split above and below, but a margin smaller than the status bar
        // height is doubled.
        var currentImageBottomMargin: Float = (recyclerViewHeaderHeight - imageParentMaxHeight) / 2
        if (currentImageBottomMargin < statusHeight) {
            currentImageBottomMargin *= 2
        }

        // 缩放时不断变化的尺寸
        val startImageParentWidth = requireView().findViewById<NvsLiveWindowExt>(R.id.imageEditLiveWindowExt).width.toFloat()
        // The starting margin is computed from the window's current height rather than read from
        // its layout params.
        val startImageBottomMargin: Float = (ImageEditViewHolder.calculateFalseRecyclerViewHeight(context) - requireView().findViewById<NvsLiveWindowExt>(R.id.imageEditLiveWindowExt).height) / 2f

        // The value runs from 0.01 to 1 over 200 ms. Width moves as start + (target - start) *
        // fraction, and height follows from width so the frame ratio holds throughout.
        liveWindowScaleAnimation = ValueAnimator.ofFloat(0.01f, 1.0f)
        liveWindowScaleAnimation?.duration = 200
        liveWindowScaleAnimation?.addUpdateListener { animation ->
            val fraction = animation.animatedValue as Float
            val liveWindow = requireView().findViewById<NvsLiveWindowExt>(R.id.imageEditLiveWindowExt)
            val lp = liveWindow.layoutParams as? RelativeLayout.LayoutParams
            val width = startImageParentWidth + (imageParentMaxWidth - startImageParentWidth) * fraction
            lp?.width = width.toInt()
            lp?.height = (width / imageFrameScale).toInt()
            lp?.bottomMargin = (startImageBottomMargin + (currentImageBottomMargin - startImageBottomMargin) * fraction).toInt()
            liveWindow.layoutParams = lp
        }
        liveWindowScaleAnimation?.addListener(object : AnimatorListenerAdapter() {
            // When the animation starts, the preview container is shown in place of the thumbnail
            // list.
            override fun onAnimationStart(animation: Animator) {
                requireView().findViewById<RelativeLayout>(R.id.liveWindowContainerLayout).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.imageEditRecyclerView).visibility = View.INVISIBLE
        }})
        liveWindowScaleAnimation?.start()
    }

    /**
     * Nvs 视频预览尺寸还原动画
     */
    private fun endLiveWindowScaleAnimation() {
        // Android's animator cancel also runs onAnimationEnd listeners, so cancelling an earlier
        // shrink here swaps the list back into view before this animation's start listener swaps
        // it out again.
        liveWindowScaleAnimation?.cancel()

        val currentImageFrameType: FrameTypeEnum = getCurrentImageAttributeModel()?.frameType ?: FrameTypeEnum.Default
        val imageFrameScale: Float = currentImageFrameType.scale
        val statusHeight: Int = context.getStatusBarHeight()
        val imageParentWidth: Float = ImageEditViewHolder.calculateImageWidth(context)
        // The target is the thumbnail size used by updateLiveWindowSize, and half of the leftover
        // list-area height becomes the bottom margin.
        val imageParentHeight: Float = ImageEditViewHolder.calculateFalseRecyclerViewHeight(context) - imageParentWidth / imageFrameScale
        val imageBottomMargin: Float = imageParentHeight / 2 - 0

        val recyclerViewHeaderHeight: Float = ImageEditViewHolder.calculateFalseRecyclerViewHeight(context).toFloat() + context.dipToPx(48) + statusHeight

        // 缩放时不断变化的尺寸
        val startImageParentWidth = requireView().findViewById<NvsLiveWindowExt>(R.id.imageEditLiveWindowExt).width.toFloat()
        // The start is the window's current bottom margin, which is recomputed the way the enlarge
        // animation does only when the params are not RelativeLayout params.
        val startImageBottomMargin: Float = (requireView().findViewById<NvsLiveWindowExt>(R.id.imageEditLiveWindowExt).layoutParams as? RelativeLayout.LayoutParams)?.bottomMargin?.toFloat() ?: run {
            val margin: Float = (recyclerViewHeaderHeight - requireView().findViewById<NvsLiveWindowExt>(R.id.imageEditLiveWindowExt).height) / 2
            if (margin < statusHeight) margin * 2 else margin
        }

        liveWindowScaleAnimation = ValueAnimator.ofFloat(0.01f, 1.0f)
        liveWindowScaleAnimation?.duration = 200
        liveWindowScaleAnimation?.addUpdateListener { animation ->
            val fraction = animation.animatedValue as Float
            val liveWindow = requireView().findViewById<NvsLiveWindowExt>(R.id.imageEditLiveWindowExt)
            val lp = liveWindow.layoutParams as? RelativeLayout.LayoutParams
            val width = startImageParentWidth + (imageParentWidth - startImageParentWidth) * fraction
            lp?.width = width.toInt()
            lp?.height = (width / imageFrameScale).toInt()
            lp?.bottomMargin = (startImageBottomMargin + (imageBottomMargin - startImageBottomMargin) * fraction).toInt()
            liveWindow.layoutParams = lp
        }
        liveWindowScaleAnimation?.addListener(object : AnimatorListenerAdapter() {
            // Once the window is back at thumbnail size, the list is shown again and the preview
            // container is hidden.
            override fun onAnimationEnd(animation: Animator) {
                requireView().findViewById<RecyclerView>(R.id.imageEditRecyclerView).visibility = View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.liveWindowContainerLayout).visibility = View.INVISIBLE
            }
        })
        liveWindowScaleAnimation?.start()
    }

    /**
     * 所有编辑视图均已收起且图片未被编辑时返回 true，可以关闭当前界面
     */
    fun closeImageEditFragment(): Boolean {
        // Returns true only when every panel is closed and no image is edited. isClearDataAndExit
        // is evaluated last, so the confirmation dialog appears only when all panels are already
        // closed, and in that case false is returned and the dialog's positive button closes
        // through the listener.
        if (requireView().findViewById<ImageEditFrameListLayout>(R.id.imageEditFrameListLayout).thisLayoutIsClosed() &&
                requireView().findViewById<MediaEditFilterListLayout>(R.id.imageEditFilterListLayout).thisLayoutIsClosed() &&
                requireView().findViewById<MediaEditBeautyAdjustLayout>(R.id.imageEditBeautyAdjustLayout).thisLayoutIsClosed() &&
                requireView().findViewById<ImageEditBrightnessAdjustLayout>(R.id.imageEditBrightnessAdjustLayout).thisLayoutIsClosed() &&
                requireView().findViewById<ImageEditContrastAdjustLayout>(R.id.imageEditContrastAdjustLayout).thisLayoutIsClosed() &&
                requireView().findViewById<ImageEditSharpenAdjustLayout>(R.id.imageEditSharpenAdjustLayout).thisLayoutIsClosed() &&
                isClearDataAndExit()) {
            return true
        }
        return false
    }

    private fun isClearDataAndExit(): Boolean {
        // Showing the dialog returns false, which leaves the decision to close with the user.
        var closeCurrentView = true
        if (thisImageIsEdited()) {
            showCloseFragmentAlertDialog()
            closeCurrentView = false
        }

        return closeCurrentView
    }

    private fun showCloseFragmentAlertDialog() {
        // Confirming calls the host's close callback, and the negative button only dismisses the
        // dialog.
        val builder: AlertDialog.Builder = AlertDialogExtension.instance.createBuilder(context)
            .setMessage(R.string.media_edit_back_alert)
            .setPositiveButton(R.string.continue_to_return) { _, _ ->
                listener?.closeImageEditFragment()
            }
            .setNegativeButton(R.string.cancel, null)
        createAndShow(builder)
    }

    /**
     * 判断图片是否被编辑过
     */
    private fun thisImageIsEdited(): Boolean {
        // An image counts as edited when its frame is any constant other than Default or its
        // effect model reports an edit. Because frame confirm sets every image, confirming a
        // non-Default frame marks all of them.
        imageAttributeModelList.forEach{
            if (!(it.frameType == FrameTypeEnum.Default && !it.specialEffectModel.imageEffectIsEdited())) {
                return true
            }
        }
        return false
    }

    /**
     * 判断当前是否在编辑视图
     */
    private fun checkCurrentlyInEditState(): Boolean {
        // True while any of the six panels is showing. Long-press dragging and the trim icon state
        // both depend on it.
        return requireView().findViewById<ImageEditFrameListLayout>(R.id.imageEditFrameListLayout).isShowing ||
                requireView().findViewById<MediaEditFilterListLayout>(R.id.imageEditFilterListLayout).isShowing ||
                requireView().findViewById<MediaEditBeautyAdjustLayout>(R.id.imageEditBeautyAdjustLayout).isShowing ||
                requireView().findViewById<ImageEditBrightnessAdjustLayout>(R.id.imageEditBrightnessAdjustLayout).isShowing ||
                requireView().findViewById<ImageEditContrastAdjustLayout>(R.id.imageEditContrastAdjustLayout).isShowing ||
                requireView().findViewById<ImageEditSharpenAdjustLayout>(R.id.imageEditSharpenAdjustLayout).isShowing
    }

    // EventBus 接受到图片编辑后更新数据
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(eventModel: UpdateImageEditPathEventModel) {
        // 更新参数集合
        val index = imageAttributeModelList.indexOfFirst { it.compressedImagePath == eventModel.compressedImagePath }
        // The image is found by compressed path, and its paths and trim bounds change only when it
        // exists and a trimmed effect path was sent.
        if (checkImageAttributeModelListValid(index) && !eventModel.effectImagePathAfterTrim.isNullOrEmpty()) {
            imageAttributeModelList[index].apply {
                this.imageViewPath = eventModel.effectImagePathAfterTrim // 生效了滤镜效果
                this.afterTrimOriginalImagePath = eventModel.afterTrimOriginalImagePath
                this.afterTrimImageBoundRectF = eventModel.afterTrimImageBoundRectF
            }
        }

        // 更新界面显示
        if (!eventModel.effectImagePathAfterTrim.isNullOrEmpty()) {
            // An index of -1 from a failed lookup is ignored by the bounds check inside
            // recyclerViewUpdateOneItem.
            recyclerViewUpdateOneItem(index, eventModel.effectImagePathAfterTrim)
        }
        // 刷新视频预览窗口
        configLiveWindowImage(getCurrentImageAttributeModel())
    }
}
