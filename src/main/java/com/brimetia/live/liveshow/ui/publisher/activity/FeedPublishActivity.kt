/*
 * Builds a PublishViewModel from what the companion's start puts in the intent (content, hash tag,
 * action, show position) plus the description and Location chosen on screen. mediaContent is
 * replaced when the tag-friend screen returns an updated ImageContentModel, so a publish always
 * sends the latest tags. Nearby venues load once into LocationAdapter. checkAndPublish calls the
 * server only for a non-empty description. The preview ViewPager lies over the screen, and
 * onBackPressed closes it before it closes the activity.
 */
package com.brimetia.live.liveshow.ui.publisher.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.BaseActivity
import com.brimetia.live.liveshow.ui.feed.publish.ImageContentModel
import com.brimetia.live.liveshow.ui.feed.publish.MediaContentModel
import com.brimetia.live.liveshow.ui.feed.publish.PublishManager
import com.brimetia.live.liveshow.ui.feed.publish.PublishViewModel
import com.brimetia.live.liveshow.ui.feed.publish.VideoContentModel
import com.brimetia.live.liveshow.ui.publisher.adapter.LocationAdapter
import com.brimetia.live.mediapicker.entity.Item
import com.brimetia.live.preview.adapter.PreviewPagerAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File
import quavarix.android.framework.data.location.Location
import quavarix.android.framework.data.user.model.HashTag
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.network.result.ResultException
import quavarix.android.framework.util.loadImage

/**
 * The last step of a post: the text, the friends tagged on the images, a place and the topic.
 * Publishing checks the text with the server, hands the post to PublishManager (which uploads it
 * in the background) and returns RESULT_OK. A tap on the media shows them full screen.
 */
class FeedPublishActivity : BaseActivity() {

