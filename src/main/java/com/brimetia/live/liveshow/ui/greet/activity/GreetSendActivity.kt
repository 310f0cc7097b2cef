/*
 * Runs a greeting-send flow as fragments stacked in one container: compose the greeting, pick a
 * photo, crop it, then return to compose with the cropped bitmap. If the stored local user has no
 * last greeting, the activity opens on the media picker; otherwise it opens on the compose
 * fragment. showFragment adds each fragment to the container and records it in checkedFragment.
 * onBackPressed uses checkedFragment to decide whether to remove the top fragment or finish the
 * activity, so every screen change must pass through showFragment or update checkedFragment.
 */
package com.brimetia.live.liveshow.ui.greet.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.sensorslog.SensorsMediaPickerLog
import com.brimetia.live.liveshow.ui.BaseActivity
import com.brimetia.live.liveshow.ui.BaseFragment
import com.brimetia.live.liveshow.ui.greet.fragment.GreetSendFragment
import com.brimetia.live.liveshow.ui.greet.model.GreetSendMessageViewModel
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
import quavarix.android.framework.sensorslog.SensorPosition
import quavarix.android.framework.storage.LocalStoreSettings

class GreetSendActivity : BaseMediaPickerListenerActivity() {

    private var greetSendFragment: GreetSendFragment? = null
    private var mediaPickerFragment: MediaPickerFragment? = null
    private var cropImageFragment: BaseCropImageFragment? = null
    /**
     * Holds the fragment shown last; onBackPressed reads it to choose what back does.
     */
    private var checkedFragment: BaseFragment? = null
    /**
     * Set to true only when the activity opened straight onto the picker, so back from the picker
     * then finishes the activity instead of returning to compose.
     */
    private var firstPageIsMediaPicker = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_greet_send)
        initFragment()
        setPendingTransition(R.anim.activity_nothing, R.anim.activity_top_to_bottom_anim)
    }

    private fun initFragment() {
        val userModel = LocalStoreSettings.localUser.value
        if (userModel?.lastGreetMessage == null) {
            firstPageIsMediaPicker = true
            openMediaPickerFragment(false)
        } else {
            openGreetSendFragment(null)
        }
    }

    /**
     * The first call builds the fragment from the stored last greeting (image and text) and the
     * target user id, which is empty when the extra is missing. Later calls reuse that fragment
     * and only push in a new bitmap; a null bitmap leaves its image unchanged.
     */
    private fun openGreetSendFragment(bitmap: Bitmap?) {
        if (greetSendFragment == null) {
            val userModel = LocalStoreSettings.localUser.value
            val greetMessage = userModel?.lastGreetMessage
            val greetSendMessageViewModel = greetMessage?.let {
                GreetSendMessageViewModel(greetMessage.image, greetMessage.text)
            }
            greetSendFragment =
                GreetSendFragment.newInstance(bitmap,
                    greetSendMessageViewModel,
                    intent.getStringExtra(GREET_SEND_ACTIVITY_USER_ID).orEmpty(),
                    object:GreetSendFragment.GreetSendCallback{
                        override fun selectImage() {
                            // The picker is now opened from compose, so back from the picker
                            // should return to compose rather than finish.
                            firstPageIsMediaPicker = false
                            openMediaPickerFragment(true)
                        }

                        override fun closeFragment() {
                            onBackPressed()
                        }
                    })
        } else {
            bitmap?.let {
                greetSendFragment?.setImageBitmap(it)
            }
        }
        showFragment(greetSendFragment)
    }

    private fun openMediaPickerFragment(setAnim: Boolean) {
        // Each call creates a new picker and replaces the stored reference, so later closes act on
        // the newest picker.
        mediaPickerFragment =
            MediaPickerFragment.newInstance(object: MediaPickerListenerAdapter(){
                override fun requestPermissions(pickerFraModel: MediaPickerFragmentModel?) {
                    this@GreetSendActivity.requestPermissions(CameraStarterModel(pickerFraModel?.mediaType, pickerFraModel?.hashTag, pickerFraModel?.startPosition))
                }
                override fun closePhotoSelector() {
                    onBackPressed()
                }
                override fun pickerResult(result: MediaPickerResult) {
                    pickerSuccessResult(result)
                }
            },
                true, MediaActionType.TakePhoto, true, SensorPosition.Greet.value, CameraStartPosition.Greet)
        // The slide-in animation is used only when the picker is opened from compose; on the first
        // page 0 means no enter animation.
        val anim = if(setAnim) R.anim.inputmethod_type_dialog else 0
        showFragment(mediaPickerFragment, anim)
    }

    /**
     * Does nothing when the picked item has no data path. Otherwise the image is resized first,
     * and the crop screen opens with the first resized path. The loading indicator is hidden on
     * both the success and the failure callback.
     */
    override fun pickerSuccessResult(result: MediaPickerResult) {
        result.item.data?.let {
            showLoading()
            ImageResizeUtils.imageResize(listOf(it),
                {
                    hideLoading()
                    openCropImageFragment(it.first(), result.position)
                }, {hideLoading()}, this)
        }
    }

    private fun openCropImageFragment(
        path: String, position: Int?
    ) {
        val model = CropImageViewModel(path, false)
        cropImageFragment =
            BaseCropImageFragment.newInstance(CropImageFragment(), model)
        cropImageFragment?.apply {
            setBackClick {
                this@GreetSendActivity.onBackPressed()
            }

            // After a crop, the crop and picker fragments are removed and compose is shown with
            // the bitmap, which makes compose the checked fragment again.
            setCropClick {bitmap ->
                SensorsMediaPickerLog.choosePhoto(
                    position,
                    "图片",
                    SensorPosition.Greet.value, 1, null)
                cropImageFragment?.let {
                    closeFragment(R.anim.inputmethod_type_dialog_close, it)
                }
                mediaPickerFragment?.let {
                    closeFragment(0, it)
                }
                openGreetSendFragment(bitmap)
            }
        }
        showFragment(cropImageFragment, R.anim.left_in)
    }

    private fun showFragment(fragment: BaseFragment?, anInt: Int = 0) {
        fragment?.let {
            val supportFragmentManager = supportFragmentManager.beginTransaction()
            // Only the enter animation is set. A fragment that is already added is not added
            // again, but it still becomes checkedFragment.
            supportFragmentManager.setCustomAnimations(anInt, 0, 0, 0)
            if (!it.isAdded)
                supportFragmentManager.add(R.id.greetSendContainerLayout, it)
            supportFragmentManager.commit()
            checkedFragment = it
        }
    }

    /**
     * For example, in the flow compose → picker → crop, the first back removes crop and returns to
     * the picker. The second removes the picker and returns to compose, and the third finishes the
     * activity.
     */
    override fun onBackPressed() {
        when(checkedFragment){
            is GreetSendFragment ->{
                super.onBackPressed()
            }
            is MediaPickerFragment ->{
                if(firstPageIsMediaPicker){
                    super.onBackPressed()
                } else {
                    checkedFragment?.let { closeFragment(R.anim.inputmethod_type_dialog_close, it) }
                    checkedFragment = greetSendFragment
                }
            }
            is BaseCropImageFragment ->{
                checkedFragment?.let { closeFragment(R.anim.right_out, it) }
                checkedFragment = mediaPickerFragment
            }
        }
    }

    private fun closeFragment(anInt: Int, fragment: Fragment) {
        // Only the exit animation is given, so the removed fragment animates out and nothing
        // animates in.
        supportFragmentManager.beginTransaction().setCustomAnimations(0, anInt).remove(fragment)
            .commit()
    }


    companion object {

        private const val GREET_SEND_ACTIVITY_USER_ID = "GREET_SEND_ACTIVITY_USER_ID"

        /**
         * A null context does nothing. Otherwise the activity starts with the user id as an extra
         * and slides in from the bottom.
         */
        fun starter(context: Context?, userId:String) {
            context?.let {
                val intent = Intent(it, GreetSendActivity::class.java)
                intent.putExtra(GREET_SEND_ACTIVITY_USER_ID, userId)
                it.startActivity(intent)
                BaseActivity.overridePendingTransition(it, R.anim.activity_bottom_to_top_anim, R.anim.activity_nothing)
            }
        }
    }

}
