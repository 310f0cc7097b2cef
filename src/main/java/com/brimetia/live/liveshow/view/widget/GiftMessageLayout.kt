/*
 * Renders one gift message row. A constructor inflates either the actor layout or the regular row
 * layout. Assigning giftMessageViewModel afterwards fills that row's sender name, message text,
 * rank icon, avatar and gift image. An avatar tap posts a ShowMiniProfileEvent on the default
 * EventBus, so the profile is opened by whatever subscribes to that event.
 */
package com.brimetia.live.liveshow.view.widget

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.widget.FrameLayout
import android.widget.TextView
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.event.ShowMiniProfileEvent
import com.brimetia.live.liveshow.ui.liveshow.viewmodel.GiftMessageViewModel
import org.greenrobot.eventbus.EventBus
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.view.AHImageView
import quavarix.android.framework.view.UserRankView

class GiftMessageLayout : FrameLayout {

    /**
     * forActor reaches init only through this constructor; the XML-inflation constructors below
     * always get the regular layout.
     */
    constructor(context: Context, forActor: Boolean = false) : super(context) {
        init(forActor)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    var isActor: Boolean? = null

    /**
     * The setter finds its views by id, so init must already have inflated a layout; assigning
     * null stores null and leaves the shown views unchanged.
     */
    var giftMessageViewModel: GiftMessageViewModel? = null
            set(value) {
                field = value
                value?.let {
                    findViewById<TextView>(R.id.userNameView).text = it.sender?.name

                    // When desc is null or empty, the text falls back to the formatted
                    // have_send_some_gift string filled with the gift's name.
                    findViewById<TextView>(R.id.commentMessageView).text = if (!it.desc.isNullOrEmpty()) {
                        it.desc
                    } else {
                        context.getString(R.string.have_send_some_gift, it.giftModel.name)
                    }
                    findViewById<UserRankView>(R.id.userRank).setLevelIcon(it.sender?.levelIcon)

                    it.sender?.apply {
                        this.avatarImage?.let {
                            findViewById<AHImageView>(R.id.userAvatarView).appLoad(it)
                        }
                    }
                    // The sender is captured when the row is bound, so a tap opens the profile of
                    // this message's sender; with no sender the tap does nothing.
                    val userInfo = it.sender
                    findViewById<AHImageView>(R.id.userAvatarView)
                        .onSingleClick {
                            userInfo?.let {
                                // 显示mini 资料
                                EventBus.getDefault()
                                    .post(ShowMiniProfileEvent(it, showMethod = "送礼物"))
                            }
                        }

                    Log.i("GiftImage==", "it.sender.name   ======== " + it.sender?.name)
                    Log.i("GiftImage==", "it.giftModel.image======== " + it.giftModel.image)
                    findViewById<AHImageView>(R.id.giftImageView).appLoad(it.giftModel.image)
                }
            }

    /**
     * Records the mode in isActor and attaches the chosen layout as a child of this view.
     */
    fun init(forActor: Boolean = false) {
        this.isActor = forActor
        if (forActor) {
            appInflate(R.layout.recycler_item_gift_message_for_actor, true)
        } else {
            appInflate(R.layout.recycler_item_gift_message, true)
        }
    }
}
