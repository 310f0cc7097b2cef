/*
 * Shows a user's mini profile card in a live show and fills in the avatar, the images, the name,
 * two tag rows and a menu of actions. When built with loadData true, it fetches the profile
 * itself; otherwise a caller passes data to handlerData. handlerData stores the result, fills
 * every section and then runs the callback bindings queued by bindMenuActionCallback, so bindings
 * made before the data arrives still reach the actions. Clicking a menu item starts its action and
 * rebuilds the menu when the action completes. A delivered PayToAlohaEvent sends a pay request;
 * success updates the user and notifies PayAlohaAction callbacks, and one error code leads to a
 * purchase web page.
 */
package com.brimetia.live.liveshow.ui.liveshow.layout

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.live.model.MiniProfileUserTag
import com.brimetia.live.liveshow.data.live.result.UserProfileInfoResult
import com.brimetia.live.liveshow.ui.liveshow.action.Action
import com.brimetia.live.liveshow.ui.liveshow.action.PayAlohaAction
import com.brimetia.live.liveshow.ui.liveshow.action.ProfileAction
import com.brimetia.live.liveshow.ui.liveshow.event.PayToAlohaEvent
import com.brimetia.live.liveshow.ui.liveshow.profile.ActionItemViewWrapper
import com.brimetia.live.liveshow.ui.liveshow.profile.MiniProfileData
import com.brimetia.live.liveshow.ui.report.ReportHelper

import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.android.synthetic.main.layout_mini_profile_view.view.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import quavarix.android.framework.data.common.model.ConstantsResult
import quavarix.android.framework.data.user.model.UserModel
import quavarix.android.framework.extension.AlertDialogExtension
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.createAndShow
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.network.RemoteStorage
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.router.UrlRouter
import quavarix.android.framework.storage.LocalStoreSettings
import quavarix.android.framework.ui.web.WebStarter
import quavarix.android.framework.ui.web.WebStyleEnum
import quavarix.android.framework.ui.web.WebStyleViewModel

class MiniProfileView : LiveBaseLayout {
    companion object {
        private const val LiveShowProfileType = 0
    }

    /**
     * Used for inflation from XML: loadData keeps its false default, so no request is made here.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    /**
     * The fields are assigned before initView because loadData() reads both loadData and
     * miniProfileData.
     */
    constructor(view: ViewGroup, miniProfileData: MiniProfileData, loadData: Boolean = false) : super(view.context) {
        viewGroup = view
        this.miniProfileData = miniProfileData
        this.loadData = loadData
        initView()
    }

    private var loadData = false
    private var viewGroup: ViewGroup? = null
    private var profileResult: UserProfileInfoResult? = null
    // Pending callback bindings, applied once profile data has been handled
    private val configActionMap: MutableList<() -> Unit> = mutableListOf()
    private lateinit var miniProfileData: MiniProfileData

    private fun initView() {
        appInflate(R.layout.layout_mini_profile_view, true)
        loadData()
        // profileResult is read at click time, so a click before any data arrives passes null
        // report data to ReportHelper.
        reportTextView.onSingleClick {
            UrlRouter.openUrl(context, ReportHelper.getReportUrl(profileResult?.user?.reportData))
        }
    }

