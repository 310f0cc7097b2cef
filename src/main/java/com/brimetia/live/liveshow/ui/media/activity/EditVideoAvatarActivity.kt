/*
 * Runs the avatar video flow through activity results. onCreate mounts a media picker fragment in
 * the coverLayout container. A picked or recorded video goes to the trim screen under
 * TRIM_REQUEST_CODE, and a trimmed VideoContentModel goes to the cover screen under
 * COVER_REQUEST_CODE. A successful cover result flags the local user info as changed and closes
 * the activity. deleteAvatarId is read once from the launching intent and is only handed on to the
 * cover screen. Any result other than RESULT_OK leaves the user on the picker.
 */
package com.brimetia.live.liveshow.ui.media.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.store.LocalStore
import com.brimetia.live.liveshow.ui.BaseActivity
import com.brimetia.live.liveshow.ui.feed.publish.VideoContentModel
import com.brimetia.live.liveshow.ui.publisher.activity.TrimType
import com.brimetia.live.liveshow.ui.publisher.activity.VideoCoverSelectActivity
import com.brimetia.live.liveshow.ui.publisher.activity.VideoTrimAndRotationActivity
import com.brimetia.live.liveshow.ui.publisher.model.CameraStartPosition
import com.brimetia.live.liveshow.ui.publisher.model.CameraStarterModel
import com.brimetia.live.mediapicker.activity.BaseMediaPickerListenerActivity
import com.brimetia.live.mediapicker.constants.MediaActionType
import com.brimetia.live.mediapicker.entity.MediaPickerFragmentModel
import com.brimetia.live.mediapicker.entity.MediaPickerResult
import com.brimetia.live.mediapicker.fragment.MediaPickerFragment
import com.brimetia.live.mediapicker.fragment.MediaPickerListenerAdapter
import quavarix.android.framework.sensorslog.SensorPosition

/**
 * Flow of a video avatar: pick or record a video, trim it to a square, pick its cover (the cover
 * page uploads both and saves the avatar list), then close. deleteAvatarId names the avatar the
 * new one replaces; without it the video is added.
 */
class EditVideoAvatarActivity : BaseMediaPickerListenerActivity() {

    companion object {
        private const val DELETE_AVATAR_ID_KEY = "DELETE_AVATAR_ID_KEY"
        /**
         * The two request codes are how onActivityResult tells a trim result from a cover result,
         * so they must differ.
         */
        private const val TRIM_REQUEST_CODE = 301
        private const val COVER_REQUEST_CODE = 302

        /**
         * With no deleteAvatarId the extra is stored as null and reads back as null, which makes
         * the flow add a video rather than replace one.
         */
        fun starter(context: Context, deleteAvatarId: String? = null) {
            context.startActivity(Intent(context, EditVideoAvatarActivity::class.java).putExtra(DELETE_AVATAR_ID_KEY, deleteAvatarId))
            BaseActivity.overridePendingTransition(context, R.anim.activity_bottom_to_top_anim, R.anim.activity_nothing)
        }
    }

    /**
     * Lazy, so the extra is read only when first used.
     */
    private val deleteAvatarId: String? by lazy { intent.getStringExtra(DELETE_AVATAR_ID_KEY) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_avatar)

        // The picker fills R.id.coverLayout, starts on video recording and carries the avatar
        // camera start position and the EditAvatar log position.
        val model = MediaPickerFragmentModel(R.id.coverLayout, MediaActionType.VideoRecord, true, true,
                false, null, CameraStartPosition.Avatar, SensorPosition.EditAvatar.value)
        MediaPickerFragment.newInstance(this, object : MediaPickerListenerAdapter() {

            override fun requestPermissions(pickerFraModel: MediaPickerFragmentModel?) {
                // A null picker model sends a CameraStarterModel whose three fields are all null.
                this@EditVideoAvatarActivity.requestPermissions(CameraStarterModel(pickerFraModel?.mediaType,
                        pickerFraModel?.hashTag,
                        pickerFraModel?.startPosition))
            }

            override fun closePhotoSelector() {
                // Closing the picker ends the whole flow, because the picker is the only content
                // of this screen.
                finish()
            }

            override fun pickerResult(result: MediaPickerResult) {
                pickerSuccessResult(result)
            }
        }, model, 0, 0)

        setPendingTransition(R.anim.activity_nothing, R.anim.activity_top_to_bottom_anim)
    }

    override fun pickerSuccessResult(result: MediaPickerResult) {
        // The picked file's path and the picker position go to the trim screen, and
        // TrimType.Avatar marks the trim as one for an avatar.
        VideoTrimAndRotationActivity.starter(this, result.item.data, null, TRIM_REQUEST_CODE, result.position,
                SensorPosition.EditAvatar.value, TrimType.Avatar)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled trim or cover screen returns here and leaves the picker in view.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            // A missing RESULT_DATA, or one that is not a VideoContentModel, is ignored without a
            // message.
            TRIM_REQUEST_CODE -> (data?.getSerializableExtra("RESULT_DATA") as? VideoContentModel)?.let {
                VideoCoverSelectActivity.start(this, it, COVER_REQUEST_CODE, true, deleteAvatarId)
            }
            COVER_REQUEST_CODE -> {
                LocalStore.setLocalUserInfoChanged(true)
                finish()
            }
        }
    }
}
