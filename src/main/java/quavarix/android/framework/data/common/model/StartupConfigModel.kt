/*
 * A Serializable, fully mutable startup configuration record with an id, a type, timing and weight
 * values, a URL and images keyed by string.
 */
package quavarix.android.framework.data.common.model

import java.io.Serializable

/**
 * When omitted, intervalInMinutes and displayWeight default to 0; imageMap may be null.
 */
data class StartupConfigModel(var id: String,
                              var type: String,
                              var intervalInMinutes: Int = 0,
                              var displayWeight: Int = 0,
                              var adId: String,
                              var url: String,
                              var imageMap: Map<String, ImageModel>?) : Serializable
