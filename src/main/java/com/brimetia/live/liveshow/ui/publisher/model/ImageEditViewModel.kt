/*
 * A Serializable holder pairing an image path with a frame size; both can be reassigned after
 * construction.
 */
package com.brimetia.live.liveshow.ui.publisher.model

import java.io.Serializable

class ImageEditViewModel(
    var path: String,
    var frameSize: Float
) : Serializable
