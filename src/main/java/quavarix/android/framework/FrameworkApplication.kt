package quavarix.android.framework

import android.app.Application
import quavarix.android.framework.extension.FileExtension
import quavarix.android.framework.network.AppInfoProvider
import quavarix.android.framework.util.LocationUtils
import quavarix.android.framework.ui.web.fragment.WebFragment

class FrameworkApplication {
    companion object {
    /**
     * The application goes to AppInfoProvider, FileExtension and LocationUtils, sensorCallback to
     * WebFragment; nothing here keeps either.
     */
    fun init(
        application: Application,
        sensorCallback: (String?, Boolean) -> Unit
    ) {
        AppInfoProvider.init(application)
        FileExtension.init(application)
        LocationUtils.init(application)
        WebFragment.init(sensorCallback)
    }
}
}
