package quavarix.android.framework.view.recyclerview

import androidx.recyclerview.widget.RecyclerView

/**
 * A list of models of mixed types. typeList holds the model classes; an item's view type is the
 * index of its model's class there, and subclasses build the holder for each index. A
 * FooterViewModel in the list stays last when models are added.
 */
abstract class BaseRecyclerAdapter : RecyclerView.Adapter<BaseRecyclerViewHolder>() {

    val viewHolderConfig = ViewHolderConfig()
    val typeList: MutableList<Class<*>> = mutableListOf()
    val modelList: MutableList<Any> = mutableListOf()

    /**
     * The index in typeList of the last class the model is an instance of; 0 with no types, -1
     * when none matches.
     */
    override fun getItemViewType(position: Int): Int {
        if (typeList.isEmpty()) return 0
        val model = modelList.getOrNull(position) ?: return -1
        return typeList.indexOfLast { it.isInstance(model) }
    }

    override fun onBindViewHolder(holder: BaseRecyclerViewHolder, position: Int) {
        holder.setModel(modelList[position])
    }

    override fun getItemCount(): Int = modelList.size

    fun modelListCount(): Int = modelList.size

    /**
     * [a, footer] plus b gives [a, b, footer].
     */
    open fun addModel(model: Any) {
        if (modelList.lastOrNull() is FooterViewModel) {
            modelList.add(modelList.lastIndex, model)
        } else {
            modelList.add(model)
        }
    }

    open fun addModels(list: List<Any>?) {
        list ?: return
        if (modelList.lastOrNull() is FooterViewModel) {
            modelList.addAll(modelList.lastIndex, list)
        } else {
            modelList.addAll(list)
        }
    }

    fun removeFootView() {
        if (modelList.lastOrNull() is FooterViewModel) {
            modelList.removeAt(modelList.lastIndex)
        }
    }

    val footerViewModelOrNull: FooterViewModel?
        get() = modelList.lastOrNull() as? FooterViewModel
}
