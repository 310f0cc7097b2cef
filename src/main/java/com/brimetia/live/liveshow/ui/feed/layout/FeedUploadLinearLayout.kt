/*
 * Shows one vertical row per upload, with the newest on top, and hides itself whenever no rows
 * remain. Callers pass the same PublishViewModel to uploading, uploadSuccess, uploadError and
 * uploadDelete. uploadMediaModelList is kept parallel to the child views, so a model's list index
 * is its row's child index. Retry taps come back through resendUploadBtnClick and go to
 * PublishManager.
 */
package com.brimetia.live.liveshow.ui.feed.layout

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.brimetia.live.liveshow.ui.feed.publish.PublishManager
import com.brimetia.live.liveshow.ui.feed.publish.PublishViewModel
import com.brimetia.live.liveshow.ui.feed.publish.UploadState
import com.brimetia.live.liveshow.ui.feed.viewholder.FeedUploadMediaLayout

class FeedUploadLinearLayout : LinearLayout, FeedUploadMediaLayout.UploadMediaBtnClickListener {
    /**
     * 是否只显示 上传的进度条
     */
    private var onlyDisPlayProgress = false

    /**
     * Same order as the children, since both get new items at index 0, so indexOf here finds the
     * matching row.
     */
    private val uploadMediaModelList: MutableList<PublishViewModel> = ArrayList()

    constructor(context: Context?) : super(context) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(
        context: Context?, attrs: AttributeSet?,
        defStyleAttr: Int,
    ) : super(context, attrs, defStyleAttr) {
        initView()
    }

    private fun initView() {
        orientation = VERTICAL
        // Stays hidden until the first call to uploading.
        visibility = View.GONE
    }

    fun onlyDisPlayProgressStyle(onlyProgress: Boolean) {
        this.onlyDisPlayProgress = onlyProgress
    }

    fun uploadSuccess(item: PublishViewModel) {
        if (uploadMediaModelList.contains(item)) {
            val uploadMediaLayout = getChildAt(
                uploadMediaModelList.indexOf(item)
            ) as? FeedUploadMediaLayout
            uploadMediaLayout?.feedUploadMediaViewModel = item
            // The row is removed only when it invokes this callback, and the index is looked up
            // again then because other rows may have gone in the meantime.
            uploadMediaLayout?.uploadSuccess = {
                val index = uploadMediaModelList.indexOf(item)
                removeViewAt(index)
                uploadMediaModelList.remove(item)
                if (uploadMediaModelList.isEmpty()) {
                    visibility = GONE
                }
            }
        }
        if (uploadMediaModelList.isEmpty()) {
            visibility = GONE
        }
    }

    fun uploading(item: PublishViewModel) {
        if (onlyDisPlayProgress) {
            // 只显示进度时 移除上传失败的布局
            for (viewModel in uploadMediaModelList.toList()) {
                // The loop runs over a toList copy, so entries can be removed from the real list;
                // the index is read before removal so the same position is dropped from the
                // children.
                if (viewModel.state == UploadState.Error) {
                    val index = uploadMediaModelList.indexOf(viewModel)
                    uploadMediaModelList.remove(viewModel)
                    removeViewAt(index)
                }
            }
        }

        if (uploadMediaModelList.contains(item)) {
            val uploadMediaLayout = getChildAt(
                uploadMediaModelList.indexOf(item)
            ) as? FeedUploadMediaLayout
            uploadMediaLayout?.feedUploadMediaViewModel = item
        } else {
            // With two rows present, the new one becomes child 0 and the others shift to 1 and 2.
            uploadMediaModelList.add(0, item)

            val uploadMediaLayout = FeedUploadMediaLayout(context)
            uploadMediaLayout.onlyDisPlayProgress = onlyDisPlayProgress
            uploadMediaLayout.feedUploadMediaViewModel = item
            uploadMediaLayout.uploadMediaBtnClickListener = this

            addView(uploadMediaLayout, 0)
        }
        // Reached on every call, so any active upload makes the layout visible.
        visibility = VISIBLE
    }

    fun uploadError(item: PublishViewModel) {
        if (uploadMediaModelList.contains(item)) {
            val uploadMediaLayout = getChildAt(
                uploadMediaModelList.indexOf(item)
            ) as? FeedUploadMediaLayout
            // A failed row uses the full display even in progress-only mode.
            uploadMediaLayout?.onlyDisPlayProgress = false
            uploadMediaLayout?.feedUploadMediaViewModel = item
        }
    }

    fun uploadDelete(viewModel: PublishViewModel) {
        val index = uploadMediaModelList.indexOf(viewModel)
        uploadMediaModelList.remove(viewModel)
        removeViewAt(index)
        if (uploadMediaModelList.isEmpty()) {
            visibility = GONE
        }
    }

    override fun resendUploadBtnClick(viewModel: PublishViewModel?) {
        viewModel?.let {
            val uploadMediaLayout = getChildAt(
                uploadMediaModelList.indexOf(it)
            ) as? FeedUploadMediaLayout
            // Restores the mode set by onlyDisPlayProgressStyle, undoing the uploadError override,
            // before retrying.
            uploadMediaLayout?.onlyDisPlayProgress = onlyDisPlayProgress
            PublishManager.retryPublishing(viewModel)
        }
    }
}
