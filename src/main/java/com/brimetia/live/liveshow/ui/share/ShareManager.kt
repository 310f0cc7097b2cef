/*
 * Builds and shows the bottom share menu for feed posts, user profiles, web pages and live shows,
 * and records share analytics along the way. Each public share entry writes the singleton's
 * content fields, logs a share click, and builds a ShareMenuFragment with a first row of platform
 * buttons. Where the entry calls for them, it then adds second-row action buttons whose presence
 * depends on ownership, sponsorship or tags, and shows the menu. Platform and copy buttons store
 * the chosen method in shareType when tapped. shareResult later reports success or failure from
 * whatever these shared fields hold at that moment.
 */
package com.brimetia.live.liveshow.ui.share

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.live.model.LiveShowModel
import com.brimetia.live.liveshow.sensorslog.SensorsShareLog
import com.brimetia.live.liveshow.store.NetworkStore
import com.brimetia.live.liveshow.ui.feed.FeedType
import com.brimetia.live.liveshow.ui.report.ReportHelper
import com.brimetia.live.liveshow.ui.share.view.ShareAddBlackListTextView
import com.brimetia.live.liveshow.ui.share.view.ShareCopyUrlTextView
import com.brimetia.live.liveshow.ui.share.view.ShareDeleteMyPostTextView
import com.brimetia.live.liveshow.ui.share.view.ShareNotInterestTextView
import com.brimetia.live.liveshow.ui.share.view.ShareOpenBrowserTextView
import com.brimetia.live.liveshow.ui.share.view.ShareQQTextView
import com.brimetia.live.liveshow.ui.share.view.ShareQQZoneTextView
import com.brimetia.live.liveshow.ui.share.view.ShareRemoveTagTextView
import com.brimetia.live.liveshow.ui.share.view.ShareReportUserTextView
import com.brimetia.live.liveshow.ui.share.view.ShareWeChatFriendsTextView
import com.brimetia.live.liveshow.ui.share.view.ShareWeChatTextView
import com.brimetia.live.liveshow.ui.share.view.ShareWeiboTextView
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import quavarix.android.framework.data.feed.model.FeedModel
import quavarix.android.framework.data.feed.model.SponsorModel
import quavarix.android.framework.data.share.ShareBuilder
import quavarix.android.framework.data.user.model.UserModel
import quavarix.android.framework.logger.LoggerModuleInfo
import quavarix.android.framework.logger.ToastUtils
import quavarix.android.framework.logger.actions.FeedLogAction
import quavarix.android.framework.logger.actions.LiveLogAction
import quavarix.android.framework.logger.proto.ActionLog
import quavarix.android.framework.network.RemoteStorage
import quavarix.android.framework.network.result.ResultData
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.router.UrlRouter
import quavarix.android.framework.ui.web.WebShareConfig

/**
 * All share context lives in singleton fields, so only one context exists at a time; each share
 * entry overwrites the values written by the previous one.
 */
object ShareManager {
    /**
     * Set by each share entry: "图片" or "视频" for posts, "主页" for profiles, "网页" for web pages, "直播"
     * for live shows.
     */
    private var contentType: String? = null

    /**
     * Post id, profile user id, full web uri string or live item id, depending on which share
     * entry ran last.
     */
    private var contentId: String? = null

    /**
     * Stays null for web shares, which have no owner.
     */
    private var ownerNickName: String? = null

    /**
     * Stays null for web shares; for profiles it equals contentId.
     */
    private var ownerId: String? = null

    /**
     * Only written inside button tap lambdas, never by the share entries, so it holds the label of
     * the last platform or copy button tapped.
     */
    private var shareType: String? = null

