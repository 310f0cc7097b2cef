package quavarix.android.framework.view.listener

import androidx.recyclerview.widget.RecyclerView

class RecyclerViewCanScrollListener : RecyclerView.OnScrollListener() {
    private var leftDirection: Int = 0
    private var rightDirection: Int = 0
    private var upDirection: Int = 0
    private var downDirection: Int = 0
    private lateinit var canScrollCallback: (
            (
            canScrollLeft: Boolean,
            canScrollRight: Boolean,
            canScrollUp: Boolean,
            canScrollDown: Boolean
    ) -> Unit
            )

    /**
     * The callback must be assigned before the first scroll. Its four arguments are in left,
     * right, up, down order.
     */
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        canScrollCallback.invoke(
                recyclerView.canScrollHorizontally(leftDirection),
                recyclerView.canScrollHorizontally(rightDirection),
                recyclerView.canScrollVertically(upDirection),
                recyclerView.canScrollVertically(downDirection)
        )
    }
}
