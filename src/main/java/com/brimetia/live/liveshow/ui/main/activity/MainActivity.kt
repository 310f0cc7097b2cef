package com.brimetia.live.liveshow.ui.main.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.brimetia.aloapp.event.message.ClearMainActUnreadCountEvent
import com.brimetia.live.liveshow.AlohaLiveShow
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.download.LaunchMediaDownloader
import com.brimetia.live.liveshow.framework.url.model.PagerAttributeInterface
import com.brimetia.live.liveshow.framework.url.model.RouterUrlModel
import com.brimetia.live.liveshow.permission.EasyPermissionsUtils
import com.brimetia.live.liveshow.store.LocalStore
import com.brimetia.live.liveshow.ui.BaseActivity
import com.brimetia.live.liveshow.ui.contact.fragment.ContactPagerFragment
import com.brimetia.live.liveshow.ui.feed.fragment.FeedListContainerFragment
import com.brimetia.live.liveshow.ui.liveshow.fragment.LiveHomeFragment
import com.brimetia.live.liveshow.ui.main.ConnectorMessageEventWatcher
import com.brimetia.live.liveshow.ui.main.event.ConfigChatPageUnreadCountEvent
import com.brimetia.live.liveshow.ui.main.event.ConfigFeedPageNotifyUnreadCountEvent
import com.brimetia.live.liveshow.ui.main.event.ConfigMainTabBarShowStatusEvent
import com.brimetia.live.liveshow.ui.main.event.RefreshBottomTabUnreadCountEvent
import com.brimetia.live.liveshow.ui.main.event.RouterUrlJumperSelectMainTabEvent
import com.brimetia.live.liveshow.ui.main.fragment.BaseMainPageFragment
import com.brimetia.live.liveshow.ui.match.event.OpenNearbyUserProfileEvent
import com.brimetia.live.liveshow.ui.match.fragment.MatchContainerFragment
import com.brimetia.live.liveshow.ui.match.fragment.NewNearByMatchProfileFragment
import com.brimetia.live.liveshow.ui.privacy.PrivacyAgreementLayout
import com.brimetia.live.liveshow.ui.setting.fragment.SettingFragment
import com.brimetia.live.liveshow.ui.startup.event.StartupUrlEvent
import com.brimetia.live.liveshow.ui.startup.helper.StartupMediaHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import quavarix.android.framework.extension.formatCount
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.router.UrlRouter
import quavarix.android.framework.storage.LocalStoreSettings
import quavarix.android.framework.util.UrlUtils

/**
 * The main screen: five bottom tabs (0 Match, 1 Message, 2 Feed, 3 Live, 4 Me), their unread
 * badges, the Router links that pick a tab and a page in it, and the privacy-upgrade prompt.
 */
class MainActivity : BaseActivity() {

    /**
     * The tabs in bar order; pagerIndex is the tab's position and pagerName its segment in a
     * quavarix://Router/MainPager/... link.
     */
    enum class MainPagerType(override val pagerName: String, override val pagerIndex: Int) : PagerAttributeInterface {
        MatchContainer("MatchContainer", 0),
        Contact("Contact", 1),
        Feed("Feed", 2),
        LiveHome("LiveHome", 3),
        Setting("Setting", 4)
    }

