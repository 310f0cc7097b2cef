/*
 * Immutable value holding one UserModel; data-class equality compares just that model.
 */
package com.brimetia.live.liveshow.ui.liveshow.event

import quavarix.android.framework.data.user.model.UserModel

data class AlohaActorEvent(val userModel: UserModel)
