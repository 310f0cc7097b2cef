/*
 * Picks the screen that opens a URL from its web style: both sliding styles go to WebActivity with
 * the full style model, and the card style goes to CardWebActivity with the URL alone.
 */
package quavarix.android.framework.ui.web

import android.content.Context
import quavarix.android.framework.ui.web.activity.CardWebActivity
import quavarix.android.framework.ui.web.activity.WebActivity

object WebStarter {

    fun starter(context: Context?, url: String?, webStyleViewModel: WebStyleViewModel) {
        // A null context or url opens nothing.
        if (null != context && null != url) {
            when (webStyleViewModel.webStyle) {
                WebStyleEnum.BottomToTopStyle, WebStyleEnum.RightToLeftStyle -> {
                    WebActivity.starter(
                        context, url, webStyleViewModel
                    )
                }
                WebStyleEnum.CardStyle -> {
                    CardWebActivity.starter(context, url)
                }
            }
        }
    }


}
