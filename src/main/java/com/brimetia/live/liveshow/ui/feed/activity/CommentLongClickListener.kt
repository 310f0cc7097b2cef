/*
 * Acts on the item picked in a comment's long-press dialog by matching its text against localized
 * strings. Delete calls the delete API; on success, on the main thread, it removes the comment
 * from the adapter, adds a no-comment placeholder if none remain, and refreshes the whole list.
 * Report opens the comment's report URL. Delete errors go to CommentDeleteErrorConsumer with a
 * filter that never consumes them.
 */
package com.brimetia.live.liveshow.ui.feed.activity

import android.content.DialogInterface
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.feed.model.FeedDetailNoCommentModel
import com.brimetia.live.liveshow.ui.report.ReportHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import quavarix.android.framework.data.feed.model.PostCommentModel
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.router.UrlRouter

internal class CommentLongClickListener(private val activity: FeedDetailActivity,
                                        private val itemList: ArrayList<String>,
                                        private val postId: String,
                                        private val model: PostCommentModel) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // getOrNull yields null for an index outside itemList, and null matches neither label, so
        // nothing happens.
        if (itemList.getOrNull(which) == activity.getString(R.string.delete_post)) {
            val observable = activity.networkStore.feedService.feedCommentDelete(postId, model.id)
            observable.map(ResultDataHandler())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer<Any> {
                        activity.feedDetailAdapter.modelList.remove(model)

                        // Example: removing the only comment leaves zero PostCommentModel entries,
                        // so a placeholder is added before notifyDataSetChanged.
                        if (activity.feedDetailAdapter.modelList.filterIsInstance<PostCommentModel>().isEmpty()) {
                            activity.feedDetailAdapter.addModel(FeedDetailNoCommentModel())
                        }

                        activity.feedDetailAdapter.notifyDataSetChanged()
                    }, CommentDeleteErrorConsumer<Any>(CommentDeleteErrorFilter, activity)) ?.apply { activity.addDisposable(this) }
        } else {
            // 点击举报
            if (itemList.getOrNull(which) == activity.getString(R.string.report)) {
                // 点击举报
                UrlRouter.openUrl(activity, ReportHelper.getReportUrl(model.reportData))
            }
        }
    }
}