    /**
     * @param activity
     * @param userId 当前用户 uid
     * @param feedModel 被分享的内容
     * @param moduleInfo 用来打点的 moduleInfo
     * @param shareRemoveTagListener 移除自己在该帖子上的标签之后执行此回调
     * @param delPostListener 如果指定该回调则调用者自己 handle 帖子删除行为，而不使用 ShareManager 默认提供的处理方式
     * @param notInterestListener 如果指定该回调则调用者自己 handle "我不感兴趣"行为，而不使用 ShareManager 默认提供的处理方式
     * @param isLightModel 判断是否为日间模式
     */
    fun shareFeed(
            activity: Activity?,
            userId: String?,
            feedModel: FeedModel,
            moduleInfo: LoggerModuleInfo?,
            shareRemoveTagListener: (() -> Unit)? = null,
            delPostListener: (() -> Unit)? = null,
            notInterestListener: (() -> Unit)? = null,
            isLightModel: Boolean = true
    ) {
        // Only the image post type maps to "图片"; every other feed type, including unknown ones, is
        // logged as "视频".
        contentType = if (feedModel.type == FeedType.ImagePost.value) {
            "图片"
        } else {
            "视频"
        }
        contentId = feedModel.postId
        ownerId = feedModel.user.userId()
        ownerNickName = feedModel.user.name
        SensorsShareLog.shareClick(contentType, feedModel.postId, feedModel.user.userId(), feedModel.user.nickname)
        // Plain string concatenation, e.g. postId "p1" and userId "u9" give <stable
        // url>/post/p1?shareby=u9; a null userId becomes the text "null" in the query.
        val url = RemoteStorage.getStableUrl() + "/post/" + feedModel.postId + "?shareby=" + userId
        // The title is chosen by whether a video object exists, independent of the type check
        // above, and is null when activity is null.
        val title: String?
        title = if (feedModel.video != null) {
            activity?.getString(R.string.share_video_post_title, feedModel.user.nickname)
        } else {
            activity?.getString(R.string.share_post_title, feedModel.user.nickname)
        }
        // The description is passed as empty, and the first image of the post serves as the share
        // image.
        val shareBuilder = ShareBuilder(url, title, "", feedModel.imageListFirst, activity, userId)
        // The feed overload is used so each platform tap also goes to FeedLogAction with
        // moduleInfo and recommendId.
        val fragment = setFirstShareButton(
                activity,
                isLightModel,
                contentType,
                feedModel.postId,
                feedModel.user.userId(),
                feedModel.user.nickname,
                shareBuilder,
                moduleInfo,
                feedModel.recommendId
        )
        // The second-row helpers run in this order: report, copy, delete, remove tag, not
        // interested. This is the order in which their buttons are added to the fragment.
        feedReport(activity, isLightModel, fragment, feedModel)
        copyUrl(
                activity,
                shareBuilder,
                isLightModel,
                contentType,
                feedModel.postId,
                feedModel.user.userId(),
                feedModel.user.nickname,
                "复制链接",
                fragment,
                moduleInfo,
                feedModel.recommendId
        )

        // 删除自己的帖子/移除自己的标签
        delPost(activity, isLightModel, feedModel.postId, feedModel.user.me, fragment, delPostListener)
        // The remove-tag button appears only when the decisive image tags the current user, as
        // worked out in addTag.
        addTag(activity, isLightModel, feedModel, fragment, shareRemoveTagListener)

        // This adds a button only for sponsored posts; non-sponsored posts get no not-interested
        // entry.
        notInterest(
                activity,
                isLightModel,
                moduleInfo,
                feedModel.postId,
                fragment,
                feedModel.sponsor,
                notInterestListener
        )
        // Showing needs a non-null FragmentActivity; the cast throws for a null activity or any
        // other activity type.
        fragment.show((activity as FragmentActivity).supportFragmentManager,
                ShareMenuFragment::class.java.simpleName)
    }

    /**
     * @param user  可能自己的用户，也可能它人
     * @param blackListText 拉黑/取消拉黑的文案
     */
    fun shareProfile(
            activity: Activity,
            user: UserModel?,
            shareBuilder: ShareBuilder?,
            showBlockListener: (() -> Unit)? = null,
            blackListText: String,
            isLightModel: Boolean = true
    ) {
        // A null user or a null user id returns before any shared field is written or anything is
        // shown, so the previous share context stays intact.
        user ?: return
        val id = user.userId() ?: return
        contentId = id
        ownerId = id
        ownerNickName = user.name
        contentType = "主页"
        // For profiles the same id is logged both as the content and as the owner.
        SensorsShareLog.shareClick(contentType, id, ownerId, ownerNickName)
        // The short overload is used because profiles have no feed moduleInfo or recommendId to
        // log.
        val fragment = setFirstShareButton(
                activity,
                isLightModel,
                contentType,
                user.userId(),
                user.userId(),
                user.nickname,
                shareBuilder
        )
        // The report button is added only for other users' profiles.
        profileReport(activity, isLightModel, fragment, user)
        // The profile passes "复制链接" as the method label, matching shareType. A null moduleInfo
        // skips FeedLogAction.logCopyLink.
        copyUrl(
                activity,
                shareBuilder,
                isLightModel,
                contentType,
                user.userId(),
                ownerId,
                ownerNickName,
                "复制链接",
                fragment,
                null,
                null
        )
        // block compares me with false, so a null me hides the button just as being yourself does;
        // a null blackListText hides it as well.
        block(activity, isLightModel, user.me, blackListText, fragment, showBlockListener)
        fragment.show((activity as FragmentActivity?)!!.supportFragmentManager,
                ShareMenuFragment::class.java.simpleName)
    }

