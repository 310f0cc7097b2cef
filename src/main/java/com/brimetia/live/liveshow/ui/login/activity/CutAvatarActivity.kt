/*
 * Lets a newly registering user crop a chosen picture into an avatar, then finishes their profile
 * through a chain of three network calls. The launcher puts the image path, name, birthday, form
 * field key, upload method, picker position and a sensor model into the intent, and each later
 * step reads them back from there. Tapping the finish button crops and compresses the image,
 * uploads it, sends the profile form with the returned image id, then reloads the user and opens
 * the main screen. The loading indicator shown on the tap stays up through this chain and is
 * hidden on a failure or after the final reload succeeds.
 */
package com.brimetia.live.liveshow.ui.login.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.brimetia.live.liveshow.AlohaLiveShow
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.sensorslog.AppSensorsLog
import com.brimetia.live.liveshow.sensorslog.SensorsAccountLog
import com.brimetia.live.liveshow.sensorslog.SensorsAppViewScreenLog
import com.brimetia.live.liveshow.sensorslog.SensorsFeedLog
import com.brimetia.live.liveshow.sensorslog.SensorsKeyButtonClickLog
import com.brimetia.live.liveshow.sensorslog.SensorsMediaPickerLog
import com.brimetia.live.liveshow.sensorslog.SensorsUploadLog
import com.brimetia.live.liveshow.ui.BaseActivity
import com.brimetia.live.liveshow.ui.feed.publish.UploadFileSensorModel
import com.brimetia.live.liveshow.ui.main.activity.MainActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File
import kotlinx.android.synthetic.main.activity_cut_avatar.*
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import quavarix.android.framework.extension.FileExtension
import quavarix.android.framework.extension.compressToFile
import quavarix.android.framework.extension.getModel
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.extension.putModel
import quavarix.android.framework.logger.ToastUtils
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.sensorslog.SensorPosition
import quavarix.android.framework.storage.LocalStoreSettings

/**
 * desc: 裁剪头像
 */

class CutAvatarActivity : BaseActivity() {

    /**
     * Intent extra keys written by starter and read back by the click handler and the upload
     * steps.
     */
    companion object {
        private const val IMAGE_PATH = "IMAGE_PATH"
        private const val USERNAME = "USERNAME"
        private const val BIRTHDAY = "BIRTHDAY"
        private const val ITEM_ID = "ITEM_ID"
        private const val UPLOAD_METHOD = "UPLOAD_METHOD"
        private const val CHOOSE_POSITION = "CHOOSE_POSITION"

        fun starter(
            context: Context,
            imagePath: String?,
            userName: String?,
            birthDay: String?,
            itemId: String?,
            uploadMethod: String,
            choosePosition: Int?,
            sensorModel: UploadFileSensorModel
        ) {
            // Launch is skipped silently when name, birthday or item id is missing, because
            // uploadUserData puts all three into the profile form; a null image path is still
            // passed on.
            if (userName == null || birthDay == null || itemId == null) return
            val intent = Intent(context, CutAvatarActivity::class.java)
            intent.run {
                putExtra(IMAGE_PATH, imagePath)
                putExtra(USERNAME, userName)
                putExtra(BIRTHDAY, birthDay)
                putExtra(ITEM_ID, itemId)
                putExtra(UPLOAD_METHOD, uploadMethod)
                putExtra(CHOOSE_POSITION, choosePosition)
                // putModel stores the sensor model in the intent, and uploadUserAvatar reads it
                // back with getModel to fill the upload log fields.
                putModel(sensorModel)
            }
            context.startActivity(intent)
            BaseActivity.overridePendingTransition(context)
        }
    }

    /**
     * Read lazily from the stored local user the first time the profile reload needs it; it is
     * null when no local user is stored, and getUserData then does nothing.
     */
    private val userId by lazy {
        val localUser = LocalStoreSettings.localUser.get()
        localUser?.userId()
    }

