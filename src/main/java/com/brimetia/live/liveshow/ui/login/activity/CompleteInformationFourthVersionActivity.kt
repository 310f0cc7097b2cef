/*
 * Runs a four-step profile-completion flow inside one activity: a user-data form, an avatar guide,
 * a photo-taking media picker, and an avatar cropping screen. Every step goes into the same
 * container through showFragment, and each step's callback moves forward by calling the next show
 * method. onBackPressed looks at the fragment now shown and reopens the step before it with pop
 * set to true. Fragments are created on first use and kept in fields, so going back to a step
 * reuses the same instance. The form's result is stored and later passed into the cropping view
 * model, together with the resized image and its file details.
 */
package com.brimetia.live.liveshow.ui.login.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.BaseActivity
import com.brimetia.live.liveshow.ui.BaseFragment
import com.brimetia.live.liveshow.ui.feed.publish.UploadFileSensorModel
import com.brimetia.live.liveshow.ui.login.fragment.AddAvatarGuideFourthVersionFragment
import com.brimetia.live.liveshow.ui.login.fragment.CompleteUserDataFourthVersionFragment
import com.brimetia.live.liveshow.ui.login.fragment.CutAvatarFourthVersionFragment
import com.brimetia.live.liveshow.ui.login.model.CompleteUserDataResultViewModel
import com.brimetia.live.liveshow.ui.login.model.CutAvatarFourthVersionViewModel
import com.brimetia.live.liveshow.ui.publisher.model.CameraStartPosition
import com.brimetia.live.liveshow.ui.publisher.model.CameraStarterModel
import com.brimetia.live.liveshow.util.ImageResizeUtils
import com.brimetia.live.mediapicker.activity.BaseMediaPickerListenerActivity
import com.brimetia.live.mediapicker.constants.MediaActionType
import com.brimetia.live.mediapicker.entity.MediaPickerFragmentModel
import com.brimetia.live.mediapicker.entity.MediaPickerResult
import com.brimetia.live.mediapicker.fragment.MediaPickerFragment
import com.brimetia.live.mediapicker.fragment.MediaPickerListenerAdapter

import java.util.Locale

import quavarix.android.framework.extension.getExtensionName
import quavarix.android.framework.extension.getImageAttributes
import quavarix.android.framework.extension.getPhotoExifInfo
import quavarix.android.framework.sensorslog.SensorPosition

class CompleteInformationFourthVersionActivity : BaseMediaPickerListenerActivity() {

    /**
     * These fields hold the step fragments. Each stays null until its show method first runs, and
     * after that the same instance is reused.
     */
    private var completeUserDataFragment: CompleteUserDataFourthVersionFragment? = null
    private var addAvatarGuideFragment: AddAvatarGuideFourthVersionFragment? = null
    private var mediaPickerFragment: MediaPickerFragment? = null
    private var cutAvatarFragment: CutAvatarFourthVersionFragment? = null

    /**
     * Stays null until the form's performTheNextStep callback fires. imageResize then passes this
     * value on to the cropping view model.
     */
    private var userDataResultViewModel: CompleteUserDataResultViewModel? = null