    fun shareWeb(
            activity: Activity,
            uri: Uri,
            isLightModel: Boolean = true
    ) {
        // The shared fields are overwritten and the click is logged before the config is parsed,
        // so even a uri whose config cannot be read still changes the state that shareResult
        // reports.
        contentId = uri.toString()
        ownerNickName = null
        ownerId = null
        contentType = "网页"
        SensorsShareLog.shareClick(contentType, uri.toString(), null, null)
        // 分享配置以 Base64 编码的 JSON 放在 params 参数中
        // Without a decodable, non-empty value this ends here, before any menu is built.
        val configJson = WebShareConfig.paramsJson(uri) ?: return
        // The parsed config supplies the url, title and description; its url is used both for
        // sharing and for the browser button.
        val config = Gson().fromJson(configJson, WebShareConfig::class.java)
        val shareBuilder = ShareBuilder(config.url, config.title, config.description, null, activity, null)
        // Web shares have no owner, so user id and nickname are passed as null, and only the
        // Sensors log runs on taps.
        val fragment = setFirstShareButton(
                activity,
                isLightModel,
                contentType,
                uri.toString(),
                null,
                null,
                shareBuilder
        )
        // The copy button logs under contentId, which this method set to the same uri string used
        // elsewhere here.
        fragment.addSecondLineChildView(ShareCopyUrlTextView(activity, shareBuilder, isLightModel) {
            SensorsShareLog.shareMethod(contentType, contentId, ownerId, ownerNickName, "复制链接")
            fragment.dismiss()
        })
        fragment.addSecondLineChildView(ShareOpenBrowserTextView(activity, isLightModel) {
            // Opens config.url with the system ACTION_VIEW intent, which lets any installed
            // browser handle it.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(config.url))
            activity.startActivity(intent)
            SensorsShareLog.shareMethod(contentType, uri.toString(), null, null, "浏览器打开")
            shareType = "浏览器打开"
            fragment.dismiss()
        })
        fragment.show((activity as FragmentActivity?)!!.supportFragmentManager, ShareMenuFragment::class.java.simpleName)
    }


    fun shareLiveShow(
            activity: Activity,
            liveShowModel: LiveShowModel,
            actor: UserModel,
            weChatListener: (() -> Unit)? = null,
            weChatFriendListener: (() -> Unit)? = null,
            sinaListener: (() -> Unit)? = null,
            isLightModel: Boolean = true
    ) {
        // Built directly instead of through setFirstShareButton, so live shows get only three
        // platform buttons and no second row.
        val fragment = ShareMenuFragment.newInstance(isLightModel, false)
        // The share link, title, text and image all come from the actor's share fields, not from
        // the live show model.
        val shareBuilder = ShareBuilder(actor.shareLink, actor.shareTitle, actor.shareContent, actor.avatarImage, activity, actor.userId())

        contentId = liveShowModel.itemId
        // Owner fields come from the live show's user, while the click and method logs below use
        // the actor's id and nickname.
        ownerId = liveShowModel.user.userId()
        ownerNickName = liveShowModel.user.nickname
        contentType = "直播"
        SensorsShareLog.shareClick(contentType, liveShowModel.itemId, actor.userId(), actor.nickname)
        // Each live button logs to LiveLogAction and Sensors, records shareType, and then invokes
        // the caller's optional listener before dismissing.
        val wechatView = ShareWeChatTextView(activity, shareBuilder, isLightModel) {
            LiveLogAction.logShareToWhereClick(liveShowModel.itemId,
                    ActionLog.ShareTo.Wechat, liveShowModel.recommendId)
            SensorsShareLog.shareMethod(contentType, liveShowModel.itemId, actor.userId(), actor.nickname, "微信好友")
            shareType = "微信好友"
            weChatListener?.invoke()
            fragment.dismiss()
        }
        val wechatFriendsView = ShareWeChatFriendsTextView(activity, shareBuilder, isLightModel) {
            LiveLogAction.logShareToWhereClick(liveShowModel.itemId,
                    ActionLog.ShareTo.WechatFriends, liveShowModel.recommendId)
            SensorsShareLog.shareMethod(contentType, liveShowModel.itemId, actor.userId(), actor.nickname, "朋友圈")
            shareType = "朋友圈"
            weChatFriendListener?.invoke()
            fragment.dismiss()
        }
        val weiboView = ShareWeiboTextView(activity, shareBuilder, isLightModel) {
            LiveLogAction.logShareToWhereClick(liveShowModel.itemId,
                    ActionLog.ShareTo.Weibo, liveShowModel.recommendId)
            SensorsShareLog.shareMethod(contentType, liveShowModel.itemId, actor.userId(), actor.nickname, "微博")
            shareType = "微博"
            sinaListener?.invoke()
            fragment.dismiss()
        }
        fragment.addFirstLineChildView(wechatView, wechatFriendsView, weiboView)
        fragment.show((activity as FragmentActivity?)!!.supportFragmentManager,
                ShareMenuFragment::class.java.simpleName)
    }

