/*
 * Checks three LocalStore rules without Android. A null balance keeps the cached one, and unread
 * chat counts never drop below zero. The nearby refresh check turns true only after the switch is
 * flipped.
 */
package com.brimetia.live.liveshow.store

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class LocalStoreTest {

    @Test
    fun balanceKeepsTheLastKnownValueWhenNoneIsSent() {
        LocalStore.setBalanceCache(120L)
        // null leaves the last known balance in place.
        LocalStore.setBalanceCache(null)
        assertEquals(120L, LocalStore.balanceCache)
        LocalStore.setBalanceCache(30L)
        assertEquals(30L, LocalStore.balanceCache)
    }

    @Test
    fun readingAConversationTakesItsUnreadOffTheChatCountDownToZero() {
        LocalStore.setChatUnreadCount(5)
        LocalStore.subductionUnreadCount(2)
        assertEquals(3, LocalStore.getChatUnreadCount())
        // 3 minus 10 stops at 0 rather than going negative.
        LocalStore.subductionUnreadCount(10)
        assertEquals(0, LocalStore.getChatUnreadCount())
    }

    @Test
    fun nearbyListReloadsOnlyWhenStaleOrSwitched() {
        LocalStore.resetRefreshTime()
        // Straight after a reset the list counts as fresh, so no reload.
        assertFalse(LocalStore.checkNearbyRefreshTime())
        LocalStore.freshNearbyUserListSwitch()
        assertTrue(LocalStore.checkNearbyRefreshTime())
    }
}
