/*
 * Binds a post's comment summary into a vertical layout inflated once in init. config is the entry
 * point and can be called again for another post, replacing what it showed before. Every tap
 * target starts FeedDetailActivity with one detail sensor context built from the caller's context.
 */
package com.brimetia.live.liveshow.ui.feed.layout

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.feed.activity.FeedDetailActivity
import quavarix.android.framework.data.feed.model.FeedModel
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.logger.LoggerModuleInfo
import quavarix.android.framework.logger.proto.ActionLog
import quavarix.android.framework.sensorslog.FeedSensorContext
import quavarix.android.framework.sensorslog.SensorPosition

/**
 * Under a post in a list: the comment count, the latest comments, and a line to write one. Each
 * opens the post's detail screen, the count on its comments and the line with the keyboard up.
 */
class FeedCommentListLayout : LinearLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        orientation = VERTICAL
        appInflate(R.layout.layout_feed_comment_list, true)
    }

    fun config(model: FeedModel, sensorContext: FeedSensorContext?) {
        // The caller's position is passed on, defaulting to Feed when there is no context, and its
        // current module follows FeedDetail in the module info.
        val detailContext = FeedSensorContext(SensorPosition.FeedDetail, sensorContext?.position ?: SensorPosition.Feed,
                sensorContext?.source, LoggerModuleInfo(ActionLog.ActionLogModule.FeedDetail, sensorContext?.module?.currentModule, null),
                sensorContext?.scene)
        val countTextView = findViewById<TextView>(R.id.feedCommentCountLabel)
        // The count row is hidden entirely when there are no comments.
        countTextView.visibility = if (model.commentCount > 0) View.VISIBLE else View.GONE
        countTextView.text = context.getString(R.string.comment_count, model.commentCount)
        countTextView.onSingleClick {
            FeedDetailActivity.starter(context, model, false, detailContext, seeMoreComment = true)
        }
        val comments = findViewById<LinearLayout>(R.id.feedLatestCommentLayout)
        // Cleared first, so calling config again replaces the earlier rows instead of adding to
        // them.
        comments.removeAllViews()
        // Only the last three in list order: with five comments, the third to the fifth show; a
        // null list shows none.
        model.comments?.takeLast(MAX_COMMENTS)?.forEach { comment ->
            val name = comment.user.name ?: ""
            val text = SpannableStringBuilder(name).append(": ").append(comment.comment ?: "")
            // Bold covers just the name: for a name of three letters the span is 0 to 3, and a
            // missing name gives an empty span.
            text.setSpan(StyleSpan(Typeface.BOLD), 0, name.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            comments.addView(TextView(context).apply {
                this.text = text
                maxLines = 2
                onSingleClick { FeedDetailActivity.starter(context, model, false, detailContext, seeMoreComment = true) }
            })
        }
        findViewById<TextView>(R.id.feedAddCommentTextView).onSingleClick {
            // Opens with true and without seeMoreComment, unlike the count and comment rows.
            FeedDetailActivity.starter(context, model, true, detailContext)
        }
    }

    companion object {
        private const val MAX_COMMENTS = 3
    }
}
