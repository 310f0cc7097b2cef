/*
 * Shows a list of models as ViewPager pages that subclasses build and bind, and tracks each page
 * with a ViewItemHolder that pairs its view, model and index. getItemPosition rebinds pages after
 * the data changes, and setPrimaryItem asks for more data near the end, guarded by loading.
 */
package quavarix.android.framework.view.viewpager

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import quavarix.android.framework.view.recyclerview.ViewHolderConfig

/**
 * ViewPager 基础Adapter，滑动到接近末尾时触发加载更多
 */
abstract class BasePagerAdapter(
    open val modelList: List<Any>,
    private val callBack: ViewPagerLoadMoreCallBack? = null
) : PagerAdapter() {
    val viewHolderConfig = ViewHolderConfig()

    /**
     * Set to true when a load-more request is sent and never cleared in this class, so the caller
     * must reset it to false before another request can fire.
     */
    var loading = false
    override fun getItemPosition(obj: Any): Int {
        //如果view原来在，则更新视图信息，并返回新的index; 如果view原来不在，则返回POSITION_NONE
        val viewItemHolder = obj as? ViewItemHolder
        var position = -1
        viewItemHolder?.let { holder ->
            val model = holder.model
            // Finds the model by equality. For example, a model moved from index 3 to 0 gets
            // position 0 and is rebound with isFirstBind false, while a removed model gives
            // POSITION_NONE, so the pager destroys its page.
            position = modelList.indexOf(model)
            if (position == -1) position = POSITION_NONE
            if (position >= 0) {
                if (position != holder.position) {
                    holder.position = position
                }
                bindItemView(holder.view, model, position, false)
            }
        }
        return position
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val model = modelList[position]
        val view = instantiateItemView(container, model, position)
        bindItemView(view, model, position, true)
        container.addView(view)
        return ViewItemHolder(view, model, position)
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        val viewItemHolder = obj as? ViewItemHolder
        container.removeView(viewItemHolder?.view)
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return (obj as? ViewItemHolder)?.view == view
    }

    override fun getCount(): Int {
        return modelList.size
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        super.setPrimaryItem(container, position, obj)
        if (!loading) {
            // With 10 models, showing index 6 leaves 4 and triggers a load; index 5 leaves 5 and
            // does not.
            if (modelList.size - (position) <= 4) {
                loading = true
                callBack?.onLoadMore()
            }
        }
    }

    /**
     * 实例化Item试图
     */
    abstract fun instantiateItemView(container: ViewGroup, model: Any, position: Int): View

    /**
     * 绑定Item试图
     */
    abstract fun bindItemView(itemView: View, model: Any, position: Int, isFirstBind: Boolean)
}