    // profile\feed 都需要设置前5个按钮（微信、朋友圈、QQ、QQ空间、微博）
    private fun setFirstShareButton(
            activity: Activity?,
            isLightModel: Boolean,
            contentType: String?,
            postId: String?,
            userId: String?,
            nickname: String?,
            shareBuilder: ShareBuilder?,
            moduleInfo: LoggerModuleInfo?,
            recommendId: String?
    ): ShareMenuFragment {
        // Each of the five buttons logs the feed share click and the Sensors method using the same
        // label it stores in shareType, then dismisses the menu.
        val fragment = ShareMenuFragment.newInstance(isLightModel)
        val wechatView = ShareWeChatTextView(activity, shareBuilder, isLightModel) {
            FeedLogAction.logShareClick(moduleInfo, postId, ActionLog.ShareTo.Wechat, recommendId)
            SensorsShareLog.shareMethod(contentType, postId, userId, nickname, "微信好友")
            shareType = "微信好友"
            fragment.dismiss()
        }
        val wechatfriendsView = ShareWeChatFriendsTextView(activity, shareBuilder, isLightModel) {
            FeedLogAction.logShareClick(moduleInfo, postId, ActionLog.ShareTo.WechatFriends, recommendId)
            SensorsShareLog.shareMethod(contentType, postId, userId, nickname, "朋友圈")
            shareType = "朋友圈"
            fragment.dismiss()
        }
        val qqView = ShareQQTextView(activity, shareBuilder, isLightModel) {
            FeedLogAction.logShareClick(moduleInfo, postId, ActionLog.ShareTo.QQ, recommendId)
            SensorsShareLog.shareMethod(contentType, postId, userId, nickname, "QQ")
            shareType = "QQ"
            fragment.dismiss()
        }
        val qzoneView = ShareQQZoneTextView(activity, shareBuilder, isLightModel) {
            FeedLogAction.logShareClick(moduleInfo, postId, ActionLog.ShareTo.QZone, recommendId)
            SensorsShareLog.shareMethod(contentType, postId, userId, nickname, "QQ空间")
            shareType = "QQ空间"
            fragment.dismiss()
        }
        val weiboView = ShareWeiboTextView(activity, shareBuilder, isLightModel) {
            FeedLogAction.logShareClick(moduleInfo, postId, ActionLog.ShareTo.Weibo, recommendId)
            SensorsShareLog.shareMethod(contentType, postId, userId, nickname, "微博")
            shareType = "微博"
            fragment.dismiss()
        }
        // The first-row order is WeChat, Moments, QQ, QZone, Weibo, matching the argument order
        // here.
        fragment.addFirstLineChildView(wechatView, wechatfriendsView, qqView, qzoneView, weiboView)
        return fragment
    }

    /**
     * Same five buttons as the overload above, but taps only log to Sensors; profiles and web
     * pages use this form.
     */
    private fun setFirstShareButton(
            activity: Activity?,
            isLightModel: Boolean,
            contentType: String?,
            postId: String?,
            userId: String?,
            nickname: String?,
            shareBuilder: ShareBuilder?
    ): ShareMenuFragment {
        val fragment = ShareMenuFragment.newInstance(isLightModel)
        val wechatView = ShareWeChatTextView(activity, shareBuilder, isLightModel) {
            SensorsShareLog.shareMethod(contentType, postId, userId, nickname, "微信好友")
            shareType = "微信好友"
            fragment.dismiss()
        }
        val wechatfriendsView = ShareWeChatFriendsTextView(activity, shareBuilder, isLightModel) {
            SensorsShareLog.shareMethod(contentType, postId, userId, nickname, "朋友圈")
            shareType = "朋友圈"
            fragment.dismiss()
        }
        val qqView = ShareQQTextView(activity, shareBuilder, isLightModel) {
            SensorsShareLog.shareMethod(contentType, postId, userId, nickname, "QQ")
            shareType = "QQ"
            fragment.dismiss()
        }
        val qzoneView = ShareQQZoneTextView(activity, shareBuilder, isLightModel) {
            SensorsShareLog.shareMethod(contentType, postId, userId, nickname, "QQ空间")
            shareType = "QQ空间"
            fragment.dismiss()
        }
        val weiboView = ShareWeiboTextView(activity, shareBuilder, isLightModel) {
            SensorsShareLog.shareMethod(contentType, postId, userId, nickname, "微博")
            shareType = "微博"
            fragment.dismiss()
        }
        fragment.addFirstLineChildView(wechatView, wechatfriendsView, qqView, qzoneView, weiboView)
        return fragment
    }

