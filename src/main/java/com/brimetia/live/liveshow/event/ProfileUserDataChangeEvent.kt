/*
 * Carries one UserModel; as a data class, equality follows that model.
 */
package com.brimetia.live.liveshow.event

import quavarix.android.framework.data.user.model.UserModel

data class ProfileUserDataChangeEvent(val userModel: UserModel)
