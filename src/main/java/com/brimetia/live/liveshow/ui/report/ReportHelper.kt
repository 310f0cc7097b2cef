/*
 * Appends the report data as a reportData query parameter to the configured report URL, giving
 * null when either value is absent.
 */
package com.brimetia.live.liveshow.ui.report

import quavarix.android.framework.storage.LocalStoreSettings

object ReportHelper {

    fun getReportUrl(reportData: String?): String? {
        if (reportData == null) {
            return null
        }
        val urlReport =
            LocalStoreSettings.constantsResult.value?.urlModel?.urlReport ?: return null
        return urlReport + "?reportData" + "=" + reportData
    }
}