    private val imagePath by lazy {
        intent.getStringExtra(IMAGE_PATH)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cut_avatar)
        initView()
        bindClickEvent()
    }

    override fun onResume() {
        super.onResume()
        SensorsAppViewScreenLog.appViewScreen(SensorPosition.RegisterImageCropGroupB)
    }

    private fun initView() {
        startUsingAloha.paint.isFakeBoldText = true
        cropImageView.setImageFromPath(imagePath)
    }

    private fun bindClickEvent() {
        cutAvatarTitleLayout.setLeftOptionEvent {
            finish()
        }
        startUsingAloha.onSingleClick {
            // These logs are sent before the crop, so they are recorded even when cropping yields
            // no bitmap; the choose position falls back to 0 when the extra is absent.
            SensorsMediaPickerLog.choosePhoto(
                intent.getIntExtra(CHOOSE_POSITION, 0),
                "\u56fe\u7247",
                SensorPosition.RegisterCompleteInformationGroupB.value,
                1,
                null
            )
            SensorsKeyButtonClickLog.keyButtonClick(
                SensorPosition.RegisterImageCropGroupB,
                "\u5b8c\u6210"
            )
            SensorsAccountLog.profileComplete(
                intent.getStringExtra(USERNAME),
                intent.getStringExtra(BIRTHDAY)
            )
            showLoading()
            // The crop is taken from the original file at imagePath, with 500f passed to it; a
            // null result only hides the loading and leaves the screen open for another try.
            val cropBitmap = cropImageView.getCropBitmapFromOriginalPath(500f)
            if (cropBitmap != null) {
                val avatarFile = FileExtension.createAvatarFile()
                // Quality 100 is passed to the compression, and the resulting file is what gets
                // uploaded.
                cropBitmap.compressToFile(avatarFile, 100)
                uploadUserAvatar(avatarFile)
            } else {
                hideLoading()
            }
        }
    }

    /**
     * 上传用户头像图片
     */
    private fun uploadUserAvatar(file: File) {
        // This may be null, and each log field then falls back: for example, the format becomes
        // JPG and the width and height become 0.
        val sensorModel = intent.getModel(UploadFileSensorModel::class.java)
        // returns true when the error has been fully handled
        val errorCallback: (Throwable) -> Boolean = {
            hideLoading()
            SensorsFeedLog.uploadFiles(
                "\u5934\u50cf",
                "\u56fe\u7247",
                sensorModel?.fileFormat ?: "JPG",
                sensorModel?.width ?: 0,
                sensorModel?.height ?: 0,
                null,
                false,
                sensorModel?.photoLocation,
                false,
                ResultErrorHandler.getErrorCode(it)
            )
            ToastUtils.showError(R.string.upload_error)
            false
        }
        // The file is sent as a raw octet-stream body. ResultDataHandler unwraps the response, and
        // results are delivered on the main thread because they touch the views.
        networkStore.commonService.fileUploadImage(
            RequestBody.create(
                "application/octet-stream".toMediaTypeOrNull(),
                file
            )
        )
            .map(ResultDataHandler())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ uploadImageFileResult ->
                SensorsFeedLog.uploadFiles(
                    "\u5934\u50cf",
                    "\u56fe\u7247",
                    sensorModel?.fileFormat ?: "JPG",
                    sensorModel?.width ?: 0,
                    sensorModel?.height ?: 0,
                    null,
                    false,
                    sensorModel?.photoLocation,
                    true,
                    null
                )
                SensorsUploadLog.uploadAvatar(
                    intent.getStringExtra(UPLOAD_METHOD),
                    "\u56fe\u7247",
                    SensorPosition.RegisterCompleteInformationGroupB.value
                )
                ToastUtils.showSuccess(R.string.upload_success)
                // The server's image id, not the local file, is what links the avatar to the
                // profile in the next request.
                uploadUserData(uploadImageFileResult.image.imageId)
            }, { e ->
                if (!errorCallback(e)) {
                    // errorCallback always returns false, so after it hides the loading, logs the
                    // failed upload and shows the error toast, the shared handler processes the
                    // error as well.
                    ResultErrorHandler.handle(e, startRequestContext)
                }
            }).let {
                // The subscription is registered with addDisposable, as every request in this
                // class is.
                addDisposable(it)
            }
    }

    /**
     * 补充更新用户资料
     */
    private fun uploadUserData(avatarImageId: String) {
        FormBody.Builder().run {
            add("name", intent.getStringExtra(USERNAME))
            add("avatarImageId", avatarImageId)
            // The form field's name comes from the ITEM_ID extra and its value is the birthday, so
            // the caller decides which key carries the date.
            add(intent.getStringExtra(ITEM_ID), intent.getStringExtra(BIRTHDAY))
            val errorCallback: (Throwable) -> Boolean = {
                hideLoading()
                false
            }
            // On failure the loading is hidden and the shared handler runs, since the callback
            // returns false; on success the loading stays up for the profile reload.
            networkStore.userService.userProfileComplement(build())
                .map(ResultDataHandler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ _ ->
                    getUserData(userId)
                    // This is recorded as soon as the complement succeeds, while the reload
                    // started just above is still in flight.
                    LocalStoreSettings.userRegisterTime.set(System.currentTimeMillis())
                }, { e ->
                    if (!errorCallback(e)) {
                        ResultErrorHandler.handle(e, startRequestContext)
                    }
                }).let {
                    addDisposable(it)
                }
        }
    }

    /**
     * 获取用户信息
     */
    private fun getUserData(userId: String?) {
        userId?.let {
            networkStore.userService.userProfileView(userId)
                .map(ResultDataHandler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    hideLoading()
                    // The freshly loaded profile replaces the stored local user before the main
                    // screen opens and the application helper runs initGrpc.
                    LocalStoreSettings.localUser.set(result.user)
                    AppSensorsLog.profileSetNickName(result.user.name)
                    MainActivity.starter(this)
                    AlohaLiveShow.applicationHelper.initGrpc()
                }, { e ->
                    hideLoading()
                    // A failed reload hides the loading and leaves this screen open instead of
                    // opening the main screen.
                    ResultErrorHandler.handle(e, startRequestContext)
                }).let {
                    addDisposable(it)
                }
        }
    }
}