    // 拉黑/取消拉黑，第二排按钮
    private fun block(activity: Activity?, lightModel: Boolean, me: Boolean?, blackListText: String?,
                      fragment: ShareMenuFragment, showBlockListener: (() -> Unit)?) {
        // The button shows only when me is exactly false and a label was supplied; a tap hands
        // blocking entirely to showBlockListener.
        if (me == false && blackListText != null) {
            fragment.addSecondLineChildView(ShareAddBlackListTextView(activity, lightModel, blackListText) {
                showBlockListener?.invoke()
                fragment.dismiss()
            })
        }
    }

    /** 用户不感兴趣 第二排按钮 */
    private fun notInterest(
            activity: Activity?,

            lightModel: Boolean,
            moduleInfo: LoggerModuleInfo?,
            postId: String?,
            fragment: ShareMenuFragment,

            sponsor: SponsorModel?,
            notInterestListener: (() -> Unit)?
    ) {
        // A null sponsor adds nothing, so only sponsored feed posts get this action.
        if (sponsor != null) {
            fragment.addSecondLineChildView(
                    // 若需要由外界处理 不喜欢
                    // 则导入参数 -> notInterestListener
                    if (notInterestListener == null) {
                        ShareNotInterestTextView(activity, lightModel) {
                            // The not-interested log is written on both paths, before the request
                            // or the caller's listener.
                            FeedLogAction.logNotInterest(moduleInfo, postId)
                            // This callback always returns false, so every error falls through to
                            // ResultErrorHandler.handle.
                            val errorCallback: ((Throwable) -> Boolean) = { false }
                            val networkStore = NetworkStore()
                            val feedService = networkStore.feedService
                            // Asks the feed service to hide this sponsored post; the result is
                            // mapped through ResultDataHandler and observed on the main thread for
                            // the toast.
                            val observable = feedService.hideSponsorPost(postId)
                            observable.map(ResultDataHandler<Any>())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(Consumer {
                                        ToastUtils.showSuccess(R.string.hidden_sponsor_content)
                                    }, Consumer { e ->
                                        if (errorCallback(e)) {
                                            return@Consumer
                                        }
                                        ResultErrorHandler.handle(e, null)
                                    })
                            // The menu is dismissed right after subscribing, without waiting for
                            // the server response.
                            fragment.dismiss()
                        }
                    } else {
                        // When a listener is given, no request is sent here; hiding the post is
                        // the listener's job.
                        ShareNotInterestTextView(activity, lightModel) {
                            FeedLogAction.logNotInterest(moduleInfo, postId)
                            notInterestListener()
                            fragment.dismiss()
                        }
                    }
            )

        }
    }

    // 帖子图片中自己被打了标签 第二排按钮
    private fun addTag(
            activity: Activity?,
            lightModel: Boolean,
            feedModel: FeedModel,
            fragment: ShareMenuFragment,
            shareRemoveTagListener: (() -> Unit)? = null
    ) {
        // Starts as false, so a post with a null image list, or with no images, shows no
        // remove-tag button.
        var hasMeTag = false
        // 以最后一张图片的标签为准
        feedModel.imageInfoList?.let {
            // Each pass overwrites hasMeTag, e.g. with three images where only the first tags me,
            // the result ends as false; null userTags on an image also count as false.
            for (imageInfoModel in it) {
                hasMeTag = imageInfoModel.userTags?.any { wUserTagModel ->
                    wUserTagModel.tagUser?.me == true
                } ?: false
            }
        }
        if (hasMeTag) {
            fragment.addSecondLineChildView(ShareRemoveTagTextView(activity, lightModel) {
                // The button only hands off to the listener; no request is made here, so a null
                // listener just closes the menu.
                shareRemoveTagListener?.invoke()
                fragment.dismiss()
            })
        }
    }

