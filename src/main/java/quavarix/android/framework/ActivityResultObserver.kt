package quavarix.android.framework

import android.content.Intent

/**
 * Receives the results passed to the activity's onActivityResult()
 */
interface ActivityResultObserver {

    /**
     * Empty default lets observers override only when they need results.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
}
