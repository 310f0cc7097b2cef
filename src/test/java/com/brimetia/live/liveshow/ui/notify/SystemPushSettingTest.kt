/*
 * Checks SystemPushSetting.showSystemPushPrompt against a plain View whose visibility stands for
 * the prompt. Before every test, system notifications are reported as disabled through the
 * NotificationManager shadow. The function reads and changes the SystemPushSettingModel it is
 * given, so one model carries state from one call to the next.
 */
package com.brimetia.live.liveshow.ui.notify

import android.app.NotificationManager
import android.content.Context
import android.view.View
import org.robolectric.RuntimeEnvironment
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import quavarix.android.framework.data.push.SystemPushSettingModel
import quavarix.android.framework.logger.proto.ActionLog
import quavarix.android.framework.storage.LocalStoreSettings

/** When the notify lists ask the user to turn notifications on. */
@RunWith(RobolectricTestRunner::class)
class SystemPushSettingTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Starts GONE, so any VISIBLE seen in a test was set by showSystemPushPrompt.
     */
    private val prompt = View(context).apply { visibility = View.GONE }

    /**
     * Every call passes the Notify module and 2. Only the model and the unread count vary between
     * calls.
     */
    private fun show(model: SystemPushSettingModel, unread: Int) =
            SystemPushSetting.showSystemPushPrompt(context, prompt, model, unread, ActionLog.ActionLogModule.Notify, 2)

    @Before
    fun pushOff() {
        MMKV.initialize(context)
        // Every test starts with notifications off. The second test turns them on partway through.
        shadowOf(context.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
    }

    @Test
    fun promptShowsForUnreadWhilePushIsOffAndNotYetKeepsEveryListsPromptAway() {
        val model = SystemPushSettingModel()
        // With 0 unread the prompt stays hidden. With 3 unread on the same model it shows.
        show(model, 0)
        assertEquals(View.GONE, prompt.visibility)
        show(model, 3)
        assertEquals(View.VISIBLE, prompt.visibility)
        // Once shown it stays while the day lasts, unread or not.
        show(model, 0)
        assertEquals(View.VISIBLE, prompt.visibility)

        SystemPushSetting.resetSystemPushSetting()
        // After resetSystemPushSetting, the stored likes-list model keeps that list's prompt
        // hidden even with 3 unread.
        show(LocalStoreSettings.likeSystemPushSetting.get()!!, 3)
        assertEquals(View.GONE, prompt.visibility)
    }

    @Test
    fun aPromptShownForADayIsWithdrawnAndTurningPushOnCountsOnce() {
        // displayTime is 25 × 3600 × 1000 = 90,000,000 ms earlier, an hour past a day. The call
        // must hide the prompt and set closeTime.
        val model = SystemPushSettingModel(isPlaying = true, isPlayed = true, displayTime = System.currentTimeMillis() - 25 * 3600 * 1000L)
        show(model, 3)
        assertEquals(View.GONE, prompt.visibility)
        assertTrue(model.closeTime > 0)

        shadowOf(context.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(true)
        // With notifications now enabled, a model marked playing and played must come back with
        // both flags false, and the prompt must stay hidden.
        val played = SystemPushSettingModel(isPlaying = true, isPlayed = true)
        show(played, 3)
        assertFalse(played.isPlaying || played.isPlayed)
        assertEquals(View.GONE, prompt.visibility)
    }
}
