package quavarix.android.framework.view.recyclerview

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import quavarix.android.framework.extension.onLongClick
import quavarix.android.framework.extension.onSingleClick

abstract class BaseRecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private var boundModel: Any? = null

    /**
     * The model the item shows now.
     */
    val model: Any?
        get() = boundModel

    /**
     * Shows the model in the item's views; a model of a type the holder does not show is ignored.
     */
    open fun config(model: Any?) {}

    /**
     * Keeps the model for the click handlers and shows it.
     */
    fun setModel(model: Any?) {
        boundModel = model
        config(model)
    }

    /**
     * Hands clicks on the item, and on the views the config names by id, to the config's handlers
     * with the model bound at click time. Handlers the config holds at this call are bound; ids
     * missing from the item are skipped.
     */
    fun bindViewClickEvent(viewHolderConfig: ViewHolderConfig) {
        if (viewHolderConfig.itemClickCallback != null) {
            itemView.onSingleClick {
                viewHolderConfig.itemClickCallback?.invoke(boundModel)
            }
        }
        if (viewHolderConfig.itemLongClickCallback != null) {
            itemView.onLongClick {
                viewHolderConfig.itemLongClickCallback?.invoke(boundModel)
            }
        }
        viewHolderConfig.viewClickCallbacks.keys.forEach { id ->
            itemView.findViewById<View>(id)?.setOnClickListener {
                viewHolderConfig.viewClickCallbacks[id]?.invoke(boundModel)
            }
        }
        viewHolderConfig.viewPositionClickCallbacks.keys.forEach { id ->
            itemView.findViewById<View>(id)?.setOnClickListener {
                viewHolderConfig.viewPositionClickCallbacks[id]?.invoke(boundModel, adapterPosition)
            }
        }
        viewHolderConfig.viewLongClickCallbacks.keys.forEach { id ->
            itemView.findViewById<View>(id)?.setOnLongClickListener {
                viewHolderConfig.viewLongClickCallbacks[id]?.invoke(boundModel)
                true
            }
        }
    }
}
