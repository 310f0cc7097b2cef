/*
 * Holds a posted message's id, type, required image and optional video; being Serializable, it can
 * be written with Java serialization.
 */
package com.brimetia.aloapp.model.resultdata

import java.io.Serializable

import quavarix.android.framework.data.common.model.ImageModel
import quavarix.android.framework.data.common.model.VideoModel

class MessagePostModel(val id: String, val type: String, val image : ImageModel, val video: VideoModel?) : Serializable
