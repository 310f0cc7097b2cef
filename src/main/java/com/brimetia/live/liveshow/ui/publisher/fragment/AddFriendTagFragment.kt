/*
 * Shows the images of an ImageContentModel in a pager sized from the screen width and frame scale,
 * lets the user place friend tags on each image, and writes those tags back into the model on
 * save. The model comes from the arguments bundle and the listener from newInstance. A tap that
 * may add a tag stores its point and asks the listener to pick a user; the host then calls
 * addFriendTag, which turns the stored point into a tag on the current page. currentIndex follows
 * the selected page, and the guide text changes with whether that page has tags.
 */
package com.brimetia.live.liveshow.ui.publisher.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.BaseFragment
import com.brimetia.live.liveshow.ui.feed.publish.ImageContentModel
import com.brimetia.live.liveshow.ui.publisher.adapter.AddFriendTagPagerAdapter
import com.brimetia.live.liveshow.ui.publisher.view.AddTagClickListener
import kotlinx.android.synthetic.main.fragment_add_friend_tag.view.*
import quavarix.android.framework.data.user.model.UserModel
import quavarix.android.framework.data.user.model.UserTagModel
import quavarix.android.framework.extension.AlertDialogExtension
import quavarix.android.framework.extension.createAndShow
import quavarix.android.framework.extension.getModel
import quavarix.android.framework.extension.putModel
import quavarix.android.framework.extension.screenWidth

class AddFriendTagFragment : BaseFragment() {

    private var imageContentModel: ImageContentModel? = null

    /**
     * Set only by newInstance; every call goes through ?., so a null listener makes them no-ops.
     */
    private var listener: AddFriendTagFragmentListener? = null

    /**
     * Point of the last tap that was allowed to add a tag, read later by addFriendTag once a user
     * has been picked.
     */
    private var mInitX: Float = 0f
    private var mInitY: Float = 0f

    interface AddFriendTagFragmentListener {
        fun clickImageEvent()
        fun clickSaveButton(imageContentModel: ImageContentModel?)
        fun closeAddFriendTagFragment()
    }

    /**
     * Selected pager page; starts at 0 and is updated in onPageSelected, so addFriendTag targets
     * the page being shown.
     */
    internal var currentIndex: Int = 0

    internal var addFriendTagPagerAdapter: AddFriendTagPagerAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_add_friend_tag, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.imageContentModel =  arguments?.getModel(ImageContentModel::class.java)

