/*
 * Binds one comment row of a post's detail list from a PostCommentModel: an avatar with a default
 * fallback, a bold user name, a VIP icon, and one TextView that holds both the comment and its
 * send time. The comment and the time are joined in a single SpannableStringBuilder and told apart
 * only by the spans laid over each range, so one text view shows two styles.
 */
package com.brimetia.live.liveshow.ui.feed.viewholder

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.extension.messageSendTimeFormat
import com.brimetia.live.liveshow.util.FakeBoldForegroundSpan
import com.brimetia.live.liveshow.view.widget.VipImageView
import quavarix.android.framework.data.feed.model.PostCommentModel
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.sp
import quavarix.android.framework.view.AHImageView
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder
import android.view.ViewGroup

class FeedDetailCommentViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {
    companion object {
        fun creator(parent: ViewGroup) =
            FeedDetailCommentViewHolder(parent.appInflate(R.layout.view_holder_feed_detail_comment))
    }

    /**
     * Any model other than a PostCommentModel, null included, leaves every view as it was.
     */
    override fun config(model: Any?) {
        if (model is PostCommentModel) {
            itemView.findViewById<AHImageView>(R.id.userHeadImageView).appLoad(
                model.user.avatarImage, R.mipmap.default_avatar
            )
            itemView.findViewById<TextView>(R.id.userNameTextView).paint.isFakeBoldText = true
            itemView.findViewById<TextView>(R.id.userNameTextView).text = model.user.name

            itemView.findViewById<VipImageView>(R.id.vipIconImageView).configUserVipIcon(model.user.vip, model.user.annualVip, null, VipImageView.VipIconPositionRef.Other)

            // A reply is formatted through comment_in_reply with the replied user's name and the
            // comment; otherwise the bare comment is used. The two trailing spaces keep the time
            // apart from the text appended below.
            val finalComment = StringBuilder().append(if (model.replyUser != null) itemView.context.getString(R.string.comment_in_reply, model.replyUser?.name, model.comment) else model.comment).append("  ").toString()
            val spannableString = SpannableStringBuilder(finalComment)
            val commentSpan = ForegroundColorSpan(0xff404040.toInt())
            spannableString.setSpan(commentSpan, 0, finalComment.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            spannableString.setSpan(AbsoluteSizeSpan(itemView.context.sp(13)), 0, finalComment.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)

            // The time text starts at finalComment.length: for the comment "hi", finalComment is
            // "hi  " of length 4, so the time spans below run from 4 to the end.
            spannableString.append(model.createTimeMillis.messageSendTimeFormat(itemView.context))
            spannableString.setSpan(ForegroundColorSpan(0xffc6c6c6.toInt()), finalComment.length, spannableString.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            spannableString.setSpan(AbsoluteSizeSpan(itemView.context.sp(11)), finalComment.length, spannableString.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            spannableString.setSpan(FakeBoldForegroundSpan(0), finalComment.length, spannableString.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            itemView.findViewById<TextView>(R.id.commentTextView).text = spannableString
        }
    }
}