    companion object {
        /**
         * Does nothing when context is null. Otherwise it starts this activity and then applies
         * the shared transition from BaseActivity.
         */
        fun starter(context: Context?) {
            context?.let {
                val starter = Intent(context, CompleteInformationFourthVersionActivity::class.java)
                context.startActivity(starter)
                BaseActivity.overridePendingTransition(context)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_complete_information_fourth_version)
        // The first step is shown with pop false, since there is no earlier step to pop back to.
        showCompleteUserDataFourthVersionFragment(false)
    }

    private fun showCompleteUserDataFourthVersionFragment(pop: Boolean) {
        // The elvis operator reuses the cached fragment, so its callback object is built only
        // once.
        completeUserDataFragment = completeUserDataFragment
                ?: CompleteUserDataFourthVersionFragment.newInstance(object : CompleteUserDataFourthVersionFragment.CompleteUserDataFourthVersionCallback {
                    override fun performTheNextStep(resultViewModel: CompleteUserDataResultViewModel) {
                        userDataResultViewModel = resultViewModel
                        showAddAvatarGuideFourthVersionFragment(false)
                    }
                })
        // The !! cannot fail here, because the field was assigned on the line above.
        showFragment(completeUserDataFragment!!, pop)
    }

    private fun showAddAvatarGuideFourthVersionFragment(pop: Boolean) {
        addAvatarGuideFragment = addAvatarGuideFragment
                ?: AddAvatarGuideFourthVersionFragment.newInstance(object : AddAvatarGuideFourthVersionFragment.AddAvatarGuideFourthVersionCallback {
                    override fun performTheNextStep() {
                        showMediaPickerFragment(false)
                    }

                    override fun closeAddAvatarGuideFourthVersionFragment() {
                        onBackPressed()
                    }
                })
        showFragment(addAvatarGuideFragment!!, pop)
    }

    private fun showMediaPickerFragment(pop: Boolean) {
        // The model is rebuilt on every call, but it only reaches newInstance the first time.
        // Later calls keep the picker that was built with the first model.
        val fragmentModel = MediaPickerFragmentModel(
                mediaType = MediaActionType.TakePhoto,
                showTakePhoto = true,
                startPosition = CameraStartPosition.Avatar,
                showPosition = SensorPosition.RegisterCompleteInformationGroupA.value)
        mediaPickerFragment = mediaPickerFragment ?: MediaPickerFragment.newInstance(fragmentModel, object : MediaPickerListenerAdapter() {
            override fun requestPermissions(pickerFraModel: MediaPickerFragmentModel?) {
                // Copies the picker model's media type, hashtag and start position into a
                // CameraStarterModel. If pickerFraModel is null, all three values are passed as
                // null.
                this@CompleteInformationFourthVersionActivity.requestPermissions(CameraStarterModel(mediaActionType = pickerFraModel?.mediaType,
                        hashTag = pickerFraModel?.hashTag, startPosition = pickerFraModel?.startPosition))
            }

            override fun closePhotoSelector() {
                onBackPressed()
            }

            // Every picked result goes through pickerSuccessResult and then into imageResize.
            override fun pickerResult(result: MediaPickerResult) {
                pickerSuccessResult(result)
            }
        })
        showFragment(mediaPickerFragment!!, pop)
    }

    private fun showCutAvatarFourthVersionFragment(model: CutAvatarFourthVersionViewModel) {
        val fragment = cutAvatarFragment
        // On the first crop, a new fragment is built from the model. On later crops, the cached
        // fragment is handed the new model, so picking again replaces the image in that fragment.
        if (fragment == null) {
            cutAvatarFragment = CutAvatarFourthVersionFragment.newInstance(model, object : CutAvatarFourthVersionFragment.CutAvatarFourthVersionCallback {
                override fun closeCutAvatarFourthVersionFragment() {
                    onBackPressed()
                }

            })
        } else {
            fragment.setCutAvatarFourthVersionViewModel(model)
        }
        // Always uses pop false, so the crop screen is shown as a forward move.
        showFragment(cutAvatarFragment!!, false)
    }

    override fun onBackPressed() {
        // Each fragment type maps to the step before it, and the form asks about exiting instead
        // of going back. Any other fragment, or none at all, matches no branch, so the back press
        // is consumed and nothing happens.
        val fragment = currentShowFragment
        if (fragment is CompleteUserDataFourthVersionFragment) {
            fragment.showAlertDialogOfExitCompleteInformation()
        } else if (fragment is AddAvatarGuideFourthVersionFragment) {
            showCompleteUserDataFourthVersionFragment(true)
        } else if (fragment is MediaPickerFragment) {
            showAddAvatarGuideFourthVersionFragment(true)
        } else if (fragment is CutAvatarFourthVersionFragment) {
            showMediaPickerFragment(true)
        }
    }

    /**
     * Every step shares completeInformationContainerLayout. pop tells showNextFragment whether the
     * move is backward.
     */
    private fun showFragment(nextFragment: BaseFragment, pop: Boolean) {
        showNextFragment(nextFragment, pop, R.id.completeInformationContainerLayout)
    }

    override fun pickerSuccessResult(result: MediaPickerResult) {
        imageResize(pickResult = result)
    }

    private fun imageResize(pickResult: MediaPickerResult) {
        // The check is true when data is null (null != false) or empty. For example, null or ""
        // returns before the loading indicator is shown.
        if (pickResult.item.data?.isEmpty() != false) {
            return
        }
        // Each resize callback calls hideLoading, so this indicator is cleared whether resizing
        // succeeds or fails.
        showLoading()
        pickResult.item.data?.let {
            // Only the single picked path is resized. Width, height, EXIF location and extension
            // are read from the original path it, not from the resized file. The extension is
            // upper-cased, so "png" becomes "PNG", and it falls back to "JPG" when none is found.
            // The entrance label depends on isTakPhoto. The activity itself is passed as
            // apiRequestDisposedWatcher.
            ImageResizeUtils.imageResize(
                    pathList = listOf(it),
                    resizeFinished = { newFilePaths ->
                        hideLoading()
                        val entrance = if (pickResult.isTakPhoto) "拍摄" else "上传"
                        val imageAttributes = it.getImageAttributes()
                        val extName = it.getExtensionName()?.toUpperCase(Locale.getDefault())
                                ?: "JPG"
                        val sensorModel = UploadFileSensorModel(fileFormat = extName,
                                width = imageAttributes.width,
                                height = imageAttributes.height,
                                photoLocation = it.getPhotoExifInfo())
                        val viewModel = CutAvatarFourthVersionViewModel(newFilePaths.first(),
                                this@CompleteInformationFourthVersionActivity.userDataResultViewModel,
                                pickResult.position, sensorModel, entrance)
                        showCutAvatarFourthVersionFragment(viewModel)
                    },
                    resizeFailed = {
                        hideLoading()
                    },
                    apiRequestDisposedWatcher = this@CompleteInformationFourthVersionActivity
            )
        }
    }
}
