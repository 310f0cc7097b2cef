/*
 * Receives the adapter's request to load more pages near the end.
 */
package quavarix.android.framework.view.viewpager

interface ViewPagerLoadMoreCallBack {
    fun onLoadMore()
}
