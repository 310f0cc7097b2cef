/*
 * Keeps ActivityResultObserver registrations in insertion order and forwards each result to all of
 * them, once per registration.
 */
package quavarix.android.framework

import android.content.Intent

class ActivityResultWatcher {

    private val observers = mutableListOf<ActivityResultObserver>()

    fun addObserver(observer: ActivityResultObserver) {
        observers.add(observer)
    }

    fun clearObservers() {
        observers.clear()
    }

    fun dispatchActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        observers.forEach {
            it.onActivityResult(requestCode, resultCode, data)
        }
    }
}
