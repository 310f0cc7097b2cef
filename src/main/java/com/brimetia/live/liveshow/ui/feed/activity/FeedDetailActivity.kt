/*
 * Shows one post's detail screen: the post at the top of a list, an optional row of users who
 * liked it, then its comments, with a comment input below. The post passed in the Intent is shown
 * at once. getFeedDetailData then chains three requests (post detail, likers, first comment page)
 * and splices each result into the adapter's modelList. The adapter shares that list by reference
 * with FeedClickEventHelper and FeedVideoPlayHelper. The input's tag holds the comment being
 * replied to; sendComment reads it and initCommentInputEditTextState clears it.
 */
package com.brimetia.live.liveshow.ui.feed.activity

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.event.ProfileAlohaEvent
import com.brimetia.live.liveshow.sensorslog.SensorsFeedLog
import com.brimetia.live.liveshow.ui.BaseActivity
import com.brimetia.live.liveshow.ui.feed.FeedClickEventHelper
import com.brimetia.live.liveshow.ui.feed.FeedVideoPlayHelper
import com.brimetia.live.liveshow.ui.feed.adapter.FeedDetailAdapter
import com.brimetia.live.liveshow.ui.feed.layout.FeedDetailTitleClickCallBackListener
import com.brimetia.live.liveshow.ui.feed.layout.FeedVideoContentLayout
import com.brimetia.live.liveshow.ui.feed.model.FeedDetailNoCommentModel
import com.brimetia.live.liveshow.ui.feed.model.FeedDetailPraiseListViewModel
import com.brimetia.live.liveshow.ui.feed.viewholder.BaseFeedViewHolder
import com.brimetia.live.liveshow.ui.publisher.CustomLayoutManager
import com.brimetia.live.liveshow.ui.publisher.ScrollTo
import com.brimetia.live.liveshow.ui.screenshootshare.ScreenShotShareManager
import com.brimetia.live.liveshow.ui.share.ShareManager
import com.brimetia.live.liveshow.ui.user.activity.PostPraiseUserListActivity
import com.brimetia.live.liveshow.ui.user.activity.ProfileActivity
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Function
import kotlinx.android.synthetic.main.activity_feed_detail.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import quavarix.android.framework.constants.ViewProfilePrefer
import quavarix.android.framework.data.feed.model.FeedModel
import quavarix.android.framework.data.feed.model.PostCommentModel
import quavarix.android.framework.data.feed.model.StaggeredRecommendContext
import quavarix.android.framework.data.user.model.UserModel
import quavarix.android.framework.data.user.result.UserMatchListResult
import quavarix.android.framework.extension.AlertDialogExtension
import quavarix.android.framework.extension.dpToPx
import quavarix.android.framework.extension.getModel
import quavarix.android.framework.extension.getScreenHeight
import quavarix.android.framework.extension.hideSoftKeyboard
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.extension.putModel
import quavarix.android.framework.extension.showSoftKeyboard
import quavarix.android.framework.logger.ToastUtils
import quavarix.android.framework.logger.actions.BackLogAction
import quavarix.android.framework.logger.actions.FeedLogAction
import quavarix.android.framework.logger.actions.ProfileLogAction
import quavarix.android.framework.network.handle
import quavarix.android.framework.network.result.ListResult
import quavarix.android.framework.network.result.Result
import quavarix.android.framework.sensorslog.FeedSensorContext
import quavarix.android.framework.sensorslog.ProfileSensorContext
import quavarix.android.framework.sensorslog.SensorPosition
import quavarix.android.framework.storage.LocalStoreSettings
import quavarix.android.framework.util.withAlpha
import quavarix.android.framework.view.listener.LoadMoreListener
import quavarix.android.framework.view.listener.ScreenShotListenerManager
import quavarix.android.framework.view.watcher.SoftKeyboardWatcher

class FeedDetailActivity : BaseActivity() {

