/*
 * Hosts the media picking flow in one container, swapping among picker, preview, image edit,
 * trim/rotation and video edit fragments. Each fragment is created once and reused, and its
 * listener callbacks route back into the show* methods here. Fragments read and write the shared
 * selectList through the companion accessors. On completion, images pass through a background
 * scale/crop pass that yields an original-to-processed path map for the image editor, while a
 * video goes straight to the video editor. Saving launches FeedPublishActivity for a result, and
 * an OK result finishes this activity with OK. The streaming context is opened in onCreate and
 * closed in onDestroy.
 */
package com.brimetia.live.mediapicker.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.sensorslog.SensorsMediaPickerLog
import com.brimetia.live.liveshow.ui.BaseActivity
import com.brimetia.live.liveshow.ui.BaseFragment
import com.brimetia.live.liveshow.ui.feed.model.MediaPickerActivityModel
import com.brimetia.live.liveshow.ui.feed.publish.ImageContentModel
import com.brimetia.live.liveshow.ui.feed.publish.UploadImageModel
import com.brimetia.live.liveshow.ui.feed.publish.VideoContentModel
import com.brimetia.live.liveshow.ui.publisher.activity.FeedPublishActivity
import com.brimetia.live.liveshow.ui.publisher.fragment.ImageEditFragment
import com.brimetia.live.liveshow.ui.publisher.fragment.ImageTrimRotationFragment
import com.brimetia.live.liveshow.ui.publisher.fragment.VideoEditFragment
import com.brimetia.live.liveshow.ui.publisher.helper.NvsStreamingManager
import com.brimetia.live.liveshow.ui.publisher.model.CameraStarterModel
import com.brimetia.live.liveshow.ui.publisher.model.ImageAttributeViewModel
import com.brimetia.live.liveshow.ui.publisher.model.ImageEditFragmentViewModel
import com.brimetia.live.liveshow.ui.publisher.model.ImageTrimRotationModel
import com.brimetia.live.liveshow.ui.publisher.model.UpdateImageEditPathEventModel
import com.brimetia.live.mediapicker.entity.Item
import com.brimetia.live.mediapicker.entity.MediaPickerFragmentModel
import com.brimetia.live.mediapicker.entity.MediaPickerResult
import com.brimetia.live.mediapicker.fragment.MediaPickerFragment
import com.brimetia.live.mediapicker.fragment.MediaPickerListenerAdapter
import com.brimetia.live.preview.fragment.MediaPreviewFragment
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import kotlin.math.roundToInt
import org.greenrobot.eventbus.EventBus
import quavarix.android.framework.extension.CropBitmapPosition
import quavarix.android.framework.extension.FileExtension
import quavarix.android.framework.extension.ImageAttributeModel
import quavarix.android.framework.extension.compressToFile
import quavarix.android.framework.extension.cropBitmap
import quavarix.android.framework.extension.decodeBitmap
import quavarix.android.framework.extension.decodeScaledBitmap
import quavarix.android.framework.extension.getImageAttributes
import quavarix.android.framework.extension.rotateByExif
import quavarix.android.framework.sensorslog.SensorPosition

/**
 * Describe: 媒体选择器、预览、图片与视频编辑界面
 */
class MediaPickerActivity : BaseMediaPickerListenerActivity() {

    /**
     * Fragments are built lazily on first show and then kept, so later visits refresh the same
     * instance instead of recreating it.
     */
    private var mediaPickerFragment: MediaPickerFragment? = null
    private var mediaPreviewFragment: MediaPreviewFragment? = null
    private var imageEditFragment: ImageEditFragment? = null
    private var imageTrimRotationFragment: ImageTrimRotationFragment? = null
    private var videoEditFragment: VideoEditFragment? = null
    /**
     * Read from the intent extra in onCreate; it stays null if the extra is missing or of another
     * type, and every use goes through a safe call.
     */
    private var mediaPickerActModel: MediaPickerActivityModel? = null

    /**
     * True while the picker was reopened from the image editor to append images. It changes back
     * handling and makes the editor append rather than replace.
     */
    private var isAddMoreImage = false
    /**
     * Current selection in pick order, shared with fragments through the companion
     * getSelectList/setSelectList.
     */
    private var selectList: MutableList<Item> = mutableListOf()
    /**
     * Snapshot of selectList taken when the picker opens in add-more mode, so closing the picker
     * can restore the earlier selection.
     */
    private var tempList: MutableList<Item>? = mutableListOf()
    /**
     * Set when a camera capture arrives; it picks the action label sent to the publish screen and
     * makes returning to the picker clear the selection.
     */
    private var isTakePhoto = false

