/*
 * Shows a user's profile card as an image banner with name, age, VIP badge and per-photo text, and
 * turns raw touches on the card into page flips and menu, back and drag callbacks. Every touch is
 * intercepted here, so child views never receive touch streams; dispatchTouchEvent records the
 * press and touchUp classifies the release. The two fillView overloads set a mode through
 * sensorPosition. The Match mode builds one spannable text in appendPageSelected, the other mode
 * fills separate text views in pageSelected, and the banner's page listener calls the active one.
 * Both modes read the shared postAvatars list by page index.
 */
package com.brimetia.live.liveshow.ui.match.layout

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Paint
import android.graphics.Rect
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ImageSpan
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import androidx.viewpager.widget.ViewPager
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.abtesthelper.MatchProfileTextAbTestHelper
import com.brimetia.live.liveshow.data.match.model.MatchCardDescriptionModel
import com.brimetia.live.liveshow.data.match.model.NearbyUserModel
import com.brimetia.live.liveshow.data.match.model.NearbyUserProfileModel
import com.brimetia.live.liveshow.sensorslog.SensorsMatchLog
import com.brimetia.live.liveshow.sensorslog.SensorsVipLog
import com.brimetia.live.liveshow.view.widget.VipImageView
import kotlinx.android.synthetic.main.layout_match_profile.view.*
import quavarix.android.framework.data.common.model.ImageModel
import quavarix.android.framework.data.user.model.UserModel
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.dp2px
import quavarix.android.framework.extension.getScreenWidth
import quavarix.android.framework.extension.sp2px
import quavarix.android.framework.router.UrlRouter
import quavarix.android.framework.sensorslog.SensorPosition
import quavarix.android.framework.storage.LocalStoreSettings
import kotlin.math.abs

class MatchProfileLayout : RelativeLayout {
    /**
     * Screen coordinates of the last ACTION_DOWN. touchUp measures the release against them, and
     * animationDirection() uses them as the tap position.
     */
    private var actionRawX = 0f
    private var actionRawY = 0f
    /**
     * Y of the press in this view's own coordinates, unlike the raw values above. It is compared
     * with height, so both are in the same frame.
     */
    private var actionY = 0f
    private var currentTime: Long = 0
    private var screenWidth = 0
    var moveEvent: ((distance: Float, isUp: Boolean) -> Unit)? = null
    var menuClick: (() -> Unit)? = null
    var backEvent: (() -> Unit)? = null
    /**
     * Press coordinates already handled by animationDirection(), kept so the same press is not
     * handled twice.
     */
    private var lastActionX = 0f
    private var lastActionY = 0f
    private var lastClickAnimation: ObjectAnimator? = null
    private var nextClickAnimation: ObjectAnimator? = null
    private var userId: String? = null
    private var sensorPosition = SensorPosition.NearbyCoverCard
    /**
     * Last selected banner page, used to tell forward page changes from backward ones.
     */
    private var lastPagerPosition = 0

