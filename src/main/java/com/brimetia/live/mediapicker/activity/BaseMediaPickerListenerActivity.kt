/*
 * Base activity for screens that open the in-app camera and take back the captured media.
 * requestPermissions picks the permission set from the action type. It then either shows a
 * one-time guide dialog or asks through easyPermissionsUtils, and starts CameraActivity with a
 * private request code. onActivityResult turns the returned path into a MediaPickerResult and
 * passes it to the subclass's pickerSuccessResult.
 */
package com.brimetia.live.mediapicker.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.util.Log
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.permission.EasyPermissionsUtils
import com.brimetia.live.liveshow.permission.PermissionsRequestListener
import com.brimetia.live.liveshow.ui.BaseActivity
import com.brimetia.live.liveshow.ui.publisher.activity.CameraActivity
import com.brimetia.live.liveshow.ui.publisher.model.CameraStarterModel
import com.brimetia.live.liveshow.util.AlohaAlertDialogUtil
import com.brimetia.live.mediapicker.constants.MediaActionType
import com.brimetia.live.mediapicker.entity.Item
import com.brimetia.live.mediapicker.entity.MediaPickerResult
import quavarix.android.framework.storage.LocalStoreSettings

abstract class BaseMediaPickerListenerActivity : BaseActivity() {

    private val easyPermissionsUtils: EasyPermissionsUtils by lazy {
        EasyPermissionsUtils()
    }

    /**
     * A photo needs only CAMERA; any other action type, or a null model, also needs RECORD_AUDIO.
     * The camera is started only when the model is non-null.
     */
    fun requestPermissions(cameraStarterModel: CameraStarterModel?) {
        val permissionList: Array<String> = if (cameraStarterModel?.mediaActionType == MediaActionType.TakePhoto) {
            arrayOf(
                Manifest.permission.CAMERA
            )
        } else {
            arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO
            )
        }

        Log.d("openPermissionRequest","${LocalStoreSettings.privacyCameraPermissionGuide.value}  ${cameraStarterModel?.mediaActionType} ")
        // mAudio mirrors permissionList: it is null for photos, so the dialog asks for the camera
        // alone.
        val mAudio:String? = if (cameraStarterModel?.mediaActionType == MediaActionType.TakePhoto) {
            null
        } else {
            Manifest.permission.RECORD_AUDIO
        }

        // The guide flag is cleared before the dialog is shown, so the guide appears once; later
        // calls take the easyPermissionsUtils branch.
        if(LocalStoreSettings.privacyCameraPermissionGuide.value == true){

            LocalStoreSettings.privacyCameraPermissionGuide.value = false
            AlohaAlertDialogUtil.openPermissionRequestDialog(
                this, R.string.authorize_aloha_permission_camera,
                easyPermissionsUtils,Manifest.permission.CAMERA, mAudio, permissionList,false
            ) {
                // 跳转至相机
                cameraStarterModel?.let { CameraActivity.starter(this, START_SEND_PIC_REQUEST_CODE, it) }

            }

        }else{
            // The same list fills both permission arguments, and the camera is started from
            // mustPermissionsGranted.
            easyPermissionsUtils.requestPermissions(this, permissionList, permissionList, object :
                PermissionsRequestListener {
                override fun mustPermissionsGranted() {
                    // 跳转至相机
                    cameraStarterModel?.let { CameraActivity.starter(this@BaseMediaPickerListenerActivity, START_SEND_PIC_REQUEST_CODE, it) }
                }
            })
        }

    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding the results lets easyPermissionsUtils reach the listener given in
        // requestPermissions. permissions is copied into an Array<String> to match its parameter.
        easyPermissionsUtils.onRequestPermissionsResult(requestCode, arrayOf(*permissions), grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_FIRST_USER counts as a capture, so RESULT_OK or a cancel is ignored.
        // Example: IS_TAKE_PHOTO true gives "image", while a missing or false extra gives "video".
        if (requestCode == START_SEND_PIC_REQUEST_CODE && resultCode == Activity.RESULT_FIRST_USER) {
            val type = if (data?.getBooleanExtra("IS_TAKE_PHOTO", false) == true) "image" else "video"
            // The Item carries only the type and the path; its numeric fields are zero, and the
            // path is null when MEDIA_PATH is absent.
            pickerSuccessResult(MediaPickerResult(
                Item(
                    0L,
                    type,
                    0L,
                    0L,
                    data?.getStringExtra("MEDIA_PATH")
                ), true, 0
            ))
        }
    }

    abstract fun pickerSuccessResult(result: MediaPickerResult)

    /* 拍照或者拍摄视频回调 */
    companion object {
        private const val START_SEND_PIC_REQUEST_CODE = 1212
    }

}
