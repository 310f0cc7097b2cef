/*
 * Shows a horizontal strip of strings taken from the face_emoji string array resource, and passes
 * a tapped string to one callback. Every constructor inflates the layout and fills the list at
 * once, before any listener can be set. The adapter's click handler reads the listener field only
 * when an item is tapped, so a listener set later still takes effect.
 */
package com.brimetia.live.liveshow.ui.feed.layout

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.feed.adapter.QuickExpressionAdapter
import com.brimetia.live.liveshow.view.decoration.AddExtraSpacingDecoration
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.dpToPx

class QuickExpressionLayout : FrameLayout {

    /**
     * Stays null until setItemClickListener is called, so taps made before then are dropped.
     */
    private var itemClickListener: ((String) -> Unit)? = null

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    private fun initView() {
        appInflate(R.layout.layout_quick_expression, true)
        configRecyclerView()
    }

    private fun configRecyclerView() {
        val adapter = QuickExpressionAdapter()

        // Only String item data is forwarded; data of any other type is ignored.
        adapter.viewHolderConfig.setOnItemClickListener { data: Any? ->
            if (data is String) {
                itemClickListener?.invoke(data)
            }
        }

        val recyclerView = findViewById<RecyclerView>(R.id.quickExpressionRecyclerView)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.HORIZONTAL, false)
        // Four zero values plus 12 dp converted to pixels for the current screen density.
        recyclerView.addItemDecoration(AddExtraSpacingDecoration(
                0, 0, 0, 0,
                recyclerView.context.dpToPx(12)
        ))

        val array = resources.getStringArray(R.array.face_emoji)
        adapter.addModels(array.toMutableList())
        adapter.notifyDataSetChanged()
    }

    /**
     * Replaces any earlier listener, since only one is kept.
     */
    fun setItemClickListener(listener: (String) -> Unit) {
        this.itemClickListener = listener
    }

}
