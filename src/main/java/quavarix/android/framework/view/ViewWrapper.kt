package quavarix.android.framework.view

import android.view.View

/**
 * A page of ViewStatePagerAdapter: the page's view, the position it shows, and the hooks the
 * adapter calls to bind a data item and to leave the page.
 */
open class ViewWrapper(val itemView: View) {

    var position: Int = -1

    open fun config(model: Any) {}

    /**
     * Called when another page is selected.
     */
    open fun hide() {}
}