    /** 删除自己的帖子 第二排按钮 */
    private fun delPost(
            activity: Activity?,
            lightModel: Boolean,
            postId: String?,
            me: Boolean,
            fragment: ShareMenuFragment,
            delPostListener: (() -> Unit)? = null
    ) {
        // Only the post's owner gets a delete button.
        if (me) {
            fragment.addSecondLineChildView(
                    // 若需要由外界处理删除帖子
                    // 则导入参数 -> delPostListener
                    if (delPostListener == null) {
                        ShareDeleteMyPostTextView(activity, lightModel) {
                            // Always returns false, so every delete error is passed to
                            // ResultErrorHandler.handle.
                            val errorCallback: ((Throwable) -> Boolean) = { _ ->
                                false
                            }
                            val networkStore = NetworkStore()
                            val feedService = networkStore.feedService
                            // The delete request result is mapped through ResultDataHandler and
                            // observed on the main thread, where success shows a toast.
                            val observable = feedService.deletePost(postId)
                            observable.map(ResultDataHandler<ResultData>())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(Consumer {
                                        ToastUtils.showSuccess(R.string.deleted_successfully)
                                    }, Consumer {
                                        if (errorCallback(it)) {
                                            return@Consumer
                                        }
                                        ResultErrorHandler.handle(it, null)
                                    })
                            // Dismissal happens right after the request starts, not after it
                            // completes.
                            fragment.dismiss()
                        }
                    } else {
                        // A caller-supplied listener replaces the built-in delete request
                        // entirely.
                        ShareDeleteMyPostTextView(activity, lightModel) {
                            delPostListener()
                            fragment.dismiss()
                        }
                    }
            )
        }
    }

    /** 复制链接 第二排按钮 */
    private fun copyUrl(
            activity: Activity?,
            shareBuilder: ShareBuilder?,
            lightModel: Boolean,
            contentType: String?,
            postId: String?,
            userId: String?,
            nickname: String?,
            shareTypeCopy: String?,
            fragment: ShareMenuFragment,
            moduleInfo: LoggerModuleInfo?,
            recommendId: String?

    ) {
        // The Sensors method label comes from shareTypeCopy, while shareType is always set to
        // "复制链接" regardless of that argument.
        fragment.addSecondLineChildView(ShareCopyUrlTextView(activity, shareBuilder, lightModel) {
            if (moduleInfo != null) {
                FeedLogAction.logCopyLink(moduleInfo, postId, recommendId)
            }
            SensorsShareLog.shareMethod(contentType, postId, userId, nickname, shareTypeCopy)
            shareType = "复制链接"
            fragment.dismiss()
        })
    }

    /** 举报用户 第二排按钮 */
    private fun profileReport(
            activity: Activity?,
            lightModel: Boolean,
            fragment: ShareMenuFragment,
            userModel: UserModel
    ) {
        // Only other users can be reported, and the report page URL is built from the user's
        // reportData and opened through UrlRouter.
        if (!userModel.me) {
            fragment.addSecondLineChildView(ShareReportUserTextView(activity, lightModel) {
                UrlRouter.openUrl(activity, ReportHelper.getReportUrl(userModel.reportData))
                fragment.dismiss()
            })
        }
    }

    /** 举报帖子 第二排按钮 */
    private fun feedReport(
            activity: Activity?,
            lightModel: Boolean, fragment: ShareMenuFragment, feedModel: FeedModel
    ) {
        // Reporting is offered only when the post's author is someone else, and it uses the post's
        // reportData.
        if (!feedModel.user.me) {
            fragment.addSecondLineChildView(ShareReportUserTextView(activity, lightModel) {
                UrlRouter.openUrl(activity, ReportHelper.getReportUrl(feedModel.reportData))
                // The report click is logged after the report URL is handed to the router.
                FeedLogAction.logReportClick(feedModel.postId)
                fragment.dismiss()
            })
        }
    }

    /**
     * 统一的分享成功回调
     */
    fun shareResult(
            isSucceed: Boolean,
            reason: String? = null) {
        // Reports using whatever the last share entry and the last button tap stored; calling it
        // before any share leaves the content fields null, and reason defaults to null.
        SensorsShareLog.shareSuccess(
                contentType,
                contentId,
                ownerId,
                ownerNickName,
                shareType,
                isSucceed,
                reason)
    }
}
