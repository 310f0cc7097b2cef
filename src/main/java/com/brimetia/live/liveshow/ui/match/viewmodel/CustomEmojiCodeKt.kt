/*
 * Maps an emoji code string to its mipmap drawable resource id.
 */
@file:JvmName("CustomEmojiCodeKt")

package com.brimetia.live.liveshow.ui.match.viewmodel

import com.brimetia.live.liveshow.R

/**
 * Matching is exact, so null, unknown text or a code missing its brackets falls to -1 instead of a
 * resource id.
 */
fun String?.toEmoJi(): Int = when (this) {
    CustomEmoJiCode.Smile.emoJiCode -> R.mipmap.smilling_face
    CustomEmoJiCode.Happy.emoJiCode -> R.mipmap.grinning_face_smiling_eyes
    CustomEmoJiCode.Snicker.emoJiCode -> R.mipmap.smirking_face
    CustomEmoJiCode.Greet.emoJiCode -> R.mipmap.hi_hand
    CustomEmoJiCode.Wow.emoJiCode -> R.mipmap.smilling_face_with_heart_shaped_eyes
    else -> -1
}
