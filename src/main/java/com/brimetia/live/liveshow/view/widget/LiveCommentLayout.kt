/*
 * Shows one live-room comment as a card with the sender's name, level badge, avatar, message and
 * an optional image. A constructor inflates either the actor or the viewer layout and records
 * which one in isActor. Setting commentModel then fills every view, picks the colors and computes
 * the message's maximum width. isActor changes the default name color and the image and avatar
 * sizes. Avatar taps, and whole-card taps once setWholeLayoutClickEvent is called, post a
 * ShowMiniProfileEvent for the user of the model held at tap time.
 */
package com.brimetia.live.liveshow.view.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.live.model.CommentModel
import com.brimetia.live.liveshow.event.ShowMiniProfileEvent
import kotlinx.android.synthetic.main.recycler_item_comment.view.*
import org.greenrobot.eventbus.EventBus
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.dpToPx
import quavarix.android.framework.extension.getScreenWidth
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.util.withAlpha

class LiveCommentLayout : FrameLayout {

    /**
     * Works only after init has inflated a layout, because commentMessageView is looked up among
     * the inflated children.
     */
    fun setMessageMaxLine(maxLine: Int) {
        commentMessageView.maxLines = maxLine
    }

    var isAnimation: Boolean = true

    /**
     * Inflates the chosen layout into this view; this must run before commentModel or the click
     * setters are used. The constructors that take attrs always pass the default, so they use the
     * viewer layout.
     */
    fun init(forActor: Boolean = false) {
        this.isActor = forActor
        if (forActor) {
            appInflate(this, R.layout.recycler_item_comment_for_actor, true)
        } else {
            appInflate(this, R.layout.recycler_item_comment, true)
        }
    }

    var isActor = false

    /**
     * Opt-in: without this call only the avatar reacts to taps. The listener reads commentModel
     * when tapped, so it follows later model changes and posts nothing if the model or its user is
     * null.
     */
    fun setWholeLayoutClickEvent() {
        rootLayout.onSingleClick {
            commentModel?.apply {
                user?.let {
                    EventBus.getDefault().post(
                        ShowMiniProfileEvent(
                            it,
                            showMethod = "评论"
                        )
                    )
                }
            }
        }
    }

    /**
     * A null assignment is stored but leaves the views showing the previous comment.
     */
    var commentModel: CommentModel? = null
        set(value) {
            field = value
            value ?: return

            // Server-supplied colors go through Color.parseColor, which throws
            // IllegalArgumentException on a malformed string. Only null or empty strings reach the
            // fallback.
            val color = value.nameColor
            if (!color.isNullOrEmpty()) {
                userNameView.setTextColor(Color.parseColor(color.toString()))
            } else {
                userNameView.setTextColor(
                    if (isActor) {
                        // The actor layout falls back to a fixed opaque color, and the viewer
                        // layout to half-transparent white.
                        0xFFFFC746.toInt()
                    } else {
                        Color.WHITE.withAlpha(0.5f)
                    }
                )
            }
            userNameView.text = value.user.name

            val messageColor = value.commentColor
            if (!messageColor.isNullOrEmpty()) {
                commentMessageView.setTextColor(Color.parseColor(messageColor.toString()))
            } else {
                commentMessageView.setTextColor(Color.WHITE)
            }

            commentMessageView.text = value.message

            val bgColor = value.backgroundColor

            if (!bgColor.isNullOrEmpty()) {
                // Recolors the one shared rounded bgShape instead of allocating a drawable for
                // each comment.
                bgShape.setColor(Color.parseColor(bgColor.toString()))
                rootLayout.background = bgShape
            } else {
                rootLayout.setBackgroundResource(R.drawable.shape_comment_bg)
            }

            userRank.setRank(value.user.levelIcon)

            val avatarImage = value.user.avatarImage

            avatarImageView?.appLoad(avatarImage)

            // Width the comment image takes up, or 0 when there is no image. Both sizes are
            // converted to pixels through dpToPx.
            val iconSize = if (value.image != null) {
                commentImageView.visibility = View.VISIBLE
                commentImageView.appLoad(value.image)
                if (isActor) {
                    context.dpToPx(38)
                } else {
                    context.dpToPx(34)
                }
            } else {
                commentImageView.visibility = View.GONE
                0
            }

            val avatarSize = if (isActor) {
                context.dpToPx(30)
            } else {
                context.dpToPx(32)
            }

            // Falls back to 0 when there is no context. At 1080 px wide and 3 px per dp this gives
            // 1080 − 330 = 750.
            val totalWidth = context?.let { context?.getScreenWidth()?.minus(context?.dpToPx(110) ?: 0) } ?: 0

            // Leave room for the avatar, the comment image and the margins
            commentMessageView.maxWidth =
                totalWidth - avatarSize - iconSize - context.dpToPx(22)

            // This runs again on every model change and replaces the previous listener. The model
            // is read at tap time rather than captured.
            avatarImageView.onSingleClick {
                commentModel?.user?.let {
                    EventBus.getDefault().post(
                        ShowMiniProfileEvent(
                            it,
                            showMethod = "评论"
                        )
                    )
                }
            }
        }

    /**
     * Created on first use, with 8 dp corners. After that it is reused and only its color changes.
     */
    val bgShape by lazy {
        GradientDrawable().apply {
            cornerRadius = context.dpToPx(8).toFloat()
        }
    }

    constructor(context: Context, forActor: Boolean = false) : super(context) {
        init(forActor)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }


}