    /**
     * Cache from original path to processed path that lasts across completions, so reprocessing is
     * skipped while the output file still exists.
     */
    private val imageCompressPathMap = mutableMapOf<String, String>()

    /**
     * The layout is set before any fragment is shown into its container, and the streaming context
     * is opened before a video editor can exist.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_media_select)
        setPendingTransition(R.anim.activity_nothing, R.anim.activity_top_to_bottom_anim)
        NvsStreamingManager.shareInstance().initNvsStreamingContext(this)
        mediaPickerActModel = intent.getSerializableExtra(IMAGE_SELECT_MODEL) as? MediaPickerActivityModel
        showMediaPickerFragment()
    }

    /**
     * showPosition defaults to the launch model's value; the editor's add-more path passes its own
     * position instead.
     */
    private fun showMediaPickerFragment(pop: Boolean = false, showPosition: String? = mediaPickerActModel?.showPosition) {
        if (isAddMoreImage) {
            tempList?.clear()
            tempList?.addAll(selectList)
        }

        // Refreshes an existing picker so its check state follows selectList after edits
        // elsewhere; on the first call the fragment is still null and nothing happens.
        mediaPickerFragment?.refreshList()

        mediaPreviewFragment?.resetMedia()

        if (mediaPickerFragment == null) {
            // The fragment model is built only once, so later calls change only showPosition
            // below.
            val frameFraModel = MediaPickerFragmentModel(mediaType = mediaPickerActModel?.type, showTakePhoto = true, isMultiple = true, hashTag = mediaPickerActModel?.hashTag, startPosition = mediaPickerActModel?.startPosition, showPosition = mediaPickerActModel?.showPosition)
            mediaPickerFragment = MediaPickerFragment.newInstance(frameFraModel, object : MediaPickerListenerAdapter() {
                override fun requestPermissions(pickerFraModel: MediaPickerFragmentModel?) {
                    this@MediaPickerActivity.requestPermissions(
                            CameraStarterModel(pickerFraModel?.mediaType, pickerFraModel?.hashTag, pickerFraModel?.startPosition))
                }

                // In add-more mode the snapshot replaces the selection, dropping picks made during
                // this visit. onBackPressed then sees isAddMoreImage still true and pops back to
                // the editor.
                override fun closePhotoSelector() {
                    if (isAddMoreImage && tempList != null) {
                        selectList = tempList!!
                        tempList = null
                    }

                    onBackPressed()
                }

                override fun pickerResult(result: MediaPickerResult) {
                    showMediaPreviewFragment(result, false)
                }

                override fun clickPreviewImageBarCompleteBtn() {
                    clickCompleteBtnGoToMediaEdit()
                }
            })
        }

        // Set on every show because the reused fragment keeps the position from its previous
        // visit.
        mediaPickerFragment?.getMediaPickerFragmentModel()?.showPosition = showPosition

        showFragment(mediaPickerFragment, pop)
    }

    /**
     * Creating the preview needs a non-null result. Afterwards it is reinitialised with the
     * result's album and position, which may be null.
     */
    private fun showMediaPreviewFragment(result: MediaPickerResult?, pop: Boolean = false) {
        if (mediaPreviewFragment == null && result != null) {
            mediaPreviewFragment = MediaPreviewFragment.newInstance(object : MediaPreviewFragment.MediaPreviewListener {
                override fun closePhotoPreview() {
                    onBackPressed()
                }

                override fun clickPreviewImageBarCompleteBtn() {
                    clickCompleteBtnGoToMediaEdit()
                }
            }, result)
        } else {
            mediaPreviewFragment?.initData(result?.album, result?.position)
        }
        showFragment(mediaPreviewFragment, pop)
    }

    /**
     * The first selected item's type picks the flow: images go to the compression pass with every
     * non-empty path, and a video uses only the first path. An empty selection does nothing.
     */
    private fun clickCompleteBtnGoToMediaEdit() {
        if (selectList.isEmpty()) return
        val paths = mutableListOf<String>()
        selectList.forEach {
            val path = it.data
            if (path != null && path.isNotEmpty()) {
                paths.add(path)
            }
        }


        // The last item's position is logged only when more than one image is selected; with a
        // single image that argument is null.
        if (selectList[0].isImage) {
            var showPosition: Int? = null
            if (selectList.size > 1) {
                showPosition = selectList.lastOrNull()?.showPosition
            }
            SensorsMediaPickerLog.choosePhoto(selectList.firstOrNull()?.showPosition, "图片", mediaPickerActModel?.showPosition, selectList.size, showPosition)
            // If no item had a data path, the list is empty, and the resulting empty map only
            // re-shows an existing editor.
            getOriginalPathAndCompressedPathMap(ArrayList(paths))
        } else if (selectList[0].isVideo && paths.isNotEmpty()) {
            SensorsMediaPickerLog.choosePhoto(selectList.firstOrNull()?.showPosition, "视频", mediaPickerActModel?.showPosition, 1, null)
            showVideoEditFragment(paths[0])
        }
    }

