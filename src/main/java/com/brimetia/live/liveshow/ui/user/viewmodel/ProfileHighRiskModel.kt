/*
 * Flags a high-risk profile, defaulting to false with no notice text.
 */
package com.brimetia.live.liveshow.ui.user.viewmodel

data class ProfileHighRiskModel(val highRisk: Boolean = false, val highRiskNotice: String? = null)
