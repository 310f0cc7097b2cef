/*
 * Names each push delivery channel, along with the string sent to arrival logs.
 */
package com.brimetia.aloapp.push

enum class PushTunnel(val type: String) {
	Huawei("Huawei"),
	Xinge("Xinge"),
	Xiaomi("Xiaomi"),
	Meizu("Meizu");
}
