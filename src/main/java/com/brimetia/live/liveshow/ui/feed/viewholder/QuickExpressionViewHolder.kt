/*
 * Shows one quick-expression phrase as bold text in a list row. Only String models are bound. For
 * any other model the row keeps whatever text it last showed.
 */
package com.brimetia.live.liveshow.ui.feed.viewholder

import android.view.View
import android.view.ViewGroup
import com.brimetia.live.liveshow.R
import kotlinx.android.synthetic.main.view_holder_quick_expression.view.*
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

/**
 *Description 快捷表达数据holder
 */
class QuickExpressionViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {

    override fun config(model: Any?) {
        if (model is String) {
            // Fake bold is set on the TextView's paint, which draws the text synthetically bold
            // without needing a bold typeface. It is set again on every bind, so a recycled view
            // is always bold.
            itemView.quickExpressionTextView.paint.isFakeBoldText = true
            itemView.quickExpressionTextView.text = model
        }
    }

    companion object {
        fun creator(parent: ViewGroup): QuickExpressionViewHolder {
            return QuickExpressionViewHolder(parent.appInflate(R.layout.view_holder_quick_expression))
        }
    }
}