    /**
     * A null or empty map only re-shows the existing editor, which back navigation uses with pop.
     * Otherwise the first call creates the editor, and later calls append the images in add-more
     * mode or replace its data.
     */
    private fun showImageEditFragment(pathMap: Map<String, String>?, pop: Boolean = false) {
        if (pathMap != null && pathMap.isNotEmpty()) {
            if (imageEditFragment == null) {
                imageEditFragment = ImageEditFragment.newInstance(ImageEditFragmentViewModel(pathMap),
                        object : ImageEditFragment.ImageEditFragmentListener {
                            override fun closeImageEditFragment() {
                                backToMediaPickerFragment()
                            }

                            override fun openImageZoomRotationFragment(model: ImageAttributeViewModel,
                                                                       compressedImagePathHasVideoFx: String) {
                                val imageTrimRotationModel = ImageTrimRotationModel(
                                        model.compressedImagePath, compressedImagePathHasVideoFx,
                                        model.frameType.scale, model.afterTrimImageBoundRectF)
                                showImageZoomRotationFragment(imageTrimRotationModel)
                            }

                            override fun clickSaveButton(modelList: List<ImageAttributeViewModel>) {
                                imageEditClickSaveButton(modelList)
                            }

                            // The flag is set before the picker opens so that
                            // showMediaPickerFragment takes the snapshot and the next completion
                            // appends.
                            override fun addMoreImage() {
                                isAddMoreImage = true
                                showMediaPickerFragment(false, SensorPosition.ImageEditor.value)
                            }
                        })
            } else {
                // Clearing the flag here ends add-more mode once its images have reached the
                // editor.
                if (isAddMoreImage) {
                    isAddMoreImage = false
                    imageEditFragment?.addMoreImage(pathMap)
                } else {
                    imageEditFragment?.againOpenFragmentAndUpdateData(pathMap)
                }
            }
        }
        showFragment(imageEditFragment, pop)
    }

    /**
     * A null or empty path skips creation and update and only re-shows whatever editor already
     * exists.
     */
    private fun showVideoEditFragment(path: String?, pop: Boolean = false) {
        if (!path.isNullOrEmpty()) {
            if (videoEditFragment == null) {
                videoEditFragment = VideoEditFragment.newInstance(path, object : VideoEditFragment.VideoEditFragmentListener {
                    override fun closeVideoEditFragment() {
                        videoEditBackToMediaPickerFragment()
                    }

                    override fun clickSaveButton(videoContent: VideoContentModel) {

                        // The label depends on whether the video came from the camera or from the
                        // gallery.
                        val action = if (isTakePhoto) { "拍摄" } else { "上传" }
                        // The publish screen is started with START_SEND_PIC_REQUEST_CODE, so
                        // onActivityResult can close this flow when it returns OK.
                        FeedPublishActivity.videoStartForResult(this@MediaPickerActivity,
                                videoContent, mediaPickerActModel?.hashTag, START_SEND_PIC_REQUEST_CODE,
                                true, action, mediaPickerActModel?.showPosition)
                    }
                })
            } else {
                videoEditFragment?.againOpenFragmentAndUpdateData(path)
            }
        }
        showFragment(videoEditFragment, pop)
    }

    /**
     * The first call builds the fragment from the model; later calls push the new model into the
     * reused instance.
     */
    private fun showImageZoomRotationFragment(model: ImageTrimRotationModel, pop: Boolean = false) {
        if (imageTrimRotationFragment == null) {
            imageTrimRotationFragment = ImageTrimRotationFragment.newInstance(model,
                    object : ImageTrimRotationFragment.ImageZoomRotationListener {
                        override fun closeImageZoomRotationFragment() {
                            onBackPressed()
                        }
                    })
        } else {
            imageTrimRotationFragment?.againOpenFragmentAndUpdateData(model)
        }
        showFragment(imageTrimRotationFragment, pop)
    }

