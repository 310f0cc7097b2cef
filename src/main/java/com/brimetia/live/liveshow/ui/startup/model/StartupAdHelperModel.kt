/*
 * Holds a startup media path and its config. canStart needs a non-empty path to an existing file
 * and a non-null config.
 */
package com.brimetia.live.liveshow.ui.startup.model

import java.io.File
import java.io.Serializable

import quavarix.android.framework.data.common.model.StartupMediaConfigModel

data class StartupAdHelperModel(
    val path: String?,
    val startupMediaModel: StartupMediaConfigModel?,

    ) : Serializable {

    fun canStart(): Boolean {
        return !path.isNullOrEmpty() && File(path).exists() && startupMediaModel != null
    }
}
