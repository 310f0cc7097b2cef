/*
 * End-of-broadcast summary card. fillSummaryView chooses one of three states from a SummaryModel.
 * With no model, both stat boards are hidden. With no audit warning, the boards are shown and
 * filled with viewers, revenue, new fans and duration. With a warning, the boards are hidden and a
 * closed message is shown. getLiveTime turns the duration into an HH:MM:SS string, and
 * fillActorAvatarView fills in the host's avatar and name separately.
 */
package com.brimetia.live.liveshow.ui.liveshow.layout

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.live.model.SummaryModel
import java.util.Formatter
import quavarix.android.framework.constants.ImageSizeConstants
import quavarix.android.framework.data.user.model.UserModel
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.view.AHImageView
import quavarix.android.framework.view.BaseLayout

class LiveShowSummaryLayout : BaseLayout {

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }


    fun initView() {
        appInflate(R.layout.layout_summary_live, true)
    }


    fun fillSummaryView(summaryModel: SummaryModel? = null) {
        if (summaryModel == null) {
            findViewById<LinearLayout>(R.id.boardContentLayout).visibility = View.INVISIBLE
            findViewById<LinearLayout>(R.id.boardsContentLayout).visibility = View.INVISIBLE
        } else {
            // A null warning and an empty warning both count as no warning, so either one sends
            // the code into the stats branch.
            if (summaryModel.auditWarning.isNullOrEmpty()) {
                findViewById<LinearLayout>(R.id.boardContentLayout).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.boardsContentLayout).visibility = View.VISIBLE
                findViewById<TextView>(R.id.viewersCountTextView).text =
                    summaryModel.viewers.toString()// 观看人数
                findViewById<TextView>(R.id.newRevenueTextView).text =
                    summaryModel.newCommission// 收益
                findViewById<TextView>(R.id.newFansCountTextView).text =
                    summaryModel.newFans.toString()// 新粉丝
                findViewById<TextView>(R.id.liveShowDurationTextView).text =
                    getLiveTime(summaryModel.liveDurationMillis)
            } else {
                // INVISIBLE rather than GONE keeps the space the boards take in the layout while
                // they are hidden.
                findViewById<LinearLayout>(R.id.boardContentLayout).visibility = View.INVISIBLE
                findViewById<LinearLayout>(R.id.boardsContentLayout).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.liveShowIsOverTextView).text =
                    context.getString(R.string.live_closed)
                findViewById<TextView>(R.id.liveClosedMessageTextView).visibility = View.VISIBLE
                findViewById<TextView>(R.id.liveClosedMessageTextView).text =
                    summaryModel.auditWarning
            }
        }
    }

    private fun getLiveTime(liveDurationMillis: Long?): String {
        // A null duration skips formatting and returns the fixed zero string.
        liveDurationMillis?.let {
            val time = Formatter()
            // Example: 3,725,000 ms is 3725 s, which gives s = 5, m = 62 % 60 = 2 and h = 1. The
            // template evaluates its format calls in the order h, m, s, so the formatter ends up
            // holding "01:02:05". %02d only sets a minimum width, so a duration of 100 hours or
            // more gives three hour digits.
            val s = ((liveDurationMillis / 1000) % 60).toInt()
            val m = ((liveDurationMillis / 1000 / 60) % 60).toInt()
            val h = (liveDurationMillis / 1000 / 3600).toInt()
            // the formatter is filled by the format calls inside the log message
            Log.d(
                "getLiveTime",
                "s:${liveDurationMillis / 1000}  ss:${time.format("%02d:", h)} m:${time.format("%02d:", m)} h:${
                    time.format(
                        "%02d",
                        s
                    )
                }"
            )
            return time.toString()
        }
        return "00:00:00"
    }

    /**
     * A null user leaves the avatar and name views as they were.
     */
    fun fillActorAvatarView(user: UserModel?) {
        user?.let {
            // The avatar is requested at the small square width from ImageSizeConstants.
            findViewById<AHImageView>(R.id.userAvatarView).appLoad(
                user.avatarImage,
                ImageSizeConstants.SQUARE_SMALL_SIZE.width,
                null
            )
            findViewById<TextView>(R.id.userNameView).text = user.name
        }
    }

}
