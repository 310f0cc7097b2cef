/*
 * Lists the two entry directions; LiveUserEntryModel compares its raw direction string against
 * these names.
 */
package com.brimetia.live.liveshow.data.live.model

enum class UserEntryDirection {
    R2L, L2R
}