    private var user: UserModel? = null
    /**
     * Per-photo descriptions and venues, indexed by banner page. The Match fillView clears and
     * refills it; the other overload only appends.
     */
    private val postAvatars = mutableListOf<MatchCardDescriptionModel>()

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    /**
     * Returning true takes every gesture from the children, so the banner pager never handles
     * swipes itself and paging only happens through taps.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return true
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        when (ev?.action) {
            MotionEvent.ACTION_DOWN -> {
                actionRawX = ev.rawX
                actionRawY = ev.rawY
                actionY = ev.y
                currentTime = System.currentTimeMillis()
            }
            MotionEvent.ACTION_UP -> {
                touchUp(ev.rawX, ev.rawY)
            }
            MotionEvent.ACTION_MOVE -> {
                // Only drags below the press point are reported, as a positive downward distance
                // with isUp false. Upward moves send nothing.
                if (ev.rawY > actionRawY) {
                    moveEvent?.invoke(ev.rawY - actionRawY, false)
                }
            }

        }
        // The event still goes through the normal dispatch, so it reaches onTouchEvent after the
        // interception above.
        return super.dispatchTouchEvent(ev)
    }

    private fun initView() {
        appInflate(R.layout.layout_match_profile, true)
        screenWidth = context.getScreenWidth()

        // Bump animations for a tap that does not change the page: the pager shifts 8dp right for
        // previous or 8dp left for next. With one REVERSE repeat of 60 ms it returns to 0, so a
        // bump takes 120 ms.
        lastClickAnimation =
            ObjectAnimator.ofFloat(imageBannerLayout.viewPagerView, View.TRANSLATION_X, 0F, dp2px(context, 8).toFloat())
        nextClickAnimation =
            ObjectAnimator.ofFloat(imageBannerLayout.viewPagerView, View.TRANSLATION_X, 0F, -dp2px(context, 8).toFloat())
        lastClickAnimation?.duration = 60
        lastClickAnimation?.repeatCount = 1
        lastClickAnimation?.repeatMode = ValueAnimator.REVERSE
        nextClickAnimation?.duration = 60
        nextClickAnimation?.repeatCount = 1
        nextClickAnimation?.repeatMode = ValueAnimator.REVERSE
    }

    /**
     * Shows only the avatar as a one-image banner and sets the VIP icon. A null model leaves the
     * view unchanged.
     */
    fun setData(nearByUserModel: NearbyUserModel?) {
        nearByUserModel ?: return
        userId = nearByUserModel.id
        vipIconImageView.configUserVipIcon(nearByUserModel.vip, nearByUserModel.annualVip, null,
            VipImageView.VipIconPositionRef.Other)
        initImageBanner(nearByUserModel.avatarImage)
    }