    companion object {
        private const val ROUTER_MAIN_PAGER = "quavarix://Router/MainPager"

        /**
         * The tab shown by the main screen, kept when it closes.
         */
        var currentTabPosition = 0
            @JvmName("currentTabPosition") get

        fun getCurrentTabPosition() = currentTabPosition

        /**
         * Opens the main screen as the root of a new task; a uri (a share link or a route) is
         * opened on it once it shows.
         */
        fun starter(context: Context?, uri: Uri? = null) {
            context ?: return
            val intent = Intent(context, MainActivity::class.java)
            intent.data = uri
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            context.startActivity(intent)
        }

        /**
         * Brings the main screen of this task to the front with the intent's route.
         */
        fun startActivity(context: Context?, intent: Intent) {
            context ?: return
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        /**
         * An intent for the main screen that selects the type's tab and hands path to that tab's
         * page, as quavarix://Router/MainPager/<type>/<path>.
         */
        fun newIntentForUrlJumper(context: Context, type: MainPagerType, path: String? = null): Intent {
            val uri = Uri.parse(UrlUtils.appendPath("$ROUTER_MAIN_PAGER/${type.pagerName}", path))
            return Intent(context, MainActivity::class.java).putExtra(JUMPER_URI_FOR_ARGUMENTS_KEY, uri)
        }
    }

    val easyPermissionsUtils = EasyPermissionsUtils()

    /**
     * The tab pages by position; a tab whose part is not in the app has none.
     */
    private val tabPages = arrayOfNulls<BaseMainPageFragment>(MainPagerType.values().size)

    private val tabViewIds = intArrayOf(R.id.mainTabMatch, R.id.mainTabContact, R.id.mainTabFeed, R.id.mainTabLive, R.id.mainTabMe)

    val currentFragment: BaseMainPageFragment?
        get() = currentShowFragment as? BaseMainPageFragment

    val bottomTabLayoutHeight: Int
        get() = findViewById<View>(R.id.mainBottomTabLayout).height

    private val routerModels by lazy {
        MainPagerType.values().map { type -> RouterUrlModel(type) { index -> selectTab(index) } }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        tabViewIds.forEachIndexed { index, id ->
            findViewById<View>(id).onSingleClick { onTabClick(index) }
        }
        ConnectorMessageEventWatcher { refreshBottomTabUnreadCount() }.onCreate(lifecycle)
        handleIntent(intent)
        if (currentFragment == null) {
            selectTab(if (savedInstanceState == null) MainPagerType.MatchContainer.pagerIndex else currentTabPosition)
        }
        loadConstants()
        showPrivacyUpgrade()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        refreshBottomTabUnreadCount()
        currentFragment?.activityOnResumeCallback()
    }

    override fun onPause() {
        currentFragment?.activityOnPauseCallback()
        super.onPause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        easyPermissionsUtils.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * A Router route picks its tab and goes to that page's arguments; any other link is opened
     * through the router as it would be from a page.
     */
    private fun handleIntent(intent: Intent) {
        val uri = intent.data
        if (uri != null && uri.host == "Router") {
            setJumperUriForArguments(uri)
        } else if (uri != null) {
            intent.data = null
            UrlRouter.openUrl(this, uri.toString())
        }
        handleUrlForJumper(routerModels)
    }

    private fun onTabClick(index: Int) {
        if (index == currentTabPosition && currentFragment != null) {
            currentFragment?.bottomTabReselected()
        } else {
            selectTab(index)
        }
    }

    /**
     * Shows the page of the tab at index and marks its tab; returns that page, or null for a tab
     * that has no page in the app.
     */
    private fun selectTab(index: Int): BaseMainPageFragment? {
        val page = tabPage(index) ?: return null
        if (page !== currentFragment) {
            currentFragment?.bottomTabUnselected()
            showNextFragment(page, false, R.id.mainFragmentContainer, false)
            page.bottomTabSelected()
        }
        currentTabPosition = index
        tabViewIds.forEachIndexed { i, id -> findViewById<View>(id).isSelected = i == index }
        return page
    }

    /**
     * The page of a tab is made once; after a restart the one the fragment manager kept is taken.
     */
    private fun tabPage(index: Int): BaseMainPageFragment? {
        tabPages[index]?.let { return it }
        val page = newTabPage(index) ?: return null
        val kept = supportFragmentManager.findFragmentByTag(page.javaClass.simpleName) as? BaseMainPageFragment
        return (kept ?: page).also { tabPages[index] = it }
    }

    private fun newTabPage(index: Int): BaseMainPageFragment? = when (index) {
        MainPagerType.MatchContainer.pagerIndex -> MatchContainerFragment()
        MainPagerType.Contact.pagerIndex -> ContactPagerFragment()
        MainPagerType.Feed.pagerIndex -> FeedListContainerFragment()
        MainPagerType.LiveHome.pagerIndex -> LiveHomeFragment()
        MainPagerType.Setting.pagerIndex -> SettingFragment()
        else -> null
    }

    fun switchMatchPage() {
        selectTab(MainPagerType.MatchContainer.pagerIndex)
    }

    /**
     * The Message badge counts unread chats, the Feed badge unread notifications (a dot for new
     * posts only).
     */
    private fun refreshBottomTabUnreadCount() {
        val chatCount = if (AlohaLiveShow.checkApplicationHelperIsInitialized()) AlohaLiveShow.applicationHelper.unreadCount else LocalStore.getChatUnreadCount()
        showBadge(R.id.mainTabContactBadge, chatCount, false)
        showBadge(R.id.mainTabFeedBadge, LocalStore.getNotifyCount(), LocalStore.getHasNewFeed())
    }

    private fun showBadge(id: Int, count: Int, dot: Boolean) {
        val badge = findViewById<TextView>(id)
        badge.visibility = if (count > 0 || dot) View.VISIBLE else View.GONE
        badge.text = if (count > 0) count.formatCount() else ""
    }

    /**
     * The server's settings are stored for every part; the startup media they name is downloaded
     * for the next start.
     */
    private fun loadConstants() {
        networkStore.commonService.constantsAndroid()
                .map(ResultDataHandler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    LocalStoreSettings.constantsResult.set(result)
                    StartupMediaHelper.saveStartupConfig(result.startupMedia)
                    LaunchMediaDownloader.saveLauncherMedia(result.startupMedia)
                    showPrivacyUpgrade()
                }, { ResultErrorHandler.handle(it, startRequestContext) })
                .let { addDisposable(it) }
    }

    private var privacyShown = false

    private fun showPrivacyUpgrade() {
        val privacyUpgrade = LocalStoreSettings.constantsResult.get()?.privacyUpgrade ?: return
        if (privacyShown) return
        privacyShown = true
        PrivacyAgreementLayout(this).showPrivacyAgreement(privacyUpgrade)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RouterUrlJumperSelectMainTabEvent) {
        setJumperUriForArguments(event.uri)
        handleUrlForJumper(routerModels)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RefreshBottomTabUnreadCountEvent) {
        refreshBottomTabUnreadCount()
        EventBus.getDefault().post(ConfigChatPageUnreadCountEvent())
        EventBus.getDefault().post(ConfigFeedPageNotifyUnreadCountEvent())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ClearMainActUnreadCountEvent) {
        refreshBottomTabUnreadCount()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ConfigMainTabBarShowStatusEvent) {
        findViewById<View>(R.id.mainBottomTabLayout).visibility = if (event.show) View.VISIBLE else View.GONE
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: OpenNearbyUserProfileEvent) {
        val fragment = NewNearByMatchProfileFragment()
        fragment.user = event.model
        supportFragmentManager.beginTransaction()
                .add(R.id.mainOverlayContainer, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss()
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(event: StartupUrlEvent) {
        EventBus.getDefault().removeStickyEvent(event)
        UrlRouter.openUrl(this, event.url)
    }
}
