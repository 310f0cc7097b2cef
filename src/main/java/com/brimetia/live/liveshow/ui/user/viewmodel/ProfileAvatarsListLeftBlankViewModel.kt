/*
 * Holds no state; as a non-data class, instances compare by identity.
 */
package com.brimetia.live.liveshow.ui.user.viewmodel

class ProfileAvatarsListLeftBlankViewModel
