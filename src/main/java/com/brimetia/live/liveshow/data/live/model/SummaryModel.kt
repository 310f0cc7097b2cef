package com.brimetia.live.liveshow.data.live.model

import java.io.Serializable

/**
 * The figures shown when a live show ends; a non-empty auditWarning replaces them.
 */
data class SummaryModel(
        val viewers: Int,
        val newCommission: String?,
        val newFans: Int,
        val liveDurationMillis: Long?,
        val auditWarning: String?
) : Serializable
