/*
 * Shows an avatar setup screen with a sample image sized to the screen, and on a button tap opens
 * a camera or photo picker fragment in a container on the same screen. The picker's listener sends
 * permission requests, results and close requests back to this activity. A picked image is
 * measured for format, size and EXIF location, resized behind a loading indicator, then passed to
 * CutAvatarActivity with the username, birthday and item id extras. Back presses remove an
 * attached picker first and close the screen only when no picker is shown.
 */
package com.brimetia.live.liveshow.ui.login.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.sensorslog.SensorsAppViewScreenLog
import com.brimetia.live.liveshow.sensorslog.SensorsKeyButtonClickLog
import com.brimetia.live.liveshow.ui.BaseActivity
import com.brimetia.live.liveshow.ui.feed.publish.UploadFileSensorModel
import com.brimetia.live.liveshow.ui.publisher.model.CameraStartPosition
import com.brimetia.live.liveshow.ui.publisher.model.CameraStarterModel
import com.brimetia.live.liveshow.util.ImageResizeUtils
import com.brimetia.live.mediapicker.activity.BaseMediaPickerListenerActivity
import com.brimetia.live.mediapicker.constants.MediaActionType
import com.brimetia.live.mediapicker.entity.MediaPickerFragmentModel
import com.brimetia.live.mediapicker.entity.MediaPickerResult
import com.brimetia.live.mediapicker.fragment.MediaPickerFragment
import com.brimetia.live.mediapicker.fragment.MediaPickerListenerAdapter
import kotlinx.android.synthetic.main.activity_create_avatar.*
import quavarix.android.framework.extension.dpToPx
import quavarix.android.framework.extension.getExtensionName
import quavarix.android.framework.extension.getImageAttributes
import quavarix.android.framework.extension.getPhotoExifInfo
import quavarix.android.framework.extension.getScreenWidth
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.sensorslog.SensorPosition
import quavarix.android.framework.view.TitleBarLayout
import java.util.Locale

class CreateAvatarActivity : BaseMediaPickerListenerActivity() {

