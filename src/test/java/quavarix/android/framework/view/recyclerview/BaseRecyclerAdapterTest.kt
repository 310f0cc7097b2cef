/*
 * Robolectric tests of BaseRecyclerAdapter through a small subclass that registers String and
 * FooterViewModel as its model types. The first test checks that a footer stays after later pages,
 * maps to its own view type, and changes state when updated or removed. The second checks that
 * clicks on an item and on a child with id 7 send the bound model to the listeners set on
 * viewHolderConfig.
 */
package quavarix.android.framework.view.recyclerview

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BaseRecyclerAdapterTest {

    private class Holder(itemView: View) : BaseRecyclerViewHolder(itemView)

    private class Adapter : BaseRecyclerAdapter() {
        init {
            typeList.add(String::class.java)
            typeList.add(FooterViewModel::class.java)
        }

        /**
         * Each item is a FrameLayout with one child of id 7, so the child-click map has a target.
         * bindViewClickEvent wires the config's listeners onto the holder.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder =
            Holder(FrameLayout(parent.context).apply { addView(View(context).apply { id = 7 }) })
                .also { it.bindViewClickEvent(viewHolderConfig) }
    }

    @Test
    fun pagesGoBeforeTheFooterUntilTheListEnds() {
        val adapter = Adapter()
        adapter.addModel(FooterViewModel())
        adapter.addModels(listOf("a", "b"))
        adapter.addModel("c")
        assertEquals(listOf("a", "b", "c", adapter.footerViewModelOrNull), adapter.modelList)
        assertEquals(listOf(0, 0, 0, 1), (0..3).map { adapter.getItemViewType(it) })
        // A fresh footer shows its progress.
        assertTrue(adapter.footerViewModelOrNull!!.isProgressVisible())

        // end = true hides the progress, and the text becomes what the footer shows.
        adapter.footerViewModelOrNull!!.update(trigger = false, end = true, text = "3 in all")
        assertFalse(adapter.footerViewModelOrNull!!.isProgressVisible())
        assertEquals("3 in all", adapter.footerViewModelOrNull!!.text())
        adapter.removeFootView()
        assertNull(adapter.footerViewModelOrNull)
        // Removing the footer leaves only the three pages.
        assertEquals(3, adapter.itemCount)
    }

    @Test
    fun clicksHandTheBoundModelToTheConfig() {
        val adapter = Adapter()
        val clicked = mutableListOf<Any?>()
        adapter.viewHolderConfig.setOnItemClickListener { clicked.add("item $it") }
        adapter.viewHolderConfig.setChildClickListeners(mapOf(7 to { model: Any? -> clicked.add("child $model") }))
        adapter.addModels(listOf("a", "b"))
        val parent = FrameLayout(Robolectric.buildActivity(Activity::class.java).setup().get())
        val holder = adapter.onCreateViewHolder(parent, 0)
        // Binding position 1 puts "b" on the holder, so both clicks report b.
        adapter.onBindViewHolder(holder, 1)

        holder.itemView.performClick()
        holder.itemView.findViewById<View>(7).performClick()
        // The item click comes first and the child click second, in the order performed.
        assertEquals(listOf("item b", "child b"), clicked)
    }
}
