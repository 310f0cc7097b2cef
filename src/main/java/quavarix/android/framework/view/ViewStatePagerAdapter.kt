/*
 * Supplies pages to a ViewPager from dataList, keeping one ViewWrapper per page and reusing
 * wrappers according to the runtime class of each data item. instantiateItem takes a parked
 * wrapper for that class or asks getItemView for a new one, records it in viewMap, then binds the
 * data and position. destroyItem detaches the page and moves its wrapper back into the parked
 * pool. Subclasses must override getItemView before any page is built, and selected and
 * bindItemClick act on the wrappers held in these maps.
 */
package quavarix.android.framework.view

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import quavarix.android.framework.extension.onSingleClick

open class ViewStatePagerAdapter : PagerAdapter() {

    val dataList = mutableListOf<Any>()
    private var itemClickEvent: ((view: View?) -> Unit)? = null
    /**
     * Wrappers that are attached to the container, grouped by data class; destroyView holds the
     * detached ones that wait to be reused.
     */
    private val viewMap = mutableMapOf<Class<*>, MutableList<ViewWrapper>>()
    private val destroyView = mutableMapOf<Class<*>, MutableList<ViewWrapper>>()

    var checkPosition = 0

    override fun isViewFromObject(view: View, any: Any) = view == (any as ViewWrapper).itemView

    override fun getCount(): Int = dataList.size

    open override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val clazz = dataList[position]::class.java

        // The pool is keyed by the item's runtime class, so a page of one data type never receives
        // a wrapper built for another.
        val view = if (destroyView[clazz].isNullOrEmpty()) {
            getItemView(container, clazz)
        } else {
            destroyView[clazz]?.firstOrNull()?.let {
                destroyView[clazz]?.remove(it)
                it
            } ?: getItemView(container, clazz)
        }.also { viewMap.checkViewList(clazz).add(it) }

        container.addView(view.itemView)

        itemClickEvent?.let {
            view.itemView.onSingleClick(it)
        }

        view.config(dataList[position])
        view.position = position

        return view
    }

    /**
     * Returns the list for key, creating and storing an empty one first so that callers can add to
     * it without a null check.
     */
    private fun MutableMap<Class<*>, MutableList<ViewWrapper>>.checkViewList(
            key: Class<*>
    ): MutableList<ViewWrapper> =
            this[key] ?: mutableListOf<ViewWrapper>().also { this[key] = it }

    override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
        if (view is ViewWrapper) {
            container.removeView(view.itemView)
            destroyView.checkViewList(dataList[position]::class.java).add(view)
            viewMap[dataList[position]::class.java]?.also {
                it.remove(view)
            }
        }
    }

    open fun getItemView(container: ViewGroup, clazz: Class<*>): ViewWrapper =
            throw UnsupportedOperationException("Required method instantiateItem was not overridden")


    /**
     * Hides each live wrapper whose position matches the previously checked page, then records the
     * new one; with page 2 checked, selecting 5 hides the wrapper at 2.
     */
    fun selected(position: Int) {
        viewMap.values.flatten().forEach {
            if (it.position == checkPosition) {
                it.hide()
            }
        }
        checkPosition = position
    }

    /**
     * Stored so that pages built later get the listener too; wrappers that are already live or
     * parked are rebound at once.
     */
    fun bindItemClick(clickEvent: ((view: View?) -> Unit)) {
        itemClickEvent = clickEvent
        viewMap.values.flatten().forEach {
            it.itemView.onSingleClick(clickEvent)
        }
        destroyView.values.flatten().forEach {
            it.itemView.onSingleClick(clickEvent)
        }
    }
}