    /**
     * Holds the picker while it is shown. showMediaPicker sets it and onBackPressed clears it, so
     * it also tells back handling whether to close the picker or the screen.
     */
    private var mediaPickerFragment: MediaPickerFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_avatar)
        initView()
        bindClickEvent()
    }

    override fun onResume() {
        super.onResume()
        // Logged in onResume rather than onCreate, so each return to this screen is counted again.
        SensorsAppViewScreenLog.appViewScreen(SensorPosition.RegisterAddAvatarGroupB)
    }

    private fun initView() {
        // The sample image is a square two thirds of the screen width, e.g. 1080 px gives 720 px.
        // Its layout gets 40 dp of extra height on top of that.
        val imageWith = getScreenWidth(this@CreateAvatarActivity) * 2 / 3
        defaultAvatarImageView.layoutParams.width = imageWith
        defaultAvatarImageView.layoutParams.height = imageWith
        defaultAvatarLayout.layoutParams.height = imageWith + dpToPx(this@CreateAvatarActivity, 40)

        addPersonalAvatar.paint.isFakeBoldText = true
        addPersonalAvatar.paint.isFakeBoldText = true
        positiveFaceTextView.paint.isFakeBoldText = true
        backViewTexView.paint.isFakeBoldText = true
        landscapeTextView.paint.isFakeBoldText = true
    }

    private fun bindClickEvent() {
        (createAvatarTitleLayout as TitleBarLayout).setLeftOptionEvent {
            finish()
        }

        addPersonalAvatar.onSingleClick {
            // 点击添加本人照片
            SensorsKeyButtonClickLog.keyButtonClick(SensorPosition.RegisterAddAvatarGroupB, "\u6dfb\u52a0\u672c\u4eba\u7167\u7247")
            showMediaPicker()
        }
    }

    /**
     * 显示拍照窗口
     */
    private fun showMediaPicker() {
        // The container must be visible before the fragment is placed into it through
        // fragmentContainerId.
        mediaPickerFrameLayout.visibility = View.VISIBLE
        val pickerModel = MediaPickerFragmentModel(
            fragmentContainerId = R.id.mediaPickerFrameLayout,
            mediaType = MediaActionType.TakePhoto,
            showTakePhoto = true,
            hashTag = null,
            startPosition = CameraStartPosition.Avatar,
            showPosition = SensorPosition.RegisterCompleteInformationGroupB.value
        )
        mediaPickerFragment = MediaPickerFragment.newInstance(activity = this@CreateAvatarActivity, listener = object : MediaPickerListenerAdapter() {
            override fun requestPermissions(pickerFraModel: MediaPickerFragmentModel?) {
                this@CreateAvatarActivity.requestPermissions(
                    CameraStarterModel(
                        mediaActionType = pickerFraModel?.mediaType,
                        hashTag = pickerFraModel?.hashTag,
                        startPosition = pickerFraModel?.startPosition
                    )
                )
            }

            override fun pickerResult(result: MediaPickerResult) {
                this@CreateAvatarActivity.pickerSuccessResult(result)
            }

            override fun closePhotoSelector() {
                // Closing from inside the picker reuses onBackPressed, so removal always runs
                // through the same path with the right_out animation.
                this@CreateAvatarActivity.onBackPressed()
            }
        }, model = pickerModel, enterAnim = R.anim.left_in, exitAnim = 0)
    }

    override fun pickerSuccessResult(result: MediaPickerResult) {
        // The upload method label is picked by whether the result came from the camera or from the
        // gallery.
        val method = if (result.isTakPhoto) "\u62cd\u6444" else "\u4e0a\u4f20"
        val path = result.item.data
        // With no file path nothing happens and no loading indicator is shown.
        if (path != null) {
            val options = path.getImageAttributes()
            // The extension is upper-cased with the default locale, and falls back to "JPG" when
            // getExtensionName returns null. Width and height come from the original file, before
            // resizing.
            val uploadFileSensorModel = UploadFileSensorModel(fileFormat = path.getExtensionName()?.uppercase(Locale.getDefault()) ?: "JPG", width = options.width, height = options.height, photoLocation = path.getPhotoExifInfo())
            showLoading()
            // The resizer takes a list but gets one path here, so the success callback uses only
            // the first result.
            ImageResizeUtils.imageResize(listOf(path), {
                hideLoading()
                // The three extras are forwarded as stored, and are null if this screen was
                // started without starter.
                CutAvatarActivity.starter(this, it.first(), intent.getStringExtra(USERNAME), intent.getStringExtra(BIRTHDAY), intent.getStringExtra(ITEM_ID), uploadMethod = method, choosePosition = result.position, sensorModel = uploadFileSensorModel)
            }, {
                // On failure only the indicator is hidden, and the user stays here and can pick
                // again.
                hideLoading()
            }, this@CreateAvatarActivity)
        }

    }

    override fun onBackPressed() {
        // The isAdded check keeps a fragment that was created but not yet attached from being
        // removed.
        if (mediaPickerFragment != null && mediaPickerFragment?.isAdded == true) {
            val transaction = supportFragmentManager.beginTransaction().setCustomAnimations(0, R.anim.right_out)
            transaction.remove(mediaPickerFragment!!).commit()
            // Clearing the reference makes the next back press fall through to super and finish
            // the screen.
            mediaPickerFragment = null
        } else {
            super.onBackPressed()
        }
    }

    companion object {
        private const val USERNAME = "USERNAME"
        private const val BIRTHDAY = "BIRTHDAY"
        private const val ITEM_ID = "ITEM_ID"

        /**
         * Puts the three extras that pickerSuccessResult later forwards. The transition is applied
         * after startActivity so it affects this launch.
         */
        fun starter(context: Context, username: String, birthday: String, itemId: String) {
            val intent = Intent(context, CreateAvatarActivity::class.java)
            intent.putExtra(USERNAME, username)
            intent.putExtra(BIRTHDAY, birthday)
            intent.putExtra(ITEM_ID, itemId)
            context.startActivity(intent)
            BaseActivity.overridePendingTransition(context)
        }
    }
}
