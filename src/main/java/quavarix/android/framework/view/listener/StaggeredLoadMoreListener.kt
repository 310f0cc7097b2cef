package quavarix.android.framework.view.listener

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * LoadMoreListener for a StaggeredGridLayoutManager: loads when the last visible item of any
 * column is within 5 items of the end, but not while the last item is visible. Scroll events go
 * on to the listeners added here.
 */
class StaggeredLoadMoreListener(private val loadMoreCallback: () -> Unit) : RecyclerView.OnScrollListener() {

    private val scrollListeners = mutableListOf<RecyclerView.OnScrollListener>()
    private var loading: Boolean = false

    /**
     * Call with false after a load finishes, or no further loads fire.
     */
    fun setLoading(value: Boolean) {
        loading = value
    }

    fun addOnScrollListener(listener: RecyclerView.OnScrollListener) {
        scrollListeners.add(listener)
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        scrollListeners.forEach { it.onScrollStateChanged(recyclerView, newState) }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        scrollListeners.forEach { it.onScrolled(recyclerView, dx, dy) }
        val lm = recyclerView.layoutManager as? StaggeredGridLayoutManager ?: return
        val lastPos = lm.findLastVisibleItemPositions(null).maxOrNull() ?: return
        val itemCount = lm.itemCount
        if (!loading && itemCount - lastPos <= 5 && itemCount - 1 != lastPos) {
            loading = true
            loadMoreCallback.invoke()
        }
    }
}
