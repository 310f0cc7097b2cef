package quavarix.android.framework.data.common.model

import java.io.Serializable

/**
 * The server's settings for the app, fetched at start and kept in LocalStoreSettings.constantsResult.
 */
data class ConstantsResult(
    var urlModel: UrlModel? = null,
    var connector: ConnectorModel? = null,
    var livePopupWindow: LivePopupWindowModel? = null,
    var androidUpdateVersion: AndroidUpdateVersionModel? = null,
    var antifraudTips: AntiFraudTipsModel? = null,
    var billingVipTips: BillingVipTipsModel? = null,
    var privacyUpgrade: PrivacyUpgradeModel? = null,
    var startupMedia: StartupMediaModel? = null,
    var videoMaxSeconds: Float? = null,
    var filterSettingChange: Boolean = false,
    var cityCode: String? = null,
    var prefetchResources: List<PrefetchResourcesModel>? = null,
    var prefetchResourcesAlt: List<PrefetchResourcesModel>? = null,
    var reportType: List<Map<String, String>> = emptyList()
) : Serializable

/**
 * Addresses of the web pages the app opens.
 */
data class UrlModel(
    var urlAlohaBehavior: String? = null,
    var urlAlohaLiveRule: String? = null,
    var urlContactUs: String? = null,
    var urlFAQ: String? = null,
    var urlLiveShowTopRank: String? = null,
    var urlPurchaseHelper: String? = null,
    var urlShortVideoBehavior: String? = null,
    var urlAccountZhima: String? = null,
    var urlClose: String? = null,
    var urlJobOffers: String? = null,
    var urlLoginTrouble: String? = null,
    var urlLovePeter: String? = null,
    var urlPurchasePay: String? = null,
    var urlReport: String? = null,
    var urlUserFeedBack: String? = null,
    var urlVipMe: String? = null
) : Serializable

/**
 * The realtime connector (gRPC) server.
 */
data class ConnectorModel(var host: String? = null, var port: Int = 0) : Serializable

/**
 * A poster shown in live shows at most dayMaxViewCount times a day, intervalViewTime minutes apart.
 */
data class LivePopupWindowModel(
    var id: String? = null,
    var dayMaxViewCount: Int = 0,
    var intervalViewTime: Int = 0,
    var image: ImageModel? = null,
    var url: String? = null
) : Serializable
