package quavarix.android.framework.extension

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes

/**
 * This group supplies the layout params, and the view is attached only when attachToRoot is true.
 */
fun ViewGroup.appInflate(@LayoutRes layoutRes: Int, attachToRoot:Boolean = false): View =
    LayoutInflater.from(context).inflate(
        layoutRes, this, attachToRoot
    )

/**
 * The same inflation for callers that name the parent, as in appInflate(this, R.layout.x, true).
 */
@JvmName("appInflateOf")
fun appInflate(parent: ViewGroup, @LayoutRes layoutRes: Int, attachToRoot: Boolean = false): View =
    parent.appInflate(layoutRes, attachToRoot)