    private fun initImageBanner(avatar: ImageModel) {
        imageBannerLayout.setBannerCorner(
            dp2px(context, 15).toFloat(),
            dp2px(context, 15).toFloat()
        )

        imageBannerLayout.autoScroll = false
        imageBannerLayout.recyclerStyle = false
        // This listener is installed on each call, and it reads sensorPosition when a page is
        // selected, so it follows the mode set by the latest fillView.
        imageBannerLayout.setPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Logs only forward moves to a page after the first. Going from page 2 back to 1
                // is not logged.
                if (position != 0 && position > lastPagerPosition) {
                    //排除第一下和左滑的情况
                    sensorsPhotoSwitchLog()
                }
                lastPagerPosition = position

                if (sensorPosition == SensorPosition.Match) {
                    // In the old text variant the Match text stays on page 0's content, which
                    // fillView writes once.
                    if (!MatchProfileTextAbTestHelper.isOldMatchProfileText()) {
                        appendPageSelected(position)
                    }
                } else {
                    pageSelected(position)
                }
            }
        })

        imageBannerLayout.imageModelList = listOf(avatar)

        imageBannerLayout.setTopIndicatorVisible()
    }

    //非Match
    fun fillView(user: NearbyUserProfileModel, postAvatars: List<MatchCardDescriptionModel>) {
        sensorPosition = SensorPosition.NearbyCoverCard
        userId = user.id
        this.postAvatars.addAll(postAvatars)

        // The guide and the multi-image banner are set only when there are photos; otherwise the
        // banner keeps its current images.
        if (postAvatars.isNotEmpty()) {
            setGuideVisible(postAvatars.size, false)
            imageBannerLayout.imageModelList = postAvatars.map {
                it.image
            }
        }

        menuLayout.visibility = View.VISIBLE
        appendTextView.visibility = View.GONE
        userNameTextView.text = user.name
        userAgeTextView.text = context.getString(R.string.user_age, user.age)
        vipIconImageView.configUserVipIcon(user.vip, user.annualVip, null, VipImageView.VipIconPositionRef.Other)
        userInfoTextView.visibility = View.VISIBLE
        userInfoTextView.text = user.basicInfo
        userSummaryTextView.visibility = View.VISIBLE
        // The first entry's description is shown, or nothing when postAvatars is empty.
        userSummaryTextView.text = postAvatars.firstOrNull()?.description
    }

    //Match
    fun fillView(user: UserModel, postAvatars: List<MatchCardDescriptionModel>) {
        sensorPosition = SensorPosition.Match
        userId = user.userId()
        this.user = user
        this.postAvatars.clear()
        this.postAvatars.addAll(postAvatars)

        // The banner is built only while it is still empty (listNum 0), so a later refill keeps
        // the current listener, images and page.
        if (postAvatars.isNotEmpty() && imageBannerLayout.listNum == 0) {
            initImageBanner(postAvatars[0].image)
            setGuideVisible(postAvatars.size, true)
            imageBannerLayout.imageModelList = postAvatars.map {
                it.image
            }
        }
        menuLayout.visibility = View.GONE
        appendTextView.visibility = View.VISIBLE
        // The old text variant always shows page 0's text. The new one shows the text for the page
        // the banner is on.
        if (MatchProfileTextAbTestHelper.isOldMatchProfileText()) {
            appendPageSelected(0)
        } else {
            appendPageSelected(imageBannerLayout.currentItemPosition)
        }
    }

    /**
     * Grows a prefix one character at a time until its measured width at 18sp exceeds maxWidth,
     * then steps back one. The result is the longest prefix that fits. It is called only when the
     * whole name is wider than maxWidth, so the loop stops before endIndex passes the name's
     * length.
     */
    private fun getEndIndex(name: String, maxWidth: Int): Int {
        val rect = Rect()
        val paint = Paint()
        paint.textSize = sp2px(context, 18).toFloat()
        var endIndex = 0
        while (rect.width() <= maxWidth) {
            endIndex++
            paint.getTextBounds(name, 0, endIndex, rect)
        }
        endIndex--
        return endIndex
    }

    /**
     * Builds the whole Match text as one spannable: "name+age" at 18sp and two spaces, the VIP
     * logo over the second space, then page text at 13sp. Example: nameWithAge "Ann25" has length
     * 5. The builder starts as "Ann25  ", the 18sp span covers 0..7 and the logo covers 6..7.
     */
    private fun appendPageSelected(position: Int) {
        if (user == null) return
        var name = user!!.name ?: ""
        var summeryInfo = ""
        val builder = SpannableStringBuilder()

        val rect = Rect()
        val paint = Paint()
        paint.textSize = sp2px(context, 18).toFloat()
        paint.getTextBounds(name, 0, name.length, rect)
        // Names are capped at the width of ten 18sp units. If 18sp is 54px, that is 540px, and a
        // longer name is cut by getEndIndex and ends with "...".
        val maxWidth = sp2px(context, 18) * 10
        if (rect.width() > maxWidth) {
            val endIndex = getEndIndex(name, maxWidth)
            name = name.substring(0, endIndex) + "..."
        }
        val nameWithAge = name + context.getString(R.string.user_age, user!!.age)
        builder.append(nameWithAge + "  ")
        val nameFontSpan = AbsoluteSizeSpan(sp2px(context, 18))
        builder.setSpan(nameFontSpan, 0, nameWithAge.length + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        if (user!!.vip == true) {
            val drawable = if (user!!.annualVip) {
                R.mipmap.annual_aplus_logo
            } else {
                R.mipmap.aplus_logo
            }
            builder.setSpan(
                ImageSpan(context, drawable, ImageSpan.ALIGN_BASELINE),
                nameWithAge.length + 1,
                nameWithAge.length + 2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        // The profile summary belongs to the first page only. Runs of two or more newlines shrink
        // to one and the ends are trimmed, as is done for the descriptions below.
        if (position == 0 && user!!.userProfileSummaryInfo != null) {
            summeryInfo = "\n${user!!.userProfileSummaryInfo!!.replace(Regex("(\n){2,}"), "\n").trim()}"
        }
        builder.append(summeryInfo)

        // A position outside postAvatars adds no description.
        val desc = postAvatars.getOrNull(position)?.description?.let { "\n${it.replace(Regex("(\n){2,}"), "\n").trim()}" } ?: ""
        builder.append(desc)

        // A venue is added on pages after the first. Its text is "\n " + venue, and the icon span
        // replaces that space: start = builder.length - locationDesc.length + 1 points just past
        // the newline.
        if (position != 0 && postAvatars.getOrNull(position)?.venue != null) {
            val locationDesc = "\n ${postAvatars[position].venue}"
            builder.append(locationDesc)
            //定位icon
            val locationIconStart = builder.length - locationDesc.length + 1
            val locationIcon = ImageSpan(context, R.mipmap.icon_match_card_location)
            builder.setSpan(locationIcon, locationIconStart, locationIconStart + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        //输入内容小号字体
        val locationFontSpan = AbsoluteSizeSpan(sp2px(context, 13))
        // The 13sp span starts right after the two spaces and runs to the end. Being INCLUSIVE at
        // its start, text inserted there would also be small.
        builder.setSpan(locationFontSpan, nameWithAge.length + 2, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        appendTextView.text = builder
    }

    fun setCorner(radius: Float) {
        matchProfileCard.setCornerRadius(radius)
    }

    /**
     * Non-Match page text. postAvatars is indexed directly, so position must be inside the list.
     * Basic info shows only on page 0 and the venue only on later pages.
     */
    private fun pageSelected(position: Int) {
        userInfoTextView.visibility = if (position == 0) View.VISIBLE else View.GONE
        val description = postAvatars[position].description
        val venue = postAvatars[position].venue
        if (description.isNullOrEmpty()) {
            userSummaryTextView.visibility = View.GONE
        } else {
            userSummaryTextView.visibility = View.VISIBLE
            userSummaryTextView.text = description
        }
        if (position != 0 && !venue.isNullOrEmpty()) {
            if (description.isNullOrEmpty()) {
                imageLocation.visibility = View.VISIBLE
                imageLocation.text = postAvatars[position].venue
            } else {
                // With a description, the venue depends on how the summary wraps. post waits until
                // lineCount is known, and three or more lines hide the venue.
                userSummaryTextView.post {
                    if (userSummaryTextView.lineCount >= 3) {
                        imageLocation.visibility = View.GONE
                    } else {
                        imageLocation.visibility = View.VISIBLE
                        imageLocation.text = postAvatars[position].venue
                    }
                }
            }
        } else {
            imageLocation.visibility = View.GONE
        }
    }

    /**
     * Classifies a release by how far it moved from the press. The tap limit is screenWidth/360 in
     * integer pixels, so 3px on a 1080px screen. A downward swipe longer than screenWidth/5 (216px
     * there) with less sideways drift is back. Anything else ends a drag with moveEvent(0, true).
     */
    private fun touchUp(x: Float, y: Float) {
        if (abs(x - actionRawX) < screenWidth / 360 && abs(y - actionRawY) < screenWidth / 360) {
            // When the guide is showing, a tap only closes it.
            if (setGuideViewGone()) return
            //点击范围划到手机1/8之下会触发
            if (y < (getHeight() + this.y) / 8 * 7) {
                // Taps held longer than 500 ms do nothing. Shorter ones page toward the half of
                // the screen that was tapped, previous for the left half.
                if (System.currentTimeMillis() - currentTime <= 500) {
                    animationDirection(x < screenWidth / 2)
                }
            } else {
                menuClick?.invoke()
            }
        } else if (abs(x - actionRawX) < screenWidth / 5 && (y - actionRawY) > screenWidth / 5) {
            backEvent?.invoke()
        } else {
            moveEvent?.invoke(0f, true)
        }
    }

    private fun setGuideViewGone(): Boolean {
        if (newMatchGuideLayout.visibility == View.VISIBLE) {
            newMatchGuideLayout.visibility = View.GONE
            return true
        }
        return false
    }

    /**
     * Handles the last recorded press for outside callers. It returns true or false (left or
     * right) only when the banner change call returns false, the same case in which the private
     * overload plays a bump; otherwise it returns null. The bottom sixth opens the VIP page or the
     * menu.
     */
    fun animationDirection(): Boolean? {
        //坐标未变化时不重复处理
        if (lastActionX == actionRawX && lastActionY == actionRawY) {
            return null
        }

        lastActionX = actionRawX
        lastActionY = actionRawY
        if (setGuideViewGone()) {
            return null
        }

        //点击范围划到手机1/6之下会触发
        if (actionY < height / 6 * 5) {
            val left = actionRawX < screenWidth / 2
            val result = if (left) {
                !imageBannerLayout.changeAnimationLeft()
            } else {
                !imageBannerLayout.changeAnimationRight()
            }
            return if (result) left else null
        } else {
            // VIP hit box: from 20dp to 50dp right of the icon's x, and from 10dp to 40dp below
            // the top of the menu row. The raw press x is compared with the icon's x in view
            // coordinates.
            if (vipIconImageView.visibility == View.VISIBLE &&
                lastActionX > vipIconImageView.x + dp2px(context, 20) &&
                lastActionX < vipIconImageView.x + dp2px(context, 50) &&
                actionY > height - menuLayout.height + dp2px(context, 10) &&
                actionY < height - menuLayout.height + dp2px(context, 40)
            ) {
                vipClick()
            } else {
                menuClick?.invoke()
            }
        }
        return null
    }

    /**
     * Does nothing when no VIP URL is configured. The ref parameter is joined with "&" if the URL
     * already has a query, else with "?".
     */
    private fun vipClick() {
        val constantsResult = LocalStoreSettings.constantsResult.value
        val vipUrl = constantsResult?.urlModel?.urlVipMe
        if (vipUrl != null) {
            SensorsVipLog.vipIconClick("其他")
            val referrer = VipImageView.VipIconPositionRef.Profile
            val url = "$vipUrl${if (vipUrl.contains("?")) "&" else "?"}ref=${referrer.value}"
            UrlRouter.openUrl(context, url)
        }
    }


    @SuppressLint("MissingPermission")
    private fun animationDirection(isPrevious: Boolean) {
        val result = if (isPrevious) {
            imageBannerLayout.changeAnimationLeft()
        } else {
            imageBannerLayout.changeAnimationRight()
        }
        if (result) {
            return
        }
        if (isPrevious) {
            lastClickAnimation?.start()
        } else {
            nextClickAnimation?.start()
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val vibrationEffect = VibrationEffect.createOneShot(20, VibrationEffect.DEFAULT_AMPLITUDE)
            val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            vibrator.vibrate(vibrationEffect)
        } else {
            val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator;
            vibrator.vibrate(20);
        }
    }

    private fun sensorsPhotoSwitchLog() {
        // Nothing is logged without a signed-in local user. The second argument joins the local
        // user id and the card's user id.
        val userId = LocalStoreSettings.localUser.value?.userId() ?: return
        SensorsMatchLog.coverPhotoSwitch(
            userId, LocalStoreSettings.localUser.value?.userId() + this.userId,
            imageBannerLayout.currentItemPosition, imageBannerLayout.listNum, sensorPosition
        )
    }

    //match首次进入引导页
    private fun setGuideVisible(size: Int, needDelay: Boolean) {
        if (LocalStoreSettings.newMatchProfileGuide.value == true && size > 1) {
            LocalStoreSettings.newMatchProfileGuide.value = false
            newMatchGuideLayout.visibility = View.VISIBLE
            val animator = ObjectAnimator.ofFloat(newMatchGuideLayout, View.ALPHA, 0f, 1f)
            animator.duration = 1000
            if (needDelay) {
                newMatchGuideLayout?.setCornerRadius(dp2px(context, 15).toFloat())
                animator.startDelay = 5000
            } else {
                newMatchGuideLayout?.setCornerRadius(
                    dp2px(context, 15).toFloat(),
                    0f,
                    0f,
                    dp2px(context, 15).toFloat()
                )
            }
            animator.start()
        }
    }

}
