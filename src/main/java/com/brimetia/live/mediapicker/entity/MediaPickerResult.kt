/*
 * Serializable result of a media pick: the item, isTakPhoto, an optional position and an optional
 * album, which defaults to null.
 */
package com.brimetia.live.mediapicker.entity

import java.io.Serializable

class MediaPickerResult(val item: Item, val isTakPhoto: Boolean, val position: Int?, val album: Album? = null) : Serializable
