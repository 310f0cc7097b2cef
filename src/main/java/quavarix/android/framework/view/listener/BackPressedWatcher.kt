/*
 * Passes a back press to every registered observer and reports whether any of them consumed it.
 */
package quavarix.android.framework.view.listener

class BackPressedWatcher {
    private val observers: MutableList<BackPressedObserver?> = mutableListOf()

    fun addObserver(observer: BackPressedObserver?) {
        this.observers.add(observer)
    }

    fun dispatchBackPress(): Boolean {
        var isConsume = false

        // Each non-null observer is asked in order, even after one returns true; null entries are
        // skipped.
        observers
                .filter { it?.onBackPress() == true }
                .forEach { isConsume = true }

        return isConsume
    }

    fun clearObservers() =
        observers.clear()
}
