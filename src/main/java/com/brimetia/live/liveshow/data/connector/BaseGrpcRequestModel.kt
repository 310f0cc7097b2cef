/*
 * Base for connector request models: each subclass names its request and reply message types, and
 * toJson turns the subclass's fields into JSON with Gson.
 */
package com.brimetia.live.liveshow.data.connector

import com.brimetia.live.connector.grpc.CuConnectorOuterClass
import com.google.gson.Gson

import java.io.Serializable

abstract class BaseGrpcRequestModel : Serializable {
    fun toJson(): String {
        // A new Gson is made on each call, and it serializes the runtime subclass's fields.
        val gson = Gson()
        return gson.toJson(this)
    }

    abstract fun getMessageType(): CuConnectorOuterClass.MessageType
    abstract fun getMessageReplyType(): CuConnectorOuterClass.MessageType
}
