/*
 * Enumerates bracketed text codes, each standing for one custom emoji.
 */
package com.brimetia.live.liveshow.ui.match.viewmodel

enum class CustomEmoJiCode(val emoJiCode: String) {
    Smile("[微笑]"),
    Happy("[开心]"),
    Snicker("[坏笑]"),
    Greet("[Hi]"),
    Wow("[WOW]")
}
