/*
 * A Serializable region record whose nullable nested regions list forms a tree.
 */
package quavarix.android.framework.data.common.model

import java.io.Serializable

data class RegionModel(val code: String,
                       val name: String,
                       var regions : List<RegionModel>?): Serializable
