package com.brimetia.live.liveshow.ui.login.model

import java.io.Serializable

/**
 * 登陆完善资料返回参数ViewModel
 *
 */
class CompleteUserDataResultViewModel(val userName :String, val birthday: String,val itemId: String): Serializable {
}
