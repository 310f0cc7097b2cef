/*
 * Shows one banner page per ImageModel in a ViewPager and keeps every inflated page view in
 * viewList, indexed by position, so pages are reused instead of inflated again. instantiateItem
 * fills the cache up to the requested position, binds the image and click callback, and attaches
 * the view only if the container does not already hold it. destroyItem detaches the view but keeps
 * it cached. notifyDataSetChanged rebinds the images of all cached views before the pager
 * refreshes.
 */
package com.brimetia.live.liveshow.view.adapter

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.brimetia.live.liveshow.R
import quavarix.android.framework.data.common.model.ImageModel
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.view.AHImageView

class BannerPagerAdapter : PagerAdapter() {
    /**
     * Receives the page position when a banner image is single-clicked; while null, clicks do
     * nothing.
     */
    var listener: ((position: Int) -> Unit)? = null
    val viewList: MutableList<View> = mutableListOf()
    var imageModelList: List<ImageModel> = mutableListOf()

    override fun getCount(): Int {
        return imageModelList.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // instantiateItem returns the page view itself as the key object, so comparing the two is
        // enough.
        return view == `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view: View
        // Positions skipped so far get views of their own, so the cache index equals position.
        if (viewList.size <= position) {
            view = container.appInflate(R.layout.layout_banner_content)
            while (viewList.size < position) {
                viewList.add(container.appInflate(R.layout.layout_banner_content))
            }
            viewList.add(view)
        } else {
            view = viewList[position]
        }
        view.findViewById<AHImageView>(R.id.bannerImageView).appLoad(imageModelList[position], R.mipmap.grey_bg)
        view.findViewById<AHImageView>(R.id.bannerImageView).onSingleClick {
            listener?.invoke(position)
        }
        // A recycled view that is already attached must not be added again
        for (index in 0 until container.childCount) {
            if (view == container.getChildAt(index)) {
                return view
            }
        }
        container.addView(view)
        return view
    }

    override fun notifyDataSetChanged() {
        for (index in viewList.indices) {
            viewList[index].findViewById<AHImageView>(R.id.bannerImageView).appLoad(imageModelList[index])
        }
        super.notifyDataSetChanged()
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // Removed views stay in viewList, so the next instantiateItem for this position reuses
        // them.
        if (position < viewList.size) {
            container.removeView(viewList[position])
        }
    }
}
