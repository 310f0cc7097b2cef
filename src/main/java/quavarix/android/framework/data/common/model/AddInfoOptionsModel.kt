/*
 * Serializable selectable option pairing a display label with its value, with checked mutable.
 */
package quavarix.android.framework.data.common.model

import java.io.Serializable

data class AddInfoOptionsModel(
        var checked: Boolean,
        val label: String,
        val value: String
) : Serializable
