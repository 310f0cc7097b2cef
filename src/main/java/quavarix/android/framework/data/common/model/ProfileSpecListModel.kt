/*
 * Holds one specification entry as a Serializable data record, with its bounds, identity, type,
 * display text and optional value, label and option lists, so the whole entry can travel through
 * Java serialization.
 */
package quavarix.android.framework.data.common.model

import java.io.Serializable

/**
 * Only unit can be reassigned; the three lists, icon, unit and displayName may be null, and
 * minValue and maxValue are kept as strings rather than numbers.
 */
data class ProfileSpecListModel(val minValue: String,
                                val maxValue: String,
                                val primary: Boolean,
                                val itemId: String,
                                val name: String,
                                val type: String,
                                var unit: String?,
                                val valueList: List<String>?,
                                val labelList: List<String>?,
                                val options: List<AddInfoOptionsModel>?,
                                val icon: ImageModel?,
                                val displayName: String?) : Serializable
