/*
 * Hosts the fragment that tags friends on an image and returns the edited image model to the
 * caller. start puts the ImageContentModel in the intent, and onCreate reads it back to show
 * AddFriendTagFragment. The fragment's listener drives the rest: closing maps to back, saving
 * returns the model as a RESULT_OK extra, and tapping the image opens the find-you screen. A user
 * picked there comes back through onActivityResult and is added to the same fragment as a tag.
 */
package com.brimetia.live.liveshow.ui.publisher.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.brimetia.live.liveshow.AlohaLiveShow
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.BaseActivity
import com.brimetia.live.liveshow.ui.BaseFragment
import com.brimetia.live.liveshow.ui.feed.publish.ImageContentModel
import com.brimetia.live.liveshow.ui.publisher.fragment.AddFriendTagFragment
import quavarix.android.framework.data.user.model.UserModel
import quavarix.android.framework.extension.getModel
import quavarix.android.framework.extension.putModel

class FeedTagActivity : BaseActivity() {

    companion object {
        /**
         * Marks the find-you reply so that onActivityResult can tell it apart from other results.
         */
        private const val START_FIND_YOU_ACT_REQUEST_CODE = 29
        /**
         * Extra key under which the edited ImageContentModel is returned to the caller.
         */
        const val FEED_TAG_SET_RESULT_IMAGE_CONTENT_MODEL = "FEED_TAG_SET_RESULT_IMAGE_CONTENT_MODEL"

        /**
         * With a null model, no activity starts, so the caller never gets a result for
         * requestCode.
         */
        fun start(activity: Activity, imageContentModel: ImageContentModel?, requestCode: Int) {
            imageContentModel?.let {
                val intent = Intent(activity, FeedTagActivity::class.java)
                intent.putModel(imageContentModel)
                activity.startActivityForResult(intent, requestCode)
                BaseActivity.overridePendingTransition(activity, R.anim.activity_bottom_to_top_anim, R.anim.activity_nothing)
            }
        }
    }

    /**
     * Created once and kept, so onActivityResult can pass picked users to the fragment being
     * shown.
     */
    private var addFriendTagFragment: AddFriendTagFragment? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feed_tag)

        // If the intent holds no model, no fragment is shown and the container stays empty.
        intent.getModel(ImageContentModel::class.java)?.let {
            showAddFriendTagFragment(it, false)
        }

        // Pairs with the bottom-to-top animation used in start.
        setPendingTransition(R.anim.activity_nothing, R.anim.activity_top_to_bottom_anim)
    }

    private fun showAddFriendTagFragment(imageContentModel: ImageContentModel, pop: Boolean) {
        // The null check means repeat calls reuse the existing fragment and its listener instead
        // of building new ones.
        if (addFriendTagFragment == null)
            addFriendTagFragment = AddFriendTagFragment.newInstance(imageContentModel, object : AddFriendTagFragment.AddFriendTagFragmentListener {
                override fun closeAddFriendTagFragment() = onBackPressed()

                override fun clickSaveButton(imageContentModel: ImageContentModel?) {
                    val result = Intent()
                        .putExtra(FEED_TAG_SET_RESULT_IMAGE_CONTENT_MODEL, imageContentModel)
                    setResult(Activity.RESULT_OK, result)
                    // The result is set before onBackPressed, so it is already in place if that
                    // call closes the activity.
                    onBackPressed()
                }

                override fun clickImageEvent() {
                    val bundle = Bundle()
                    bundle.putString("FIND_YOU_TYPE", "TAGS_SOMEONE")
                    AlohaLiveShow.applicationHelper.startFindYouActivity(this@FeedTagActivity, bundle, START_FIND_YOU_ACT_REQUEST_CODE)
                }
            })
        showFragment(addFriendTagFragment, pop)
    }

    private fun showFragment(nextFragment: BaseFragment?, pop: Boolean) {
        showNextFragment(nextFragment, pop, R.id.feedTagContainerLayout)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful reply that carries data is used, and an extra that is not a UserModel
        // is ignored.
        if (requestCode == START_FIND_YOU_ACT_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            val userModel = data.getSerializableExtra(UserModel.TAG)
            if (userModel is UserModel)
                addFriendTagFragment?.addFriendTag(userModel)
        }
    }
}
