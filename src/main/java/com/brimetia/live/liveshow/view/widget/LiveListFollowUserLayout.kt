/*
 * Shows a horizontal strip of followed users who are live now, with a label giving their count.
 * config creates the FollowLiveShowAdapter and attaches it to followUserList the first time it
 * runs. Every call replaces the adapter's models and refreshes the count. Tapping an item logs a
 * view action and opens that live show as a viewer.
 */
package com.brimetia.live.liveshow.view.widget

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.live.model.LiveShowModel
import com.brimetia.live.liveshow.ui.liveshow.activity.LiveStarter
import com.brimetia.live.liveshow.ui.liveshow.activity.LiveshowOpenSource
import com.brimetia.live.liveshow.ui.liveshow.adapter.FollowLiveShowAdapter
import kotlinx.android.synthetic.main.view_holder_follow_user_live_show_new.view.*
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.logger.actions.LiveLogAction
import quavarix.android.framework.logger.proto.ActionLog

class LiveListFollowUserLayout : FrameLayout {


    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
    }


    fun initView() {
        appInflate(this, R.layout.view_holder_follow_user_live_show_new, true)
    }


    var adapter: FollowLiveShowAdapter? = null

    /**
     * A null list returns at once and keeps what is already shown. An empty list clears the strip
     * and shows a count of 0.
     */
    fun config(followList: List<LiveShowModel>?) {
        followList ?: return
        // The adapter, click handler and layout manager are set up only once, so later calls only
        // swap the data.
        if (adapter == null) {
            adapter = FollowLiveShowAdapter().apply {

                viewHolderConfig.model {
                    Log.i("FollowUserLiveShowView ", "click model")
                    // Only LiveShowModel items are handled, and taps on any other model type are
                    // ignored. The view is logged before the live room is started.
                    if (it is LiveShowModel) {
                        Log.i("FollowUserLiveShowView", "click model is LiveshowModel")
                       LiveLogAction.instance.logLiveView(it.itemId, ActionLog.ActionLogModule.FollowLiveShow)
                        LiveStarter.starterForViewer(
                            context = context,
                            liveShowModel = it,
                            source = LiveshowOpenSource.Follow,
                            sensorType = "关注列表"
                        )
                    }
                }
            }

            followUserList.layoutManager = LinearLayoutManager(
                context,
                LinearLayoutManager.HORIZONTAL,
                false
            )

            followUserList.adapter = adapter

        }

        // The adapter's list is cleared before the new items are added, so items are replaced, not
        // appended. notifyDataSetChanged then redraws the whole strip.
        adapter?.modelList?.clear()
        adapter?.addModels(followList)
        adapter?.notifyDataSetChanged()
        followCountTextView.text = context.getString(R.string.liveing_of_followed_user,followList.size)


    }

}
