/*
 * Contract for receivers that return true when they consume a back press.
 */
package quavarix.android.framework.view.listener

interface BackPressedObserver {
    fun onBackPress(): Boolean
}