    /**
     * Every screen shares the one container, and pop is passed through unchanged to
     * showNextFragment.
     */
    private fun showFragment(nextFragment: BaseFragment?, pop: Boolean) {
        showNextFragment(nextFragment, pop, R.id.mediaPickerContainerLayout)
    }

    /**
     * Handles a camera capture. An image replaces the whole selection with that one item and opens
     * the preview, a video skips the preview, and an item without a data path is ignored.
     */
    override fun pickerSuccessResult(result: MediaPickerResult) {
        val path = result.item.data
        if (path != null) {
            isTakePhoto = true
            if (result.item.isImage) {
                setSelectList(mutableListOf(result.item))
                showMediaPreviewFragment(result, false)
            } else if (result.item.isVideo) {
                showVideoEditFragment(path)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only an OK from the publish screen ends the flow. Other codes, or a cancel, leave the
        // user on the current editor.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                START_SEND_PIC_REQUEST_CODE -> {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                else -> {
                }
            }
        }
    }

    /**
     * Back is dispatched on the type of the fragment on screen. A fragment type not listed here is
     * ignored.
     */
    override fun onBackPressed() {
        val show = currentShowFragment
        if (show is MediaPickerFragment) {
            // Back from an add-more picker returns to the editor without changing its images;
            // otherwise the activity handles back normally.
            if (isAddMoreImage) {
                isAddMoreImage = false
                showImageEditFragment(null, true)
            } else {
                super.onBackPressed()
            }
            return
        }

        if (show is MediaPreviewFragment) {
            backToMediaPickerFragment()
            return
        }

        if (show is ImageEditFragment) {
            // The editor decides whether it may close; when it returns false, the user stays in
            // the editor.
            if (show.closeImageEditFragment()) {
                backToMediaPickerFragment()
            }
            return
        }

        if (show is ImageTrimRotationFragment) {
            // The event is posted before the editor is shown again, so the editor can pick up
            // paths changed by trim or rotation.
            EventBus.getDefault().post(UpdateImageEditPathEventModel())
            showImageEditFragment(null, true)
            return
        }

        if (show is VideoEditFragment) {
            if (show.closeVideoEditFragment()) {
                videoEditBackToMediaPickerFragment()
            }
        }
    }

    /**
     * A camera selection is dropped on return, but a gallery selection is kept so the picker still
     * shows its checks.
     */
    private fun backToMediaPickerFragment() {
        if (isTakePhoto) {
            isTakePhoto = false
            selectList.clear()
        }
        showMediaPickerFragment(true)
    }

    /**
     * Unlike backToMediaPickerFragment, leaving the video editor always clears the selection.
     */
    private fun videoEditBackToMediaPickerFragment() {
        isTakePhoto = false
        selectList.clear()
        showMediaPickerFragment(true)
    }

    fun getSelectList(): MutableList<Item> = selectList

    /**
     * A null list is ignored. A non-null list is stored by reference, so later changes by the
     * caller show up here.
     */
    fun setSelectList(selectList: MutableList<Item>?) {
        if (selectList != null) this.selectList = selectList
    }

    override fun onDestroy() {
        super.onDestroy()
        NvsStreamingManager.shareInstance().closeNvsStreamingContext()

    }


    /**
     * Scales and crops on the IO scheduler and delivers the map on the main thread. The loading
     * indicator is hidden on both success and error, and the subscription is registered through
     * addDisposable.
     */
    private fun getOriginalPathAndCompressedPathMap(pathList: ArrayList<String>) {
        showLoading()
        Observable.fromCallable<Map<String, String>> {
            val originalPathAndCompressedPathMap = mutableMapOf<String, String>()
            pathList.forEachIndexed { index, originalPath ->

                if (imageCompressPathMap.size > 60) {
                    imageCompressPathMap.clear()
                }
                val path = imageCompressPathMap[originalPath]

                // A cached entry is reused only while its file still exists. A path that needed no
                // work maps to itself.
                if (path != null && File(path).exists()) {
                    originalPathAndCompressedPathMap[originalPath] = path
                } else {
                    val imageAttributeModel = getImageAttributes(originalPath)
                    // Tall images keep their top when cropped, and wide images keep their centre.
                    val bitmapCropPosition = if (imageAttributeModel.isVertical) {
                        CropBitmapPosition.Top
                    } else {
                        CropBitmapPosition.Center
                    }

                    // Scaling depends only on the original dimensions; the crop check runs
                    // afterwards on the rotated bitmap.
                    if (checkImageNeedCompression(imageAttributeModel)) { //需要缩放
                        val compressFile = getCompressImageFile(index)
                        val scaledBitmap = decodeScaledBitmap(originalPath, imageAttributeModel.isVertical, HORIZONTAL_IMAGE_MAX_HEIGHT)
                        val rotateBitmap = scaledBitmap.rotateByExif(originalPath)
                        // If EXIF rotation gives no bitmap, the original path is used and cached,
                        // so that image is not processed again.
                        if (rotateBitmap == null) {
                            originalPathAndCompressedPathMap[originalPath] = originalPath
                            imageCompressPathMap[originalPath] = originalPath

                        } else {
                            if (checkImageNeedCrop(imageAttributeModel, rotateBitmap.width, rotateBitmap.height)) { //一边不需要，一边需要裁剪
                                val point = getImageSizeAfterCrop(imageAttributeModel.isVertical, rotateBitmap.width, rotateBitmap.height)
                                val croppedBitmap = cropBitmap(rotateBitmap, point.x, point.y, bitmapCropPosition)
                                // If cropping returns null, the uncropped rotated bitmap is
                                // written; output quality is 100.
                                compressToFile(croppedBitmap ?: rotateBitmap, compressFile, 100)
                            } else {
                                compressToFile(rotateBitmap, compressFile, 100)
                            }
                            originalPathAndCompressedPathMap[originalPath] = compressFile.absolutePath
                            imageCompressPathMap[originalPath] = compressFile.absolutePath
                        }
                    } else { // 不需要缩放
                        // In this branch the crop check uses the file's attributes, and no EXIF
                        // rotation is applied before cropping.
                        if (checkImageNeedCrop(imageAttributeModel, imageAttributeModel.width, imageAttributeModel.height)) {
                            val point = getImageSizeAfterCrop(imageAttributeModel.isVertical, imageAttributeModel.width, imageAttributeModel.height)
                            val compressFile = getCompressImageFile(index)
                            val decodeBitmap = decodeBitmap(originalPath)
                            val bitmap = cropBitmap(decodeBitmap, point.x, point.y, bitmapCropPosition)
                            if (bitmap != null) compressToFile(bitmap, compressFile, 100)

                            originalPathAndCompressedPathMap[originalPath] = compressFile.absolutePath
                            imageCompressPathMap[originalPath] = compressFile.absolutePath
                        } else {
                            originalPathAndCompressedPathMap[originalPath] = originalPath
                            imageCompressPathMap[originalPath] = originalPath
                        }
                    }
                }
            }
            // mutableMapOf keeps insertion order, so the editor receives images in selection
            // order; a duplicate path keeps only one entry.
            originalPathAndCompressedPathMap
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer<Map<String, String>> {
            hideLoading()
            showImageEditFragment(it, false)
        }, Consumer {
            hideLoading()
        }).run {
            addDisposable(this)
        }
    }

    /**
     * Vertical images are tested on width and horizontal ones on height. For example, a horizontal
     * 4000x2500 image is scaled because 2500 > 1920, while a vertical 1080x1920 image is not.
     */
    private fun checkImageNeedCompression(imageAttributeModel: ImageAttributeModel): Boolean {
        return if (imageAttributeModel.isVertical) {
            imageAttributeModel.width > VERTICAL_IMAGE_MAX_WIDTH
        } else {
            imageAttributeModel.height > HORIZONTAL_IMAGE_MAX_HEIGHT
        }
    }

    /**
     * 横图最大宽高比是2.22；竖图最小宽高比是0.45
     */
    private fun checkImageNeedCrop(imageAttributeModel: ImageAttributeModel, width: Int, height: Int): Boolean {
        // Example: a horizontal 3000x1000 image has ratio 3.0, which is above 220/99 ≈ 2.222, so
        // it is cropped; a vertical 1000x3000 image has ratio 0.333, below 0.45, and is cropped
        // too.
        return if (imageAttributeModel.isVertical) {
            width.toFloat() / height < VERTICAL_MIN_SCALE
        } else {
            width.toFloat() / height > HORIZONTAL_MAX_SCALE
        }
    }

    /**
     * Caps the long side at the allowed ratio and the short side at 1920. For example, horizontal
     * 3000x1000 gives min(3000, round(1000 × 2.222) = 2222) by min(1000, 1920), which is
     * 2222x1000; vertical 1000x3000 gives 1000x2222.
     */
    private fun getImageSizeAfterCrop(isVertical: Boolean, width: Int, height: Int): Point {
        val point = if (isVertical) {
            Point(Math.min(width, VERTICAL_IMAGE_MAX_WIDTH),
                    Math.min(height, ((width / VERTICAL_MIN_SCALE).roundToInt())))
        } else {
            Point(Math.min(width, (height * HORIZONTAL_MAX_SCALE).roundToInt()),
                    Math.min(height, HORIZONTAL_IMAGE_MAX_HEIGHT))
        }
        return point
    }

    /**
     * The name combines the current millis and the index, so files from one pass differ. Any
     * existing file with that name is deleted so the write starts clean.
     */
    private fun getCompressImageFile(index: Int): File =
            File(FileExtension.getImageCacheDir(),
                    System.currentTimeMillis().toString() + "_compress_" + index + ".jpg").apply {
                if (exists()) {
                    delete()
                }
            }

    /**
     * Builds lists that run in parallel with modelList. A missing filter text becomes an empty
     * string so every index stays aligned.
     */
    private fun imageEditClickSaveButton(modelList: List<ImageAttributeViewModel>) {
        val pathModelList: MutableList<UploadImageModel> = modelList.map { model ->
            UploadImageModel(localPath = model.uploadImagePath)
        }.toMutableList()
        val photoFilterList: MutableList<String> = mutableListOf()
        modelList.forEach {
            photoFilterList.add(it.specialEffectModel.confirmedFilter.getFilterText(this) ?: "")
        }
        val filterNameList = modelList.map { it.specialEffectModel }
        val originalImageListFilePath = modelList.map { it.originalImagePath }
        val imageContentModel = ImageContentModel(pathModelList, modelList.firstOrNull()?.frameType, photoFilterList,
                ArrayList(filterNameList), ArrayList(originalImageListFilePath))

        // A camera flow with more than one selected item gets its own label, separate from a
        // single capture and from an upload.
        val action = if (isTakePhoto) { if (selectList.size > 1) "混合" else "拍摄" } else { "上传" }
        FeedPublishActivity.photoStartForResult(this,
                imageContentModel, mediaPickerActModel?.hashTag, START_SEND_PIC_REQUEST_CODE,
                true, action, mediaPickerActModel?.showPosition, isTakePhoto)
    }

    companion object {

        /**
         * Key used both by starter to write the launch model and by onCreate to read it.
         */
        private const val IMAGE_SELECT_MODEL = "MediaPickerActivityModel"
        /**
         * Default request code for launching this activity, and also the code used when starting
         * the publish screen.
         */
        private const val START_SEND_PIC_REQUEST_CODE = 1212

        private const val VERTICAL_MIN_SCALE = 0.45f
        /**
         * 220/99 ≈ 2.222 is the horizontal maximum ratio described on checkImageNeedCrop.
         */
        private const val HORIZONTAL_MAX_SCALE = 220f / 99f
        private const val HORIZONTAL_IMAGE_MAX_HEIGHT = 1920
        private const val VERTICAL_IMAGE_MAX_WIDTH = 1920

        /**
         * Lets fragments reach the selection through their host; returns null when the host is not
         * a MediaPickerActivity.
         */
        fun getSelectList(activity: Activity?): MutableList<Item>? {
            val pickerActivity = activity as? MediaPickerActivity
            return pickerActivity?.getSelectList()
        }

        fun setSelectList(activity: Activity?, selectList: MutableList<Item>?) {
            if (activity !is MediaPickerActivity) return

            // Each item's checkedNum becomes its position in the list; indexOf returns the first
            // match, so a repeated item gets its first index.
            selectList?.forEachIndexed { _, item ->
                item.checkedNum = selectList.indexOf(item)
            }

            activity.setSelectList(selectList)
        }

        /**
         * A requestCode of -1 means the default START_SEND_PIC_REQUEST_CODE is used; any other
         * value is passed to startActivityForResult as given.
         */
        fun starter(activity: Activity?, actModel: MediaPickerActivityModel) {
            val intent = Intent(activity, MediaPickerActivity::class.java)
            val bundle = Bundle()
            bundle.putSerializable(IMAGE_SELECT_MODEL, actModel)
            intent.putExtras(bundle)
            if (actModel.requestCode == -1) {
                activity?.startActivityForResult(intent, START_SEND_PIC_REQUEST_CODE)
            } else {
                activity?.startActivityForResult(intent, actModel.requestCode)
            }
            BaseActivity.overridePendingTransition(activity, R.anim.activity_bottom_to_top_anim, R.anim.activity_nothing)
        }


    }
}
