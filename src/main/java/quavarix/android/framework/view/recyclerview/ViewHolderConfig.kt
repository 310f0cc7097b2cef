package quavarix.android.framework.view.recyclerview

/**
 * The click handlers an adapter hands to each of its view holders. Every handler gets the model
 * bound to the clicked item. The view maps are keyed by the id of a view inside the item.
 */
class ViewHolderConfig {

    var itemClickCallback: ((Any?) -> Unit)? = null
    var itemLongClickCallback: ((Any?) -> Unit)? = null
    val viewClickCallbacks: MutableMap<Int, (Any?) -> Unit> = mutableMapOf()
    val viewLongClickCallbacks: MutableMap<Int, (Any?) -> Unit> = mutableMapOf()

    /**
     * The click handlers by view id, open to put and remove.
     */
    val clickHandlers: MutableMap<Int, (Any?) -> Unit> get() = viewClickCallbacks

    fun itemClickAction(): ((Any?) -> Unit)? = itemClickCallback

    fun itemLongClickAction(): ((Any?) -> Unit)? = itemLongClickCallback

    /*-------------------------------------------------------------------------*
     * item click; the callers name the same setter in several ways
     *-------------------------------------------------------------------------*/

    fun setItemClickAction(action: (Any?) -> Unit) {
        itemClickCallback = action
    }

    fun setItemClickListener(action: (Any?) -> Unit) = setItemClickAction(action)
    fun setOnItemClickListener(action: (Any?) -> Unit) = setItemClickAction(action)
    fun onItemClickListener(action: (Any?) -> Unit) = setItemClickAction(action)
    fun setEditItemClickListener(action: (Any?) -> Unit) = setItemClickAction(action)
    fun onItemClick(action: (Any?) -> Unit) = setItemClickAction(action)
    fun setOnItemClick(action: (Any?) -> Unit) = setItemClickAction(action)
    fun setOnItemSelected(action: (Any?) -> Unit) = setItemClickAction(action)
    fun contentInternal(action: (Any?) -> Unit) = setItemClickAction(action)
    fun model(action: (Any?) -> Unit) = setItemClickAction(action)

    fun setViewLongClickEvent(action: (Any?) -> Unit) {
        itemLongClickCallback = action
    }

    /*-------------------------------------------------------------------------*
     * clicks on views inside the item, added to those already set
     *-------------------------------------------------------------------------*/

    fun setViewClickActions(actions: Map<Int, (Any?) -> Unit>) {
        viewClickCallbacks.putAll(actions)
    }

    fun setViewClickListeners(actions: Map<Int, (Any?) -> Unit>) = setViewClickActions(actions)
    fun setViewClickEvents(actions: Map<Int, (Any?) -> Unit>) = setViewClickActions(actions)
    fun setClickListeners(actions: Map<Int, (Any?) -> Unit>) = setViewClickActions(actions)
    fun setClickListenerMap(actions: Map<Int, (Any?) -> Unit>) = setViewClickActions(actions)
    fun setChildClickListeners(actions: Map<Int, (Any?) -> Unit>) = setViewClickActions(actions)
    fun setOnViewClick(actions: Map<Int, (Any?) -> Unit>) = setViewClickActions(actions)
    fun onClickListenerMap(actions: Map<Int, (Any?) -> Unit>) = setViewClickActions(actions)
    fun relatedHolderMap(actions: Map<Int, (Any?) -> Unit>) = setViewClickActions(actions)

    /**
     * Handlers that also get the clicked item's adapter position, for adapters whose items are
     * not models (a cursor's rows).
     */
    val viewPositionClickCallbacks: MutableMap<Int, (Any?, Int) -> Unit?> = mutableMapOf()

    fun setChildPositionClickListeners(actions: Map<Int, (Any?, Int) -> Unit?>) {
        viewPositionClickCallbacks.putAll(actions)
    }

    fun setLongClickListeners(actions: Map<Int, (Any?) -> Unit>) {
        viewLongClickCallbacks.putAll(actions)
    }

    fun setLongClickListenerMap(actions: Map<Int, (Any?) -> Unit>) = setLongClickListeners(actions)
}
