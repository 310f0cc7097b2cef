/*
 * Wraps one UserModel so it can be passed as its own type.
 */
package com.brimetia.live.liveshow.ui.user.viewmodel

import quavarix.android.framework.data.user.model.UserModel

class ProfileTimeLineTitleViewModel(val userModel: UserModel)
