package com.brimetia.live.mediapicker.entity

/**
 * [isPublic] indicates whether the captured photos
 * should be saved to a public directory, so they can be accessed by other apps.
 *
 *
 * [authority] is the authority used for the captured files.
 *
 *
 * [directory] is the optional directory for
 * saving captured photos.
 */
class CaptureStrategy
/**
 * JvmOverloads gives Java callers a two-argument constructor that sets directory to null.
 */
@JvmOverloads
constructor(val isPublic: Boolean, val authority: String, val directory: String? = null)
