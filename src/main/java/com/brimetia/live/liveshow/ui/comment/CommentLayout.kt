/*
 * Shows a post's comments with an input bar, pulls pages through a CommentApiInterface, and keeps
 * the list, the count label and the reply target in step after sends, deletes and taps. Only the
 * four-argument constructor inflates the layout, after storing the listener, logging info and view
 * model that later calls read. getCommentListData fills the adapter and stores the cursor that
 * loadMoreListener reuses for the next page. The input's tag holds the comment being replied to,
 * and keyboardDisplay decides whether a tap or a pull first closes input or acts on the panel.
 */
package com.brimetia.live.liveshow.ui.comment

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.sensorslog.SensorsFeedLog
import com.brimetia.live.liveshow.ui.feed.model.FeedDetailNoCommentModel
import com.brimetia.live.liveshow.ui.report.ReportHelper
import com.brimetia.live.liveshow.ui.user.activity.ProfileActivity
import kotlinx.android.synthetic.main.layout_feed_comment_view.view.*
import quavarix.android.framework.constants.ViewProfilePrefer
import quavarix.android.framework.data.feed.model.PostCommentModel
import quavarix.android.framework.extension.AlertDialogExtension
import quavarix.android.framework.extension.getScreenHeight
import quavarix.android.framework.extension.hideKeyboard
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.logger.LoggerModuleInfo
import quavarix.android.framework.logger.ToastUtils
import quavarix.android.framework.logger.actions.FeedLogAction
import quavarix.android.framework.router.UrlRouter
import quavarix.android.framework.sensorslog.ProfileSensorContext
import quavarix.android.framework.sensorslog.SensorPosition
import quavarix.android.framework.sensorslog.SensorScene
import quavarix.android.framework.util.withAlpha
import quavarix.android.framework.view.listener.LoadMoreListener
import quavarix.android.framework.view.recyclerview.FooterViewModel

/**
 * Implements OnRefreshListener so that a pull on feedSwipeRefreshLayout acts as a close gesture
 * rather than a reload; see onRefresh.
 */
