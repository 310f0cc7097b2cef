/*
 * A Serializable wrapper around a read-only map from one path string to another.
 */
package com.brimetia.live.liveshow.ui.publisher.model

import java.io.Serializable

data class ImageEditFragmentViewModel(
    val pathMap : Map<String, String>):Serializable
