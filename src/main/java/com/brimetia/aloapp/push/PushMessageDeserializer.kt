/*
 * Parses a raw push message string into a PushModel and then lets that model act on itself. The
 * parser is a Gson instance with a custom PushModel deserializer; it is built on first use and
 * shared by all later calls. Each parsed model is tagged with the tunnel it arrived on and its
 * arrival is logged. Malformed JSON is only logged and never thrown.
 */
package com.brimetia.aloapp.push

import android.content.Context

import com.brimetia.live.liveshow.AlohaLiveShow
import com.brimetia.live.liveshow.data.push.PushModel
import com.brimetia.live.liveshow.framework.gson.PushJsonDeserializer
import com.brimetia.live.liveshow.sensorslog.SensorsPushLog
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException

import quavarix.android.framework.logger.logLazy
import quavarix.android.framework.logger.actions.PushLogAction

class PushMessageDeserializer {
	companion object {

		private val gsonLazy = lazy {
			GsonBuilder().registerTypeAdapter(PushModel::class.java, PushJsonDeserializer()).create()
		}
		private val gson by gsonLazy

		fun handlePushMessage(message: String, context: Context, tunnel: PushTunnel) {
			try {
				// Gson returns null for empty input, so such a message is dropped before any
				// logging happens.
				val jsonObject = gson.fromJson(message, PushModel::class.java) ?: return
				jsonObject.tunnel = tunnel
				if(jsonObject.sensorRecord == true) {
					SensorsPushLog.pushArrival(jsonObject.type, jsonObject.pushId)
				}
				PushLogAction.instance.logPushArrive(tunnel.type, jsonObject.pushId, jsonObject.type)
				// Only one of the two actions runs, chosen by whether an app activity is currently
				// visible.
				if(AlohaLiveShow.hasActivityVisible) {
					jsonObject.applicationActiveAction(context)
				} else {
					jsonObject.applicationNotActiveAction(context)
				}
			} catch(e: JsonSyntaxException) {
				logLazy { e }
			}
		}

	}
}
