package com.brimetia.live.liveshow.ui.publisher.model

/**
 * One button of the edit bar under an image or video: its name, its icon (the volume button
 * swaps it for a mute icon) and the panel it opens.
 */
class MediaEditButtonViewModel(
    val buttonNameRes: Int,
    var buttonIconRes: Int,
    val buttonType: EditButtonEnum
) {
    enum class EditButtonEnum {
        Frame, Filter, Beauty, Brightness, Contrast, Sharpen, Trim, Volume, Cover
    }
}
