/*
 * Carries a toast request: a resource id or text, an optional icon and a duration that defaults to
 * short.
 */
package quavarix.android.framework.event

import android.widget.Toast

data class ToastMessageEvent(val resId: Int? = null, val text: String? = null, val icon: Int? = null, val duration: Int = Toast.LENGTH_SHORT)
