/*
 * Holds an optional introduction text, which is null unless one is given.
 */
package com.brimetia.live.liveshow.data.inbox.model

data class UnMatchIntroductionModel(
        val introduction: String? = null
)
