/*
 * Each constant's value is the channel text ShareBuilder.shareUrl appends to links.
 */
package quavarix.android.framework.data.share

/**
 * 分享平台名称
 * */
enum class SharePlatform(val value: String) {
    Wechat("Wechat"),
    WechatMoments("WechatMoments"),
    QQ("QQ"),
    QZone("QZone"),
    Weibo("Weibo"),
    Copylink("Copylink")
}
