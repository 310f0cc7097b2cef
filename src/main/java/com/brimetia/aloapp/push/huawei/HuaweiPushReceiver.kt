/*
 * Receives Huawei push callbacks and passes message payloads on to the shared deserializer tagged
 * with the Huawei tunnel. The bytes are decoded as UTF-8 and parsed as a JSON map, and its
 * "content" value is forwarded as the message. Only the overload that takes a Bundle forwards
 * anything. The token-only overload just logs, and the token and state callbacks do nothing.
 */
package com.brimetia.aloapp.push.huawei

import android.content.Context
import android.os.Bundle

import com.brimetia.aloapp.push.PushMessageDeserializer
import com.brimetia.aloapp.push.PushTunnel
import com.google.gson.Gson
import com.huawei.hms.support.api.push.PushReceiver

import java.nio.charset.Charset

import quavarix.android.framework.logger.logLazy

class HuaweiPushReceiver : PushReceiver() {
	override fun onToken(context: Context, token: String, extras: Bundle?) {

	}

	override fun onPushState(context: Context?, pushState: Boolean) {
	}

	override fun onPushMsg(context: Context, msg: ByteArray, token: String) {
		val str = String(msg, charset("UTF-8"));
		logLazy { "on push msg ======== $str " }
	}

	override fun onPushMsg(context: Context, msg: ByteArray, bundle: Bundle): Boolean {
		try {
			val str = String(msg, charset("UTF-8"))
			logLazy { "on push msg ======== $str " }
			// the payload is a JSON object whose "content" field carries the push message
			val data = Gson().fromJson(str, Map::class.java)
			// The string template turns a missing "content" key into the literal text null instead
			// of throwing.
			PushMessageDeserializer.handlePushMessage("${data["content"]}", context, PushTunnel.Huawei)
		} catch(e: Exception) {
			// Any failure, including a payload that is not JSON, is printed and swallowed, so
			// false is still returned.
			e.printStackTrace()
		}
		return false
	}

	override fun onEvent(context: Context?, event: PushReceiver.Event?, extras: Bundle?) {
		logLazy { "event === =" + extras + "   extras ====== " + extras }
	}
}
