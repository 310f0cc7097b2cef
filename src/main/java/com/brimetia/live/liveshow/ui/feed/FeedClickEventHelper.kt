/*
 * Turns taps on feed card views into actions by building a map from view IDs to handlers that each
 * receive the tapped item. Each handler acts only when the item is a FeedModel. Handlers log
 * sensor and action events, then open a profile, hashtag list, map, URL or private message screen.
 * The aloha handler flags the user's cards, sends a match-like request and clears the flags again
 * on failure. Indices into modelList are used directly as RecyclerView layout and adapter
 * positions, so the list must match the displayed order.
 */
package com.brimetia.live.liveshow.ui.feed

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.brimetia.live.liveshow.AlohaLiveShow
import com.brimetia.live.liveshow.OpenViewName
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.sensorslog.SensorsFeedLog
import com.brimetia.live.liveshow.sensorslog.SensorsMatchLog
import com.brimetia.live.liveshow.store.NetworkStore
import com.brimetia.live.liveshow.ui.feed.activity.HashTagFeedListActivity
import com.brimetia.live.liveshow.ui.feed.activity.MapActivity
import com.brimetia.live.liveshow.ui.feed.adapter.TrendFeedListAdapter
import com.brimetia.live.liveshow.ui.feed.layout.FeedUserInfoLayout
import com.brimetia.live.liveshow.ui.feed.viewholder.BaseFeedViewHolder
import com.brimetia.live.liveshow.ui.feed.viewholder.TrendFeedViewHolder
import com.brimetia.live.liveshow.ui.user.activity.ProfileActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import quavarix.android.framework.constants.AlohaPrefer
import quavarix.android.framework.constants.ViewProfilePrefer
import quavarix.android.framework.data.feed.model.FeedModel
import quavarix.android.framework.data.feed.model.FeedPraiseGuideModel
import quavarix.android.framework.data.feed.model.StaggeredRecommendContext
import quavarix.android.framework.extension.putModel
import quavarix.android.framework.logger.LoggerModuleInfo
import quavarix.android.framework.logger.LoggerSender
import quavarix.android.framework.logger.ToastUtils
import quavarix.android.framework.logger.actions.FeedLogAction
import quavarix.android.framework.logger.actions.ProfileLogAction
import quavarix.android.framework.logger.proto.ActionLog
import quavarix.android.framework.network.ApiRequestDisposedWatcher
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.router.UrlRouter
import quavarix.android.framework.sensorslog.FeedSensorContext
import quavarix.android.framework.sensorslog.ProfileSensorContext
import quavarix.android.framework.sensorslog.SensorContext
import quavarix.android.framework.sensorslog.SensorPosition
import quavarix.android.framework.sensorslog.SensorScene
import quavarix.android.framework.storage.LocalStoreSettings
import quavarix.android.framework.ui.web.WebStyleEnum
import quavarix.android.framework.ui.web.WebStyleViewModel

/**
 * context may be null or any Context and is cast per use. recommendContext, when present, is
 * passed on to profile, private message and aloha logging.
 */
