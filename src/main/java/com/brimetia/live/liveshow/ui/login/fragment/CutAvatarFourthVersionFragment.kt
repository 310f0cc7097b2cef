/*
 * Crops the image picked during registration and then runs three requests in a chain. First it
 * uploads the cropped file. Then it sends a profile form with the returned image id, the name and
 * the birthday. Finally it fetches the user's profile, stores it locally and opens MainActivity.
 * The view model arrives through the fragment arguments, while the close callback is assigned
 * directly by newInstance. The loading indicator is shown when the user taps, and each request's
 * disposable is registered with the fragment itself, acting as ApiRequestDisposedWatcher.
 */
package com.brimetia.live.liveshow.ui.login.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.brimetia.live.liveshow.AlohaLiveShow
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.sensorslog.AppSensorsLog
import com.brimetia.live.liveshow.sensorslog.SensorsAccountLog
import com.brimetia.live.liveshow.sensorslog.SensorsAppViewScreenLog
import com.brimetia.live.liveshow.sensorslog.SensorsFeedLog
import com.brimetia.live.liveshow.sensorslog.SensorsKeyButtonClickLog
import com.brimetia.live.liveshow.sensorslog.SensorsMediaPickerLog
import com.brimetia.live.liveshow.sensorslog.SensorsUploadLog
import com.brimetia.live.liveshow.ui.BaseFragment
import com.brimetia.live.liveshow.ui.login.model.CutAvatarFourthVersionViewModel
import com.brimetia.live.liveshow.ui.main.activity.MainActivity
import com.brimetia.live.liveshow.view.widget.CropImageView

import io.reactivex.android.schedulers.AndroidSchedulers

import java.io.File

import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.asRequestBody

import quavarix.android.framework.data.common.result.UploadImageFileResult
import quavarix.android.framework.data.user.model.UserModel
import quavarix.android.framework.data.user.result.CompatResult
import quavarix.android.framework.data.user.result.ProfileResult
import quavarix.android.framework.extension.FileExtension
import quavarix.android.framework.extension.compressToFile
import quavarix.android.framework.extension.getModel
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.extension.putModel
import quavarix.android.framework.logger.ToastUtils
import quavarix.android.framework.network.ApiRequestDisposedWatcher
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.sensorslog.SensorPosition
import quavarix.android.framework.storage.LocalStoreSettings
import quavarix.android.framework.view.TitleBarLayout

/**
 * 注册环节，裁剪头像
 */
class CutAvatarFourthVersionFragment : BaseFragment() {
    /**
     * Holds imagePath, the sensor data and userDataResultViewModel, which all later steps read. It
     * is filled from the arguments in onViewCreated and can be replaced by
     * setCutAvatarFourthVersionViewModel.
     */
    private var viewModel: CutAvatarFourthVersionViewModel? = null
    /**
     * Only newInstance assigns this, and it is not stored in the Bundle. An instance built any
     * other way keeps it null, so the title bar's back option then does nothing.
     */
    private var callback: CutAvatarFourthVersionCallback? = null

    /**
     * The host implements this to dismiss the fragment. The only caller is the title bar's left
     * option.
     */
    interface CutAvatarFourthVersionCallback {
        fun closeCutAvatarFourthVersionFragment()
    }

