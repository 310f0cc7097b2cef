/*
 * BaseAdapter for a ListView whose rows come from BaseListViewHolder objects that the subclass
 * builds in holderWithModel. getView works out a type index from typeList, asks for a holder,
 * binds the model with config and returns the holder's itemView. Clicks and long clicks go through
 * lazily built listeners to the actions held in viewHolderConfig. When models are added, a
 * trailing FooterViewModel stays at the end of modelList.
 */
package com.brimetia.live.liveshow.view.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import com.brimetia.live.liveshow.view.viewholder.BaseListViewHolder
import quavarix.android.framework.view.recyclerview.FooterViewModel
import quavarix.android.framework.view.recyclerview.ViewHolderConfig

abstract class ListViewAdapter(list: List<Any>) : BaseAdapter() {
    abstract fun holderWithModel(model: Any, position: Int, parent: ViewGroup, type: Int?): BaseListViewHolder
    val viewHolderConfig: ViewHolderConfig by lazy {
        ViewHolderConfig()
    }

    val typeList: MutableList<Class<*>> = mutableListOf()
    /**
     * Copies the constructor list on first access, so later changes to that list are not seen
     * here.
     */
    val modelList: MutableList<Any> by lazy {
        mutableListOf<Any>().apply {
            addAll(list)
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The type is 0 when no types are registered or the list is empty. Otherwise it is the
        // index of the last class in typeList that the model is an instance of, or null when none
        // matches; for example, with typeList [Object, String] a String model matches both and
        // gets 1.
        val getViewType = if (typeList.isNullOrEmpty() || modelList.isEmpty()) {
            0
        } else {
            var itemViewType: Int? = null
            modelList.size.let { dataSize ->
                for (clazz in typeList) {
                    dataSize.takeIf { it > position }?.let {
                        modelList[position].takeIf { clazz.isInstance(it) }?.let {
                            itemViewType = typeList.indexOf(clazz)
                        }
                    }
                }
            }
            itemViewType
        }
        // convertView is not reused; a new holder is requested on every call.
        val listViewHolder = holderWithModel(modelList[position], position, parent, getViewType)
        listViewHolder.config(modelList[position])
        return listViewHolder.itemView
    }

    override fun getItem(position: Int): Any {
        return modelList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return modelList.size
    }

    val itemClickListener: AdapterView.OnItemClickListener by lazy {
        object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                viewHolderConfig.itemClickAction()?.invoke(modelList[position])
            }
        }
    }
    val itemLongClickListener: AdapterView.OnItemLongClickListener by lazy {
        object : AdapterView.OnItemLongClickListener {
            override fun onItemLongClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long): Boolean {
                // The long click is consumed (true) only when an action is set.
                viewHolderConfig.itemLongClickAction()?.let {
                    it.invoke(modelList[position])
                    return true
                }
                return false
            }
        }
    }

    open fun addModel(model: Any) {
        if (modelList.lastOrNull() is FooterViewModel) {
            // Inserts before the footer; for example, [a, b, footer] plus c becomes [a, b, c,
            // footer].
            modelList.add(modelList.lastIndex, model)
        } else {
            modelList.add(model)
        }
    }

    open fun addModels(list: List<Any>) {
        if (modelList.lastOrNull() is FooterViewModel) {
            modelList.addAll(modelList.lastIndex, list)
        } else {
            modelList.addAll(list)
        }
    }

    fun removeFootView() {
        if (modelList.lastOrNull() is FooterViewModel) {
            modelList.remove(modelList.last())
        }
    }
}
