/*
 * Serializable pairing of a media path with a flag requesting a square crop.
 */
package com.brimetia.live.liveshow.ui.media.model

import java.io.Serializable

class CropImageViewModel(val mediaContentPath: String?, val cropSquare: Boolean = false) : Serializable
