/*
 * Lets the user take or pick a photo, crop it, upload it and set it as their avatar, optionally
 * replacing one existing avatar. onCreate places a MediaPickerFragment in coverLayout, and its
 * pickerResult callback reaches pickerSuccessResult, which resizes the image and opens a crop
 * fragment in the same container. Confirming the crop compresses the result to a new file and
 * uploads it. On success, changeAvatar sends the updated avatar id list, and the activity finishes
 * once that request succeeds. Both requests are registered with addDisposable, and back presses go
 * through closeCropMedia.
 */
package com.brimetia.live.liveshow.ui.media.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.sensorslog.SensorsFeedLog
import com.brimetia.live.liveshow.sensorslog.SensorsMediaPickerLog
import com.brimetia.live.liveshow.sensorslog.SensorsUploadLog
import com.brimetia.live.liveshow.store.LocalStore
import com.brimetia.live.liveshow.ui.BaseActivity
import com.brimetia.live.liveshow.ui.feed.publish.UploadFileSensorModel
import com.brimetia.live.liveshow.ui.media.fragment.BaseCropImageFragment
import com.brimetia.live.liveshow.ui.media.fragment.CropImageFragment
import com.brimetia.live.liveshow.ui.media.model.CropImageViewModel
import com.brimetia.live.liveshow.ui.publisher.model.CameraStartPosition
import com.brimetia.live.liveshow.ui.publisher.model.CameraStarterModel
import com.brimetia.live.liveshow.util.ImageResizeUtils
import com.brimetia.live.mediapicker.activity.BaseMediaPickerListenerActivity
import com.brimetia.live.mediapicker.constants.MediaActionType
import com.brimetia.live.mediapicker.entity.MediaPickerFragmentModel
import com.brimetia.live.mediapicker.entity.MediaPickerResult
import com.brimetia.live.mediapicker.fragment.MediaPickerFragment
import com.brimetia.live.mediapicker.fragment.MediaPickerListenerAdapter

import io.reactivex.android.schedulers.AndroidSchedulers

import java.io.File
import java.util.Locale

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.asRequestBody

import quavarix.android.framework.extension.FileExtension
import quavarix.android.framework.extension.compressToFile
import quavarix.android.framework.extension.getExtensionName
import quavarix.android.framework.extension.getImageAttributes
import quavarix.android.framework.extension.getPhotoExifInfo
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.sensorslog.SensorPosition
import quavarix.android.framework.storage.LocalStoreSettings

class EditAvatarActivity : BaseMediaPickerListenerActivity() {
    /**
     *  外部click待删除 头像id，如不需要替换可不传
     */
    private val deleteAvatarId: String? by lazy {
        // This is read lazily on first use in changeAvatar, and it is null when starter was called
        // without an id.
        intent.getStringExtra(DELETE_AVATAR_ID_KEY)
    }

    private var mediaSelectorFragment: MediaPickerFragment? = null
    /**
     * This is set only after a picked image has been resized. closeCropMedia checks whether it is
     * added to decide between removing it and finishing.
     */
    private var cropImageFragment: BaseCropImageFragment? = null
    private var pickerResult: MediaPickerResult? = null