    /**
     * Intent extra keys written by starter and read back in getFeedDetailData and
     * getCommentListDataSuccess; renaming one side only would make the read fall back to its
     * default value.
     */
    companion object {
        private const val FeedDetailShowInputMethod = "FeedDetailShowInputMethod"
        private const val FeedDetailSeeMoreComment = "FeedDetailSeeMoreComment"
        private const val FeedDetailNoCommentShowInputMethod = "FeedDetailNoCommentShowInputMethod"


        /**
         * Packs the post and the sensor context as models, plus three boolean flags, into the
         * Intent. onCreate reads back the two models; the flags are read later when comments
         * arrive. A null context skips startActivity, but it is still passed to
         * overridePendingTransition.
         */
        fun starter(
            context: Context?,
            feedModel: FeedModel,
            showInputMethod: Boolean,
            sensorContext: FeedSensorContext,
            seeMoreComment: Boolean = false,
            noCommentShowInputMethod: Boolean = false,
            recommendContext: StaggeredRecommendContext? = null
        ) {
            val intent = Intent(context, FeedDetailActivity::class.java)
            intent.putModel(feedModel)
            intent.putExtra(FeedDetailShowInputMethod, showInputMethod)
            intent.putExtra(FeedDetailSeeMoreComment, seeMoreComment)
            intent.putExtra(FeedDetailNoCommentShowInputMethod, noCommentShowInputMethod)
            intent.putModel(sensorContext)
            // Left out when null, so the started screen then finds no StaggeredRecommendContext in
            // its Intent.
            if (recommendContext != null) {
                intent.putModel(recommendContext)
            }
            context?.startActivity(intent)
            BaseActivity.overridePendingTransition(context)
        }
    }

    /**
     * Two fifths of the screen height in integer math, e.g. 2400 * 2 / 5 = 960 px; handed to
     * FeedVideoPlayHelper in initView. It is lazy, so the screen height is read only on first use.
     */
    private val playMaskHeight by lazy {
        getScreenHeight() * 2 / 5
    }

    // Loads the next page of comments when the list is scrolled to the end; there is none once
    // the cursor is null or empty.
    private val loadMoreListener: LoadMoreListener by lazy {
        LoadMoreListenerProvider(this).invoke()
    }

    /**
     * Assigned in onCreate from the Intent; the adapter's sensor info, the profile click context
     * and every log call below read it.
     */
    private lateinit var sensorContext: FeedSensorContext

    /**
     * Starts as the post from the Intent and is replaced by the first post returned from the
     * detail request.
     */
    internal var feedModel: FeedModel? = null

    private val recommendContext by lazy {
        intent.getModel(StaggeredRecommendContext::class.java)
    }

    /**
     * Holds only the chained detail request, disposed in onDestroy; the comment page, send and
     * tag-removal requests are not kept here.
     */
    private var disposable: Disposable? = null
    private var screenShotListenerManager: ScreenShotListenerManager? = null

    /**
     * Cursor for the next comment page, overwritten by each successful page; null or empty sets
     * the footer's has-more flag to false.
     */
    internal var nextCursorId: String? = null
    /**
     * Index of the first fully visible row, refreshed when scrolling stops; smoothScrollToPosition
     * uses it to decide whether to scroll.
     */
    private var firstPosition = 0

    private var feedClickEventHelper: FeedClickEventHelper? = null
    internal var feedVideoPlayHelper: FeedVideoPlayHelper? = null
    /**
     * Row order in modelList is the post, an optional liker row, then comments or a no-comment
     * placeholder; several methods insert by index and rely on this order.
     */
    internal val feedDetailAdapter = FeedDetailAdapter()

