/*
 * Presentation styles for web screens; WebStarter routes on them when launching.
 */
package quavarix.android.framework.ui.web

enum class WebStyleEnum {
    BottomToTopStyle,
    RightToLeftStyle,
    CardStyle,
}
