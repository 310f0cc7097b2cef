/*
 * Calls loadMoreCallback once the list scrolls near its end, and forwards scroll events to an
 * optional second listener. The loading flag blocks repeat calls until the caller resets it with
 * setLoading(false).
 */
package quavarix.android.framework.view.listener

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class LoadMoreListener(private val loadMoreCallback: () -> Unit) : RecyclerView.OnScrollListener() {

    private var scrollListener: RecyclerView.OnScrollListener? =null
    private var loading: Boolean = false

    fun setLoading(value: Boolean) {
        loading = value
    }

    fun setScrollListener(listener: RecyclerView.OnScrollListener?) {
        this.scrollListener = listener
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        scrollListener?.onScrollStateChanged(recyclerView,newState)
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        scrollListener?.onScrolled(recyclerView, dx, dy)
        val lm = recyclerView.layoutManager as LinearLayoutManager
        val lastPos = lm.findLastVisibleItemPosition()
        val itemCount = lm.itemCount
        // Fires when the last visible item is within five of the end but the final item is not yet
        // visible: with 20 items, lastPos 16 triggers a load and lastPos 19 does not.
        if (!loading && itemCount - lastPos <= 5 && itemCount - 1 != lastPos) {
            loading = true
            loadMoreCallback.invoke()
        }

    }
}
