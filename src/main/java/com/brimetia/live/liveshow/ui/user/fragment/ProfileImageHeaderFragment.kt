/*
 * Shows one still image as a profile header page and reports taps. newInstance stores the image on
 * the fragment, and onViewCreated loads it into the header view. A tap posts the same
 * ProfileHeaderClickEvent as the video header, so a listener handles image and video pages alike.
 */
package com.brimetia.live.liveshow.ui.user.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.event.ProfileHeaderClickEvent
import com.brimetia.live.liveshow.ui.BaseFragment
import org.greenrobot.eventbus.EventBus
import quavarix.android.framework.data.common.model.ImageModel
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.view.AHImageView

class ProfileImageHeaderFragment : BaseFragment() {

    var imageModel: ImageModel? = null

    companion object {
        fun newInstance(imageModel: ImageModel?): ProfileImageHeaderFragment {
            val fragment = ProfileImageHeaderFragment()
            fragment.imageModel = imageModel
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A null container yields no view, so onViewCreated does not run.
        return container?.appInflate(R.layout.fragment_profile_image_header)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // When imageModel is null nothing is loaded and the view shows whatever the layout gives
        // it.
        imageModel?.let {   requireView().findViewById<AHImageView>(R.id.headerImageView).appLoad(it, null) }
        requireView().findViewById<AHImageView>(R.id.headerImageView).onSingleClick { EventBus.getDefault().post(ProfileHeaderClickEvent()) }

    }
}
