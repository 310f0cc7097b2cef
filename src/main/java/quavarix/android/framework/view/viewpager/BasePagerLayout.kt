/*
 * Base FrameLayout for pager pages that wires the callbacks of a ViewHolderConfig to itself and
 * its child views, passing the page's model to each callback.
 */
package quavarix.android.framework.view.viewpager

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import quavarix.android.framework.extension.onLongClick
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.view.recyclerview.ViewHolderConfig

/**
 * View pager View Item 添加事件监听
 */
abstract class BasePagerLayout : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Registers whole-page click and long-click handlers, then one click or long-click listener
     * per child id in the config. Ids with no matching view under this layout are skipped, and
     * per-id listeners set again replace the earlier ones.
     */
    fun bindViewClickEvent(
        viewHolderConfig: ViewHolderConfig,
        model: Any
    ) {
        //整体点击事件
        onSingleClick {
            viewHolderConfig.itemClickCallback?.invoke(model)
        }
        //整体长按事件
        onLongClick {
            viewHolderConfig.itemLongClickCallback?.invoke(model)
        }
        //某个id的点击事件
        viewHolderConfig.viewClickCallbacks.forEach {
            val id = it.key
            val callback = it.value
            val view = findViewById<View>(id)
            view?.setOnClickListener {
                callback.invoke(model)
            }
        }
        //针对某个特定id的view设置长按listener
        viewHolderConfig.viewLongClickCallbacks.forEach {
            val id = it.key
            val callback = it.value
            val view = findViewById<View>(id)
            view?.setOnLongClickListener {
                callback.invoke(model)
                // Returning true marks the long press as consumed.
                true
            }
        }
    }
}