    internal var softKeyboardWatcher: SoftKeyboardWatcher? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feed_detail)
        val commentEditText = findViewById<EditText>(R.id.commentInputEditText)
        commentEditText.setHintTextColor((-12566464).withAlpha(0.3f))

        feedModel = intent.getModel(FeedModel::class.java)
        val context = intent.getModel(FeedSensorContext::class.java)
        if (context == null) {
            finish()
        } else {
            sensorContext = context
        }

        feedDetailAdapter.setSensorContextInfo(sensorContext, recommendContext)
        softKeyboardWatcher = SoftKeyboardWatcher(this)
        val recyclerView = findViewById<RecyclerView>(R.id.detailRecyclerView)

        // Built with the adapter's live modelList and the detail flag set to true; its click map
        // is extended below with handlers for this screen.
        feedClickEventHelper = FeedClickEventHelper(
            this,
            recyclerView,
            feedDetailAdapter.modelList,
            true,
            sensorContext,
            recommendContext
        )
        val clickListenerMap = feedClickEventHelper?.getClickListenerMap()

        // putAll replaces any existing entry for the same view id, so these handlers win over the
        // helper's own for those ids. Each handler ignores a model that is not of the expected
        // type.
        clickListenerMap?.putAll(mutableMapOf<Int, (Any?) -> Unit>(
            R.id.userHeadImageView to {
                if (it is PostCommentModel) {
                    // Profile context for a jump from a comment avatar, carrying the comment
                    // author's own-user flag and this screen's module and scene.
                    val sContext =
                        ProfileSensorContext(
                            ViewProfilePrefer.FeedDetailCommentToProfile.value,
                            null,
                            it.user.me,
                            SensorPosition.Comment,
                            SensorPosition.Unknown,
                            sensorContext.module,
                            sensorContext.scene
                        )
                    ProfileActivity.starter(this, it.user, sContext, recommendContext = recommendContext)

                    ProfileLogAction.logJump2Profile(
                        sContext.module,
                        null,
                        it.user.userId(),
                        feedModel?.postId,
                        feedModel?.recommendId
                    )
                }
            },

            R.id.detailCommentLayout to {
                if (it is PostCommentModel) {
                    clickCommentItem(it)
                }
            },

            R.id.detailPraiseListLayout to {
                // Opens the full liker list using the post's id and like count; nothing happens
                // while feedModel is null.
                if (it is FeedDetailPraiseListViewModel) {
                    feedModel?.let { it1 -> PostPraiseUserListActivity.starter(this, it1.postId, it1.likeCount) }
                }
            },

            R.id.postVideoPlayButton to {
                if (it is FeedModel) {
                    playButtonClicked(it)
                }
            },

            R.id.commentButton to {
                if (it is FeedModel) {
                    initCommentInputEditTextState()
                    showSoftKeyboard(commentInputEditText)
                }

            }
        ))


        // The merged click map goes to the adapter here; long press on a comment row opens the
        // delete or report menu of longClickCommentItem.
        feedDetailAdapter.viewHolderConfig.apply {
            setClickListenerMap(clickListenerMap!!)
            setLongClickListenerMap(
                mutableMapOf<Int, (Any?) -> Unit>(
                    R.id.detailCommentLayout to {
                        if (it is PostCommentModel) {
                            longClickCommentItem(it)
                        }
                    }
                )
            )

        }

        // initView also starts getFeedDetailData, so the requests are under way before
        // bindClickEvent wires the send button; their results arrive asynchronously later.
        initView()
        bindClickEvent()

        // Any touch on this view hides the keyboard, and returning true consumes the touch.
        findViewById<View>(R.id.blankAreaHideSoftKeyboardView).setOnTouchListener { view, motionEvent ->
            hideInputMethod()
            true
        }

        FeedLogAction.logDetailPageEnter(sensorContext.module, feedModel?.postId)
        feedModel?.let {
            SensorsFeedLog.viewFeed(
                it.user.userId(),
                it.postId,
                it.feedType,
                SensorPosition.FeedDetail,
                sensorContext.source,
                it.uniqueId,
                it.hashtag?.name,
                it.imageListCount,
                recommendContext,
                sensorContext.scene
            )
        }

        // Only creates the screenshot listener here; listening starts in onResume and stops in
        // onPause.
        setScreenShot()

    }

    /**
     * Binds the title bar to a post. Called with the Intent's post in initView and again with the
     * fetched post after the detail chain succeeds. The callbacks read the feedModel field at
     * click time, not the model argument, so they act on the latest post.
     */
    private fun configFeedDetailTitleLayout(model: FeedModel?) {
        feedDetailTitleLayout.configFeedUserInfo(object : FeedDetailTitleClickCallBackListener {
            override fun returnCallBack() {
                BackLogAction.logBack()
                this@FeedDetailActivity.hideSoftKeyboard(commentInputEditText)
                finish()
            }

            override fun clickAvatarCallBack() {
                feedModel?.let {
                    feedClickEventHelper?.feedJumpToProfileLog(it)
                    feedClickEventHelper?.visitProfile(it)
                }
            }

            override fun clickUserNameCallBack() {
                feedModel?.let { feedClickEventHelper?.visitProfile(it) }
            }

            override fun alohaCallBack() {
                // The aloha button is hidden before the request, so a second tap cannot repeat it;
                // onEvent may show it again later.
                feedDetailTitleLayout.setAlohaButtonVisible(false)
                feedModel?.let {
                    feedClickEventHelper?.alohaClick(it)
                }
            }

            override fun feedShareCallBack() {
                feedModel?.let {
                    shareFeed(it)
                }
            }
        }, model)

    }

    private fun initView() {
        // Multi-line text capped at two visible lines; the editor-action handler sends only on
        // IME_ACTION_SEND but returns true for every action, consuming it.
        commentInputEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE
        commentInputEditText.isSingleLine = false
        commentInputEditText.maxLines = 2
        commentInputEditText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                sendComment(commentInputEditText.text.toString(), commentInputEditText.tag as? PostCommentModel)
            }
            true
        }
        detailRecyclerView.apply {
            layoutManager = CustomLayoutManager(context, RecyclerView.VERTICAL, ScrollTo.Start)
            adapter = feedDetailAdapter

            // Built with the same modelList as the adapter, so autoplay checks see the rows as
            // they are edited in place.
            feedVideoPlayHelper = FeedVideoPlayHelper(
                context, this,
                feedDetailAdapter.modelList, playMaskHeight
            )
            addOnScrollListener(loadMoreListener)
        }
        // Extra scroll handling attached to the load-more listener: when scrolling goes idle,
        // autoplay is rechecked and firstPosition refreshed; when dragging starts, the keyboard is
        // hidden.
        loadMoreListener.setScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {}
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        feedVideoPlayHelper?.checkVideoAutoPlay()
                        getCompletelyVisibleItemPosition()
                    }
                    RecyclerView.SCROLL_STATE_DRAGGING -> hideInputMethod()
                }
            }
        })

        // The Intent's post is shown right away as row 0, before any network result arrives.
        feedModel?.let {
            configFeedDetailTitleLayout(it)
            feedDetailAdapter.addModel(it) //显示列表头部
            feedDetailAdapter.notifyDataSetChanged()
        }
        getFeedDetailData()


    }

    /**
     * Returns early if the layout manager is not a LinearLayoutManager. NO_POSITION, reported when
     * no row is fully visible, keeps the previous value.
     */
    private fun getCompletelyVisibleItemPosition() {
        val firstPos = (detailRecyclerView.layoutManager as? LinearLayoutManager)?.findFirstCompletelyVisibleItemPosition() ?: return
        if (firstPos != RecyclerView.NO_POSITION) {
            firstPosition = firstPos
        }
    }

    private fun setScreenShot() {
        screenShotListenerManager = ScreenShotListenerManager.newInstance(this)
        screenShotListenerManager?.setListener(object : ScreenShotListenerManager.OnScreenShotListener {
            override fun onShot(imagePath: String, isLongScreen: Boolean) {
                showTipsDialog(
                    imagePath,
                    getString(R.string.screen_shot_feed_report),
                    false
                )
            }
        })
    }

    /**
     * Offers to share a screenshot of the post; type names this screen in the share log.
     */
    private fun showTipsDialog(imagePath: String, type: String, addTextWaterMark: Boolean) {
        // The author name passed along is null when feedModel is null.
        ScreenShotShareManager.shareScreenShotImage(this, imagePath, feedModel?.user?.name, addTextWaterMark, ScreenShotShareCallback(this, type))
    }

    override fun onResume() {
        super.onResume()
        // Screenshot detection runs only while the screen is in the foreground.
        screenShotListenerManager?.startListen()
    }

    override fun onPause() {
        super.onPause()
        // Video playback stops whenever the screen leaves the foreground.
        feedVideoPlayHelper?.stopPlayFeedVideo()
        screenShotListenerManager?.stopListen()
    }

    /**
     * Runs three requests in sequence: post detail, up to 12 likers, then the first comment page.
     * Only the comment page reaches the success callback. The list is edited inside the chain and
     * notified once at the end, through getCommentListDataSuccess. Returns without any request
     * when the post has no id.
     */
    private fun getFeedDetailData() {
        val postId = feedModel?.postId ?: return
        // The fetched post replaces feedModel, so the recommend id from the passed-in post is
        // saved first and copied onto the new one.
        val recommendId = feedModel?.recommendId
        val observable = networkStore.feedService.feedDetail(postId)
            .flatMap(Function { result: Result<ListResult<FeedModel>> ->
                val list = result.data?.list
                if (list != null && list.isNotEmpty()) {
                    this.feedModel = list[0]
                    this.feedModel?.recommendId = recommendId
                    // Swaps the existing post row for the fetched post at the same index; e.g. the
                    // Intent's post at index 0 is replaced in place. With no post row yet, the
                    // fetched post goes first.
                    val oldFeedModel = this.feedDetailAdapter.modelList.firstOrNull { it is FeedModel }
                    if (oldFeedModel != null) {
                        val index = this.feedDetailAdapter.modelList.indexOf(oldFeedModel)
                        this.feedDetailAdapter.modelList.remove(oldFeedModel)
                        this.feedDetailAdapter.modelList.add(index, list[0])
                    } else {
                        this.feedDetailAdapter.modelList.add(0, list[0])
                    }
                }
                // The liker request runs whether or not the detail returned a post.
                networkStore.userService.postPraiseUserList(postId, count = 12)
            })
            .doFinally(Action {
                if (this.feedDetailAdapter.modelList.firstOrNull { it is FeedModel } == null
                    && this.feedModel != null
                ) {
                    this.feedDetailAdapter.modelList.add(0, this.feedModel!!)
                }
            })
            .flatMap(Function { result: Result<UserMatchListResult<UserModel>> ->
                if (this.feedModel?.user?.me == true) {
                    val list = result.data?.list
                    if (list != null && list.size > 0) {
                        this.feedDetailAdapter.modelList.add(1, FeedDetailPraiseListViewModel(list.toMutableList()))
                    }
                }
                networkStore.feedService.commentList(postId)
            })
        // Failure resets only the loading and footer state. Success rebuilds the title bar from
        // the fetched post and shows the aloha button only when the post exists, belongs to
        // someone else and aloha is false. The keyboard flag defaults to true if the extra is
        // missing.
        disposable = observable.handle(this, {
            this.getCommentListDataFailed()
            false
        }) {
            configFeedDetailTitleLayout(this.feedModel)
            feedDetailTitleLayout.setAlohaButtonVisible(this.feedModel?.user?.aloha == false
                && this.feedModel != null
                && this.feedModel?.user?.me == false)
            this.getCommentListDataSuccess(it, this.intent.getBooleanExtra(FeedDetailShowInputMethod, true))
        }
    }


    /**
     * Loads one comment page after the given cursor and appends it without opening the keyboard.
     * The request is not stored in disposable.
     */
    fun getCommentListData(nextCursorId: String? = null) {
        val postId = feedModel?.postId ?: return
        networkStore.feedService.commentList(postId, nextCursorId)
            .handle(this, {
                this.getCommentListDataFailed()
                false
            }) {
                this.getCommentListDataSuccess(it, false)
            }
    }

    /**
     * An empty or null page adds a FeedDetailNoCommentModel placeholder instead of comments.
     * Keyboard decision: with the no-comment flag set, the keyboard opens when asked or when the
     * page is empty; without it, only when asked. E.g. flag true, showInputMethod false, empty
     * page gives true; flag false with the same inputs gives false.
     */
    private fun getCommentListDataSuccess(result: ListResult<PostCommentModel>, showInputMethod: Boolean) {
        nextCursorId = result.nextCursorId
        var noData = false
        val list = result.list
        if (list.isNullOrEmpty()) {
            noData = true
            feedDetailAdapter.addModel(FeedDetailNoCommentModel())
        } else {
            feedDetailAdapter.addModels(list)
        }
        val noCommentShowInputMethod = intent.getBooleanExtra(FeedDetailNoCommentShowInputMethod, false)
        val showSoftInput = if (noCommentShowInputMethod) {
            if (showInputMethod)
                true
            else noData
        } else showInputMethod
        feedAdapterNotifyDataSetChangedWithAutoPlayVideo(showSoftInput)
        // Clearing the loading state lets the next scroll to the end request again; has-more is
        // true only for a non-empty cursor.
        loadMoreListener.setLoading(false)
        feedDetailAdapter.footerViewModelOrNull?.let { footerViewModel ->
            footerViewModel.setHasMore(nextCursorId.isNullOrEmpty().not())
        }
    }

    /**
     * A failed page also marks the footer as having no more data.
     */
    private fun getCommentListDataFailed() {
        loadMoreListener.setLoading(false)
        feedDetailAdapter.footerViewModelOrNull?.setHasMore(false)
    }


    /**
     * Registers a one-shot layout listener before notifying, so the autoplay check and the scroll
     * run after the new rows are laid out. The listener removes itself on its first call. When
     * asked, it scrolls toward the first row below the post and opens the keyboard 500 ms later.
     */
    private fun feedAdapterNotifyDataSetChangedWithAutoPlayVideo(showInputMethod: Boolean = false) {
        detailRecyclerView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View?,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                feedVideoPlayHelper?.checkVideoAutoPlay()
                if (showInputMethod) {
                    smoothScrollToPosition()
                    commentInputEditText.postDelayed({
                        this@FeedDetailActivity.showSoftKeyboard(commentInputEditText)
                    }, 500)


                }
                detailRecyclerView.removeOnLayoutChangeListener(this)
            }
        })

        feedDetailAdapter.notifyDataSetChanged()
    }

    private fun bindClickEvent() {
        // The send button dims to 0.5 and disables itself; enableCommentSendTextView restores it
        // on every outcome of sendComment, including rejected input.
        sendImage.onSingleClick { v ->
            v?.alpha = 0.5f
            v?.isEnabled = false
            sendComment(commentInputEditText.text.toString(), commentInputEditText.tag as? PostCommentModel)
        }
        enableCommentSendTextView()

        commentInputEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {


            }

            override fun afterTextChanged(editable: Editable?) {

                // The send button shows as soon as the input holds any character, whitespace
                // included; sendComment rejects blank text.
                sendImage.visibility = if (commentInputEditText.length() > 0) View.VISIBLE else View.GONE
            }
        })

        quickExpressionLayout.setItemClickListener {
            // Inserts at the selection start; a selected range is kept, not replaced.
            commentInputEditText.text.insert(commentInputEditText.selectionStart, it)
        }


    }

    /**
     * The target is row 1 when any row after the post exists (liker row, comment or placeholder),
     * else row 0. It scrolls only when firstPosition is at or above the target: firstPosition 0
     * with target 1 scrolls, firstPosition 5 does not.
     */
    fun smoothScrollToPosition() {
        val defaultTopPosition = if (feedDetailAdapter.modelList.any { it is FeedDetailPraiseListViewModel || it is PostCommentModel || it is FeedDetailNoCommentModel }) 1 else 0
        if (firstPosition <= defaultTopPosition) {
            detailRecyclerView.smoothScrollToPosition(defaultTopPosition)
        }

    }

    /**
     * Stores the tapped comment as the reply target in the input's tag. For the viewer's own
     * comment, the input is reset and the keyboard hidden, but the tag stays set; sendComment then
     * sends no reply id. For others, a whisper comment shows a lock icon with 8 dp padding, the
     * hint names the author, and the keyboard opens.
     */
    private fun clickCommentItem(model: PostCommentModel) {
        commentInputEditText.tag = model
        if (model.user.me) {
            commentInputEditText.setCompoundDrawables(null, null, null, null)
            commentInputEditText.refreshDrawableState()
            commentInputEditText.setText("")
            commentInputEditText.hint = getString(R.string.click_input_comment)
            hideInputMethod()
        } else {
            if (model.whisper) {
                val drawable = ContextCompat.getDrawable(this, R.mipmap.message_lock)
                drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                commentInputEditText.compoundDrawablePadding = dpToPx(8)
                commentInputEditText.setCompoundDrawables(drawable, null, null, null)
            } else {
                commentInputEditText.setCompoundDrawables(null, null, null, null)
                commentInputEditText.refreshDrawableState()
            }

            commentInputEditText.setText("")
            commentInputEditText.hint = getString(R.string.comment_in_reply_hint, model.user.name)
            showSoftKeyboard(commentInputEditText)
        }
    }

    /**
     * A viewer who owns neither the post nor the comment gets only report. Owning either gives
     * delete, plus report when the comment is someone else's. E.g. the post owner on another
     * user's comment gets delete and report; a non-owner on their own comment gets delete only.
     */
    private fun longClickCommentItem(model: PostCommentModel) {
        val itemsList = ArrayList<String>()
        if (feedModel?.user?.me != true && !model.user.me) {
            itemsList.add(getString(R.string.report))
        } else {
            itemsList.add(getString(R.string.delete_post))
            if (!model.user.me) {
                itemsList.add(getString(R.string.report))
            }
        }
        // No menu is shown without a post id.
        val postId = feedModel?.postId ?: return
        if (itemsList.isEmpty()) return

        val builder = AlertDialogExtension.createBuilder(this)
        // Choices are matched by their displayed string; delete first asks for confirmation, other
        // items go straight to CommentLongClickListener with the clicked index.
        builder.setItems(itemsList.toTypedArray()) { dialogInterface: DialogInterface, i: Int ->
            when (itemsList[i]) {
                getString(R.string.delete_post) -> {
                    val dialogMessage = AlertDialogExtension.createBuilder(this)
                    dialogMessage.setMessage(R.string.delete_comment)
                        .setPositiveButton(R.string.confirm) { dialogInterface: DialogInterface, _: Int ->
                            CommentLongClickListener(this, itemsList, postId, model).onClick(dialogInterface, itemsList.indexOf(getString(R.string.delete_post)))
                        }
                        .setNegativeButton(R.string.cancel) { dialogInterface: DialogInterface, i: Int ->

                        }
                    dialogMessage.show()

                }
                else -> CommentLongClickListener(this, itemsList, postId, model).onClick(dialogInterface, i)
            }
        }
        builder.show()
    }

    /**
     * A missing post id or whitespace-only text only re-enables the send button. A reply target
     * that is the viewer's own comment is sent as a top-level comment. On success the placeholder
     * is dropped and the returned comments go before the first existing comment; e.g. [post,
     * likers, c1, c2] receives them at index 2. With no comments they are appended instead.
     */
    private fun sendComment(comment: String, model: PostCommentModel?) {

        val postId = feedModel?.postId
        if (postId == null || comment.trim().isEmpty()) {
            enableCommentSendTextView()
            return
        }
        val replyToCommentId = if (model != null && !model.user.me) model.id else null
        networkStore.feedService.postComment(postId, replyToCommentId, comment)
            .handle(this, {
                enableCommentSendTextView()
                FeedLogAction.logCommentFail(postId, comment, model?.user?.userId())
                false
            }) {
                enableCommentSendTextView()
                if (feedDetailAdapter.modelList.filter { it is FeedDetailNoCommentModel }.isNotEmpty()) {
                    feedDetailAdapter.modelList.removeAll(feedDetailAdapter.modelList.filter { it is FeedDetailNoCommentModel })
                }
                val commentPosition = if (feedDetailAdapter.modelList.any { it is PostCommentModel }) {
                    var index = -1
                    for ((i, modelItem) in feedDetailAdapter.modelList.withIndex()) {
                        if (modelItem is PostCommentModel) {
                            index = i
                            break
                        }
                    }
                    index
                } else -1
                if (commentPosition > -1) {
                    it.list?.let { it1 -> feedDetailAdapter.modelList.addAll(commentPosition, it1) }
                } else {
                    it.list?.let { it1 -> feedDetailAdapter.addModels(it1) }
                }
                feedDetailAdapter.notifyDataSetChanged()
                hideInputMethod()
                FeedLogAction.logComment(sensorContext.module, postId, comment, model?.user?.userId(), feedModel?.recommendId)
                initCommentInputEditTextState()
                ToastUtils.showSuccess(this, R.string.comment_success)

                feedModel?.let { mFeedModel ->
                    SensorsFeedLog.commentFeed(
                        mFeedModel.user.userId(),
                        mFeedModel.postId,
                        mFeedModel.feedType,
                        mFeedModel.user.relationship,
                        model?.user?.userId(),
                        SensorPosition.FeedDetail,
                        mFeedModel.uniqueId,
                        mFeedModel.hashtag?.name,
                        sensorContext.source,
                        recommendContext,
                        sensorContext.scene
                    )
                }

            }
    }

    /**
     * Restores the send button to full opacity and re-enables it; called at the start and on every
     * outcome of a send.
     */
    private fun enableCommentSendTextView() {
        sendImage.apply {
            alpha = 1.0f
            isEnabled = true
        }
    }

    /**
     * Returns the input to the new-comment state: empty text, default hint, no reply target and no
     * lock icon.
     */
    private fun initCommentInputEditTextState() {
        commentInputEditText.setText("")
        commentInputEditText.hint = getString(R.string.click_input_comment)
        commentInputEditText.tag = null //reset tagField
        commentInputEditText.setCompoundDrawables(null, null, null, null)
        commentInputEditText.refreshDrawableState()
    }

    private fun shareFeed(feedModel: FeedModel) {
        // The lambda passed to ShareManager calls removeTag for this post.
        ShareManager.shareFeed(this, feedModel.user.userId(), feedModel, sensorContext.module, {
            removeTag(feedModel)
        })
    }

    /**
     * Stops the current video, then finds the row's holder by the model's index in modelList.
     * Playback starts only for an on-screen BaseFeedViewHolder whose video layout is absent or not
     * already playing. A row that is not laid out gives a null holder, so nothing plays.
     */
    private fun playButtonClicked(postModel: FeedModel) {
        feedVideoPlayHelper?.stopPlayFeedVideo()
        if (feedDetailAdapter.modelList.contains(postModel)) {
            val indexOf = feedDetailAdapter.modelList.indexOf(postModel)
            val viewHolder = detailRecyclerView?.findViewHolderForLayoutPosition(indexOf)
            if (viewHolder is BaseFeedViewHolder) {
                val feedVideoContentLayout = viewHolder.itemView.findViewById<FeedVideoContentLayout>(R.id.feedVideoContentLayout)
                if (feedVideoContentLayout == null || feedVideoContentLayout.videoPlayState != true) {
                    viewHolder.startPlayVideo()
                }
            }
        }
    }

    /**
     * Returns without a request when no local user is stored. On success, for the matching post,
     * each image drops the user tags whose tagged user is the viewer, then the list is refreshed.
     * Nothing changes if the post is no longer in the list.
     */
    private fun removeTag(feedModel: FeedModel) {
        val user = LocalStoreSettings.localUser.get() as UserModel?
        val currentUserId = user?.userId() ?: return

        networkStore.feedService.removeTag(feedModel.postId, currentUserId)
            .handle(this, {
                false
            }) {
                if (this.feedDetailAdapter.modelList.contains(feedModel)) {
                    val model = this.feedDetailAdapter.modelList.firstOrNull { it is FeedModel && it.postId == feedModel.postId }
                        ?.let {
                            it as FeedModel
                        }
                    model?.imageInfoList?.forEach {
                        it.userTags?.filter { it.tagUser?.userId() == currentUserId }?.let {
                            it1 -> it.userTags?.removeAll(it1)
                        }
                    }
                    feedAdapterNotifyDataSetChangedWithAutoPlayVideo()
                    ToastUtils.showSuccess(R.string.remove_success)
                }
            }
    }

    override fun onDestroy() {
       super.onDestroy()
        // Only the detail chain is disposed here; other requests are not held by this field.
        disposable?.dispose()
        softKeyboardWatcher?.removeKeyboardCallback()
    }



    /**
     * Focus moves to the list after hiding the keyboard, so the input loses focus.
     */
    private fun hideInputMethod() {
        hideSoftKeyboard(commentInputEditText)
        detailRecyclerView.apply {
            isFocusable = true
            isFocusableInTouchMode = true
            requestFocus()
        }
    }

    /**
     * Sticky, so an aloha event posted before registration can still be delivered; it is removed
     * once handled. The button is hidden when the author is now aloha'd and shown otherwise, only
     * if the event's user is the author of the first post row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(event: ProfileAlohaEvent) {
        EventBus.getDefault().removeStickyEvent(event)
        if (feedDetailAdapter.modelList.filterIsInstance<FeedModel>().firstOrNull()?.user?.userId().equals(event.user.userId())) {
            feedDetailTitleLayout.setAlohaButtonVisible(!event.aloha)
        }
    }
}
