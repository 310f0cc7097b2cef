/*
 * Turns a URL into an action: URLs with the quavarix scheme are dispatched by host to a registered
 * IUrlJumper, and openUrl sends all other URLs to a web page. Each UrlRouter copies the shared
 * companion map of jumper classes into its own adapter at construction, so types added later
 * through addJumperTypes reach only routers created afterwards. Calling bind makes the adapter
 * hold lifecycle- and result-aware jumper instances, which findJumper then prefers over fresh
 * ones.
 */
package quavarix.android.framework.router

import android.content.Context
import android.net.Uri
import androidx.lifecycle.Lifecycle
import quavarix.android.framework.ActivityResultWatcher
import quavarix.android.framework.router.jumper.AliyunCloudAuth
import quavarix.android.framework.router.jumper.PurchaseUrlJumper
import quavarix.android.framework.ui.web.WebStarter
import quavarix.android.framework.ui.web.WebStyleViewModel

class UrlRouter(private val context: Context?) {

    private val adapter: UrlRouterAdapter = UrlRouterAdapter()

    init {
        registerJumpers()
    }

    /**
     * Returns false for a null url or when no jumper matches; true means a jumper's jump was
     * called.
     */
    fun routeUrl(url: String?, sourceUrl: String? = null): Boolean {
        if (url != null) {
            val uri: Uri = Uri.parse(url)
            return routeUri(uri, sourceUrl)
        }

        return false
    }

    /**
     * The context may be null and is handed to the jumper as it is.
     */
    fun routeUri(uri: Uri, sourceUrl: String?): Boolean {
        val jumper: IUrlJumper? = findJumper(uri)

        if (jumper != null) {
            jumper.jump(context, uri, sourceUrl)
            return true
        }

        return false
    }

    fun bind(lifecycle: Lifecycle, resultWatcher: ActivityResultWatcher) {
        adapter.bindJumpers(lifecycle, resultWatcher)
    }

    private fun isQuavarixScheme(uri: Uri?): Boolean {
        return uri?.scheme == "quavarix"
    }

    private fun registerJumpers() {
        adapter.registerJumperClasses(jumperTypes)
    }

    /**
     * Only the case-sensitive "quavarix" scheme is routed. The host picks the jumper.
     */
    private fun findJumper(uri: Uri): IUrlJumper? {
        return if (isQuavarixScheme(uri)) {
            adapter.findJumper(uri.host)
        } else {
            null
        }
    }

    companion object {
        private val jumperTypes: MutableMap<String, Class<out IUrlJumper>> = mutableMapOf<String, Class<out IUrlJumper>>(
            "pay" to PurchaseUrlJumper::class.java, // 购买产品支付
            "aliyun" to AliyunCloudAuth::class.java
        )

        /**
         * Returns the live mutable map under a read-only type, so later addJumperTypes calls show
         * through it.
         */
        fun getJumperTypes(): Map<String, Class<out IUrlJumper>> {
            return jumperTypes
        }

        // 提供外部插入新的url跳转解析器
        fun addJumperTypes(names: Map<String, Class<out IUrlJumper>>) {
            // A name that is already present gets the new class.
            jumperTypes.putAll(names)
        }

        /**
         * Null or empty urls are ignored. Unmatched quavarix hosts are dropped silently. Any other
         * scheme, including none, opens in the web page.
         */
        fun openUrl(context: Context?, url: String?, model: WebStyleViewModel? = null) {
            if (url?.isNotEmpty() == true) {
                val uri = Uri.parse(url)
                val scheme = uri.scheme
                when (scheme) {
                    "quavarix" -> {
                        // A fresh, unbound router is built per call, so the jumper is a new
                        // instance each time.
                        UrlRouter(context).routeUrl(url)
                    }
                    else -> {
                        WebStarter.starter(context, url, model ?: WebStyleViewModel())
                    }
                }
            }
        }
    }
}