        this.initView()
        this.bindClickEvent()
    }

    private fun initView() {

        // Without a model nothing is set up, and the guide text keeps its layout value.
        val imageContentModel = this.imageContentModel ?: return

        this.initViewPager()

        val count = imageContentModel.uploadImageList.size
        // With more than one image the indicator and a one-based "current of total" text are
        // shown, starting at 1; a single image hides both.
        if (count > 1) {
            requireView().addFriendTagImageIndicator.visibility = View.VISIBLE
            requireView().addFriendTagImageIndicator.setPagerCount(count)
            requireView().imageIndexTextView.visibility = View.VISIBLE
            requireView().imageIndexTextView.text = this.getString(R.string.image_proportion, 1, count)
        } else {
            requireView().addFriendTagImageIndicator.visibility = View.GONE
            requireView().imageIndexTextView.visibility = View.GONE
        }

        // The first page's guide text is decided from the tags stored in the model, while later
        // page changes use the live tag views.
        this.changeAddFriendTagGuideText(!imageContentModel.uploadImageList[this.currentIndex].userTagModelList.isNullOrEmpty())
    }

    private fun initViewPager() {

        val imageContentModel = this.imageContentModel ?: return

        // Height is width divided by scale, so a 1080 px screen with scale 0.75 gives a 1080 by
        // 1440 pager; a missing frame type gives a square.
        val scale: Float = imageContentModel.frameType?.scale ?: 1f
        val imageWidth = requireContext().screenWidth

        val layoutParams = requireView().addFriendTagViewPager.layoutParams
        layoutParams.width = imageWidth
        layoutParams.height = (imageWidth / scale).toInt()

        // ViewPager keeps up to nine pages on each side of the current one alive instead of the
        // default one.
        requireView().addFriendTagViewPager.offscreenPageLimit = 9
        this.addFriendTagPagerAdapter = AddFriendTagPagerAdapter(imageContentModel.uploadImageList, scale)
        requireView().addFriendTagViewPager.adapter = addFriendTagPagerAdapter

        requireView().addFriendTagViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Counts the tags already placed on the newly selected page to pick the guide text, so
            // tags added but not yet saved are counted.
            override fun onPageSelected(position: Int) {
                currentIndex = position
                val atOnePops = addFriendTagPagerAdapter?.getCurrentFeedTagItemView(currentIndex)?.atOnePops
                val count = atOnePops?.size ?: 0
                changeAddFriendTagGuideText(count > 0)

                requireView().addFriendTagImageIndicator.updateCurrentPager(position)
                requireView().imageIndexTextView.text = getString(R.string.image_proportion, position + 1, imageContentModel.uploadImageList.size)
            }
        })

        this.addFriendTagPagerAdapter?.setClickListener(object : AddTagClickListener {
            override fun changeLeadView(singleCount: Boolean) {
                changeAddFriendTagGuideText(singleCount)
            }

            // When the page cannot take another tag, the limit alert is shown and the stored point
            // is left unchanged.
            override fun onSingleClickEvent(x: Float, y: Float, canAddNew: Boolean) {

                if (canAddNew) {
                    mInitX = x
                    mInitY = y
                    listener?.clickImageEvent()
                } else {
                    showMaxTagCountAlert()
                }
            }
        })
        this.addFriendTagPagerAdapter?.notifyDataSetChanged()
    }

    private fun bindClickEvent() {

        requireView().addFriendTagTitleBarLayout.setLeftOptionEvent {
            this.listener?.closeAddFriendTagFragment()
        }

        // Tags must be copied into the model before it is handed to the listener, or the saved
        // model would carry the old tag lists.
        requireView().addFriendTagTitleBarLayout.setRightOptionEvent {
            this.getTagsCoordinateList()
            this.listener?.clickSaveButton(this.imageContentModel)
        }
    }

    /**
     * Picks one of three texts: move-tags when tags exist, else a switch-images hint for several
     * images or a create-tags hint for one; with no model and no tags the text is left as is.
     */
    internal fun changeAddFriendTagGuideText(isHaveTags: Boolean) {

        if (isHaveTags) {
            requireView().addFriendTagGuideTextView.setText(R.string.move_tags_lead)
        } else {
            val imageContentModel = this.imageContentModel ?: return
            if (imageContentModel.uploadImageList.size > 1) {
                requireView().addFriendTagGuideTextView.setText(R.string.switch_multi_images_create_tags)
            }
            else {
                requireView().addFriendTagGuideTextView.setText(R.string.creat_tags_lead)
            }
        }
    }

    private fun showMaxTagCountAlert() {

        val builder = AlertDialogExtension.createBuilder(requireContext())
            .setMessage(R.string.tags_up_to)
            .setPositiveButton(R.string.confirm, null)
        builder.createAndShow()
    }

    // Copies the tags currently shown on each page back into its image model.
    private fun getTagsCoordinateList() {
        val imageContentModel = this.imageContentModel ?: return
        // Each image gets a new list, so an image whose page view is not returned ends with an
        // empty list, replacing any tags it had.
        imageContentModel.uploadImageList?.forEachIndexed { index, model ->
            val userTagModelList = ArrayList<UserTagModel>()
            this.addFriendTagPagerAdapter?.let { adapter ->
                val feedTagItemView = adapter.getCurrentFeedTagItemView(index)
                val atOnePops = feedTagItemView?.atOnePops
                atOnePops?.let {
                    it.forEach { popup ->
                        userTagModelList.add(popup.getPopupInfo())
                    }
                }
            }
            model.userTagModelList = userTagModelList
        }
    }

    /**
     * Both coordinates are divided by the pager width, not the height: a tap at 540, 270 on a 1080
     * px pager gives 0.5 and 0.25. checkSingleTag is called with the user id before the new tag
     * view is created.
     */
    fun addFriendTag(userModel: UserModel) {
        val width = requireView().addFriendTagViewPager.measuredWidth.toFloat()
        val tagUserModel = UserTagModel((mInitX / width).toDouble(), (mInitY / width).toDouble(), 0.0, 0.0, userModel.userId(), userModel, userModel.name)
        addFriendTagPagerAdapter?.getCurrentFeedTagItemView(this.currentIndex)?.checkSingleTag(tagUserModel.tagUserId)
        this.changeAddFriendTagGuideText(true)
        addFriendTagPagerAdapter?.getCurrentFeedTagItemView(this.currentIndex)?.createAtOneView(tagUserModel)
    }

    companion object {

        /**
         * The model travels in the arguments bundle, but the listener is only assigned to the
         * field.
         */
        fun newInstance(model: ImageContentModel, listener: AddFriendTagFragmentListener): AddFriendTagFragment {

            val fragment = AddFriendTagFragment()
            val bundle = Bundle()
            bundle.putModel(model)
            fragment.arguments = bundle
            fragment.listener = listener
            return fragment
        }
    }
}
