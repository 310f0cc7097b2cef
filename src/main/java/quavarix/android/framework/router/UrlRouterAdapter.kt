/*
 * Maps host names to jumper classes and picks the instance that handles a host. findJumper prefers
 * instances kept by bindJumpers, which registers them as lifecycle or activity-result observers;
 * otherwise it creates a new instance on every call through the class's no-argument constructor.
 */
package quavarix.android.framework.router

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import quavarix.android.framework.ActivityResultObserver
import quavarix.android.framework.ActivityResultWatcher
import quavarix.android.framework.logger.logLazy

class UrlRouterAdapter {

    private val jumperClasses = mutableMapOf<String, Class<out IUrlJumper>>()

    private val lifecycleJumpers = mutableMapOf<String, IUrlJumper>()
    private val resultJumpers = mutableMapOf<String, IUrlJumper>()

    fun registerJumperClasses(names: Map<String, Class<out IUrlJumper>>) {
        jumperClasses.putAll(names)
    }

    fun findJumper(s: String?): IUrlJumper? {
        logLazy {
            "UrlRouterAdapter:$lifecycleJumpers"
        }
        // A null or unknown host returns null; newInstance throws if the class has no accessible
        // no-argument constructor.
        return lifecycleJumpers[s] ?: resultJumpers[s] ?: jumperClasses[s]?.newInstance()
    }

    fun bindJumpers(lifecycle: Lifecycle, resultWatcher: ActivityResultWatcher) {
        jumperClasses.forEach {
            // A jumper that is neither kind of observer is created and dropped here, so findJumper
            // still makes fresh ones for its host.
            val jumper = it.value.newInstance()
            if (jumper is LifecycleObserver) {
                lifecycleJumpers[it.key] = jumper
                lifecycle.addObserver(jumper)
            }

            if (jumper is ActivityResultObserver) {
                resultJumpers[it.key] = jumper
                resultWatcher.addObserver(jumper)
            }
        }
    }

}
