package com.brimetia.live.liveshow.store

import java.util.concurrent.TimeUnit

/**
 * The app's in-memory state of this process: the coin balance last seen, the unread chat, greet
 * and notification counts that the badges show, whether the feed plays muted, and when the nearby
 * list was last loaded.
 */
class LocalStore {
    companion object {
        /**
         * The nearby list reloads on its own once it is older than this.
         */
        private val NEARBY_REFRESH_INTERVAL = TimeUnit.MINUTES.toMillis(10)

        var muteVideoFeed = true
        var localUserInfoChanged = false
        var localUserPublishNewFeed = false
        var balanceCache = 0L

        private var notifyCount = 0
        private var notifyAlohaCount = 0
        private var notifyPostLikeCount = 0
        private var notifyWithoutAlohaPostLikeCount = 0
        private var hasNewFeed = false
        private var chatUnreadCount = 0
        private var greetMessageCount = 0
        private var newMatchCount = 0
        private var nearbyRefreshTime = 0L

        @JvmName("markLocalUserInfoChanged")
        fun setLocalUserInfoChanged(changed: Boolean) {
            localUserInfoChanged = changed
        }

        /**
         * A null balance (not sent) keeps the one cached.
         */
        fun setBalanceCache(balance: Long?) {
            if (balance != null) balanceCache = balance
        }

        fun getNotifyCount() = notifyCount
        fun setNotifyCount(count: Int) {
            notifyCount = count
        }

        fun getNotifyAlohaCount() = notifyAlohaCount
        fun setNotifyAlohaCount(count: Int) {
            notifyAlohaCount = count
        }

        fun getNotifyPostLikeCount() = notifyPostLikeCount
        fun setNotifyPostLikeCount(count: Int) {
            notifyPostLikeCount = count
        }

        fun getNotifyWithoutAlohaPostLikeCount() = notifyWithoutAlohaPostLikeCount
        fun setNotifyWithoutAlohaPostLikeCount(count: Int) {
            notifyWithoutAlohaPostLikeCount = count
        }

        fun getHasNewFeed() = hasNewFeed
        fun setHasNewFeed(hasNew: Boolean) {
            hasNewFeed = hasNew
        }

        fun getChatUnreadCount() = chatUnreadCount
        fun setChatUnreadCount(count: Int) {
            chatUnreadCount = count
        }

        /**
         * Takes the unread messages of a conversation just read off the chat count, down to 0.
         */
        fun subductionUnreadCount(count: Int) {
            chatUnreadCount = maxOf(0, chatUnreadCount - count)
        }

        fun getGreetMessageCount() = greetMessageCount
        fun setGreetMessageCount(count: Int) {
            greetMessageCount = count
        }

        fun setNewMatchCount(count: Int) {
            newMatchCount = count
        }

        /**
         * True when the nearby list should reload: it was never loaded, a switch asked for it, or
         * it is older than NEARBY_REFRESH_INTERVAL.
         */
        fun checkNearbyRefreshTime(): Boolean {
            return System.currentTimeMillis() - nearbyRefreshTime > NEARBY_REFRESH_INTERVAL
        }

        /**
         * The nearby list was just loaded.
         */
        fun resetRefreshTime() {
            nearbyRefreshTime = System.currentTimeMillis()
        }

        /**
         * Makes the next check reload the nearby list (filters changed, another user logged in).
         */
        fun freshNearbyUserListSwitch() {
            nearbyRefreshTime = 0L
        }
    }
}
