/*
 * Gson maps the hyphenated JSON keys loc-key and loc-args onto these properties.
 */
package com.brimetia.live.liveshow.data.push

import com.google.gson.annotations.SerializedName

data class PushAlertModel(
    @SerializedName("loc-key")  var locKey: String?,
    @SerializedName("loc-args") var locArgs: List<String>?
)
