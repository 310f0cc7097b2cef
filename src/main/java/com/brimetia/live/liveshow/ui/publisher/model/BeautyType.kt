/*
 * Names the three adjustable beauty effects: strength, whitening and reddening.
 */
package com.brimetia.live.liveshow.ui.publisher.model

enum class BeautyType {
    Strength,
    Whitening,
    Reddening,

}
