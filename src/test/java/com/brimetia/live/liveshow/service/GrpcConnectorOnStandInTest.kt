package com.brimetia.live.liveshow.service

import com.brimetia.live.connector.grpc.CuConnectorOuterClass.MessageType
import com.brimetia.live.liveshow.data.connector.NotifyConnectorMessage
import com.brimetia.live.liveshow.data.login.service.ConnectService
import com.brimetia.live.liveshow.event.grpc.ConnectorMessageEvent
import java.util.concurrent.CopyOnWriteArrayList
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import quavarix.android.framework.network.RemoteStorage
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.storage.LocalStoreSettings
import stubserver.Connector
import stubserver.StandInRule
import stubserver.StandInServer

@RunWith(RobolectricTestRunner::class)
class GrpcConnectorOnStandInTest {
    @get:Rule
    val standIn = StandInRule()
    /**
     * Copy-on-write because connector events are added while the test thread polls the list.
     */
    private val events = CopyOnWriteArrayList<ConnectorMessageEvent>()

    @Subscribe
    fun onEvent(event: ConnectorMessageEvent) {
        events.add(event)
    }

    @After
    fun stop() {
        // Stops the connector and drops this subscriber after each test, so neither outlives it.
        GrpcConnectorService.stop()
        EventBus.getDefault().unregister(this)
    }

    private fun signUp(number: String): Pair<String, String> {
        val connect = RemoteStorage.retrofit.create(ConnectService::class.java)
        connect.userAuthCode(number, null).map(ResultDataHandler()).blockingFirst()
        val auth = connect.userAuth(number, null, StandInServer.smsCode(number), null).map(ResultDataHandler()).blockingFirst()
        return auth.user.userId() to auth.t
    }

    private fun waitFor(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        // Polls every 20 ms for up to 10 s and returns silently on timeout, leaving the failure to
        // the assertions that follow.
        while (!what() && System.currentTimeMillis() < end) Thread.sleep(20)
    }

    @Test
    fun theConnectorTheSettingsNameSignsInWithTheTicketAndDeliversAMatch() {
        val (ann, annTicket) = signUp("13900000001")
        val (bob, bobTicket) = signUp("13900000002")
        standIn.useTicket(annTicket)
        // The server's constants are stored in the settings before GrpcConnectorService.start() is
        // called.
        LocalStoreSettings.constantsResult.set(RemoteStorage.commonService().constantsAndroid().map(ResultDataHandler()).blockingFirst())
        EventBus.getDefault().register(this)
        GrpcConnectorService.start()
        waitFor { Connector.online(ann) }

        // Each request goes out with the ticket in use at the time. ann likes bob first, then bob,
        // under his own ticket, likes ann, which makes the like mutual.
        RemoteStorage.userService().userMatchLike(bob).map(ResultDataHandler()).blockingFirst()
        standIn.useTicket(bobTicket)
        RemoteStorage.userService().userMatchLike(ann).map(ResultDataHandler()).blockingFirst()
        // Ann's unread notification counts come too; the match is the NewNotify of type NewMatch.
        val match = { events.singleOrNull { (it.model as NotifyConnectorMessage).entity["type"] == "NewMatch" } }
        waitFor { match() != null }

        assertEquals(MessageType.NewNotify, match()!!.message.type)
        assertEquals(bob, (match()!!.model as NotifyConnectorMessage).entity["userId"])
    }
}
