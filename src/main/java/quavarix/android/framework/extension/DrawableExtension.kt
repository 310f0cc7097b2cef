package quavarix.android.framework.extension

import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.DrawableCompat

object DrawableExtension {

    /**
     * A tinted copy of the drawable, leaving other users of the same resource untouched; null
     * stays null.
     */
    fun tint(drawable: Drawable?, color: Int): Drawable? =
        drawable?.let { DrawableCompat.wrap(it.mutate()).apply { DrawableCompat.setTint(this, color) } }
}
