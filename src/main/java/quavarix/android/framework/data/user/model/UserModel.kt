package quavarix.android.framework.data.user.model

import android.content.Context
import java.io.Serializable
import quavarix.android.framework.data.common.model.ImageModel
import quavarix.android.framework.data.common.model.ProfileSpecListModel

/**
 * A user as the server sends it; `me` marks the signed-in user. Flags and counts default to
 * false and 0 when the reply leaves them out.
 */
data class UserModel(
    var id: String = "",
    var name: String? = null,
    var nickname: String? = null,
    var me: Boolean = false,
    var avatarImage: ImageModel? = null,
    var avatarProfile: List<AvatarProfileModel> = emptyList(),
    var avatarFeeds: List<ImageModel> = emptyList(),
    var levelIcon: ImageModel? = null,
    var block: Boolean = false,
    var ban: Boolean = false,
    var aloha: Boolean = false,
    var alohaGet: Boolean = false,
    var match: Boolean = false,
    var vip: Boolean = false,
    var annualVip: Boolean = false,
    var pro: Boolean = false,
    var canSendInboxMessage: Boolean = false,
    var hasPrivacy: Boolean = false,
    var locked: Boolean = false,
    var highRisk: Boolean = false,
    var highRiskNotice: String? = null,
    var profileIncomplete: Boolean = false,
    var onlineShowOpen: Boolean = false,
    var onlineLiveShowId: String? = null,
    var userProfileSummaryInfo: String? = null,
    var summary: String? = null,
    var label: String? = null,
    var age: Int? = null,
    var height: String? = null,
    var weight: String? = null,
    var distanceKm: String? = null,
    var activeTime: String? = null,
    var cityCode: String? = null,
    var relationship: String = "",
    var viewerLevel: Int? = null,
    var anchorLevel: Int? = null,
    var alohaCount: Int? = null,
    var alohaGetCount: Int? = null,
    var postCount: Int = 0,
    var sumCommission: String? = null,
    var shareLink: String? = null,
    var shareTitle: String? = null,
    var shareContent: String? = null,
    var reportData: String? = null,
    var profileSpecList: List<ProfileSpecListModel>? = null,
    var lastGreetMessage: GreetMessageModel? = null,
    var balance: Long? = null,
    var newMatch: Boolean = false,
    var summaryInfo: String? = null,
    var activeInfo: String? = null,
    var locationInfo: String? = null,
    var showLocationIcon: Boolean = false
) : Serializable {

    companion object {
        val TAG = "UserModel"
    }

    fun userId(): String = id

    /**
     * The avatar video's id and its cover image's id, each null when absent.
     */
    val videoIdAndCoverId: Pair<String?, String?>
        get() = avatarProfile.firstOrNull { it.avatarVideo != null }.let { Pair(it?.avatarVideo?.videoId, it?.avatarImage?.imageId) }

    /**
     * The profile's share link, marked with who shared it.
     */
    fun getShareProfileURL(sharerUserId: String?): String? =
            shareLink?.let { if (sharerUserId.isNullOrEmpty()) it else "$it?shareby=$sharerUserId" }

    fun getShareTitle(context: Context): String = shareTitle ?: name ?: context.applicationInfo.loadLabel(context.packageManager).toString()

    /**
     * The ids of the avatar images after the one with deleteAvatarId is replaced by imageId
     * (or dropped when imageId is null); imageId is added at the end when nothing is replaced.
     */
    fun getAvatarImageIdsByReset(deleteAvatarId: String?, imageId: String?): List<String> {
        val ids = avatarFeeds.map { it.imageId }.toMutableList()
        val index = ids.indexOf(deleteAvatarId)
        when {
            index < 0 -> imageId?.let { ids.add(it) }
            imageId == null -> ids.removeAt(index)
            else -> ids[index] = imageId
        }
        return ids
    }
}
