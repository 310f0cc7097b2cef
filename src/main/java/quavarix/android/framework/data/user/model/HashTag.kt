/*
 * Immutable, Java-serializable record of one hashtag: id, name, background image, summary, post
 * and user counts, link, type and preset image key.
 */
package quavarix.android.framework.data.user.model

import java.io.Serializable

import quavarix.android.framework.data.common.model.ImageModel

/**
 * Only presetImageKey may be null; every other property must be supplied.
 */
data class HashTag(val itemId: String
                         , val name: String
                         , val backgroundImage: ImageModel
                         , val summary: String
                         , val postCount: Int
                         , val url: String
                         , val type: String
                         , val presetImageKey: String?
                         , val userCount: Int
                         ) : Serializable
