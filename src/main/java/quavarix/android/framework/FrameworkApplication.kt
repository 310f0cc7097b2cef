package quavarix.android.framework

import android.app.Application
import quavarix.android.framework.network.AppInfoProvider
import quavarix.android.framework.ui.web.fragment.WebFragment

class FrameworkApplication {
    companion object {
    /**
     * The application goes to AppInfoProvider and sensorCallback to WebFragment; nothing here
     * keeps either.
     */
    fun init(
        application: Application,
        sensorCallback: (String?, Boolean) -> Unit
    ) {
        AppInfoProvider.init(application)
        WebFragment.init(sensorCallback)
    }
}
}
