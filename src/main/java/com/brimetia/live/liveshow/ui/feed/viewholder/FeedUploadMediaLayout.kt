/*
 * Shows the state of one feed upload held in a PublishViewModel, switching between an uploading
 * look and a failed look each time a view model is assigned. Assigning feedUploadMediaViewModel
 * drives everything: its state picks configUploadingView or configSendErrorView, and both read the
 * progress and cover image path back from that same model. onlyDisPlayProgress should be set
 * before the assignment, because it is only read inside those config methods to choose between a
 * bare progress bar and the full row with cover, status text and buttons. The resend and delete
 * buttons are wired once in init and hand off to an outside listener and to PublishManager.
 */
package com.brimetia.live.liveshow.ui.feed.viewholder

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.util.Log
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.sensorslog.SensorsKeyButtonClickLog
import com.brimetia.live.liveshow.ui.feed.activity.HashTagFeedListActivity
import com.brimetia.live.liveshow.ui.feed.publish.PublishManager
import com.brimetia.live.liveshow.ui.feed.publish.PublishViewModel
import com.brimetia.live.liveshow.ui.feed.publish.UploadState
import com.brimetia.live.liveshow.ui.main.activity.MainActivity
import com.brimetia.live.liveshow.ui.user.activity.ProfileActivity
import java.io.File
import quavarix.android.framework.extension.AlertDialogExtension
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.createAndShow
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.logger.ToastUtils
import quavarix.android.framework.sensorslog.SensorPosition
import quavarix.android.framework.view.AHImageView
import quavarix.android.framework.view.web.WebProgressBar

class FeedUploadMediaLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    //是否只显示上传封面的Progress
    var onlyDisPlayProgress: Boolean = false

    /**
     * Every assignment, even of the same model, redraws the view from the model's current state;
     * assigning null stores it and changes nothing on screen.
     */
    var feedUploadMediaViewModel: PublishViewModel? = null
        set(value) {
            field = value
            field?.apply {
                when (state) {
                    UploadState.Error -> {
                        configSendErrorView()
                        // On error both progress bars are reset, so a later retry that shows the
                        // uploading view starts them again from their initial state.
                        findViewById<WebProgressBar>(R.id.mediaUploadOnlyProgressBar).initProgressBar()
                        findViewById<WebProgressBar>(R.id.mediaUploadProgressBar).initProgressBar()
                    }
                    UploadState.Success -> {
                        // Only the Success branch passes the uploadSuccess callback on, so the
                        // Uploading branch shows the toast from the progress lambda but never
                        // calls uploadSuccess.
                        configUploadingView {
                            uploadSuccess?.invoke()
                        }
                    }
                    UploadState.Uploading -> {
                        configUploadingView()
                    }
                }
            }

        }
    var uploadMediaBtnClickListener: UploadMediaBtnClickListener? = null
    /**
     * Called only through configUploadingView when the assigned model is already in the Success
     * state.
     */
    var uploadSuccess: (() -> Unit)? = null

    init {
        initView()
    }

    /**
     * Runs for both Uploading and Success; the lambda given to onProgress shows the success toast
     * and then runs the optional callback.
     */
    private fun configUploadingView(uploadSuccess: (() -> Unit)? = null) {
        if (onlyDisPlayProgress) {
            findViewById<RelativeLayout>(R.id.mediaUploadRelativeLayout).visibility = GONE
            findViewById<WebProgressBar>(R.id.mediaUploadOnlyProgressBar).visibility = VISIBLE
            findViewById<WebProgressBar>(R.id.mediaUploadOnlyProgressBar).onProgress(
                feedUploadMediaViewModel?.progress?.toInt() ?: Integer.MAX_VALUE
            ) {
                configSendSuccessView()
                uploadSuccess?.invoke()
            }
        } else {
            findViewById<RelativeLayout>(R.id.mediaUploadRelativeLayout).visibility = VISIBLE
            findViewById<WebProgressBar>(R.id.mediaUploadOnlyProgressBar).visibility = GONE
            // Loads the cover before the status row is restyled; it needs a model whose cover path
            // is not null, as configVideoCoverImage requires.
            configVideoCoverImage()
            Log.d(
                "uploadImageModel",
                "model: progress: ${feedUploadMediaViewModel?.progress} state: ${feedUploadMediaViewModel?.state}"
            )
            findViewById<WebProgressBar>(R.id.mediaUploadProgressBar).onProgress(
                feedUploadMediaViewModel?.progress?.toInt() ?: Integer.MAX_VALUE
            ) {
                configSendSuccessView()
                uploadSuccess?.invoke()
            }
            // White background with dark "sending" text, hidden retry and delete buttons, and a
            // visible progress bar; configSendErrorView sets the opposite for each of these.
            findViewById<RelativeLayout>(R.id.mediaUploadRelativeLayout).setBackgroundColor(
                0xFFFFFFFF.toInt()
            )
            findViewById<TextView>(R.id.stateTextView).setText(R.string.sending)
            findViewById<TextView>(R.id.stateTextView).setTextColor(0xFF404040.toInt())
            findViewById<WebProgressBar>(R.id.mediaUploadProgressBar).visibility = VISIBLE
            findViewById<ImageView>(R.id.resendImageView).visibility = GONE
            findViewById<ImageView>(R.id.deleteImageView).visibility = GONE
        }
    }

    private fun configSendErrorView() {
        // In the progress-only mode a failed upload shows just the bare progress bar, with no
        // error colour and no resend or delete buttons.
        if (onlyDisPlayProgress) {
            findViewById<RelativeLayout>(R.id.mediaUploadRelativeLayout).visibility = GONE
            findViewById<WebProgressBar>(R.id.mediaUploadOnlyProgressBar).visibility = VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.mediaUploadRelativeLayout).visibility = VISIBLE
            findViewById<WebProgressBar>(R.id.mediaUploadOnlyProgressBar).visibility = GONE
            configVideoCoverImage()
            findViewById<RelativeLayout>(R.id.mediaUploadRelativeLayout).setBackgroundColor(
                0xFFFC5252.toInt()
            )
            findViewById<TextView>(R.id.stateTextView).setText(R.string.release_failure)
            findViewById<TextView>(R.id.stateTextView).setTextColor(0xffffffff.toInt())
            findViewById<WebProgressBar>(R.id.mediaUploadProgressBar).visibility = GONE
            findViewById<ImageView>(R.id.resendImageView).visibility = VISIBLE
            findViewById<ImageView>(R.id.deleteImageView).visibility = VISIBLE
        }
    }

    private fun configSendSuccessView() {
        ToastUtils.showSuccess(context, R.string.published_success)
    }


    private fun configVideoCoverImage() {
        // The path is forced non-null, so a null view model or a null cover path throws
        // NullPointerException here.
        val path = feedUploadMediaViewModel?.uploadCoverImage()
        findViewById<AHImageView>(R.id.mediaCoverImageView).appLoad(
            Uri.fromFile(
                File(
                    path!!
                )
            ),
            null,
            null
        )
    }

    private fun initView() {
        // Inflates the layout into this FrameLayout; every findViewById in this class depends on
        // this having run, which is why init calls it first.
        appInflate(R.layout.layout_feed_upload_video, true)
        findViewById<ImageView>(R.id.resendImageView).onSingleClick {
            // The view only reports the tap and passes the current model, which may be null;
            // restarting the upload is left to the listener.
            this.uploadMediaBtnClickListener?.resendUploadBtnClick(feedUploadMediaViewModel)
            SensorsKeyButtonClickLog.keyButtonClick(getPageType(), "重试")
        }

        findViewById<ImageView>(R.id.deleteImageView).onSingleClick {
            SensorsKeyButtonClickLog.keyButtonClick(getPageType(), "取消上传")
            // Cancelling needs a confirmation: only the positive button cancels, and only if a
            // model is assigned when it is tapped.
            AlertDialogExtension.instance.createBuilder(context)
                .setMessage(R.string.delete_select)
                .setPositiveButton(R.string.delete) { dialog, which ->
                    this.feedUploadMediaViewModel?.let {
                        PublishManager.cancelUpload(it)
                    }
                }
                .setNegativeButton(R.string.cancel, null).createAndShow()
        }

    }

    interface UploadMediaBtnClickListener {
        fun resendUploadBtnClick(viewModel: PublishViewModel?)
    }

    /**
     * The tracking position depends on the concrete type of the context the view was created with,
     * and any other host maps to Unknown.
     */
    internal fun getPageType(): SensorPosition {
        return when (context) {
            is MainActivity -> SensorPosition.Feed
            is ProfileActivity -> SensorPosition.Profile
            is HashTagFeedListActivity -> SensorPosition.Hashtag
            else -> SensorPosition.Unknown
        }
    }

}
