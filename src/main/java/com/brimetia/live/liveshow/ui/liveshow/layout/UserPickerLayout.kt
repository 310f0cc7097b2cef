/*
 * Shows pending live-connect requests as a paged, horizontally snapping grid of avatars and lets
 * the host pick one, open that user's profile, or switch incoming requests on or off. fillView
 * pads the request list, splits it into rows of four and gives them to a fresh adapter; the grid
 * has two rows, so each page holds eight avatars. All row holders share one selection through
 * companion fields, and a tap posts a UserPickerEvent that onEvent handles on the main thread,
 * shrinking the indicator container by the menu height once per fill. fillView clears the
 * selection and the menu flag and restores the saved container height. The connect switch updates
 * its button and connectClosed before the server call, and reverts both if that call fails.
 */
package com.brimetia.live.liveshow.ui.liveshow.layout

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.live.model.LiveRequestModel
import com.brimetia.live.liveshow.data.live.model.LiveShowModel
import com.brimetia.live.liveshow.event.ShowMiniProfileEvent
import com.brimetia.live.liveshow.framework.zego.ZegoLiveEntity
import com.brimetia.live.liveshow.store.NetworkStore

import io.reactivex.android.schedulers.AndroidSchedulers

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import quavarix.android.framework.extension.AlertDialogExtension
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.createAndShow
import quavarix.android.framework.extension.dp2px
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.extension.screenWidth
import quavarix.android.framework.logger.ToastUtils
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.view.AHImageView
import quavarix.android.framework.view.BaseLayout
import quavarix.android.framework.view.PagerIndicatorLayout
import quavarix.android.framework.view.UserRankView
import quavarix.android.framework.view.recyclerview.BaseRecyclerAdapter
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

/**
 *  主播选择列表的ui
 */
class UserPickerLayout : LiveBaseLayout {

    //退出弹出时要使用
    var oldHeight: Int = 0

    /**
     * 屏蔽连麦状态
     */
    var connectClosed: Boolean = false

    /**
     * Guards onEvent so the container shrinks only on the first pick after each fillView; fillView
     * resets it to false.
     */
    var isMenuShow = false
    /**
     * Kept from the last fillView so closeViewerConnect can send its itemId.
     */
    var liveShowModel:LiveShowModel? = null

    /**
     * One grid row of exactly four slots, where a null slot is drawn as an invisible placeholder.
     */
    data class UserPickerModel(val requests: List<LiveRequestModel?>) {
        companion object {
            /**
             * Pads the given list in place with nulls up to a multiple of eight (two rows of four
             * per page), then cuts it into rows of four. For example, 10 requests get 6 nulls,
             * giving 16 entries and 4 rows. The caller's list grows as a side effect. An empty
             * list stays empty and yields no rows.
             */
            fun createUserPickerModels(requestModels: MutableList<LiveRequestModel?>): List<UserPickerModel> {
                // Example: a size of 13 leaves 5 here, so 8 - 5 = 3 nulls are added below.
                var redundancyCount = requestModels.size % 8
                if (redundancyCount != 0) {
                    redundancyCount = 8 - redundancyCount
                    for (index in 0 until redundancyCount) {
                        requestModels.add(null)
                    }
                }
                val temps = ArrayList<UserPickerModel>()
                // After padding, the size is a multiple of four, so index + 3 below always stays
                // in range.
                for (index in 0..requestModels.size - 1 step 4) {
                    val temp = listOf(requestModels[index], requestModels[index + 1], requestModels[index + 2], requestModels[index + 3])
                    temps.add(UserPickerModel(temp))
                }
                return temps
            }
        }
    }

