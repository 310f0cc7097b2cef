/*
 * setLevelIcon hides the view for a missing icon or one with no height. Otherwise it shows the
 * view, widens a fixed-height layout to the icon's ratio and passes the model to appLoad; the
 * other four setters forward to it.
 */
package quavarix.android.framework.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import quavarix.android.framework.data.common.model.ImageModel

/**
 * Shows a user's level icon at the view's height, keeping the icon's aspect ratio; hidden when
 * there is no icon.
 */
class UserRankView : AHImageView {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setLevelIcon(levelIcon: ImageModel?) {
        if (levelIcon == null || levelIcon.height <= 0) {
            visibility = View.GONE
            return
        }
        visibility = View.VISIBLE
        layoutParams?.let {
            // WRAP_CONTENT and MATCH_PARENT are negative, so only a fixed height is scaled.
            if (it.height > 0) {
                // Multiplies before dividing, in integers: a 40px height with a 60x20 icon gives
                // 40 * 60 / 20 = 120, and a 50x30 icon gives 2000 / 30 = 66, truncated.
                it.width = it.height * levelIcon.width / levelIcon.height
                layoutParams = it
            }
        }
        appLoad(levelIcon)
    }

    fun bindLevelIcon(levelIcon: ImageModel?) = setLevelIcon(levelIcon)

    fun showLevelIcon(levelIcon: ImageModel?) = setLevelIcon(levelIcon)

    fun setUserLevelIcon(levelIcon: ImageModel?) = setLevelIcon(levelIcon)

    fun setRank(levelIcon: ImageModel?) = setLevelIcon(levelIcon)
}
