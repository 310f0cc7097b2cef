/*
 * Holds one pager page: its view, bound model and current index.
 */
package quavarix.android.framework.view.viewpager

import android.view.View

class ViewItemHolder(val view: View, val model: Any, var position: Int)