open class CommentLayout : FrameLayout, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Assigned in initView, where it starts with a FooterViewModel. getCommentListData,
     * sendComment and the delete path change its modelList and then call notifyDataSetChanged.
     */
    internal lateinit var commentAdapter: com.brimetia.live.liveshow.ui.comment.CommentAdapter
    /**
     * Copied from each getCommentList response. A null or empty value means there is no further
     * page, so loadMoreListener does nothing.
     */
    internal var nextCursorId: String? = null

    /**
     * Marks the input as in use. It is set on a touch-up in the input or when a reply target is
     * picked, and cleared after a successful send or a close.
     */
    protected var keyboardDisplay = false
    /**
     * Run by onRefresh only when there is no open input to close first.
     */
    var hiddenAction: (() -> Unit)? = null

    internal var listener: CommentApiInterface? = null
    private var moduleInfo: LoggerModuleInfo? = null
    var commentViewModel: CommentLayoutViewModel? = null
    /**
     * Requests the next page only while nextCursorId is neither null nor empty.
     */
    private val loadMoreListener: LoadMoreListener by lazy {
        LoadMoreListener {
            if (!nextCursorId.isNullOrEmpty()) {
                getCommentListData(nextCursorId)
            }
        }
    }


    /**
     * These constructors do not call initView, so nothing is inflated and listener, moduleInfo and
     * commentViewModel stay null.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * The fields are set before initView because initView reads commentViewModel for the title,
     * and the avatar click handler captures moduleInfo.
     */
    constructor(context: Context, listener: CommentApiInterface, moduleInfo: LoggerModuleInfo?, commentViewModel: CommentLayoutViewModel) : super(context) {
        this.listener = listener
        this.moduleInfo = moduleInfo
        this.commentViewModel = commentViewModel
        initView()
    }

    private fun initView() {
        appInflate(R.layout.layout_feed_comment_view, true)

        commentInputEditText.setHintTextColor(withAlpha(0xFF404040.toInt(), 0.3f))
        commentInputEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // The send button shows only while the input holds at least one character.
                // Whitespace-only text still shows it, and sendComment then ignores that text.
                commentSendImage.visibility = if (commentInputEditText.length() > 0) View.VISIBLE else View.GONE
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })

        // Each picked expression item is appended at the end of the text, not at the cursor.
        commentExpressionLayout.setItemClickListener {
            with(commentInputEditText) {
                text.insert(text.length, it)
            }
        }

        commentAdapter = com.brimetia.live.liveshow.ui.comment.CommentAdapter()
        commentAdapter.addModel(FooterViewModel())

        // The panel height is two thirds of the screen, multiplied before dividing; for example,
        // 2400 px gives 1600 px.
        container.layoutParams.height = getScreenHeight(context) * 2 / 3
        // Returning false leaves normal EditText touch handling in place. Only ACTION_UP sets
        // keyboardDisplay, while requestFocus and hideKeyboard run on every event.
        commentInputEditText.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                keyboardDisplay = true
            }
            v.requestFocus()
            hideKeyboard(context, v)
            false
        }

        feedSwipeRefreshLayout.setOnRefreshListener(this)
        // Transparent colours, together with the alpha loop below, keep the refresh indicator
        // unseen, so a pull only triggers onRefresh.
        feedSwipeRefreshLayout.setColorSchemeColors(Color.TRANSPARENT)

        // Every child except the recycler view is made fully transparent.
        for (i in 0 until feedSwipeRefreshLayout.childCount) {
            val child = feedSwipeRefreshLayout.getChildAt(i)
            if (child == commentRecyclerView) {
                continue;
            } else {
                child.alpha = 0.0f
            }
        }

        // The button starts enabled at full opacity. The click handler dims and disables it, and
        // the send callbacks restore it.
        commentSendImage.alpha = 1.0f
        commentSendImage.isClickable = true
        commentSendImage.requestFocusFromTouch()

        // Disabling before the call blocks a second send while one is pending. The input's tag,
        // when it is a PostCommentModel, becomes the reply target, and the text is cleared only
        // when succeed receives true.
        commentSendImage.onSingleClick {
            commentSendImage.alpha = 0.5f
            commentSendImage.isClickable = false
            sendComment(
                commentInputEditText.text.toString(),
                commentInputEditText.tag as? PostCommentModel
            ) {
                if (it) commentInputEditText.setText(null)
            }
        }

        commentAdapter.run {
            // Clicks are routed by view id. A tap on the avatar opens that user's profile with a
            // sensor context, and a tap on the comment body goes to clickCommentItem.
            viewHolderConfig.setClickListeners(
                mutableMapOf(
                    R.id.userHeadImageView to { data: Any? ->
                        if (data is PostCommentModel) {
                            val sensorContext = ProfileSensorContext(
                                ViewProfilePrefer.NotifyMentionToProfile.value,
                                null,
                                data.user.me,
                                SensorPosition.Comment,
                                SensorPosition.Unknown,
                                moduleInfo,
                                SensorScene.NotificationComment
                            )
                            ProfileActivity.starter(context, data.user, sensorContext)
                        }
                    },
                    R.id.detailCommentLayout to { data: Any? ->
                        if (data is PostCommentModel) clickCommentItem(data)
                    }
                )
            )

            viewHolderConfig.setLongClickListeners(
                mutableMapOf(
                    R.id.detailCommentLayout to { data: Any? ->
                        if (data is PostCommentModel) longClickCommentItem(data)
                    }
                )
            )

            commentRecyclerView.run {
                layoutManager = LinearLayoutManager(context)
                adapter = commentAdapter
                addOnScrollListener(loadMoreListener)
            }

            // Starting a drag hides the keyboard and moves focus to the list, away from the input.
            loadMoreListener.setScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        hideKeyboard(commentRecyclerView.context)
                        commentRecyclerView.isFocusable = true
                        commentRecyclerView.isFocusableInTouchMode = true
                        commentRecyclerView.requestFocus()
                    }
                }
            })

            // Without a view model the count is taken as 0, which hides the label.
            updateCommentTitle(commentViewModel?.commentCount ?: 0)
        }
    }

    /**
     * Pass null for the first page and nextCursorId for later ones. Nothing happens when
     * commentViewModel or listener is null.
     */
    fun getCommentListData(cursor: String?) {
        commentViewModel?.let { model ->
            listener?.getCommentList(
                model.postId,
                cursor,
                model.relatedCommentId, {
                    // A null or empty page adds a FeedDetailNoCommentModel placeholder instead of
                    // comments, whichever page was requested.
                    if (!it.list.isNullOrEmpty()) {
                        it.list?.let { list -> commentAdapter.addModels(list) }
                    } else {
                        commentAdapter.addModel(com.brimetia.live.liveshow.ui.feed.model.FeedDetailNoCommentModel())
                    }

                    nextCursorId = it.nextCursorId

                    // A null list or a null or empty cursor ends paging. The footer is removed, and
                    // such a cursor also stops loadMoreListener.
                    if (it.list == null || it.nextCursorId.isNullOrEmpty()) {
                        commentAdapter.removeFootView()
                    }

                    // The loading flag is cleared on both outcomes, so loadMoreListener can
                    // request again.
                    loadMoreListener.setLoading(false)
                    commentAdapter.notifyDataSetChanged()
                }, {
                    // On failure, the cursor and the list are left unchanged.
                    loadMoreListener.setLoading(false)
                    commentAdapter.footerViewModelOrNull?.setLoading(false)
                })
        }
    }

    /**
     * Blank text after trimming, or a missing view model, returns at once without calling succeed.
     * Only another user's comment becomes a reply target; with no model, or with one's own
     * comment, replyCommentId is null.
     */
    fun sendComment(comment: String, model: PostCommentModel?, succeed: ((Boolean) -> Unit)? = null) {
        val commentViewModel = commentViewModel
        if (comment.trim().isEmpty() || commentViewModel == null) return

        val replyCommentId = run {
            if (model == null || model.user.me) {
                null
            } else {
                model.id
            }
        }

        this.context?.run {
            hideKeyboard(this)
        }

        listener?.sendComment(commentViewModel.postId, replyCommentId, comment,
            {
                // Both callbacks re-enable the send button that the click handler dimmed.
                commentSendImage.alpha = 1.0f
                commentSendImage.isClickable = true

                // A response carrying an error counts as a failure even though this callback ran:
                // succeed gets false, the text stays and an error toast is shown.
                if (it.error != null) {
                    succeed?.invoke(false)

                    // 数据上报
                    FeedLogAction.logCommentFail(
                        commentViewModel.postId, comment, model?.user?.userId()
                    )
                    ToastUtils.showError(R.string.comment_fail)
                } else {
                    succeed?.invoke(true)

                    keyboardDisplay = false

                    // 数据上报
                    FeedLogAction.logComment(
                        moduleInfo, commentViewModel.postId, comment,
                        model?.user?.userId()
                    )

                    commentAdapter.run {
                        // Any no-comment placeholder is removed before new comments are inserted,
                        // so it does not sit beside them.
                        val noCommentModels = modelList.filterIsInstance<FeedDetailNoCommentModel>()
                        if (noCommentModels.isNotEmpty()) {
                            modelList.removeAll(noCommentModels)
                        }

                        // Returned comments are inserted at index 0; for example, one new comment
                        // becomes the first row.
                        it.list?.let { data -> modelList.addAll(0, data) }
                        notifyDataSetChanged()
                    }

                    // The count rises only on success. updateCommentTitle also clears the input
                    // and its reply tag.
                    commentViewModel.commentCount += 1
                    updateCommentTitle(commentViewModel.commentCount)

                    // 数据上报
                    SensorsFeedLog.commentFeed(commentViewModel.userId, commentViewModel.postId,
                        commentViewModel.feedType, commentViewModel.relationship,
                        model?.user?.userId(), commentViewModel.commentPosition,
                        commentViewModel.uniqueId,
                        commentViewModel.hashTagName,
                        null, null,
                        commentViewModel.commentScene)
                }
            }, {
                commentSendImage.alpha = 1.0f
                commentSendImage.isClickable = true
            })
    }

    /**
     * The indicator is stopped at once. If open input was just closed, the panel stays; otherwise
     * hiddenAction runs.
     */
    override fun onRefresh() {
        feedSwipeRefreshLayout.isRefreshing = false
        if (!hiddenInputKeyboard()) {
            hiddenAction?.invoke()
        }
    }

    /**
     * While keyboardDisplay is true, any tap resets the input to the plain hint and drops the
     * reply tag. Otherwise, a tap on another user's comment makes it the reply target and puts
     * their name in the hint. A tap on one's own comment while keyboardDisplay is false does
     * nothing.
     */
    open fun clickCommentItem(model: PostCommentModel) {
        if (keyboardDisplay) {
            commentInputEditText.run {
                setCompoundDrawables(null, null, null, null)
                refreshDrawableState()
                setText("")
                hint = context.getString(R.string.click_input_comment)
                hideKeyboard(context)
                keyboardDisplay = false
                tag = null
            }
        } else if (!model.user.me) {
            commentInputEditText.run {
                tag = model
                setCompoundDrawables(null, null, null, null)
                refreshDrawableState()
                setText("")
                hint = context.getString(R.string.comment_in_reply_hint, model.user.name)
                hideKeyboard(context, this)
                keyboardDisplay = true
            }
        }
    }

    /**
     * Own comments offer delete only. The post host also gets delete and report on other users'
     * comments, and everyone else gets report only.
     */
    private fun longClickCommentItem(commentModel: PostCommentModel) {
        val items = mutableListOf<String>()
        if (commentViewModel?.isPostHost == true || commentModel.user.me) {
            items.add(context.getString(R.string.delete_post))
            if (!commentModel.user.me) {
                items.add(context.getString(R.string.report))
            }
        } else {
            items.add(context.getString(R.string.report))
        }

        if (items.isEmpty()) return

        with(AlertDialogExtension.createBuilder(context)) {
            setItems(items.toTypedArray()) { _, which ->
                val selectedItem = items.getOrNull(which)

                // The choice is matched by its displayed text, using the same resource strings
                // that built items.
                if (selectedItem == this@CommentLayout.context.getString(R.string.delete_post)) {
                    commentViewModel?.let { model ->
                        listener?.deleteComment(
                            model.postId,
                            commentModel.id
                        ) {
                            commentAdapter.run {
                                // If modelListCount reports 0 after the removal, the placeholder
                                // is added back.
                                modelList.remove(commentModel)
                                if (modelListCount() == 0) {
                                    addModel(FeedDetailNoCommentModel())
                                }
                                notifyDataSetChanged()
                            }

                            // The count drops only inside the delete callback; for example, 5
                            // becomes 4, and at 0 the label is hidden.
                            model.commentCount -= 1
                            updateCommentTitle(model.commentCount)
                        }
                    }
                } else if (selectedItem == this@CommentLayout.context.getString(R.string.report)) {
                    // The report URL is built from the comment's reportData and opened through
                    // UrlRouter.
                    val url = ReportHelper.getReportUrl(commentModel.reportData)
                    UrlRouter.openUrl(this@CommentLayout.context, url)
                }
            }
            show()
        }
    }

    /**
     * Counts of zero or below make the label INVISIBLE, which keeps its space. For example, 3
     * shows comment_count formatted with 3.
     */
    internal fun updateCommentTitle(commentCount: Int) {
        if (commentCount <= 0) {
            updateCommentTitle(null, View.INVISIBLE)
        } else {
            updateCommentTitle(context.getString(R.string.comment_count, commentCount), View.VISIBLE)
        }
    }

    /**
     * Every title change also resets the input to the default hint and drops any reply target,
     * which ends reply mode.
     */
    open fun updateCommentTitle(title: String?, visible: Int) {
        commentInputEditText.run {
            setText("")
            hint = context.getString(R.string.click_input_comment)
            tag = null
        }

        commentCountLabel.run {
            visibility = visible
            text = title
        }
    }

    /**
     * Returns true only when keyboardDisplay was set. It then hides the keyboard, clears the flag
     * and moves focus to this layout, which onRefresh relies on to close input before the panel.
     */
    fun hiddenInputKeyboard(): Boolean {
        if (keyboardDisplay) {
            hideKeyboard(this.context)
            keyboardDisplay = false
            isFocusable = true
            isFocusableInTouchMode = true
            requestFocus()
            return true
        }
        return false
    }
}
