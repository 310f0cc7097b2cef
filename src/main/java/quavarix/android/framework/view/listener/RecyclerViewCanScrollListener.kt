/*
 * After every scroll, reports to one callback whether the RecyclerView can still scroll left,
 * right, up and down. setCanScrollCallback must be called before the first scroll, because
 * otherwise reading the lateinit callback throws.
 */
package quavarix.android.framework.view.listener

import androidx.recyclerview.widget.RecyclerView

class RecyclerViewCanScrollListener : RecyclerView.OnScrollListener() {
    /**
     * Negative directions test left or up, and positive ones test right or down, as
     * canScrollHorizontally and canScrollVertically expect.
     */
    private var leftDirection: Int = -1
    private var rightDirection: Int = 1
    private var upDirection: Int = -1
    private var downDirection: Int = 1
    private lateinit var canScrollCallback: (
            (
            canScrollLeft: Boolean,
            canScrollRight: Boolean,
            canScrollUp: Boolean,
            canScrollDown: Boolean
    ) -> Unit
            )

    fun setCanScrollCallback(callback: (Boolean, Boolean, Boolean, Boolean) -> Unit) {
        canScrollCallback = callback
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        canScrollCallback.invoke(
                recyclerView.canScrollHorizontally(leftDirection),
                recyclerView.canScrollHorizontally(rightDirection),
                recyclerView.canScrollVertically(upDirection),
                recyclerView.canScrollVertically(downDirection)
        )
    }
}