    /**
     * A var because a tag-friend result replaces it.
     */
    private var mediaContent: MediaContentModel? = null
    /**
     * When no topic is passed, this is null and the topic view stays hidden.
     */
    private val hashTag: HashTag? by lazy { intent.getSerializableExtra(HASH_TAG) as? HashTag }
    private var location: Location? = null
    private val locationAdapter = LocationAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feed_publish)
        setPendingTransition(R.anim.activity_nothing, R.anim.activity_top_to_bottom_anim)
        // A missing or wrong-typed extra leaves this null. The publish button then does nothing,
        // because checkAndPublish returns early.
        mediaContent = intent.getSerializableExtra(MEDIA_CONTENT) as? MediaContentModel
        showMedia()
        findViewById<TextView>(R.id.feedPublishHashTagTextView).apply {
            visibility = if (hashTag == null) View.GONE else View.VISIBLE
            text = hashTag?.name
        }
        findViewById<TextView>(R.id.feedPublishTagFriendTextView).apply {
            visibility = if (mediaContent is ImageContentModel) View.VISIBLE else View.GONE
            // The current content is handed to the tag screen, so tags set on an earlier visit are
            // shown again.
            onSingleClick { FeedTagActivity.start(this@FeedPublishActivity, mediaContent as? ImageContentModel, TAG_FRIEND_REQUEST_CODE) }
        }
        initLocation()
        findViewById<ImageView>(R.id.feedPublishCloseImageView).onSingleClick { onBackPressed() }
        findViewById<TextView>(R.id.feedPublishButton).onSingleClick { checkAndPublish() }
        findViewById<ImageView>(R.id.feedPublishCoverImageView).onSingleClick { showPreview() }
    }

    private fun showMedia() {
        val content = mediaContent
        // For images the first one is the cover. For a video the chosen cover is used, else the
        // first frame. With no path the image is left unset.
        val path = when (content) {
            is ImageContentModel -> content.uploadImageList.firstOrNull()?.localPath
            is VideoContentModel -> (content.coverImage ?: content.firstFrameImage)?.localPath
            else -> null
        }
        path?.let { findViewById<ImageView>(R.id.feedPublishCoverImageView).loadImage(Uri.fromFile(File(it))) }
        // Shows the image count, so 3 images show "3". A video, or no content, shows 1.
        findViewById<TextView>(R.id.feedPublishMediaCountTextView).text =
            ((content as? ImageContentModel)?.uploadImageList?.size ?: 1).toString()
    }

    private fun initLocation() {
        findViewById<RecyclerView>(R.id.feedPublishLocationRecyclerView).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = locationAdapter
        }
        locationAdapter.viewHolderConfig.setItemClickAction { selectLocation(it as? Location) }
        findViewById<TextView>(R.id.feedPublishLocationTextView).onSingleClick { selectLocation(null) }
        // Only the count (20) is set and every other filter is null. Errors are swallowed, so the
        // venue list simply stays empty.
        addDisposable(networkStore.locationService.location(null, null, null, null, LOCATION_COUNT, null)
            .map(ResultDataHandler())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // addModels appends to the adapter. This request runs once per onCreate, so the
                // list is not doubled.
                locationAdapter.addModels(it.list)
                locationAdapter.notifyDataSetChanged()
            }, {}))
    }

    /** A venue tapped in the list becomes the post's place; tapping the place again removes it. */
    private fun selectLocation(location: Location?) {
        // null clears the place, restores the add-location text and shows the venue list again. A
        // venue hides the list.
        this.location = location
        findViewById<TextView>(R.id.feedPublishLocationTextView).text = location?.name ?: getString(R.string.add_location)
        findViewById<RecyclerView>(R.id.feedPublishLocationRecyclerView).visibility = if (location == null) View.VISIBLE else View.GONE
    }

    private fun checkAndPublish() {
        val content = mediaContent ?: return
        val description = findViewById<EditText>(R.id.feedPublishDescriptionEditText).text.toString().trim()
        // An empty description, whitespace alone included, publishes at once with a null
        // description and no server call.
        if (description.isEmpty()) {
            publish(content, null)
            return
        }
        showLoading()
        addDisposable(networkStore.uploadService.checkDescription(description)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                hideLoading()
                // A rejected description goes through the shared error handler as a
                // ResultException. A missing errorCode becomes 0, and the user stays here to edit.
                if (it.success) publish(content, description)
                else ResultErrorHandler.handle(ResultException(it.errorCode ?: 0, it.errorMessage), this)
            }, {
                // On a network failure only the loading view is removed, so the user can tap
                // publish again.
                hideLoading()
                ResultErrorHandler.handle(it, this)
            }))
    }

    private fun publish(content: MediaContentModel, description: String?) {
        // A missing action becomes an empty string, while the show position may stay null. The
        // upload continues in PublishManager after this screen closes.
        PublishManager.startPublish(PublishViewModel(content, description, hashTag, location,
            intent.getStringExtra(ACTION) ?: "", intent.getStringExtra(SHOW_POSITION)))
        // RESULT_OK tells the caller the post was handed over, not that the upload finished.
        setResult(Activity.RESULT_OK)
        finish()
    }

    private fun showPreview() {
        // The preview items carry zero ids and sizes. Images are typed image/jpeg, and a video is
        // typed video/mp4 with its duration.
        val items = when (val content = mediaContent) {
            is ImageContentModel -> content.uploadImageList.map { Item(0L, "image/jpeg", 0L, 0L, it.localPath) }
            is VideoContentModel -> listOf(Item(0L, "video/mp4", 0L, content.duration, content.uploadVideo.localPath))
            else -> emptyList()
        }
        val pager = findViewById<ViewPager>(R.id.feedPublishPreviewViewPager)
        // Each tap builds a fresh adapter, and onBackPressed drops it again.
        pager.adapter = PreviewPagerAdapter(null, supportFragmentManager, true).apply { addAll(items) }
        pager.visibility = View.VISIBLE
    }

    override fun onBackPressed() {
        val pager = findViewById<ViewPager>(R.id.feedPublishPreviewViewPager)
        // Back first closes an open preview and releases its adapter. Only a second back leaves
        // the screen.
        if (pager.visibility == View.VISIBLE) {
            pager.visibility = View.GONE
            pager.adapter = null
            return
        }
        super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result carrying an ImageContentModel replaces the content. Anything else
        // keeps the current one.
        if (requestCode == TAG_FRIEND_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            (data?.getSerializableExtra(FeedTagActivity.FEED_TAG_SET_RESULT_IMAGE_CONTENT_MODEL) as? ImageContentModel)?.let {
                mediaContent = it
            }
        }
    }

    companion object {
        private const val MEDIA_CONTENT = "FEED_PUBLISH_MEDIA_CONTENT"
        private const val HASH_TAG = "FEED_PUBLISH_HASH_TAG"
        private const val ACTION = "FEED_PUBLISH_ACTION"
        private const val SHOW_POSITION = "FEED_PUBLISH_SHOW_POSITION"
        /**
         * Request code used to recognise the tag-friend result in onActivityResult.
         */
        private const val TAG_FRIEND_REQUEST_CODE = 31
        /**
         * Number of nearby venues asked for.
         */
        private const val LOCATION_COUNT = 20

        /**
         * Opens the publish screen for images; [action] says how they were got (upload, shoot
         * or both, which [isTakePhoto] already folds in) and [showPosition] the page the post
         * began on.
         */
        fun photoStartForResult(activity: Activity, imageContent: ImageContentModel, hashTag: HashTag?, requestCode: Int,
                                withAnimation: Boolean, action: String, showPosition: String?, isTakePhoto: Boolean = false) {
            start(activity, imageContent, hashTag, requestCode, withAnimation, action, showPosition)
        }

        fun videoStartForResult(activity: Activity, videoContent: VideoContentModel, hashTag: HashTag?, requestCode: Int,
                                withAnimation: Boolean, action: String, showPosition: String?) {
            start(activity, videoContent, hashTag, requestCode, withAnimation, action, showPosition)
        }

        private fun start(activity: Activity, content: MediaContentModel, hashTag: HashTag?, requestCode: Int,
                          withAnimation: Boolean, action: String, showPosition: String?) {
            // The content and the HashTag travel as Serializable extras and are read back by type
            // in onCreate.
            val intent = Intent(activity, FeedPublishActivity::class.java)
                .putExtra(MEDIA_CONTENT, content)
                .putExtra(HASH_TAG, hashTag)
                .putExtra(ACTION, action)
                .putExtra(SHOW_POSITION, showPosition)
            activity.startActivityForResult(intent, requestCode)
            // Without animation the system's default transition is used.
            if (withAnimation) {
                BaseActivity.overridePendingTransition(activity, R.anim.activity_bottom_to_top_anim, R.anim.activity_nothing)
            }
        }
    }
}
