package com.brimetia.aloapp

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.Switch
import com.brimetia.aloapp.model.bean.MessageSession
import com.brimetia.live.liveshow.ui.contact.fragment.ContactPagerFragment
import com.brimetia.live.liveshow.ui.main.activity.MainActivity
import org.robolectric.RuntimeEnvironment
import com.brimetia.aloapp.ChatStandIn.Companion.waitFor
import com.brimetia.aloapp.ui.chat.activity.ChatActivity
import com.brimetia.aloapp.ui.greet.activity.GreetListActivity
import com.brimetia.live.liveshow.store.LocalStore
import com.brimetia.live.liveshow.store.NetworkStore
import com.brimetia.live.liveshow.ui.contact.activity.GreetSettingActivity
import com.brimetia.live.liveshow.ui.greet.activity.GreetSendActivity
import com.brimetia.live.liveshow.view.widget.AppItemSwitchLayout
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import quavarix.android.framework.data.common.model.ImageModel
import quavarix.android.framework.data.user.model.GreetMessageModel
import quavarix.android.framework.network.RemoteStorage
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.storage.LocalStoreSettings
import stubserver.Inbox
import stubserver.StandInRule
import stubserver.Store

/** The greet jobs (C7–C9) through the app's screens, on the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class GreetJobsTest {
    @get:Rule
    val standIn = StandInRule()
    private val users = ChatStandIn(standIn)
    private lateinit var ann: ChatStandIn.Account
    private lateinit var bob: ChatStandIn.Account

    @Before
    fun twoUsers() {
        ann = users.signUp("13922000001")
        bob = users.signUp("13922000002")
    }

    /**
     * Encodes a blank 4 by 3 RGB PNG in memory, uploads it through the common service and returns
     * the server's ImageModel. Each call uploads a new image under the current ticket.
     */
    private fun image(): ImageModel {
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        return RemoteStorage.commonService().fileUploadImage(png.toRequestBody("application/octet-stream".toMediaType()), false)
                .map(ResultDataHandler()).blockingFirst().image
    }

    /**
     * The upload runs inside asUser as well, so both calls carry the sender's ticket. The text
     * goes as a text/plain body, and the created greet message is returned.
     */
    private fun greet(from: ChatStandIn.Account, to: ChatStandIn.Account, text: String) = users.asUser(from) {
        NetworkStore().greetSettingService.greetSendImageText(null, "Nearby", image().imageId, to.id,
                text.toRequestBody("text/plain".toMediaType())).map(ResultDataHandler()).blockingFirst().greetMessage
    }

    /**
     * Copies the greet list under Store's lock, so assertions work on a snapshot.
     */
    private fun greets() = synchronized(Store) { Inbox.greets.toList() }

    @Test
    fun c7_aReceivedGreetOpensFromTheInboxAndIsRepliedToInAChat() {
        val greet = greet(bob, ann, "hello from nearby")
        users.signIn(ann)
        val main = Robolectric.buildActivity(MainActivity::class.java,
                ContactPagerFragment.newIntentForUrlJumper(RuntimeEnvironment.getApplication(), ContactPagerFragment.ChatPagerType.Message)).setup().get()
        val inbox = main.findViewById<ListView>(R.id.contect_list_view)
        // The greet shows in the inbox as a session of type greetPlaceholderSession, and the wait
        // ends once the adapter holds one.
        waitFor { (0 until (inbox.adapter?.count ?: 0)).any { (inbox.adapter.getItem(it) as? MessageSession)?.type?.type == "greetPlaceholderSession" } }
        assertEquals(1, LocalStore.getGreetMessageCount())
        // Clicks by position only, with no row view, on that placeholder session; the list screen
        // is built from the intent this click starts.
        inbox.performItemClick(null, (0 until inbox.adapter.count).first { (inbox.adapter.getItem(it) as MessageSession).type.type == "greetPlaceholderSession" }, 0)
        val list = Robolectric.buildActivity(GreetListActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val rows = list.findViewById<ListView>(R.id.greet_message_list)
        // Waits for a greet in the first adapter slot and a row view as well, because the tap
        // below needs getChildAt(0).
        waitFor { rows.adapter != null && rows.adapter.count > 0 && rows.adapter.getItem(0) is GreetMessageModel && rows.childCount > 0 }
        assertEquals(greet.itemId, (rows.adapter.getItem(0) as GreetMessageModel).itemId)

        rows.getChildAt(0).findViewById<View>(R.id.content_layout).performClick()
        val chat = ChatStandIn.loaded(Robolectric.buildActivity(ChatActivity::class.java, shadowOf(list).nextStartedActivity).setup().get())
        chat.findViewById<EditText>(R.id.message_edit_view).setText("hi bob")
        chat.findViewById<View>(R.id.chatSendImage).performClick()
        waitFor { synchronized(Store) { Inbox.sessions.values.any { s -> s.messages.any { it.text == "hi bob" && it.receiverId == bob.id } } } }
        assertTrue(!greets().single().unread)
        assertEquals(0, LocalStore.getGreetMessageCount())
    }

    @Test
    fun c8_aGreetIsSentToANearbyUser() {
        users.signIn(ann)
        // An earlier greet is stored as the local user's lastGreetMessage, and the wait below
        // expects the new greet to reuse its image id.
        val last = greet(ann, bob, "earlier")
        LocalStoreSettings.localUser.set(LocalStoreSettings.localUser.get()!!.apply { lastGreetMessage = last })
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The starter intent goes through main, so the next line builds the send screen from the
        // intent Robolectric recorded.
        GreetSendActivity.starter(main, bob.id)
        val send = Robolectric.buildActivity(GreetSendActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        send.findViewById<EditText>(R.id.greetSendEditText).setText("nice to meet you")
        send.findViewById<View>(quavarix.android.framework.R.id.rightTextOptionView).performClick()
        waitFor { greets().any { it.fromId == ann.id && it.text == "nice to meet you" && it.imageId == last.image.imageId } }
    }

    @Test
    fun c9_greetSettingsTurnGreetsOffAndClearTheReceivedOnes() {
        greet(bob, ann, "hello")
        users.signIn(ann)
        val list = Robolectric.buildActivity(GreetListActivity::class.java).setup().get()
        list.findViewById<View>(R.id.greet_setting_view).performClick()
        val settings = Robolectric.buildActivity(GreetSettingActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        val greetSwitch = settings.findViewById<AppItemSwitchLayout>(R.id.openGreetSwitchLayout).findViewById<Switch>(R.id.switchButton)
        // The switch starts on once the settings have loaded.
        waitFor { greetSwitch.isChecked }
        // Set pressed before the click, as during a real touch. The wait then expects the server's
        // openGreetMessage to become false.
        greetSwitch.isPressed = true
        greetSwitch.performClick()
        waitFor { synchronized(Store) { Store.user(ann.id).settings["greet"] as Map<*, *> }["openGreetMessage"] == false }

        settings.findViewById<View>(R.id.clearReceivedGreet).performClick()
        // Confirms the clear dialog, after which the one greet ann received must be marked deleted
        // by its receiver.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { greets().single().deletedByReceiver }
    }
}