    companion object {
        /**
         * The model is written into the arguments with putModel, so onViewCreated can read it back
         * with getModel for the same class.
         */
        fun newInstance(
            model: CutAvatarFourthVersionViewModel,
            callback: CutAvatarFourthVersionCallback
        ): CutAvatarFourthVersionFragment {
            val fragment = CutAvatarFourthVersionFragment()
            val bundle = Bundle()
            bundle.putModel(model)
            fragment.arguments = bundle
            fragment.callback = callback

            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_cut_avatar_fourth_version, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This must run before initView, because initView loads viewModel's imagePath into the
        // crop view.
        viewModel = arguments?.getModel(CutAvatarFourthVersionViewModel::class.java)
        initView()
        bindClickEvent()

        SensorsAppViewScreenLog.appViewScreen(SensorPosition.RegisterImageCropGroupA)
    }

    private fun initView() {
        // The label is made bold through its paint's fake-bold flag, not through a typeface.
        val startUsingAloha = view!!.findViewById<TextView>(R.id.startUsingAloha)
        startUsingAloha.paint.isFakeBoldText = true

        val cropImageView = view!!.findViewById<CropImageView>(R.id.cropImageView)
        cropImageView.setImageFromPath(viewModel?.imagePath)
    }

    /**
     * Swaps in a new model and reloads the crop view from its imagePath. Call it only after the
     * view exists, because view!! throws when there is no view.
     */
    fun setCutAvatarFourthVersionViewModel(model: CutAvatarFourthVersionViewModel) {
        viewModel = model

        val cropImageView = view!!.findViewById<CropImageView>(R.id.cropImageView)
        cropImageView.setImageFromPath(viewModel?.imagePath)
    }

    @SuppressLint("CheckResult")
    private fun bindClickEvent() {
        view!!.findViewById<TitleBarLayout>(R.id.cutAvatarTitleLayout).setLeftOptionEvent {
            callback?.closeCutAvatarFourthVersionFragment()
        }

        val startUsingAloha = view!!.findViewById<TextView>(R.id.startUsingAloha)
        // onSingleClick handles the tap that starts the whole chain: logging, crop, upload,
        // profile submit, profile fetch.
        startUsingAloha.onSingleClick {
            SensorsMediaPickerLog.choosePhoto(
                viewModel?.choosePhotoIndex,
                "图片",
                SensorPosition.RegisterCompleteInformationGroupA.value,
                1,
                null
            )

            //点击
            SensorsKeyButtonClickLog.keyButtonClick(
                SensorPosition.RegisterImageCropGroupA,
                "完成"
            )

            // profileComplete is logged only when both viewModel and its userDataResultViewModel
            // are non-null.
            viewModel?.let {
                it.userDataResultViewModel?.apply {
                    SensorsAccountLog.profileComplete(userName, birthday)
                }
            }

            // The indicator stays up across all requests. getUserData's success hides it, as do
            // the upload and form error handlers.
            showLoading()

            val cropImageView = view!!.findViewById<CropImageView>(R.id.cropImageView)
            // The result is null-checked on the next line.
            val bmp = cropImageView.getCropBitmapFromOriginalPath(500f)
            // When the crop yields null, the elvis branch hides the loading and nothing is
            // uploaded.
            bmp?.let {
                val file = FileExtension.instance.createImageFile()
                // The bitmap is written at quality 100 into a newly created image file, and that
                // file is what gets uploaded.
                bmp.compressToFile(file, 100)
                uploadUserAvatar(file)
            } ?: hideLoading()
        }
    }

    @SuppressLint("CheckResult")
    private fun uploadUserAvatar(file: File) {
        // The fragment passes itself as the watcher. The error consumer reads startRequestContext
        // from it, and the subscription is added to it below.
        val watcher: ApiRequestDisposedWatcher = this
        // The body is sent as application/octet-stream. ResultDataHandler maps the raw response to
        // UploadImageFileResult, and observeOn moves the callbacks to the main thread for toasts
        // and UI.
        val disposable = networkStore.commonService
            .fileUploadImage(file.asRequestBody("application/octet-stream".toMediaTypeOrNull()))
            .map(ResultDataHandler())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response: UploadImageFileResult ->
                viewModel?.apply {
                    // The success log passes true and a null error code, while the failure branch
                    // passes false and the code from ResultErrorHandler.getErrorCode.
                    SensorsFeedLog.uploadFiles(
                        "头像",
                        "图片",
                        uploadFileSensorModel.fileFormat,
                        uploadFileSensorModel.width,
                        uploadFileSensorModel.height,
                        null,
                        false,
                        uploadFileSensorModel.photoLocation,
                        true,
                        null
                    )
                    SensorsUploadLog.uploadAvatar(
                        uploadMethod,
                        "图片",
                        SensorPosition.RegisterCompleteInformationGroupA.value
                    )
                }
                ToastUtils.showSuccess(R.string.upload_success)
                // The server's imageId becomes avatarImageId in the profile form of the next step.
                uploadUserData(response.image.imageId)
            }, UploadUserAvatarErrorConsumer<Throwable>({ throwable ->
                hideLoading()
                viewModel?.uploadFileSensorModel?.apply {
                    SensorsFeedLog.uploadFiles(
                        "头像",
                        "图片",
                        fileFormat,
                        width,
                        height,
                        null,
                        false,
                        photoLocation,
                        false,
                        ResultErrorHandler.getErrorCode(throwable)
                    )
                }

                //上传头像出错
                ToastUtils.showError(R.string.upload_error)

                // Returning false makes the consumer also pass the error to
                // ResultErrorHandler.handle after this toast.
                false
            }, watcher))
        // The disposable is registered only when subscribe returned one.
        if (disposable != null) {
            watcher.addDisposable(disposable)
        }
    }

    @SuppressLint("CheckResult")
    private fun uploadUserData(avatarImageId: String) {
        // No form is sent when viewModel or userDataResultViewModel is null.
        viewModel?.let {
            it.userDataResultViewModel?.apply {
                val builder = FormBody.Builder()
                builder.add("name", userName)
                builder.add("avatarImageId", avatarImageId)
                // The field name is taken from itemId of the same model, and its value is
                // birthday.
                builder.add(itemId, birthday)

                val watcher: ApiRequestDisposedWatcher = this@CutAvatarFourthVersionFragment
                val disposable = networkStore.userService
                    .userProfileComplement(builder.build())
                    .map(ResultDataHandler())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ response: CompatResult ->
                        getUserData((LocalStoreSettings.localUser.value as UserModel?)?.userId())
                        // The registration time is recorded in the same success callback, as the
                        // current epoch milliseconds.
                        LocalStoreSettings.userRegisterTime.set(System.currentTimeMillis())
                    }, UploadUserDataErrorConsumer<Throwable>({
                        hideLoading()

                        // As with the avatar upload, false lets ResultErrorHandler.handle run
                        // after the indicator is hidden.
                        false
                    }, watcher))
                if (disposable != null) {
                    watcher.addDisposable(disposable)
                }
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun getUserData(userId: String?) {
        userId?.let {
            val watcher: ApiRequestDisposedWatcher = this@CutAvatarFourthVersionFragment
            val disposable = networkStore.userService
                .userProfileView(it)
                .map(ResultDataHandler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response: ProfileResult ->
                    hideLoading()
                    // The fetched user is stored before MainActivity starts, and only then is
                    // initGrpc called.
                    LocalStoreSettings.localUser.set(response.user)
                    AppSensorsLog.profileSetNickName(response.user.name)
                    MainActivity.starter(context)
                    AlohaLiveShow.applicationHelper.initGrpc()
                }, GetUserDataErrorConsumer<Throwable>(null, watcher))
            if (disposable != null) {
                watcher.addDisposable(disposable)
            }
        }
    }
}