    private fun loadData() {
        if (!loadData) {
            return
        }
        // The result is observed on the main thread because handlerData writes to views, and the
        // subscription is handed to addSubscription.
        networkStore.liveShowService.userProfileInfo(miniProfileData.userId, miniProfileData.liveShowId)
                .map(ResultDataHandler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    handlerData(it)
                }, {
                    ResultErrorHandler.handle(it)
                })
                ?.apply {
                    addSubscription(this)
                }
    }

    fun handlerData(result: UserProfileInfoResult) {
        // This is stored first because fillUserInfo reads popularFeedList and the image fields
        // from profileResult rather than from its argument.
        profileResult = result
        fillUserInfo(result.user)
        fillTagList(result)
        fillMenu(result)
        // Pending bindings run after fillMenu so that the actions already exist. The list is then
        // cleared, so a binding added after this call waits for the next handlerData.
        configActionMap.forEach {
            it.invoke()
        }
        configActionMap.clear()
    }

    /**
     * Rebuilds only the menu and does nothing before the first result.
     */
    internal fun reloadView() {
        profileResult?.let {
            fillMenu(it)
        }
    }

    fun <R, T : ProfileAction<R>> bindMenuActionCallback(callback: (result: R) -> Unit, clazz: Class<T>) {
        // The binding checks both the server actionList and the local actions, and each cast is
        // preceded by its isInstance check.
        configActionMap.add {
            profileResult?.actionList?.forEach { action ->
                if (clazz.isInstance(action)) {
                    (action as T).callback = callback
                }
            }
            miniProfileData.localActions?.forEach { action ->
                if (clazz.isInstance(action)) {
                    (action as T).callback = callback
                }
            }
        }
    }

    private fun fillMenu(result: UserProfileInfoResult) {
        // No menu is shown on the user's own profile.
        if (result.user?.me == true) {
            return
        }
        // Only server actions are counted. For example, 5 server actions select scrollMenuLayout,
        // while 4 select menuLayout whatever the number of local actions.
        val size = result.actionList?.size ?: 0
        val menuLayout = findViewById<LinearLayout>(if (size > 4) R.id.scrollMenuLayout else R.id.menuLayout)
        menuLayout.visibility = View.VISIBLE
        // The old items are cleared so that reloadView does not add them twice.
        menuLayout.removeAllViews()
        // Local actions are added first, so they appear before the server actions.
        miniProfileData.localActions?.forEach {
            configAction(it, result.user, menuLayout)
        }
        result.actionList?.forEach {
            configAction(it, result.user, menuLayout)
        }
    }

    private fun fillTagList(result: UserProfileInfoResult) {
        fillTagListView(findViewById(R.id.infoListLayout), result.firstTagList)
        fillTagListView(findViewById(R.id.secondInfoListLayout), result.secondTagList)
    }

    private fun configAction(action: Action?, user: UserModel?, menuLayout: ViewGroup) {
        // Null actions are skipped. User and profile data are set before createMenu so that
        // configView can use them.
        action?.run {
            setUserData(user)
            setMiniProfileData(this@MiniProfileView.miniProfileData)
            menuLayout.addView(createMenu(menuLayout, this))
        }
    }

    private fun fillTagListView(infoListLayout: ViewGroup, tagList: List<MiniProfileUserTag>?) {
        // The row is cleared and then gets one MiniProfileTagView per tag; a null list leaves it
        // empty.
        infoListLayout.removeAllViews()
        tagList?.forEach {
            val tagView = MiniProfileTagView(context)
            tagView.config(it, infoListLayout)
            infoListLayout.addView(tagView)
        }
    }

    private fun fillUserInfo(user: UserModel?) {
        user?.apply {
            userAvatarView.appLoad(this.avatarImage)
            // The photo count shows only with more than one popular feed; with a null list its
            // visibility is left unchanged.
            profileResult?.popularFeedList?.run {
                photoCountTextView.visibility = if (this.size > 1) View.VISIBLE else View.INVISIBLE
            }
            avatarBackgroundImageView.appLoad(profileResult?.avatarBackgroundImage)
            backgroundImageView.appLoad(profileResult?.backgroundImage)
            userNameTextView.text = this.name
            userInfoTextView.text = this.userProfileSummaryInfo
            // Only an explicit false hides the label.
            alohaGetLabel.visibility = if (this.alohaGet == false) View.INVISIBLE else View.VISIBLE
        }
    }

    /**
     * Returns the wrapper's menuLayout rather than the wrapper itself; when clicked, it starts the
     * action and passes reloadView as the completion.
     */
    private fun createMenu(container: ViewGroup, action: Action): View {
        return ActionItemViewWrapper(container).apply {
            menuLayout.onSingleClick {
                action.start {
                    reloadView()
                }
            }
            action.configView(this)
        }.let {
            it.menuLayout
        }
    }

    /**
     * Delivered on the main thread because the handler ends up updating views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: PayToAlohaEvent) {
        alohaToPay(event.userId)
    }

    private fun alohaToPay(userId: String) {
        // Error code 200607 shows the pay guide dialog instead of the default handling
        val errorCodeInterceptor: MutableMap<Int, (message: String?) -> Unit> = mutableMapOf(
                200607 to {
                    showGuideDialog()
                }
        )
        RemoteStorage.userService().payAloha(userId)
                .map(ResultDataHandler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // On success with loaded data, a user who already has alohaGet becomes a
                    // match, and aloha is set to true. PayAlohaAction callbacks from the server
                    // actionList receive that value, and local actions are not notified here. The
                    // menu is then rebuilt.
                    profileResult?.apply {
                        this.user?.apply {
                            if (this.alohaGet) {
                                this.match = true
                            }
                            this.aloha = true
                            profileResult?.actionList?.forEach {
                                if (it is PayAlohaAction) {
                                    it.callback?.invoke(this.aloha)
                                }
                            }
                            reloadView()
                        }
                    }
                }, {
                    // Errors go to the shared handler, with the interceptor map passed in for its
                    // error code.
                    ResultErrorHandler.handle(it, errorHandlerMap = errorCodeInterceptor)
                })?.apply {
                    addSubscription(this)
                }
    }


    private fun showGuideDialog() {
        // The dialog is shown only when the view's context is an Activity; otherwise nothing
        // appears.
        if (context is Activity) {
            AlertDialogExtension.instance.createBuilder(context as Activity)
                    .setMessage(R.string.pay_to_aloha_title)
                    .setPositiveButton(R.string.go_pay) { _, _ ->
                        showPurchaseView()
                    }
                    .setNegativeButton(R.string.cancel, null)
                    .createAndShow()
        }
    }

    private fun showPurchaseView() {
        (LocalStoreSettings.getConstantsResult().value as? ConstantsResult)?.apply {
            this.urlModel?.urlPurchasePay?.run {
                WebStarter.starter(context,
                        "${this}?context=0",
                        WebStyleViewModel(WebStyleEnum.BottomToTopStyle)
                )
            }
        }
    }
}
