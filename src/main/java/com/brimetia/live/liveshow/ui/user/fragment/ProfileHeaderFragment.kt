/*
 * Shows one video page of the profile header and plays or stops it as the header pager moves.
 * newInstance stores the video and its cover on the fragment, and onViewCreated binds them to the
 * player. A tap posts ProfileHeaderClickEvent on the default EventBus. Each
 * ProfileHeaderPagerChangeEvent delivered on the main thread is compared with position, so only
 * the page whose index matches plays.
 */
package com.brimetia.live.liveshow.ui.user.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.event.ProfileHeaderClickEvent
import com.brimetia.live.liveshow.event.ProfileHeaderPagerChangeEvent
import com.brimetia.live.liveshow.ui.BaseFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import quavarix.android.framework.data.common.model.ImageModel
import quavarix.android.framework.data.common.model.VideoModel
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.view.video.AlohaVideoLayout

class ProfileHeaderFragment : BaseFragment() {

    var videoCoverImageModel: ImageModel? = null
    var videoModel: VideoModel? = null
    var position: Int = 0

    companion object {
        /**
         * Assigns the models straight to fields instead of putting them in an arguments Bundle.
         */
        fun newInstance(videoCoverImageModel: ImageModel?, videoModel: VideoModel?): ProfileHeaderFragment {
            val fragment = ProfileHeaderFragment()
            fragment.videoCoverImageModel = videoCoverImageModel
            fragment.videoModel = videoModel
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A null container returns a null view, and Android then skips onViewCreated.
        return container?.appInflate(R.layout.fragment_profile_header)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Binds the video and cover once per view creation, so a recreated view is bound again.
        requireView().findViewById<AlohaVideoLayout>(R.id.videoPlayerLayout).bind(videoModel, videoCoverImageModel)
        requireView().findViewById<AlohaVideoLayout>(R.id.videoPlayerLayout).onSingleClick { EventBus.getDefault().post(ProfileHeaderClickEvent()) }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ProfileHeaderPagerChangeEvent) {
        // With position 2, an event for 2 starts playback and an event for 0 stops it, so pages
        // the user swipes away from fall silent.
        if (event.position == position) {
            requireView().findViewById<AlohaVideoLayout>(R.id.videoPlayerLayout).play()
        } else {
            requireView().findViewById<AlohaVideoLayout>(R.id.videoPlayerLayout).stopVideo()
        }
    }

    override fun onPause() {
        super.onPause()
        // The lifecycle logs carry position so the log can tell pager pages apart.
        Log.d("ProfileHeaderFragment", "profile header onPause #$position")
    }

    override fun onStop() {
        super.onStop()
        Log.d("ProfileHeaderFragment", "profile header onStop #$position")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Log.d("ProfileHeaderFragment", "profile header onDestroyView #$position")
    }
}
