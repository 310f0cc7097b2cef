package com.brimetia.live.liveshow.data.match.model

import quavarix.android.framework.data.common.model.ImageModel
import java.io.Serializable

/**
 * The nearby user shown on a nearby profile card; match and aloha tell whether the two already
 * matched or the viewer already said aloha.
 */
data class NearbyUserProfileModel(
        val id: String,
        val name: String?,
        val age: Int,
        val vip: Boolean,
        val annualVip: Boolean = false,
        val basicInfo: String?,
        val avatarFeeds: List<ImageModel>?,
        val match: Boolean?,
        val aloha: Boolean?
) : Serializable
