/*
 * Inflates a match-success card into this FrameLayout and shows it as a full-screen,
 * non-cancelable AlertDialog where the user can open the matched user's profile or send a quick
 * emoji greeting. showMatchLayout must run first, because it sets matchUserModel and creates the
 * dialog that every click handler later cancels. The emoji list is shuffled once at construction
 * and given to an adapter whose positions are mapped back to list indices by getPosition.
 * startScroll moves the touch-locked vertical list forward, and sendGreetMessage reads the topmost
 * laid-out child to decide which emoji to send.
 */
package com.brimetia.live.liveshow.ui.match.layout

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.brimetia.live.liveshow.AlohaLiveShow
import com.brimetia.live.liveshow.OpenViewName
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.push.model.NewMatchPush
import com.brimetia.live.liveshow.sensorslog.SensorsMatchCardLog
import com.brimetia.live.liveshow.ui.match.adapter.MatchQuickMessageAdapter
import com.brimetia.live.liveshow.ui.match.viewmodel.CustomEmoJiCode
import com.brimetia.live.liveshow.ui.publisher.CustomLayoutManager
import com.brimetia.live.liveshow.ui.publisher.ScrollTo
import com.brimetia.live.liveshow.ui.user.activity.ProfileActivity
import kotlinx.android.synthetic.main.layout_match_success_dialog.view.*
import quavarix.android.framework.constants.ViewProfilePrefer
import quavarix.android.framework.data.user.model.UserModel
import quavarix.android.framework.extension.AlertDialogExtension
import quavarix.android.framework.extension.PushUtil
import quavarix.android.framework.extension.Size
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.dpToPx
import quavarix.android.framework.extension.getNavigationBarHeight
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.extension.putModel
import quavarix.android.framework.logger.LoggerModuleInfo
import quavarix.android.framework.logger.proto.ActionLog
import quavarix.android.framework.sensorslog.ProfileSensorContext
import quavarix.android.framework.sensorslog.SensorContext
import quavarix.android.framework.sensorslog.SensorPosition
import quavarix.android.framework.storage.LocalStoreSettings
import quavarix.android.framework.util.withAlpha

class MatchSuccessLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Stays null until showMatchLayout builds the dialog, so a cancel through ?. does nothing
     * before that.
     */
    private var dialog: AlertDialog? = null
    private val matchQuickAdapter = MatchQuickMessageAdapter()
    /**
     * Read by visitProfile and sendGreetMessage, so showMatchLayout must assign it before the
     * avatar or send button can be clicked.
     */
    private lateinit var matchUserModel: UserModel

    /**
     * Runs during construction, so every view and listener exists before showMatchLayout is
     * called.
     */
    init {
        initView()
    }

    private fun initView() {
        // Every synthetic view reference below resolves against this inflated layout, so this call
        // has to come before them.
        appInflate(R.layout.layout_match_success_dialog, true)

        // Top padding is (screen height − navigation bar height − 522dp) / 2. With 2000px,
        // 100px and 1566px (522dp at 3x) this gives 167px.
        rootLayout.setPadding(
                0, (Size.getScreenHeight() - getNavigationBarHeight(context) - dpToPx(
                context,
                522
            )) / 2, 0, 0
        )

        // Both steps use views from the inflated layout and therefore follow the padding step.
        configRecyclerView()
        bindClickEvent()
    }


    @SuppressLint("ClickableViewAccessibility")
    private fun configRecyclerView() {
        matchSuccessText.paint.isFakeBoldText = true
        letUsMeet.paint.isFakeBoldText = true
        quickMessageChange.paint.isFakeBoldText = true
        messageSend.paint.isFakeBoldText = true
        looperRecyclerView.adapter = matchQuickAdapter
        looperRecyclerView.layoutManager = CustomLayoutManager(
            looperRecyclerView.context,
            RecyclerView.VERTICAL, ScrollTo.Center, 0.1f
        )
        // Returning true consumes every touch, so the user cannot drag the list; only startScroll
        // moves it.
        looperRecyclerView.setOnTouchListener { _, _ -> true }

        val list = mutableListOf<String>(
                CustomEmoJiCode.Smile.emoJiCode,
                CustomEmoJiCode.Happy.emoJiCode, CustomEmoJiCode.Snicker.emoJiCode,
                CustomEmoJiCode.Greet.emoJiCode, CustomEmoJiCode.Wow.emoJiCode
        )

        // The list is shuffled once per instance, and notifyDataSetChanged is needed because
        // addModels alone is not shown to notify the adapter.
        list.shuffle()
        matchQuickAdapter.addModels(list)
        matchQuickAdapter.notifyDataSetChanged()
    }

    private fun bindClickEvent() {
        matchUserAvatarImage.onSingleClick {
            visitProfile()
        }

        quickMessageChange.onSingleClick {
            startScroll()
        }

        closeImageView.onSingleClick {
            dialog?.cancel()
        }

        messageSend.onSingleClick {
            sendGreetMessage()
        }
    }

    private fun visitProfile() {
        // When the dialog sits on a ProfileActivity that already shows the matched user, opening
        // that profile again is skipped and the dialog only closes.
        val activity = context as? ProfileActivity
        if (activity != null && matchUserModel.userId() == activity.userModel.userId()) {
            dialog?.cancel()
            return
        }

        val loggerModuleInfo = LoggerModuleInfo(ActionLog.ActionLogModule.Unknown, null, null)
        val sensorContext = ProfileSensorContext(
            ViewProfilePrefer.MatchCardToProfile.value,
            null,
            matchUserModel.me,
            SensorPosition.MatchSuccess,
            SensorPosition.Unknown,
            loggerModuleInfo,
            null
        )

        ProfileActivity.starter(
            context, matchUserModel,
            sensorContext
        )
    }

    private fun sendGreetMessage() {
        // With no laid-out children there is no emoji to read, so the method returns without
        // closing the dialog.
        val childCount = looperRecyclerView.childCount

        if (childCount > 0) {
            dialog?.cancel()
        } else {
            return
        }

        val firstChild = looperRecyclerView.getChildAt(0)
        val params = firstChild.layoutParams as? RecyclerView.LayoutParams
        val firstVisiblePosition = params?.viewAdapterPosition ?: return
        // The adapter position can exceed the list size after scrolling, so getPosition converts
        // it to an index into modelList.
        val modelData = matchQuickAdapter.modelList[matchQuickAdapter.getPosition(firstVisiblePosition)]
        // modelList is not typed as String here, so only String entries are sent.
        if (modelData is String) {
            val contextData: SensorContext = SensorContext(
                SensorPosition.MessageDetail,
                SensorPosition.MatchSuccess,
                SensorPosition.Unknown,
                LoggerModuleInfo(
                    ActionLog.ActionLogModule.Inbox,
                    ActionLog.ActionLogModule.PushAppIsActive,
                    null
                ),
                null
            )

            // The chat screen receives the matched user, the sensor context and the chosen emoji
            // under MATCH_QUICK_MESSAGE.
            val bundle = Bundle()
            bundle.putModel(matchUserModel)
            bundle.putModel(contextData)
            bundle.putString(MATCH_QUICK_MESSAGE, modelData)
            // If the context is not a FragmentActivity, the safe cast passes null.
            AlohaLiveShow.applicationHelper.openAlohaActivity(
                context as? FragmentActivity,
                OpenViewName.StartPrivateMessage, bundle
            )
        }
    }

    companion object {
        private const val MATCH_QUICK_MESSAGE = "MATCH_QUICK_MESSAGE"
    }

    /**
     * If user is null, nothing happens: no vibration, no dialog and no log.
     */
    fun showMatchLayout(user: UserModel?, doubleAvatar: Boolean, pushModel: NewMatchPush) {
        user?.let { model ->
            matchUserModel = model
            PushUtil.vibrate(context, true)
            matchUserAvatarImage.appLoad(model.avatarImage, R.mipmap.default_avatar)

            if (doubleAvatar) {
                // If no local user is stored, the local avatar keeps whatever the layout already
                // shows.
                val localModel: UserModel? = LocalStoreSettings.getLocalUser().get()
                if (localModel != null) {
                    localUserAvatarImage.appLoad(
                        localModel.avatarImage,
                        R.mipmap.default_avatar
                    )
                }
            } else {
                // 只显示匹配人的头像并居中
                localUserAvatarLayout.visibility = View.GONE
                // The matched avatar is centred in its RelativeLayout parent. The params are
                // reassigned so that the new rule takes effect.
                val localParams = matchUserAvatarLayout.layoutParams as? RelativeLayout.LayoutParams
                localParams?.addRule(RelativeLayout.CENTER_IN_PARENT)
                matchUserAvatarLayout.layoutParams = localParams
            }

            matchSuccessText.text = context.getString(R.string.become_match_friend, model.name)

            // setCancelable(false) stops back presses and outside taps from closing the dialog, so
            // only the close, send and own-profile paths dismiss it.
            dialog = AlertDialogExtension.createBuilder(context)
                .setView(this)
                .setCancelable(false)
                .create()

            dialog?.setOnShowListener {
                // The first scroll starts 200 ms after the dialog is shown, so the list moves only
                // once it is on screen.
                postDelayed({
                    startScroll()
                }, 200)
            }

            dialog?.show()
            // These window settings come after show(): a black background at 0.7 alpha, a custom
            // animation and a full-screen size.
            dialog?.window?.setBackgroundDrawable(ColorDrawable(withAlpha(Color.BLACK, 0.7f)))
            dialog?.window?.setWindowAnimations(R.style.dialog_anim)
            dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            SensorsMatchCardLog.showMatchedCard(
                pushModel.initiativeMatch, "${LocalStoreSettings.getLocalUser().get()?.userId()}${model.userId()}",
                AlohaLiveShow.applicationHelper.getCurrentPage(context)?.value
            )
        }
    }

    private fun startScroll() {
        // A scroll that is still settling is left to finish rather than being interrupted by a new
        // target.
        if (looperRecyclerView.scrollState == RecyclerView.SCROLL_STATE_SETTLING) {
            return
        }

        val firstChild = looperRecyclerView.getChildAt(0)
        // The target is the top position plus the list size plus one. With five emojis and the top
        // item at adapter position 0, the target is 6, which is one full pass of the list and one
        // more step.
        val firstVisibleItemPosition = (firstChild.layoutParams as? RecyclerView.LayoutParams)?.viewAdapterPosition ?: 0
        looperRecyclerView.smoothScrollToPosition(firstVisibleItemPosition + matchQuickAdapter.modelList.size + 1)
    }

}
