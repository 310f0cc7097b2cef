package com.brimetia.live.liveshow.ui.feed.view

import android.content.Context
import android.view.ViewGroup
import quavarix.android.framework.data.common.model.ImageModel
import quavarix.android.framework.data.user.model.UserTagModel
import quavarix.android.framework.extension.screenWidth

/**
 * A tag label over a post's image as the feed shows it: the image spans parent's width, and the
 * label stays inside the image's height.
 */
class AtOnePopup2(context: Context, parent: ViewGroup, userTag: UserTagModel, image: ImageModel) :
        AtOnePopup(context, parent, userTag, widthOf(parent), image.getScaleHeightByWidth(widthOf(parent))) {

    companion object {
        private fun widthOf(parent: ViewGroup) = if (parent.width > 0) parent.width else parent.context.screenWidth()
    }
}
