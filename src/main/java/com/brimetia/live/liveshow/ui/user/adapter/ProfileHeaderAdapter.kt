/*
 * Pages through a user's avatars with one fragment per AvatarProfileModel: a video fragment when
 * the avatar has a video and an image fragment otherwise. All fragments are built up front in init
 * and getItem only hands them back, so the page count is fixed at construction.
 */
package com.brimetia.live.liveshow.ui.user.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.brimetia.live.liveshow.ui.BaseFragment
import com.brimetia.live.liveshow.ui.user.fragment.ProfileHeaderFragment
import com.brimetia.live.liveshow.ui.user.fragment.ProfileImageHeaderFragment

import quavarix.android.framework.data.user.model.AvatarProfileModel

class ProfileHeaderAdapter(fm: FragmentManager, val avatarsProfileModel: List<AvatarProfileModel>?) : FragmentStatePagerAdapter(fm) {

    val fragmentList: MutableList<BaseFragment> = mutableListOf()

    init {
        // A null list yields no fragments and a count of 0.
        avatarsProfileModel?.let { models ->
            for (avatar in models) {
                if (avatar.avatarVideo == null) {
                    fragmentList.add(ProfileImageHeaderFragment.newInstance(avatar.avatarImage))
                } else {
                    fragmentList.add(ProfileHeaderFragment.newInstance(avatar.avatarImage, avatar.avatarVideo))
                }
            }
        }

    }

    override fun getItem(position: Int): Fragment {
        val fragment = fragmentList[position]
        if (fragment is ProfileHeaderFragment) {
            // Refreshed on every getItem call, so a video page carries the index it is shown at.
            fragment.position = position
        }
        return fragment
    }

    override fun getCount() = fragmentList.size
}
