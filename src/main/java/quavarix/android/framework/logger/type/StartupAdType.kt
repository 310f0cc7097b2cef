/*
 * Lists three startup ad kinds, each paired with its string value.
 */
package quavarix.android.framework.logger.type

/**
 * 开屏广告类型
 */
enum class StartupAdType(val value: String) {
    Image("image"),
    Video("video"),
    GdtSplashAd("gdtSplashAd"),
}