    companion object {
        const val DELETE_AVATAR_ID_KEY = "DELETE_AVATAR_ID_KEY"

        /**
         * 【deleteAvatarId】传递删除id可删除并替换目标头像，如不需要替换不传递即可
         */
        fun starter(context: Context, deleteAvatarId: String? = null) {
            Intent(context, EditAvatarActivity::class.java).apply {
                // A null id is still put as an extra, so getStringExtra returns null and no avatar
                // is replaced.
                putExtra(DELETE_AVATAR_ID_KEY, deleteAvatarId)
                context.startActivity(this)
            }.also {
                // This runs after startActivity, so the bottom-to-top animation applies to opening
                // this screen.
                BaseActivity.overridePendingTransition(context,
                        R.anim.activity_bottom_to_top_anim,
                        R.anim.activity_nothing)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_edit_avatar)

        // The picker uses R.id.coverLayout, the same container the crop fragment is later placed
        // in.
        val model = MediaPickerFragmentModel(R.id.coverLayout, MediaActionType.TakePhoto, true, true,
                false, null, CameraStartPosition.Avatar, SensorPosition.EditAvatar.value)
        mediaSelectorFragment = MediaPickerFragment.newInstance(this, object : MediaPickerListenerAdapter() {

            override fun requestPermissions(pickerFraModel: MediaPickerFragmentModel?) {
                // This forwards the picker's media type, hash tag and start position. A null model
                // produces a CameraStarterModel with all three fields null.
                this@EditAvatarActivity.requestPermissions(CameraStarterModel(pickerFraModel?.mediaType,
                        pickerFraModel?.hashTag,
                        pickerFraModel?.startPosition))
            }

            override fun closePhotoSelector() {
                finish()
            }

            override fun pickerResult(result: MediaPickerResult) {
                pickerSuccessResult(result)
            }
        }, model, 0, 0)

        // The exit animation slides top to bottom, which reverses the entry animation set in
        // starter.
        setPendingTransition(R.anim.activity_nothing, R.anim.activity_top_to_bottom_anim)
    }

    override fun pickerSuccessResult(result: MediaPickerResult) {
        pickerResult = result
        // If the picked item has no data path, nothing happens: no loading indicator is shown and
        // no crop screen opens.
        result.item.data?.apply {
            val imageAttributes = getImageAttributes()
            // The extension is uppercased, so "png" becomes "PNG". A missing extension falls back
            // to "JPG".
            val extensionName = getExtensionName()?.toUpperCase(Locale.getDefault()) ?: "JPG"
            // Size and EXIF are read from the original file before resizing, so the upload logs
            // report the picked image rather than the resized one.
            val sensorModel = UploadFileSensorModel(
                    extensionName, imageAttributes.width, imageAttributes.height, getPhotoExifInfo())

            showLoading()
            // Only one path is passed in, so only the first resized file is used. On failure, the
            // loading indicator is hidden and the user stays on the picker.
            ImageResizeUtils.imageResize(listOf(this), { files ->
                hideLoading()
                openCropImageFragment(result, files.first(), sensorModel)
            }, {
                hideLoading()
            }, this@EditAvatarActivity)
        }
    }

    private fun openCropImageFragment(result: MediaPickerResult,
                                      path: String,
                                      sensorModel: UploadFileSensorModel) {
        val model = CropImageViewModel(path, true)
        // The crop fragment goes into the same coverLayout as the picker and shows the resized
        // image path.
        val fragment = BaseCropImageFragment.newInstance(CropImageFragment(), this, R.id.coverLayout, model)
        fragment.setBackClick {
            closeCropMedia()
        }

        fragment.setCropClick {
            SensorsMediaPickerLog.choosePhoto(
                    result.position,
                    result.item.mimeType,
                    SensorPosition.EditAvatar.value,
                    1,
                    null)
            fragment.showLoading()
            // The cropped bitmap `it` is written at quality 100 into a newly created image file,
            // which is what gets uploaded.
            val file = FileExtension.createImageFile()
            it.compressToFile(file, 100)
            uploadImageAndChangeAvatar(file, result.isTakPhoto, sensorModel)
        }

        cropImageFragment = fragment
    }

    private fun closeCropMedia() {
        // isAdded is false if cropping was never opened or the crop fragment was already removed.
        // In both cases the activity finishes instead.
        if (cropImageFragment?.isAdded == true) {
            supportFragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.left_in, R.anim.right_out)
                    .remove(cropImageFragment!!)
                    .commit()
        } else {
            finish()
        }
    }

    fun uploadImageAndChangeAvatar(
            file: File,
            takPhoto: Boolean,
            sensorModel: UploadFileSensorModel) {
        // This label tells the avatar upload log whether the photo was taken with the camera or
        // picked from storage.
        val uploadMethod = if (takPhoto) "拍摄" else "上传"
        // The file is sent as an octet-stream body. Results are observed on the main thread
        // because both callbacks touch the UI.
        val disposed = networkStore.commonService
                .fileUploadImage(file.asRequestBody("application/octet-stream".toMediaTypeOrNull()))
                .map(ResultDataHandler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    SensorsFeedLog.uploadFiles(
                            "头像",
                            "图片",
                            sensorModel.fileFormat,
                            sensorModel.width,
                            sensorModel.height,
                            null,
                            false,
                            sensorModel.photoLocation,
                            true,
                            null)
                    SensorsUploadLog.uploadAvatar(uploadMethod, "图片", "编辑资料")
                    // Loading is not hidden here. It stays visible until changeAvatar's request
                    // completes.
                    changeAvatar(it.image.imageId)
                }, {
                    hideLoading()

                    // Failures are logged like successes but with the success flag false and the
                    // error code taken from the throwable.
                    SensorsFeedLog.uploadFiles(
                            "头像",
                            "图片",
                            sensorModel.fileFormat,
                            sensorModel.width,
                            sensorModel.height,
                            null,
                            false,
                            sensorModel.photoLocation,
                            false,
                            ResultErrorHandler.getErrorCode(it))
                    ResultErrorHandler.handle(it, startRequestContext)
                })
        addDisposable(disposed)
    }


    private fun changeAvatar(imageId: String) {
        // If there is no local user, both the video id and the cover id become null.
        val (videoId, videoCoverId) = LocalStoreSettings.localUser.get()?.videoIdAndCoverId ?: Pair(null, null)
        // The avatar list comes from the local user's getAvatarImageIdsByReset, given
        // deleteAvatarId and the new imageId. It is null when there is no local user.
        val disposed = networkStore.userService.userAvatarMultiPro(
                LocalStoreSettings.localUser.get()?.getAvatarImageIdsByReset(deleteAvatarId, imageId), videoId, videoCoverId)
                .map(ResultDataHandler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    hideLoading()
                    // The local user info is marked as changed before finishing.
                    LocalStore.setLocalUserInfoChanged(true)
                    finish()
                }, {
                    hideLoading()
                    ResultErrorHandler.handle(it, startRequestContext)
                })
        addDisposable(disposed)
    }

    override fun onBackPressed() {
        // Back closes the crop screen if it is showing and otherwise finishes the activity,
        // bypassing the default back handling.
        closeCropMedia()
    }

}
