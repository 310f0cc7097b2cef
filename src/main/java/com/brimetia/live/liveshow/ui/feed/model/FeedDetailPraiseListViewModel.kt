/*
 * Wraps a mutable user list; data class equality compares its contents.
 */
package com.brimetia.live.liveshow.ui.feed.model

import quavarix.android.framework.data.user.model.UserModel

data class FeedDetailPraiseListViewModel(val list: MutableList<UserModel>)
