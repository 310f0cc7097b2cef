/*
 * Serializable card data pairing a required image with optional venue and description text.
 */
package com.brimetia.live.liveshow.data.match.model

import java.io.Serializable

import quavarix.android.framework.data.common.model.ImageModel

data class MatchCardDescriptionModel(val image: ImageModel, val venue: String? = null, val description: String? = null) : Serializable
