/*
 * Drives autoplay of video items in a feed RecyclerView and shows one-time guide overlays on
 * chosen items. Decisions depend on which positions the LinearLayoutManager reports as visible and
 * on where each item's top sits relative to playMaskHeight. The visible ranges come from two
 * computed properties that are read again on every call, so each method sees the current scroll
 * state. Whether a video is playing is read from the FeedVideoContentLayout inside each holder,
 * and playback is switched through the holder's start and stop methods. Guide progress lives in
 * LocalStoreSettings models that each check reads, changes and writes back, so repeated calls move
 * the target positions over time.
 */
package com.brimetia.live.liveshow.ui.feed

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.feed.layout.FeedVideoContentLayout
import com.brimetia.live.liveshow.ui.feed.viewholder.BaseFeedViewHolder
import quavarix.android.framework.data.feed.model.FeedModel
import quavarix.android.framework.data.feed.model.FeedPraiseGuideModel
import quavarix.android.framework.data.feed.model.FeedZoomGuideModel
import quavarix.android.framework.extension.dpToPx
import quavarix.android.framework.extension.getDisplayHeight
import quavarix.android.framework.extension.getScreenHeight
import quavarix.android.framework.extension.getStatusBarHeight
import quavarix.android.framework.storage.LocalStoreSettings

/**
 * modelList is indexed by the same positions as the layout, and entries that are not FeedModel are
 * skipped everywhere. playMaskHeight is a y coordinate inside the RecyclerView that decides which
 * item counts as current or should play.
 */