    /**
     * Every item is a UserPickerModel row, so a single holder type serves all positions.
     */
    class UserPickerRecyclerAdapter : BaseRecyclerAdapter() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder {
            return UserPickerRecyclerViewHolder.creator(parent)
        }
    }

    class UserPickerRecyclerViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {
        companion object {
            /**
             * Builds one row that spans the screen width: padding = (screenWidth - 4 × 58dp) / 10.
             * Each avatar takes 58dp plus padding on both sides, and a blank view of width padding
             * sits at each end, so the row totals 10 × padding + 4 × 58dp. For example, with a
             * 1080 px screen and 58dp = 174 px, padding is (1080 - 696) / 10 = 38 and each avatar
             * is 250 px wide.
             */
            fun creator(parent: ViewGroup): UserPickerRecyclerViewHolder {
                val viewHolder = UserPickerRecyclerViewHolder(parent.appInflate(R.layout.view_holder_user_picker_for_live))
                val context = viewHolder.itemView.context
                val padding = (context.screenWidth() - context.dp2px(58) * AvatarCount) / 10
                viewHolder.itemView.findViewById<View>(R.id.userPickerStartBlankView).layoutParams.width = padding
                viewHolder.itemView.findViewById<View>(R.id.userPickerEndBlankView).layoutParams.width = padding
                // Adds AvatarCount avatar views, which is why config can read four children and
                // index model.requests by child position.
                for (index in 0 until AvatarCount) {
                    val avatarView = parent.appInflate(R.layout.layout_user_picker_avatar_for_live)
                    avatarView.layoutParams.width = context.dp2px(58) + padding * 2
                    viewHolder.itemView.findViewById<LinearLayout>(R.id.avatarsLayout).addView(avatarView)
                }
                return viewHolder
            }

            /**
             * Held in the companion, so the selection is shared by every holder and every adapter
             * rather than kept per row; fillView and onDetachedFromWindow clear these fields.
             */
            var checkedRequest: LiveRequestModel? = null
            var checkedView: View? = null
        }

        /**
         * Binds each avatar slot to the request at the same index. A null request hides the slot
         * but keeps its width, and removes its click listener. When a row is rebound, the
         * highlight is restored by comparing request ids with checkedRequest.
         */
        override fun config(model: Any?) {
            if (model is UserPickerModel) {
                for (index in 0 until itemView.findViewById<LinearLayout>(R.id.avatarsLayout).childCount) {
                    val requestModel = model.requests[index]
                    val userModel = requestModel?.user
                    val child = itemView.findViewById<LinearLayout>(R.id.avatarsLayout).getChildAt(index)
                    if (requestModel == null) {
                        child.visibility = View.INVISIBLE
                        child.setOnClickListener(null)
                    } else {
                        child.visibility = View.VISIBLE
                        child.findViewById<AHImageView>(R.id.avatarView).appLoad(userModel?.avatarImage)
                        child.findViewById<TextView>(R.id.nameView).text = userModel?.name
                        child.findViewById<UserRankView>(R.id.userRank).bindLevelIcon(userModel?.levelIcon)
                        if (TextUtils.equals(requestModel.id, checkedRequest?.id)) {
                            // Re-points the shared checkedView at the recycled child that now
                            // shows the selected request, so the next tap clears the right
                            // highlight.
                            checkedView = child
                            child.findViewById<View>(R.id.checkedBackgroundLayout).visibility = View.VISIBLE
                        } else {
                            child.findViewById<View>(R.id.checkedBackgroundLayout).visibility = View.INVISIBLE
                        }

                        // A tap hides the previous highlight, marks this child and stores its
                        // request. It then posts UserPickerEvent, which both the profile button
                        // and onEvent depend on.
                        child.onSingleClick {
                            checkedView?.findViewById<View>(R.id.checkedBackgroundLayout)?.visibility = View.INVISIBLE
                            checkedView = it
                            checkedView?.findViewById<View>(R.id.checkedBackgroundLayout)?.visibility = View.VISIBLE

                            checkedRequest = requestModel
                            EventBus.getDefault().post(UserPickerEvent(checkedRequest))
                        }
                    }
                }
            }
        }
    }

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
     * Wires the grid, the snap behaviour, the page indicator and the two buttons. Every
     * constructor calls it after super, so the inflated children exist before any other method
     * looks them up.
     */
    fun initView() {
        appInflate(R.layout.layout_user_picker, true)
        val snapHelper = object : PagerSnapHelper() {
            // Adds spanCount - 1 to the position PagerSnapHelper picks, which moves the target to
            // the last of the two items that share a column in this two-row grid.
            override fun findTargetSnapPosition(layoutManager: RecyclerView.LayoutManager?, velocityX: Int, velocityY: Int): Int {
                var deta = 0
                if (layoutManager is GridLayoutManager) {
                    deta = layoutManager.spanCount - 1
                }
                return super.findTargetSnapPosition(layoutManager, velocityX, velocityY) + deta
            }
        }
        snapHelper.attachToRecyclerView(findViewById<RecyclerView>(R.id.userRecyclerView))
        // Two rows scrolled horizontally, so items at positions 2k and 2k + 1 stack into column k,
        // and each column is one screen-wide page.
        findViewById<RecyclerView>(R.id.userRecyclerView).layoutManager = GridLayoutManager(context, 2, GridLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.userRecyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The cast holds because GridLayoutManager extends LinearLayoutManager.
                    val lLayoutManager = recyclerView.layoutManager as LinearLayoutManager
                    // Turns the last visible item into a page index. For example, if position 3 is
                    // the last one visible, (3 + 1) / 2 - 1 = 1, which is the second page.
                    val position = lLayoutManager.findLastVisibleItemPosition() + 1
                    findViewById<PagerIndicatorLayout>(R.id.pagerIndicatorLayout).setCurrentPager(position / 2 - 1)
                }
            }
        })

        //pop-up the connected user profile
        findViewById<TextView>(R.id.openProfileTextView).onSingleClick {
            // Does nothing until an avatar has been tapped, because checkedRequest is null until
            // then.
            UserPickerRecyclerViewHolder.checkedRequest?.user?.let {
                EventBus.getDefault().post(ShowMiniProfileEvent(it, showMethod = "连麦"))
            }
        }

        //close or open the connection from viewers
        findViewById<TextView>(R.id.conectSwitchTextView).onSingleClick {
            // The dialog needs an Activity, so with any other context the tap is ignored.
            val activity = context as? Activity ?: return@onSingleClick
            AlertDialogExtension.createBuilder(activity)
                    .setMessage(if (connectClosed) R.string.open_link_action else R.string.stop_link_action)
                    .setPositiveButton(R.string.confirm) { _, _ ->
                        connectSwitchViewChange(!connectClosed)
                        // Both calls receive the same value, because connectSwitchViewChange only
                        // updates the button and leaves connectClosed unchanged;
                        // closeViewerConnect is the one that flips the field.
                        closeViewerConnect(!connectClosed)
                    }
                    .setNegativeButton(R.string.cancel, null)
                    .createAndShow()
        }
    }

    /**
     * 禁止其他用户连麦 connectClosed表示是否禁止
     */
    fun connectSwitchViewChange(connectClosed: Boolean) {
        // The label and background follow the passed state, while the text color below is the same
        // for both states.
        findViewById<TextView>(R.id.conectSwitchTextView).text = context.getString(if (connectClosed) R.string.open_link_action else R.string.stop_link_action)
        //更改字体颜色
        findViewById<TextView>(R.id.conectSwitchTextView).setTextColor(0xFFFFC746.toInt())
        //修改背景
        findViewById<TextView>(R.id.conectSwitchTextView).setBackgroundResource(if (connectClosed) R.drawable.shape_receive_connect_switch_allow_bg else R.drawable.shape_receive_connect_switch_close_bg)
    }

    /**
     *  连麦个数的限制，
     *  当连麦人数到达上限时，会禁止点击。
     */
    fun connectCountLimit(maxCount: Int?) {
        // With no limit given, the button keeps whatever state it had.
        maxCount ?: return
        // The button is disabled once one fewer than the number of stream ids reaches the limit.
        // For example, 3 stream ids against a maxCount of 2 gives 2 >= 2, so it is disabled.
        if (ZegoLiveEntity.shareInstance().getStreamIds().size - 1 >= maxCount) {
            findViewById<TextView>(R.id.linkTextView).setBackgroundResource(R.drawable.shape_start_connect_button_disable_bg)
            findViewById<TextView>(R.id.linkTextView).setTextColor(0xFFA9A9A9.toInt())
            findViewById<TextView>(R.id.linkTextView).text = context.getString(R.string.max_connect)
            findViewById<TextView>(R.id.linkTextView).isEnabled = false
        } else {
            findViewById<TextView>(R.id.linkTextView).setBackgroundResource(R.drawable.shape_start_connect_button)
            findViewById<TextView>(R.id.linkTextView).setTextColor(Color.WHITE)
            findViewById<TextView>(R.id.linkTextView).text = context.getString(R.string.link)
            findViewById<TextView>(R.id.linkTextView).isEnabled = true
        }
    }

    /**
     * 当主播与用户连麦时，显示连麦状态
     */
    fun startUserConnect() {
        // Swaps the profile and link buttons for the linking status; userConnectTimeOut and
        // fillView swap them back.
        findViewById<TextView>(R.id.openProfileTextView).visibility = View.GONE
        findViewById<TextView>(R.id.linkTextView).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.connectStateLayout).visibility = View.VISIBLE
        findViewById<TextView>(R.id.connectStateTextView).text = context.getString(R.string.linking)
    }

    /**
     * 当连麦请求超时时，初始化显示状态
     */
    fun userConnectTimeOut() {
        findViewById<RelativeLayout>(R.id.connectStateLayout).visibility = View.GONE
        findViewById<TextView>(R.id.openProfileTextView).visibility = View.VISIBLE
        findViewById<TextView>(R.id.linkTextView).visibility = View.VISIBLE
        ToastUtils.showError(context, R.string.liveshow_connect_timeout)
    }

    /**
     * 关闭连麦申请
     */
    fun closeViewerConnect(close: Boolean) {
        // The flag changes before the request finishes, and a failed request reverts the flag
        // and the button before the error handler runs.
        connectClosed = close
        // The success callback is empty because the state was already applied above, so only the
        // error path has work to do.
        networkStore.liveShowService.liveConnectRequestClose(liveShowModel?.itemId, close)
                .map(ResultDataHandler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({}, {
                    // Restores the flag and button to the state before the toggle; the error
                    // handler then reports the failure.
                    connectClosed = !close
                    connectSwitchViewChange(!close)
                    ResultErrorHandler.handle(it)
                })
                ?.also { addSubscription(it) }
    }


    /**
     * Resets the picker for a new request list: it shows the buttons, forgets the selection,
     * re-arms the menu animation and rebuilds the adapter. users is padded in place by
     * createUserPickerModels, and waitingToConnectCount is shown separately from the list size.
     */
    fun fillView(users: MutableList<LiveRequestModel?>, liveShowModel: LiveShowModel?, waitingToConnectCount: Int? = 0) {
        findViewById<TextView>(R.id.openProfileTextView).visibility = View.VISIBLE
        findViewById<TextView>(R.id.linkTextView).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.connectStateLayout).visibility = View.GONE
        this.liveShowModel = liveShowModel
        UserPickerRecyclerViewHolder.checkedRequest = null
        UserPickerRecyclerViewHolder.checkedView = null
        isMenuShow = false
        // This is checked before padding, so an empty list shows the placeholder and produces no
        // rows.
        if (users.isEmpty()) {
            findViewById<RecyclerView>(R.id.userRecyclerView).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.emptyHolder).visibility = View.VISIBLE
            findViewById<TextView>(R.id.userCountTextView).visibility = View.GONE
        } else {
            findViewById<RecyclerView>(R.id.userRecyclerView).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.emptyHolder).visibility = View.GONE
            findViewById<TextView>(R.id.userCountTextView).visibility = View.VISIBLE
        }
        val adapter = UserPickerRecyclerAdapter()
        adapter.addModels(UserPickerModel.createUserPickerModels(users))
        findViewById<RecyclerView>(R.id.userRecyclerView).adapter = adapter
        findViewById<TextView>(R.id.userCountTextView).text = context.getString(R.string.wait_count_for_viewer, waitingToConnectCount)
        // By this point users has already been padded to a multiple of eight, so the division is
        // exact. For example, 10 users become 16 entries, which gives 2 pages.
        val pagerCount = Math.round(users.size / 8f)
        findViewById<PagerIndicatorLayout>(R.id.pagerIndicatorLayout).setPagerCount(pagerCount)
        findViewById<PagerIndicatorLayout>(R.id.pagerIndicatorLayout).setCurrentPager(0)
        // If a pick shrank the container earlier, this puts back the height saved in onEvent.
        if (oldHeight != 0) {
            findViewById<RelativeLayout>(R.id.pagerIndicatorContainerLayout).layoutParams.height = oldHeight
            findViewById<RelativeLayout>(R.id.pagerIndicatorContainerLayout).requestLayout()
        }
    }

    /**
     * Runs on the main thread after an avatar tap. Only the first pick since fillView shrinks the
     * indicator container; later picks only move the highlight.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UserPickerEvent) {
        if (isMenuShow)
            return
        isMenuShow = true

        // Saved so the update listener can subtract from it and fillView can restore it.
        oldHeight = findViewById<RelativeLayout>(R.id.pagerIndicatorContainerLayout).height
        // The animated value ends at the menu layout's height, so over 300 ms the container
        // shrinks by that much from the saved height.
        val valueAnimator = ValueAnimator.ofInt(findViewById<LinearLayout>(R.id.menuLayout).height)
        valueAnimator.duration = 300
        valueAnimator.addUpdateListener {
            val valueNow = it.animatedValue as Int   // don't forget to cast it to (Int)
            findViewById<RelativeLayout>(R.id.pagerIndicatorContainerLayout).layoutParams.height = oldHeight - valueNow
            findViewById<RelativeLayout>(R.id.pagerIndicatorContainerLayout).requestLayout()
        }
        valueAnimator.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drops the view reference held in the shared companion, since that field outlives this
        // layout.
        UserPickerRecyclerViewHolder.checkedView = null
    }

    companion object {
        /**
         * The number of avatars per row, used by the holder's width math; it matches the chunk
         * size of four in createUserPickerModels.
         */
        val AvatarCount = 4
    }

    /**
     * Carries the tapped request from a row holder to onEvent, and can be null only if
     * checkedRequest is.
     */
    data class UserPickerEvent(val request: LiveRequestModel?)
}
