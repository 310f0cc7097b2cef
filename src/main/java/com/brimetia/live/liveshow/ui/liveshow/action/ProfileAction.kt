/*
 * Holds the user, profile data and typed result callback that every action shares; the setters
 * ignore null and keep the old value, and reading either lateinit field before a non-null set
 * throws.
 */
package com.brimetia.live.liveshow.ui.liveshow.action

import com.brimetia.live.liveshow.ui.liveshow.profile.MiniProfileData
import quavarix.android.framework.data.user.model.UserModel

abstract class ProfileAction<R>(val type: String) : Action {
    lateinit var user: UserModel
    lateinit var profileData: MiniProfileData

    var callback: ((R) -> Unit)? = null

    override fun setUserData(user: UserModel?) {
        user?.let {
            this.user = it
        }
    }

    override fun setMiniProfileData(miniProfileData: MiniProfileData?) {
        miniProfileData?.let {
            this.profileData = it
        }
    }

}
