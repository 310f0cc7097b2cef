/*
 * Carries a UserModel and a Boolean aloha flag, both immutable.
 */
package com.brimetia.live.liveshow.event

import quavarix.android.framework.data.user.model.UserModel

data class ProfileAlohaEvent(val user: UserModel, val aloha: Boolean)
