/*
 * Holds no fields; as a non-data class, equality is object identity.
 */
package com.brimetia.live.liveshow.ui.user.viewmodel

class ProfileAvatarsViewModel
