/*
 * Describes a gift item with its price, image, sound and display flags, and is Serializable so it
 * can be passed in serialized form.
 */
package quavarix.android.framework.data.billing.model

import java.io.Serializable

import quavarix.android.framework.data.common.model.ImageModel

/**
 * freeChance is the only mutable property and defaults to 0 when omitted.
 */
data class GiftModel(
        val itemId: String,
        val price: Int,
        val name: String,
        val image: ImageModel,
        val showInGiftBox: Boolean,
        var freeChance: Int = 0,
        val rushEnable: Boolean,
        val presetLargeImageKey: String?,
        val soundKey: String?,
        val showInCommentArea: Boolean
) : Serializable
