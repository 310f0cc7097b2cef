/*
 * Feeds hand-built protobuf ConnectorMessage values to GrpcConnectorService.handlerData and checks
 * the ConnectorMessageEvent each one posts. It then checks that GrpcMessageIdCounter ignores an id
 * lower than one already seen. Events are counted straight after the calls with no waiting, so
 * here both arrive before handlerData returns.
 */
package com.brimetia.live.liveshow.service

import com.brimetia.live.connector.grpc.CuConnectorOuterClass
import com.brimetia.live.liveshow.data.connector.CommentConnectorMessage
import com.brimetia.live.liveshow.data.connector.LivePkUpdateConnectorMessage
import com.brimetia.live.liveshow.event.grpc.ConnectorMessageEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GrpcConnectorServiceTest {
    private val events = mutableListOf<ConnectorMessageEvent>()

    @Subscribe
    fun onEvent(event: ConnectorMessageEvent) {
        events.add(event)
    }

    @Before
    fun register() = EventBus.getDefault().register(this)

    @After
    fun unregister() = EventBus.getDefault().unregister(this)

    /**
     * A message of the given type and id, carrying the JSON body.
     */
    private fun message(type: CuConnectorOuterClass.MessageType, id: Long, body: String) =
            CuConnectorOuterClass.ConnectorMessage.newBuilder().setType(type).setMessageId(id).setBody(body).build()

    @Test
    fun connectorMessagesBecomeTheEventsOfTheirShow() {
        val service = GrpcConnectorService()
        // The show id and viewer count sit beside the entity in the body, and are read back
        // through baseInfoMessageModel.
        service.handlerData(message(CuConnectorOuterClass.MessageType.NewComment, 7,
                """{"liveShowId":"show1","viewerCount":"12","entity":{"id":"c1","itemId":"c1","message":"hi",
                   "barrage":false,"user":{"id":"u1","name":"Ann"}},"activity2":null}"""))
        // pkValueMap holds a decimal and an integer; the decimal is read back as the Float 3.5f.
        service.handlerData(message(CuConnectorOuterClass.MessageType.LivePkUpdate, 8,
                """{"liveShowId":"show1","entity":{"matchId":"m1","pkValueMap":{"show1":3.5,"show2":1}}}"""))

        assertEquals(2, events.size)
        val comment = events[0].model as CommentConnectorMessage
        assertEquals("hi", comment.entity.message)
        assertEquals("show1", events[0].baseInfoMessageModel?.liveShowId)
        assertEquals("12", events[0].baseInfoMessageModel?.viewerCount)
        // The protobuf message stays attached to the event, id included.
        assertEquals(7L, events[0].message.messageId)

        val pk = events[1].model as LivePkUpdateConnectorMessage
        assertEquals(3.5f, pk.entity.pkValueMap["show1"])
        assertEquals("m1", pk.entity.matchId)
    }

    @Test
    fun anOlderConnectorMessageDoesNotUndoANewerOne() {
        val counter = GrpcMessageIdCounter()
        val shown = mutableListOf<Long>()
        // Id 5 runs and 3 is skipped because it is below 5, then 9 runs, so only ids above the
        // highest seen reach the block.
        listOf(5L, 3L, 9L).forEach { id -> counter.checkAndUpdate(id) { shown.add(id) } }
        assertEquals(listOf(5L, 9L), shown)
    }
}
