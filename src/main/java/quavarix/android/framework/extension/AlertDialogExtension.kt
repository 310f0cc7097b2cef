/*
 * Singleton that creates AlertDialog builders, with or without a theme; instance returns the
 * object itself, and newBuilder is the same as the one-argument createBuilder.
 */
package quavarix.android.framework.extension

import android.app.AlertDialog
import android.content.Context

object AlertDialogExtension {
    val instance: AlertDialogExtension get() = this
    fun createBuilder(context: Context?) : AlertDialog.Builder = AlertDialog.Builder(context)
    fun createBuilder(context: Context?, theme : Int) : AlertDialog.Builder = AlertDialog.Builder(context, theme)
    fun newBuilder(context: Context?) : AlertDialog.Builder = createBuilder(context)
}
