/*
 * Inflates the profile user info layout into itself and fills it whenever userModel is assigned.
 * The setter picks one of three displays. A privacy user shows the name and a blocked notice, and
 * both the count row and the icon row are hidden. A locked user shows the name, age and a
 * not-existing notice. Any other user gets the full view: age, VIP icon, summary, popularity count
 * and a width-limited name. vipClickPosition is only read inside that setter, so set it first.
 */
package com.brimetia.live.liveshow.ui.user.layout

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.view.widget.VipImageView
import kotlinx.android.synthetic.main.layout_profile_user_info.view.*
import quavarix.android.framework.data.user.model.UserModel
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.dpToPx
import quavarix.android.framework.extension.getScreenHeight
import quavarix.android.framework.extension.getScreenWidth

/**
 * Des: 个人主页中的用户信息
 */
class ProfileUserInfoLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        initView()
    }

    private fun initView() {
        appInflate(R.layout.layout_profile_user_info, true)
    }

    /**
     * Keeps the name from pushing the icon row off screen. It first measures the icon row at its
     * natural size, then adds 30dp of margin. Example: screen 1080px, icons 200px, 30dp = 90px
     * gives 290; a 600px name leaves 190, so it returns 600. A 900px name returns 1080 − 290 =
     * 790. An empty name returns 0.
     */
    private fun getNameWidth(str: String?): Int {
        if (str.isNullOrEmpty()) {
            return 0
        }
        iconLayout.measure(
            View.MeasureSpec.makeMeasureSpec(
                getScreenWidth(context),
                View.MeasureSpec.UNSPECIFIED
            ),
            View.MeasureSpec.makeMeasureSpec(
                getScreenHeight(context),
                View.MeasureSpec.UNSPECIFIED
            )
        )
        val namePaint = userNameTextView.paint
        val nameWidth = namePaint.measureText(str)
        val temp = iconLayout.measuredWidth + context.dpToPx(30)
        return if (getScreenWidth(context) - nameWidth - temp > 0) nameWidth.toInt() else getScreenWidth(context) - temp
    }

    /**
     * Passed to configUserVipIcon only while userModel is being set, so a later change has no
     * effect until userModel is assigned again.
     */
    var vipClickPosition: String = "其他"

    /**
     * 相关赋值
     */
    var userModel: UserModel? = null
        set(value) {
            // A null user is stored, but every view keeps what it last showed.
            field = value
            if (value != null) {
                // Privacy is checked before locked, so a user with both flags gets the blocked
                // notice.
                if (value.hasPrivacy) {
                    userNameTextView.text = value.name
                    userInfoTextView.visibility = View.VISIBLE
                    userInfoTextView.text = context.getString(R.string.the_user_have_black_you)
                    userCountTextView.visibility = View.GONE
                    iconLayout.visibility = View.GONE
                } else if (value.locked) {
                    // Leaves the icon row's visibility as it is, unlike the privacy branch.
                    configAbnormalUserInfo(value, R.string.user_not_existence)
                    userCountTextView.visibility = View.GONE
                } else {
                    // A null age leaves the age text from any earlier user in place.
                    value.age?.apply {
                        ageTextView.text = context.getString(R.string.user_age, this)
                    }
                    vipIconImageView.configUserVipIcon(
                        value.vip,
                        value.annualVip,
                        vipClickPosition,
                        VipImageView.VipIconPositionRef.Profile
                    )
                    if (value.userProfileSummaryInfo.isNullOrEmpty()) {
                        userInfoTextView.visibility = View.GONE
                    } else {
                        userInfoTextView.visibility = View.VISIBLE
                        userInfoTextView.text = value.userProfileSummaryInfo
                    }
                    // A null count shows as 0.
                    followCountTextView.text =
                        context.getString(R.string.popularity_count, value.alohaGetCount ?: 0)

                    // The width is fixed here before the text is set, and only this branch limits
                    // it.
                    userNameTextView.layoutParams.width = getNameWidth(value.name)
                    userNameTextView.text = value.name
                }
            }
        }

    /**
     * Shared display for users who cannot be shown normally; infoResId supplies the notice text.
     */
    private fun configAbnormalUserInfo(userModel: UserModel, infoResId: Int) {
        userNameTextView.text = userModel.name
        userModel.age?.apply {
            ageTextView.text = context.getString(R.string.user_age, this)
        }
        userInfoTextView.visibility = View.VISIBLE
        userInfoTextView.text = context.getString(infoResId)
    }

    /**
     * 配置浏览量点赞数量的可视状态
     *
     * @param isVisibility Boolean
     */
    fun configFollowAndPraiseCountVisibility(isVisibility: Boolean) {
        // Toggles only the count row. A later privacy or locked assignment to userModel hides it
        // again.
        userCountTextView.visibility = if (isVisibility) View.VISIBLE else View.GONE
    }
}
