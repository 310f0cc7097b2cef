/*
 * Binds an interaction notification row (likes, comments, replies and tags on a post) from a
 * DynamicNotifyModel. config first fills the shared parts: sender info, post thumbnail, time label
 * and read-state background. It then resets the visibility of postLike and the description to
 * defaults before two switches on model.type. The first switch chooses between the sender info
 * block and the tag message line, and the second fills the type-specific content. Because holders
 * are recycled, every visibility that the switches toggle is set on each pass.
 */
package com.brimetia.live.liveshow.ui.notify

import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.notify.model.DynamicNotifyModel
import com.brimetia.live.liveshow.data.notify.model.NotifyType
import com.brimetia.live.liveshow.util.formatHowLongAgoForNotify
import com.brimetia.live.liveshow.view.widget.VipImageView
import kotlinx.android.synthetic.main.recycler_item_dynamic_notify.view.*
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.util.withAlpha
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

class DynamicNotifyHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {
    companion object {
        fun creator(parent: ViewGroup): DynamicNotifyHolder {
            return DynamicNotifyHolder(parent.appInflate(R.layout.recycler_item_dynamic_notify))
        }
    }

    override fun config(model: Any?) {
        if (model is DynamicNotifyModel) {
            // Sender fields are applied only when fromUser is non-null, and the name is always
            // drawn bold here.
            model.fromUser?.apply {
                itemView.avatarImageView.appLoad(this.avatarImage)
                itemView.userName.text = this.name
                itemView.userName.paint.isFakeBoldText = true
                itemView.vipIconImageView.configUserVipIcon(this.vip, this.annualVip, null, VipImageView.VipIconPositionRef.Other)
            }

            model.post?.apply {
                itemView.postImageView.appLoad(this.imageListFirst)
            }

            // The time text uses 0xFF404040 at 30% alpha.
            itemView.timeTextView.setTextColor(withAlpha(0xFF404040.toInt(), 0.3f))
            itemView.timeTextView.text = formatHowLongAgoForNotify(System.currentTimeMillis() - model.createTime)

            // Defaults are no like marker and a visible description, and the second switch
            // overrides these per type.
            itemView.postLike.visibility = View.GONE
            itemView.descriptionTextView.visibility = View.VISIBLE
            val backgroundColor = if (model.unread) {
                //设为未读则白色背景
                Color.WHITE
            } else {
                //设置则灰色背影
                0xFFF7F7F7.toInt()
            }
            itemView.setBackgroundColor(backgroundColor)

            when (model.type) {
                // Tag notices replace the sender block with a single message line.
                NotifyType.PostTag -> {
                    itemView.userInfoLayout.visibility = View.GONE
                    itemView.tagPostMessageTextView.visibility = View.VISIBLE
                }
                else -> {
                    itemView.userInfoLayout.visibility = View.VISIBLE
                    itemView.tagPostMessageTextView.visibility = View.GONE
                }
            }
            when (model.type) {
                NotifyType.PostLike -> {
                    itemView.postLike.visibility = View.VISIBLE
                    itemView.descriptionTextView.visibility = View.GONE
                }

                // All three comment kinds show the comment text, or no text if comment is null.
                NotifyType.PostComment, NotifyType.PostCommentReplyOnMyPost, NotifyType.PostCommentReplyOnOthersPost -> {
                    itemView.descriptionTextView.text = model.comment?.comment
                }
                NotifyType.PostTag -> {
                    itemView.descriptionTextView.visibility = View.GONE
                    itemView.tagPostMessageTextView.text = itemView.context.getString(R.string.notify_post_tag_message, model.fromUser?.name).let {
                        val spannable = SpannableString(it)
                        // Bolds the first N characters, where N is the length of the sender's
                        // name, so a name "Ana" bolds characters 0 to 3, and a null name gives a
                        // zero-length span.
                        spannable.setSpan(StyleSpan(Typeface.BOLD), 0, model.fromUser?.name?.length ?: 0, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        spannable
                    }

                }
                else -> {}
            }
        }
    }
}
