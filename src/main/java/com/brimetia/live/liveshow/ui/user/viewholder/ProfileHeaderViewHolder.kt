/*
 * Binds a ProfileHeaderViewModel to the square profile header at the top of the profile list. On
 * each config call the root layout is registered as the recycler's zoom view and header container,
 * and the user model is handed to the info layout. Private users get a blurred copy of their
 * avatar over the header. Other users get a ViewPager of avatar pages, and the adapter and page
 * listener are kept in fields so later binds can reuse or replace them. The selected page is
 * broadcast on the EventBus as a ProfileHeaderPagerChangeEvent after each public bind and whenever
 * a swipe comes to rest.
 */
package com.brimetia.live.liveshow.ui.user.viewholder

import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.event.ProfileHeaderPagerChangeEvent
import com.brimetia.live.liveshow.ui.user.adapter.ProfileHeaderAdapter
import com.brimetia.live.liveshow.ui.user.viewmodel.ProfileHeaderViewModel

import jp.wasabeef.blurry.Blurry

import kotlinx.android.synthetic.main.view_holder_profile_header_new.view.*

import org.greenrobot.eventbus.EventBus

import quavarix.android.framework.constants.ImageSizeConstants
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.getScreenWidth
import quavarix.android.framework.network.download.ImageLoader
import quavarix.android.framework.sensorslog.SensorPosition
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

@Suppress("DEPRECATION")
class ProfileHeaderViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {
    /**
     * Kept across config calls so a rebind with the same avatars reuses it; stays null until the
     * first non-private bind.
     */
    private var profileHeaderAdapter: ProfileHeaderAdapter? = null
    /**
     * Held so the next rebuild can remove the old listener before adding the new one; without
     * that, each rebuild would stack another listener and post duplicate events.
     */
    private var pageChangeListener: ViewPager.OnPageChangeListener? = null
    override fun config(model: Any?) {
        // The bind is skipped when the context is not a FragmentActivity, because the pager
        // adapter needs its supportFragmentManager.
        val activity = itemView.context as? FragmentActivity ?: return
        val viewModel = model as? ProfileHeaderViewModel ?: return
        viewModel.recycler.setZoomView(itemView.rootLayout)
        viewModel.recycler.setHeaderContainer(itemView.rootLayout)
        itemView.profileUserInfoLayout.vipClickPosition = SensorPosition.Profile.value
        itemView.profileUserInfoLayout.userModel = viewModel.userModel //头部信息
        //是否是隐私状态  执行两个动作,高斯模糊处理
        if (viewModel.userModel?.hasPrivacy == true) {
            itemView.blurHeaderImageView.visibility = View.VISIBLE
            // The avatar is loaded at the small square width, and a null or recycled bitmap leaves
            // the overlay visible but empty. Otherwise Blurry blurs it off the main thread with
            // radius 25 on a copy sampled down by 2, then animates it in over 200 ms.
            ImageLoader(activity).loadImage(viewModel.userModel?.avatarImage, ImageSizeConstants.SQUARE_SMALL_SIZE.width) { bitmap ->
                if (bitmap == null || bitmap.isRecycled) return@loadImage
                Blurry.with(activity)
                        .radius(25)
                        .sampling(2)
                        .async()
                        .animate(200)
                        .from(bitmap)
                        .into(itemView.blurHeaderImageView)
            }
        } else { //非隐私状态,隐藏遮罩层,滑动其他界面,动态刷新头部
            itemView.blurHeaderImageView.visibility = View.GONE
            viewModel.run {
                // The pager is rebuilt only when the avatars differ from the adapter's. The same
                // avatars keep the old pages and position.
                // Each rebuild replaces the previous page-change listener on the same ViewPager.
                if (profileHeaderAdapter == null ||
                        profileHeaderAdapter?.fragmentList == null ||
                        avatarProfile != profileHeaderAdapter?.avatarsProfileModel) {
                    profileHeaderAdapter = ProfileHeaderAdapter(activity.supportFragmentManager, avatarProfile)
                    itemView.containerViewPager.adapter = profileHeaderAdapter
                    pageChangeListener?.let { itemView.containerViewPager.removeOnPageChangeListener(it) }
                    val listener = object : ViewPager.OnPageChangeListener {
                        // Remembers the last selected page so the idle callback can report it; it
                        // starts at 0.
                        var pagerTemp = 0

                        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                        }

                        override fun onPageSelected(position: Int) {
                            pagerTemp = position
                            itemView.pagerIndicatorLayout.setCurrentPager(position)
                        }

                        override fun onPageScrollStateChanged(state: Int) {
                            // Posting only at SCROLL_STATE_IDLE sends one event per settled swipe
                            // instead of one per scroll frame.
                            if (state == ViewPager.SCROLL_STATE_IDLE) {
                                EventBus.getDefault().post(ProfileHeaderPagerChangeEvent(pagerTemp))
                            }
                        }
                    }
                    pageChangeListener = listener
                    itemView.containerViewPager.addOnPageChangeListener(listener)
                    // The indicator gets the page count and start position, and setCurrentItem
                    // with false jumps there without an animation.
                    itemView.pagerIndicatorLayout.setPagerCount(avatarProfile.size)
                    itemView.pagerIndicatorLayout.setCurrentPager(avatarProfilePosition)
                    itemView.containerViewPager.setCurrentItem(avatarProfilePosition, false)
                }
            }
            // Deferred to the view's message queue so it runs after the pager changes above. It
            // fires on every non-private bind, even when the pager was not rebuilt; private binds
            // post no event.
            itemView.post {
                EventBus.getDefault().post(ProfileHeaderPagerChangeEvent(itemView.containerViewPager.currentItem))
            }
        }
    }

    companion object {
        fun creator(parentView: ViewGroup): ProfileHeaderViewHolder {
            val itemView = parentView.appInflate(R.layout.view_holder_profile_header_new)
            //设置头像正方形
            itemView.layoutParams.height = parentView.context.getScreenWidth()
            return ProfileHeaderViewHolder(itemView)
        }
    }
}
