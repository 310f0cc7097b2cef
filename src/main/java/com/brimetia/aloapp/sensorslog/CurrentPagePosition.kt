/*
 * Turns the screen that a Context belongs to into a SensorPosition for sensors logging.
 * resolvePosition tests the context's runtime class against a fixed list of activities. Most of
 * them map to a constant, but the main, greet-list and notify screens ask the activity itself for
 * its position. Any context that is not listed, including a null one, yields
 * SensorPosition.Unknown.
 */
package com.brimetia.aloapp.sensorslog

import android.content.Context
import com.brimetia.aloapp.ui.chat.activity.ChatActivity
import com.brimetia.aloapp.ui.greet.activity.GreetListActivity
import com.brimetia.live.liveshow.ui.contact.activity.UnMatchSessionListActivity
import com.brimetia.live.liveshow.ui.feed.activity.FeedDetailActivity
import com.brimetia.live.liveshow.ui.feed.activity.FeedDetailListActivity
import com.brimetia.live.liveshow.ui.feed.activity.HashTagFeedListActivity
import com.brimetia.live.liveshow.ui.feed.activity.PraisedFeedActivity
import com.brimetia.live.liveshow.ui.feed.activity.TaggedMeFeedActivity
import com.brimetia.live.liveshow.ui.greet.activity.GreetSendActivity
import com.brimetia.live.liveshow.ui.liveshow.activity.LiveShowForActorActivity
import com.brimetia.live.liveshow.ui.liveshow.activity.LiveShowPagerActivity
import com.brimetia.live.liveshow.ui.main.activity.MainActivity
import com.brimetia.live.liveshow.ui.media.activity.EditAvatarActivity
import com.brimetia.live.liveshow.ui.media.activity.EditVideoAvatarActivity
import com.brimetia.live.liveshow.ui.notify.NotifyPagerActivity
import com.brimetia.live.liveshow.ui.search.SearchActivity
import com.brimetia.live.liveshow.ui.setting.activity.MatchFilterActivity
import com.brimetia.live.liveshow.ui.setting.activity.PrivacyActivity
import com.brimetia.live.liveshow.ui.user.activity.FollowUserListActivity
import com.brimetia.live.liveshow.ui.user.activity.FollowingUserListActivity
import com.brimetia.live.liveshow.ui.user.activity.ProfileActivity
import com.brimetia.live.liveshow.ui.user.fragment.UserInfoEditActivity
import com.brimetia.live.mediapicker.activity.MediaPickerActivity
import quavarix.android.framework.sensorslog.SensorPosition

/**
 * Holds no state, so each call depends only on the context passed in.
 */
object CurrentPagePosition {

    /**
     * The result is nullable because of the MainActivity branch. A MainActivity whose
     * currentFragment is null short-circuits the safe call and returns null, not Unknown, so
     * callers must handle both null and Unknown.
     */
    fun resolvePosition(context: Context?): SensorPosition? {
        // Branches are checked from top to bottom and the first type match wins. If one listed
        // activity extends another, the subclass must appear above its parent to get its own
        // position. A null context matches none of the is-checks and falls through to else.
        return when (context) {
            is MainActivity -> context.currentFragment?.getCurrentAppStartOrEndPageName()
            is LiveShowForActorActivity -> SensorPosition.Broadcast
            is EditAvatarActivity,
            is EditVideoAvatarActivity -> SensorPosition.EditAvatar
            is FeedDetailActivity -> SensorPosition.FeedDetail
            is GreetSendActivity -> SensorPosition.Greet
            is GreetListActivity -> context.currentFragmentName
            is HashTagFeedListActivity -> SensorPosition.Hashtag
            is MediaPickerActivity -> SensorPosition.ImageEditor
            is LiveShowPagerActivity -> SensorPosition.LiveShowRoom
            is MatchFilterActivity -> SensorPosition.MatchFilter
            is ChatActivity -> SensorPosition.MessageDetail
            is FollowUserListActivity -> SensorPosition.MyAloha
            is FollowingUserListActivity -> SensorPosition.MyAlohaGet
            is NotifyPagerActivity -> context.openAppViewName
            is FeedDetailListActivity -> SensorPosition.PostStream
            is PraisedFeedActivity -> SensorPosition.PraisedFeed
            is ProfileActivity -> SensorPosition.Profile
            is TaggedMeFeedActivity -> SensorPosition.TagedFeed
            is UnMatchSessionListActivity -> SensorPosition.UnmatchedMessage
            is PrivacyActivity -> SensorPosition.PrivacySetting
            is UserInfoEditActivity -> SensorPosition.EditProfile
            is SearchActivity -> SensorPosition.Search
            else -> SensorPosition.Unknown
        }
    }
}