class FeedClickEventHelper(
    private val context: Context?,
    private val feedRecyclerView: RecyclerView,
    private val modelList: MutableList<Any>,
    private val displayAlohaBtn: Boolean = true,
    private val sensorsContext: FeedSensorContext,
    private val recommendContext: StaggeredRecommendContext? = null
) {
    /**
     * Lazy, so the store is only created on the first aloha click.
     */
    private val networkStore by lazy {
        NetworkStore()
    }

    /**
     * A new map is built on each call, so handlers capture this helper's current fields. Any
     * argument that is not a FeedModel is ignored silently.
     */
    fun getClickListenerMap(): MutableMap<Int, (Any?) -> Unit> {
        return mutableMapOf(
            R.id.userPhotoAHImageView to {
                if (it is FeedModel) {
                    feedJumpToProfileLog(it)
                    visitProfile(it)
                }
            },
            R.id.feedUserNameTextView to {
                // Same navigation as the avatar but with no jump log.
                if (it is FeedModel)
                    visitProfile(it)
            },
            R.id.feedAlohaButton to {
                if (it is FeedModel) {
                    // Every feed item by the same user is marked as aloha'd before the request is
                    // sent. The flag is cleared again if the request fails.
                    setUserAloha(it, true)
                    alohaClick(it)
                }
            },
            R.id.hashTagNameTextView to {
                if (it is FeedModel) {
                    // Without a hashtag nothing happens, not even the sensor log.
                    it.hashtag?.let { hashs ->
                        SensorsFeedLog.hashtagLabelClick(
                            it.user.userId(),
                            it.postId,
                            it.feedType,
                            it.hashtag?.name,
                            it.uniqueId,
                            sensorsContext.position,
                            sensorsContext.source
                        )
                        FeedLogAction.instance.logHashtagClick(
                            hashs.itemId,
                            LoggerSender.LoggerSource.Desc
                        ) //click hashtag title
                        // The new module is Hashtag, and this helper's current module and source
                        // are passed along with it.
                        val module = LoggerModuleInfo(
                            ActionLog.ActionLogModule.Hashtag,
                            sensorsContext.module.currentModule,
                            sensorsContext.module.source
                        )
                        // The hashtag screen gets Hashtag as both position and scene, while the
                        // caller's position and source are kept alongside.
                        val sensorContext = FeedSensorContext(
                            SensorPosition.Hashtag,
                            sensorsContext.position,
                            sensorsContext.source,
                            module,
                            SensorScene.Hashtag
                        )
                        HashTagFeedListActivity.starter(context, hashs.itemId, sensorContext)
                    }
                }
            },
            R.id.customTagNameLayout to {
                if (it is FeedModel) {
                    // Does nothing unless both the custom tag and its url are present.
                    it.customTag?.url?.let { url -> UrlRouter.openUrl(context, url, null) }
                }
            },
            R.id.userLocationTextView to {
                if (it is FeedModel) {
                    // The POI click is logged before the map opens with the item's venue,
                    // coordinates and abroad flag.
                    SensorsFeedLog.poiClick(
                        it.user.userId(),
                        it.postId,
                        it.feedType,
                        it.uniqueId,
                        it.venue,
                        sensorsContext.position,
                        sensorsContext.source
                    )
                    MapActivity.starter(
                        context,
                        it.venue,
                        it.latitude,
                        it.longitude,
                        it.venueAbroad
                    )
                }
            },
            R.id.feedSponsorLayout to {
                if (it is FeedModel) {
                    SensorsFeedLog.sponsorClick(it.sponsor?.url, it.postId)
                    // The last argument is true only when a sponsor object exists.
                    FeedLogAction.instance.logFeedLinkClick(
                        sensorsContext.module,
                        it.postId,
                        it.sponsor?.url,
                        it.sponsor != null
                    )
                    // Opened with the card web style rather than the default used for custom tags.
                    UrlRouter.openUrl(
                        context,
                        it.sponsor?.url,
                        WebStyleViewModel(WebStyleEnum.CardStyle)
                    )
                }
            },
            R.id.feedPraiseButton to {
                // The contains check keeps indexOf from returning -1 for an item not in the list.
                if (it is FeedModel && modelList.contains(it)) {
                    val index = modelList.indexOf(it)
                    // Null when the row is not laid out or is not a BaseFeedViewHolder, so the
                    // animation is skipped but the guide position is still saved.
                    val viewHolder =
                        feedRecyclerView.findViewHolderForLayoutPosition(index) as? BaseFeedViewHolder
                    viewHolder?.startPraiseAnimation(it, true)
                    var feedPraiseGuideModel =
                        LocalStoreSettings.feedPraiseGuide
                            .get()
                    // Falls back to a default model when nothing has been stored yet.
                    if (feedPraiseGuideModel == null) {
                        feedPraiseGuideModel = FeedPraiseGuideModel()
                    }
                    if (feedPraiseGuideModel.isFirstDisplay) {
                        //这里更新点赞的位置，注意index可能需要加上热点头部的位置
                        val finalIndex = index + 2
                        feedPraiseGuideModel.showPosition = finalIndex
                        // Saved only while isFirstDisplay is true, so later praises no longer move
                        // the stored position.
                        LocalStoreSettings.feedPraiseGuide.set(feedPraiseGuideModel)
                    }
                }
            },
            R.id.privateChatButton to {
                if (it is FeedModel) {
                    val module = LoggerModuleInfo(
                        ActionLog.ActionLogModule.Inbox,
                        sensorsContext.module.currentModule,
                        sensorsContext.module.source
                    )
                    // MessageDetail becomes the position, and the caller's position, source and
                    // scene are kept as context.
                    val sensorContext = SensorContext(
                        SensorPosition.MessageDetail,
                        sensorsContext.position,
                        sensorsContext.source,
                        module,
                        sensorsContext.scene
                    )
                    // The bundle carries the feed model, the sensor context and, only when set,
                    // the recommend context.
                    val b = Bundle()
                    b.putModel(it)
                    b.putModel(sensorContext)
                    if (recommendContext != null) {
                        b.putModel(recommendContext)
                    }
                    // A context that is not a FragmentActivity is passed as null.
                    AlohaLiveShow.applicationHelper.openAlohaActivity(
                        context as? FragmentActivity,
                        OpenViewName.StartPrivateMessage, b
                    )
                }
            }
        )
    }


    /**
     * Feed 主页加一些log
     */
    fun feedJumpToProfileLog(model: FeedModel) {
        // Null when the aloha button is not shown, otherwise whether this feed is still
        // un-aloha'd.
        val isShowAlohaButton = if (displayAlohaBtn) model.isUnAlohaFeed else null
        ProfileLogAction.instance.logJump2Profile(
            sensorsContext.module,
            isShowAlohaButton,
            model.user.userId(),
            model.postId,
            model.recommendId
        )
    }

    fun visitProfile(model: FeedModel) {
        // Only FeedDetail gets its own value, and every other position uses the Feed value.
        val prefer: String? = when (sensorsContext.position) {
            SensorPosition.Feed -> ViewProfilePrefer.FeedToProfile.value
            SensorPosition.FeedDetail -> ViewProfilePrefer.FeedDetailToProfile.value
            else -> ViewProfilePrefer.FeedToProfile.value
        }
        val sensorContext = ProfileSensorContext(
            prefer,
            model.postId,
            model.user.me,
            sensorsContext.position,
            sensorsContext.source,
            sensorsContext.module,
            sensorsContext.scene
        )
        // The profile screen receives the feed's user, the built sensor context and any recommend
        // context.
        ProfileActivity.starter(context, model.user, sensorContext, recommendContext = recommendContext)
    }

    fun alohaClick(model: FeedModel) {
        // Both analytics events are sent before the request, so they are logged even if the
        // request fails.
        SensorsMatchLog.alohaClick(
            model.user.userId(),
            "点击",
            sensorsContext.position,
            sensorsContext.source,
            model.postId,
            recommendContext,
            null,
            sensorsContext.scene
        )
        ProfileLogAction.instance.logAloha(
            sensorsContext.module,
            model.user.userId(),
            model.postId,
            recommendId = model.recommendId
        )

        // Positions other than Feed and FeedDetail send no aloha source.
        val aloha: String? = when (sensorsContext.position) {
            SensorPosition.Feed -> AlohaPrefer.Feed.value
            SensorPosition.FeedDetail -> AlohaPrefer.FeedDetail.value
            else -> null
        }

        // context 为 ApiRequestDisposedWatcher 时由其统一管理请求
        val watcher = context as? ApiRequestDisposedWatcher
        // The user ID is sent with three null arguments and the aloha source. ResultDataHandler
        // maps the response before results are observed on the main thread so the toast and flags
        // change there.
        val disposed = networkStore.userService.userMatchLike(model.user.userId(), null, null, null, aloha)
            .map(ResultDataHandler())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Only this model's user is set here, since setUserAloha already flagged the
                // others before the request.
                model.user.aloha = true
                ToastUtils.showSuccess(context, R.string.have_follow)
            }) {
                // The watcher's request context is null when context is not a watcher.
                ResultErrorHandler.handle(it, watcher?.startRequestContext)
                // Clears the flag on every card of this user, undoing the earlier setUserAloha.
                setUserAloha(model, false)
            }
        // Without a watcher the disposable is not registered anywhere in this class.
        watcher?.addDisposable(disposed)
    }

    /**
     * Sets the aloha flag on every feed item by the model's user and redraws them, so all of that
     * user's cards update at once. Only holders currently laid out are found. Off-screen items
     * rely on the adapter notification to pick up the new flag when rebound.
     */
    private fun setUserAloha(model: FeedModel, aloha: Boolean) {
        // Items are matched by user ID, so the same user on several cards is updated once per
        // card, each with its own redraw and notification.
        modelList.forEachIndexed { index: Int, any: Any ->
            if (any is FeedModel && any.user.userId() == model.user.userId()) {
                any.user.aloha = aloha
                // The same index is used as both the layout position here and the adapter position
                // below.
                val viewHolder = feedRecyclerView.findViewHolderForLayoutPosition(index) as? TrendFeedViewHolder
                viewHolder?.itemView?.findViewById<FeedUserInfoLayout>(R.id.feedUserInfoLayout)
                    ?.setFeedUserInfo(any)
                (feedRecyclerView.adapter as? TrendFeedListAdapter)?.notifyItemChanged(index)
            }
        }
    }
}