class FeedVideoPlayHelper(private val context: Context,
                          private val feedRecyclerView: RecyclerView,
                          private val modelList: MutableList<Any>,
                          private val playMaskHeight: Int) {

    /**
     * Top edge of the band where a guide may show: status bar height plus 48dp. An item qualifies
     * when it overlaps the band from showGuideTop to showGuideBottom.
     */
    private val showGuideTop = getStatusBarHeight(context) + dpToPx(context, 48)
    /**
     * Bottom edge of the guide band: screen height minus 200dp. checkVideoAutoPlay uses the same
     * offset to stop videos near the bottom.
     */
    private val showGuideBottom = getScreenHeight(context) - dpToPx(context, 200)

    /**
     * Null when the RecyclerView has no layout manager or a different type, and then every public
     * method does nothing or returns null.
     */
    private val layoutManager: LinearLayoutManager?
        get() = feedRecyclerView.getLayoutManager() as? LinearLayoutManager

    /**
     * First and last partially visible positions, or null if either is -1 (no position), for
     * example before the first layout or when the list is empty.
     */
    private val visibleItemPosition: Pair<Int, Int>?
        get() {
            val layoutManager = layoutManager
            if (layoutManager != null) {
                val firstVisibleItem = layoutManager!!.findFirstVisibleItemPosition()
                val lastVisibleItem = layoutManager!!.findLastVisibleItemPosition()
                if (firstVisibleItem != -1 && lastVisibleItem != -1) {
                    return Pair(firstVisibleItem, lastVisibleItem)
                }
            }
            return null
        }

    /**
     * Same, but only for fully visible items. An item taller than the viewport is never fully
     * visible, so this can be null while visibleItemPosition is not.
     */
    private val completeVisiblePosition: Pair<Int, Int>?
        get() {
            val layoutManager = layoutManager
            if (layoutManager != null) {
                val firstVisibleItem = layoutManager!!.findFirstCompletelyVisibleItemPosition()
                val lastVisibleItem = layoutManager!!.findLastCompletelyVisibleItemPosition()
                if (firstVisibleItem != -1 && lastVisibleItem != -1) {
                    return Pair(firstVisibleItem, lastVisibleItem)
                }
            }
            return null
        }

    /**
     * Scans visible items from top to bottom and starts the first video item that is on screen,
     * has its top at or above playMaskHeight and is not already playing, then stops scanning.
     */
    fun startPlayFeedVideo() {
        val visibleItemPosition = visibleItemPosition
        if (visibleItemPosition != null) {
            val layoutManager = layoutManager
            if (layoutManager != null) {
                val firstVisibleItem = visibleItemPosition.first
                val lastVisibleItem = visibleItemPosition.second
                for (q in firstVisibleItem..lastVisibleItem) {
                    val view = layoutManager!!.findViewByPosition(q)
                    val holder = feedRecyclerView.findViewHolderForLayoutPosition(q) as? BaseFeedViewHolder
                    if (modelList.size > q) {
                        val model = modelList[q] as? FeedModel
                        val height = if (holder != null) holder.itemView.height else getDisplayHeight(context)
                        if (holder != null && model != null && model.video != null) {
                            // Skips items that have scrolled fully above the top (top + height <=
                            // 0) or whose top lies below playMaskHeight; a missing view counts as
                            // top 0. Example: with playMaskHeight 600, an item with top -300 and
                            // height 500 gives 200 > 0 and -300 <= 600, so it is eligible.
                            if ((view?.top ?: 0) + height <= 0 || (view?.top ?: 0) > playMaskHeight) continue
                            // videoIsPlaying returns null when the item has no
                            // FeedVideoContentLayout, and null is not equal to false. Such items,
                            // like items that are already playing, do not end the loop.
                            if (videoIsPlaying(holder) == false) {
                                holder.startPlayVideo()
                                break
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Stops every visible video item whose state reads true; items whose state is null are left
     * alone.
     */
    fun stopPlayFeedVideo() {
        val visibleItemPosition = visibleItemPosition
        if (visibleItemPosition != null) {
            val firstVisibleItem = visibleItemPosition.first
            val lastVisibleItem = visibleItemPosition.second
            for (q in firstVisibleItem..lastVisibleItem) {
                val holder = feedRecyclerView.findViewHolderForLayoutPosition(q) as? BaseFeedViewHolder
                if (modelList.size > q) {
                    val model = modelList[q] as? FeedModel
                    if (holder != null && model != null && model.video != null) {
                        if (videoIsPlaying(holder) == true) {
                            holder.stopPlayVideo()
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the first fully visible item when there is one. If that position is outside
     * modelList or is not a FeedModel, it returns null and does not fall back to the partially
     * visible scan.
     */
    fun getCurrentFeedItem(): FeedModel? {
        val visibleItemPosition = visibleItemPosition
        if (visibleItemPosition != null) {
            val layoutManager = layoutManager
            if (layoutManager != null) {
                val completeVisiblePosition = completeVisiblePosition
                if (completeVisiblePosition != null) {
                    val firstVisibleItemPositionCompleted = completeVisiblePosition.first
                    val lastVisibleItemPositionCompleted = completeVisiblePosition.second
                    if (firstVisibleItemPositionCompleted <= lastVisibleItemPositionCompleted) {
                        if (modelList.size > firstVisibleItemPositionCompleted) {
                            return modelList[firstVisibleItemPositionCompleted] as? FeedModel
                        }
                        return null
                    }
                }
                val firstVisibleItemPosition = visibleItemPosition.first
                val lastVisibleItemPosition = visibleItemPosition.second
                // Fallback when no item is fully visible: the first FeedModel that spans
                // playMaskHeight. Example: with mask 600, an item with top 400 and height 300
                // gives 700 >= 600 and 400 <= 600, so it is returned.
                for (q in firstVisibleItemPosition..lastVisibleItemPosition) {
                    val view = layoutManager.findViewByPosition(q)
                    val holder = feedRecyclerView.findViewHolderForLayoutPosition(q) as? BaseFeedViewHolder
                    if (modelList.size > q) {
                        val model = modelList[q] as? FeedModel
                        if (holder != null && model != null && ((view?.top ?: 0) + holder.itemView.height >= playMaskHeight) && (view?.top
                                ?: 0) <= playMaskHeight) {
                            return model
                        }
                    }
                }
            }
        }
        return null
    }

    /**
     * Runs in two passes. The first pass finds the currently playing holder. The second pass stops
     * videos that are out of range and starts the one spanning playMaskHeight, stopping the
     * earlier player first.
     */
    fun checkVideoAutoPlay() {
        val visibleItemPosition = visibleItemPosition
        if (visibleItemPosition != null) {
            val layoutManager = layoutManager
            if (layoutManager != null) {
                var mPlayFeedViewHolder: BaseFeedViewHolder? = null
                val firstVisibleItem = visibleItemPosition.first
                val lastVisibleItem = visibleItemPosition.second
                for (q in firstVisibleItem..lastVisibleItem) {
                    val holder = feedRecyclerView.findViewHolderForLayoutPosition(q) as? BaseFeedViewHolder
                    // If several visible holders are playing, the last one in position order is
                    // remembered.
                    if (holder != null && videoIsPlaying(holder) == true) mPlayFeedViewHolder = holder
                }
                val firstVisibleItemPosition = visibleItemPosition.first
                val lastVisibleItemPosition = visibleItemPosition.second
                for (q in firstVisibleItemPosition..lastVisibleItemPosition) {
                    val view = layoutManager.findViewByPosition(q)
                    val holder = feedRecyclerView.findViewHolderForLayoutPosition(q) as? BaseFeedViewHolder
                    if (modelList.size > q) {
                        val model = modelList[q] as? FeedModel
                        if (holder != null && model != null && model.video != null) {
                            val height = holder.itemView.height
                            val top = view?.top ?: 0
                            // The item has scrolled fully above the top. Example: height 500 and
                            // top -500 stops it.
                            if (top <= -height) {
                                if (videoIsPlaying(holder) == true) {
                                    holder.stopPlayVideo()
                                }
                            }
                            // The item's top has come within 200dp of the screen bottom, the same
                            // limit as showGuideBottom.
                            if (top >= getScreenHeight(context) - dpToPx(context, 200)) {
                                if (videoIsPlaying(holder) == true) {
                                    holder.stopPlayVideo()
                                }
                            }
                            if (model.video != null) {
                                // Spanning test as in getCurrentFeedItem: top <= playMaskHeight <=
                                // top + height.
                                if (top + height >= playMaskHeight && top <= playMaskHeight) {
                                    // If the spanning item is already the remembered player,
                                    // nothing changes.
                                    if (mPlayFeedViewHolder != holder) {
                                        if (videoIsPlaying(holder) == false) {
                                            mPlayFeedViewHolder?.stopPlayVideo()
                                            holder.startPlayVideo()
                                            // Cleared after the switch so the player that was just
                                            // stopped is not stopped again by a later match.
                                            mPlayFeedViewHolder = null
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Null when the item view has no FeedVideoContentLayout. Callers compare the result with true
     * or false, so null matches neither.
     */
    private fun videoIsPlaying(holder: BaseFeedViewHolder): Boolean? {
        val feedVideoContentLayout: FeedVideoContentLayout? = holder.itemView.findViewById(R.id.feedVideoContentLayout)
        return feedVideoContentLayout?.videoPlayState
    }

    /**
     * Acts only when a praise-guide model is stored and its showPosition is visible. If the
     * multi-image guide is already showing on that item, the target moves to the next position and
     * is saved, so a later call tries again. Otherwise the praise guide is shown and
     * isFirstDisplay is cleared so it never shows again.
     */
    fun checkFeedPraiseGuide() {
        var feedPraiseGuideModel = LocalStoreSettings.getFeedPraiseGuide().get() as FeedPraiseGuideModel?
        if (feedPraiseGuideModel != null) {
            val showPosition = feedPraiseGuideModel.showPosition
            val visibleItemPosition = visibleItemPosition
            if (visibleItemPosition != null) {
                val firstVisibleItemPosition = visibleItemPosition.first
                val lastVisibleItemPosition = visibleItemPosition.second
                if (firstVisibleItemPosition <= showPosition && lastVisibleItemPosition >= showPosition) {
                    val layoutManager = layoutManager
                    if (layoutManager != null) {
                        val view = layoutManager.findViewByPosition(showPosition)
                        if (view != null) {
                            val holder = feedRecyclerView.findViewHolderForLayoutPosition(showPosition) as? BaseFeedViewHolder
                            if (holder != null) {
                                // Overlap test with the guide band. Example: if showGuideTop is
                                // 150 and showGuideBottom is 1800, an item from 100 to 400
                                // overlaps because 100 <= 1800 and 400 >= 150.
                                if (feedPraiseGuideModel.isFirstDisplay && view.top <= showGuideBottom && view.bottom >= showGuideTop) {
                                    val audioProfileImageGuide: ImageView = holder.itemView.findViewById(R.id.multiImageGuide)
                                    if (audioProfileImageGuide.visibility == View.VISIBLE) {
                                        feedPraiseGuideModel.showPosition = feedPraiseGuideModel.showPosition + 1
                                        LocalStoreSettings.getFeedPraiseGuide().set(feedPraiseGuideModel)
                                    } else {
                                        holder.showFeedGuide(R.mipmap.feed_praise_guide_webp)
                                        feedPraiseGuideModel.isFirstDisplay = false
                                        LocalStoreSettings.getFeedPraiseGuide().set(feedPraiseGuideModel)
                                    }
                                }
                                // This runs even after isFirstDisplay is false, so a guide that is
                                // already shown is dismissed once its item leaves the band.
                                if (view.top > showGuideBottom || view.bottom < showGuideTop) {
                                    holder.stopFeedGuide()
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The zoom guide targets a window of positions from topPosition to bottomPosition. When
     * bottomPosition equals the praise guide's showPosition, the window is centred on it and
     * saved, and the method returns without showing anything on this call. Example: both equal 20,
     * so topPosition becomes 10 and bottomPosition 30.
     */
    fun checkFeedZoomGuide() {
        val feedZoomGuideModel = LocalStoreSettings.getFeedZoomGuide().get() as FeedZoomGuideModel?
                ?: FeedZoomGuideModel()
        // A missing praise model is replaced by a fresh one and is not saved.
        var feedPraiseGuideModel = LocalStoreSettings.getFeedPraiseGuide().get() as FeedPraiseGuideModel?
        if (feedPraiseGuideModel == null) feedPraiseGuideModel = FeedPraiseGuideModel()
        if (feedZoomGuideModel.bottomPosition == feedPraiseGuideModel.showPosition) {
            feedZoomGuideModel.topPosition = feedZoomGuideModel.bottomPosition - showFeedZoomGuidePosition
            feedZoomGuideModel.bottomPosition = feedZoomGuideModel.bottomPosition + showFeedZoomGuidePosition
            LocalStoreSettings.getFeedZoomGuide().set(feedZoomGuideModel)
            return
        }
        val visibleItemPosition = visibleItemPosition
        if (visibleItemPosition != null) {
            val firstVisibleItemPosition = visibleItemPosition.first
            val lastVisibleItemPosition = visibleItemPosition.second
            // The top end is checked first, so when both ends are visible only the top is handled
            // on this call.
            when {
                firstVisibleItemPosition <= feedZoomGuideModel.topPosition && lastVisibleItemPosition >= feedZoomGuideModel.topPosition -> {
                    val model = modelList.getOrNull(feedZoomGuideModel.topPosition) as? FeedModel
                    // Video posts are skipped by moving the target outward by one (top down,
                    // bottom up) and saving it, so the guide lands on a non-video item. getOrNull
                    // yields null for out-of-range positions, and a null model then goes to
                    // showFeedZoomGuide.
                    if (model?.type == FeedType.VideoPost.value) {
                        feedZoomGuideModel.topPosition = feedZoomGuideModel.topPosition - 1
                        LocalStoreSettings.getFeedZoomGuide().set(feedZoomGuideModel)
                    } else {
                        showFeedZoomGuide(feedZoomGuideModel, feedZoomGuideModel.topPosition)
                    }
                }
                firstVisibleItemPosition <= feedZoomGuideModel.bottomPosition && lastVisibleItemPosition >= feedZoomGuideModel.bottomPosition -> {
                    val model = modelList.getOrNull(feedZoomGuideModel.bottomPosition) as? FeedModel
                    if (model?.type == FeedType.VideoPost.value) {
                        feedZoomGuideModel.bottomPosition = feedZoomGuideModel.bottomPosition + 1
                        LocalStoreSettings.getFeedZoomGuide().set(feedZoomGuideModel)
                    } else {
                        showFeedZoomGuide(feedZoomGuideModel, feedZoomGuideModel.bottomPosition)
                    }
                }
            }
        }
    }

    /**
     * Uses the same band logic as the praise guide. When the multi-image guide is already visible,
     * the window end that equals position is moved outward by one instead of showing the zoom
     * guide.
     */
    private fun showFeedZoomGuide(feedZoomGuideModel: FeedZoomGuideModel, position: Int) {
        val layoutManager = layoutManager
        if (layoutManager != null) {
            val view = layoutManager.findViewByPosition(position)
            if (view != null) {
                val holder = feedRecyclerView.findViewHolderForLayoutPosition(position) as? BaseFeedViewHolder
                if (holder != null) {
                    if (feedZoomGuideModel.isFirstDisplay && view.top <= showGuideBottom && view.bottom >= showGuideTop) {
                        val audioProfileImageGuide: ImageView = holder.itemView.findViewById(R.id.multiImageGuide)
                        if (audioProfileImageGuide.visibility == View.VISIBLE) {
                            // If both ends equal position, only topPosition moves.
                            if (feedZoomGuideModel.topPosition == position) {
                                feedZoomGuideModel.topPosition = feedZoomGuideModel.topPosition - 1
                            } else if (feedZoomGuideModel.bottomPosition == position) {
                                feedZoomGuideModel.bottomPosition = feedZoomGuideModel.bottomPosition + 1
                            }
                            LocalStoreSettings.getFeedZoomGuide().set(feedZoomGuideModel)
                        } else {
                            holder.showFeedGuide(R.mipmap.feed_zoom_guide_webp)
                            feedZoomGuideModel.isFirstDisplay = false
                            LocalStoreSettings.getFeedZoomGuide().set(feedZoomGuideModel)
                        }
                    }
                    if (view.top > showGuideBottom || view.bottom < showGuideTop) {
                        holder.stopFeedGuide()
                    }
                }
            }
        }
    }

    /**
     * Returns the FeedModel entries at the partially visible positions, in order, skipping other
     * types and positions past the list end. It may return an empty list, and returns null only
     * when there is no layout manager or no visible range.
     */
    fun currentVisibleFeedList(): MutableList<FeedModel>? {
        val visibleItemPosition = visibleItemPosition
        if (visibleItemPosition != null) {
            val visibleList: MutableList<FeedModel> = mutableListOf()
            val firstVisibleItemPosition = visibleItemPosition.first
            val lastVisibleItemPosition = visibleItemPosition.second
            if (firstVisibleItemPosition <= lastVisibleItemPosition) {
                for (q in firstVisibleItemPosition..lastVisibleItemPosition) {
                    if (modelList.size > q) {
                        val feedModel = modelList[q] as? FeedModel
                        if (feedModel != null) {
                            visibleList.add(feedModel)
                        }
                    }
                }
            }
            return visibleList
        }
        return null
    }

    companion object {
        /**
         * Number of positions between the praise guide's showPosition and each end of the
         * zoom-guide window.
         */
        const val showFeedZoomGuidePosition = 10
    }
}
