package quavarix.android.framework.data.feed.model

import java.io.Serializable

/**
 * Marks a sponsored post; url is the sponsor's page.
 */
data class SponsorModel(val url: String?) : Serializable
