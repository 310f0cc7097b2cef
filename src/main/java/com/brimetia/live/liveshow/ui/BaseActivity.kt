/*
 * Provides the shared base for the app's activities. It registers for EventBus events and the
 * home-key receiver only between onResume and onPause, so every event handler here runs only while
 * the activity is in the foreground. Several handlers do nothing in live-show or login screens, as
 * decided by checkActivityType. Network requests, back presses and activity results are handed to
 * collectors that are cleared in onDestroy. showNextFragment tracks the visible fragment in
 * currentShowFragment, saving its class simple name so it can be looked up by tag on restore. A
 * jumper URI kept in the intent extras is matched to a RouterUrlModel and copied into the
 * arguments of the fragment that model's action returns.
 */
package com.brimetia.live.liveshow.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import com.brimetia.live.liveshow.AlohaLiveShow
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.abtesthelper.NewMatchCardHelper
import com.brimetia.live.liveshow.event.push.MatchUserNotifyEvent
import com.brimetia.live.liveshow.framework.url.model.RouterUrlModel
import com.brimetia.live.liveshow.recevier.HomeWatcherReceiver
import com.brimetia.live.liveshow.sensorslog.SensorsAppLifeCycleLog
import com.brimetia.live.liveshow.store.NetworkStore
import com.brimetia.live.liveshow.ui.liveshow.activity.BaseLiveShowActivity
import com.brimetia.live.liveshow.ui.liveshow.activity.TransparentStartLiveShowActivity
import com.brimetia.live.liveshow.ui.liveshow.utils.MiniLiveShow
import com.brimetia.live.liveshow.ui.login.activity.CreateAccountActivity
import com.brimetia.live.liveshow.ui.login.activity.LoginActivity
import com.brimetia.live.liveshow.ui.main.activity.MainActivity
import com.brimetia.live.liveshow.ui.startup.activity.CheckLockPasswordActivity
import com.brimetia.live.liveshow.ui.startup.model.SwitchToMatchPageThirtyMinutesEvent
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import quavarix.android.framework.ActivityResultWatcher
import quavarix.android.framework.data.event.InvalidEvent
import quavarix.android.framework.data.event.JumpToWebEvent
import quavarix.android.framework.event.DefaultEvent
import quavarix.android.framework.event.ToastMessageEvent
import quavarix.android.framework.logger.ToastUtils
import quavarix.android.framework.logger.actions.BackLogAction
import quavarix.android.framework.network.ApiRequestDisposedWatcher
import quavarix.android.framework.router.UrlRouter
import quavarix.android.framework.sensorslog.SensorPosition
import quavarix.android.framework.ui.web.WebStyleViewModel
import quavarix.android.framework.util.setStatusBar
import quavarix.android.framework.view.AlertLayout
import quavarix.android.framework.view.listener.BackPressedObserver
import quavarix.android.framework.view.listener.BackPressedWatcher

open class BaseActivity : AppCompatActivity(), ApiRequestDisposedWatcher {

    companion object {

        /**
         * showNextFragment also uses the class simple name as the fragment tag, which is what lets
         * onRestoreInstanceState find the fragment by this saved name.
         */
        private const val CURRENT_SHOW_FRAGMENT_SIMPLE_NAME = "CURRENT_SHOW_FRAGMENT_SIMPLE_NAME"

        /**
         * The same key is used for the URI in the activity intent and in the target fragment's
         * arguments.
         */
        const val JUMPER_URI_FOR_ARGUMENTS_KEY = "JUMPER_URI_FOR_ARGUMENTS_KEY"


        /**
         * 后退到后台的时间
         */
        var retreatToBackgroundTime = 0L

        /**
         * 启动Activity包含动画
         */
        fun overridePendingTransition(context: Context?, enter: Int = R.anim.activity_common_start_anim, exit: Int = R.anim.activity_common_hide_by_start_anim) {
            // Only a FragmentActivity gets the transition; any other context, including null, is
            // ignored.
            if (context is FragmentActivity) {
                context.overridePendingTransition(enter, exit)
            }
        }

        /**
         * 判断app后退到后台是否超过30分钟
         */
        fun isMoreThanThirtyMinutes(): Boolean {
            // Zero means no background time was recorded, so the result is false. For example,
            // with a time recorded 31 minutes ago the difference is 1,860,000 ms, which is more
            // than 1,800,000 ms, so the result is true.
            if (retreatToBackgroundTime > 0L) {
                return System.currentTimeMillis() - retreatToBackgroundTime > 30 * 60 * 1000L
            }
            return false
        }

    }


    /**
     * Each activity gets its own store, created on first access.
     */
    val networkStore: NetworkStore by lazy { NetworkStore() }

    var currentShowFragment: BaseFragment? = null
        private set

    /**
     * Holds every request registered through addDisposable until onDestroy disposes them all. It
     * is not recreated afterwards, so anything added later is disposed at once.
     */
    private var compositeDisposable: CompositeDisposable = CompositeDisposable()

    //统一处理点击系统返回键事件,点击返回键时只需将事件传进来,决定是否处理由各观察对象自己决定
    public val backPressedWatcher: BackPressedWatcher = BackPressedWatcher()

    private val activityResultWatcher = ActivityResultWatcher()

    /**
     * Nullable so that setPendingTransition can pass null, which makes finish skip the transition
     * override.
     */
    private var exitAnim: Int? = R.anim.activity_common_end_anim
    private var enterAnim = R.anim.activity_common_show_by_end_anim

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These defaults are set after super.onCreate. A subclass that wants other finish
        // animations must call setPendingTransition after calling super.onCreate.
        setPendingTransition(R.anim.activity_common_show_by_end_anim, R.anim.activity_common_end_anim)
        setStatusBar()
    }

    override fun onResume() {
        super.onResume()
        // The flag is shared by all activities. When switching screens, the old activity's onPause
        // runs before the new one's onResume, so the flag ends up true.
        AlohaLiveShow.hasActivityVisible = true
        // EventBus throws if the same subscriber is registered twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        HomeWatcherReceiver.registerHomeKeyReceiver(this)
    }

    override fun onPause() {
        AlohaLiveShow.hasActivityVisible = false
        // While paused, non-sticky events are missed. Sticky events are delivered again on the
        // next registration.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        HomeWatcherReceiver.unregisterHomeKeyReceiver(this)
        super.onPause()
    }

    override fun onDestroy() {
        compositeDisposable.dispose()
        activityResultWatcher.clearObservers()
        backPressedWatcher.clearObservers()
        super.onDestroy()
    }


    override fun addDisposable(disposable: Disposable) {
        compositeDisposable.add(disposable)
    }

    override fun getStartRequestContext(): Context? {
        return this
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MatchUserNotifyEvent) {
        // No match card is shown over live-show or login screens.
        if (checkActivityType()) return
        NewMatchCardHelper.showMatchCardLayout(this, event)
    }


    /**
     * 判断当前页面是否是直播间相关页面或者登录相关页面,
     * 如果是就返回true,否则返回false.
     */
    fun checkActivityType(): Boolean {
        // The `is` checks also match subclasses of these activities.
        return this is BaseLiveShowActivity ||
            this is TransparentStartLiveShowActivity ||
            this is LoginActivity ||
            this is CreateAccountActivity
    }


    /**
     * DefaultEvent posts are received here and deliberately ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: DefaultEvent) {
        // 默认事件, 不做处理
    }


    /**
     * 无效TICKET
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: InvalidEvent) {
        if (checkActivityType()) return
        AlohaLiveShow.applicationHelper.invalidTicket(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(event: JumpToWebEvent) {
        // The sticky event is removed first, so only the first activity to receive it opens the
        // URL, and it is not replayed when other activities register later.
        EventBus.getDefault().removeStickyEvent(event)
        UrlRouter.openUrl(this, event.jumpUrl, WebStyleViewModel(isShowCloseIcon = event.isShowCloseIcon))
    }

    override fun finish() {
        super.finish()
        // This resolves to the Activity member that takes two ints, not the companion helper. It
        // must run after super.finish to apply the exit animation.
        exitAnim?.let { overridePendingTransition(enterAnim, it) }
    }

    fun setPendingTransition(enterAnim: Int, exitAnim: Int?) {
        this.enterAnim = enterAnim
        this.exitAnim = exitAnim
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(event: ToastMessageEvent) {
        EventBus.getDefault().removeStickyEvent(event);
        // resId takes precedence over text. If both are missing or empty, nothing is shown, but
        // the sticky event has still been removed.
        if (event.resId != null) {
            ToastUtils.showIconToast(this, event.resId, event.icon)
        } else if (!event.text.isNullOrEmpty()) {
            ToastUtils.showTextToast(this, event.text, event.icon)
        }
    }

    /**
     * 绑定点击系统返回键调起方法
     * */
    public fun bindBackPressedObserver(backPressedObserver: BackPressedObserver?) {
        backPressedWatcher.addObserver(backPressedObserver)
    }

    /**
     * 系统返回键调起
     * */
    override fun onBackPressed() {
        // dispatchBackPress returning true means an observer consumed the press, so both the
        // default back handling and the back log are skipped.
        if (!backPressedWatcher.dispatchBackPress()) {
            super.onBackPressed()
            BackLogAction.logBack()
        }
    }

    fun showLoading() {
        // android.R.id.content is the root content container, so the cast holds, and the loading
        // layout covers the whole content area.
        val target = findViewById<View>(android.R.id.content) as ViewGroup
        AlertLayout.show(target).show()
    }

    fun hideLoading() {
        val target = findViewById<View>(android.R.id.content) as ViewGroup
        AlertLayout.hide(target)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        activityResultWatcher.dispatchActivityResult(requestCode, resultCode, data)
    }

    /**
     * 显示下一个fragment,并隐藏上一个显示的.
     *
     * @param nextFragment         要显示的fragment
     * @param pop                  true 表明当前是关闭nextFragment,false表明是打开nextFragment
     * @param containerViewId      用于指定显示位置的控件的id值
     * @param needAnimation     fragment切换是否带动画
     */
    fun showNextFragment(nextFragment: BaseFragment?, pop: Boolean, @IdRes containerViewId: Int, needAnimation: Boolean = true) {
        // A null fragment is a no-op, and currentShowFragment stays unchanged.
        nextFragment?.let {
            val supportFragmentTransaction = supportFragmentManager.beginTransaction()
            // The first fragment shown, when currentShowFragment is null, appears without
            // animation.
            if (null != currentShowFragment && needAnimation) {
                // Closing uses the same animation pair as the activity's default finish
                // transition; opening uses the start pair from the companion helper.
                if (pop) {
                    supportFragmentTransaction.setCustomAnimations(R.anim.activity_common_show_by_end_anim, R.anim.activity_common_end_anim)
                } else {
                    supportFragmentTransaction.setCustomAnimations(R.anim.activity_common_start_anim, R.anim.activity_common_hide_by_start_anim)
                }
            }

            if (null != currentShowFragment && currentShowFragment!!.isAdded) {
                supportFragmentTransaction.hide(currentShowFragment!!)
            }

            // A fragment is added only when no fragment is tagged with its class name and it is
            // not already added. Otherwise it is only shown, so switching back to a fragment
            // reuses the existing instance.
            if (supportFragmentManager.findFragmentByTag(it.javaClass.simpleName) == null && !it.isAdded) {
                supportFragmentTransaction.add(containerViewId, it, it.javaClass.simpleName)
            } else {
                supportFragmentTransaction.show(it)
            }

            // Committing while allowing state loss lets a switch happen even after
            // onSaveInstanceState without throwing.
            supportFragmentTransaction.commitAllowingStateLoss()
            // This is updated right away, even though the commit runs asynchronously.
            currentShowFragment = nextFragment
        }
    }

    /**
     * 将当前显示的fragment名称存起来， 以便当Activity 后台被回收时， 能够恢复到正确的状态。
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        currentShowFragment?.let {
            outState?.putString(CURRENT_SHOW_FRAGMENT_SIMPLE_NAME, it.javaClass.simpleName)
        }
    }

    /**
     * 恢复显示的fragment名称
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        if (savedInstanceState == null) return

        val lastShowedFragmentName = savedInstanceState.getString(CURRENT_SHOW_FRAGMENT_SIMPLE_NAME)
        // The result is null when no fragment has that tag or it is not a BaseFragment.
        currentShowFragment = supportFragmentManager.findFragmentByTag(lastShowedFragmentName) as? BaseFragment
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(event: SwitchToMatchPageThirtyMinutesEvent) {
        // The sticky event is not removed here, so it stays pending and reaches the next activity
        // that registers.
        if (this is CheckLockPasswordActivity) {
            // 输入密码界面什么都不做
            return
        }

        EventBus.getDefault().removeStickyEvent(event)

        // 判断当前对象是否为直播室相关和 mini 直播室是否显示
        val isNotLiveShow = !((this is BaseLiveShowActivity) || MiniLiveShow.get().miniLiveShowIsOpen())

        if (BaseActivity.isMoreThanThirtyMinutes() && isNotLiveShow) {

            // Activity 时间到达后强制性跳转到match界面
            if (this is MainActivity)
                // MainActivity switches its own tab; any other activity starts MainActivity
                // instead.
                switchMatchPage()
            else
                MainActivity.starter(this)

            SensorsAppLifeCycleLog.openApp(this, SensorsAppLifeCycleLog.OpenAppType.HotStart, SensorPosition.Match, SensorsAppLifeCycleLog.OpenAppSource.DirectStart)

        } else {

            reportOpenAppSensorsLog()
        }
    }

    /**
     * A no-op hook that subclasses override to report the open-app log when no redirect happened.
     */
    open fun reportOpenAppSensorsLog() {
    }

    fun setJumperUriForArguments(uri: Uri) {
        // The URI is stored in the intent so that handleUrlForJumper can read it later.
        intent = intent.putExtra(JUMPER_URI_FOR_ARGUMENTS_KEY, uri)
    }

    private fun setJumperUriForArguments(fragment: BaseFragment?) {
        fragment?.let { fg ->
            val uri: Uri? = intent.getParcelableExtra(JUMPER_URI_FOR_ARGUMENTS_KEY)
            uri?.let {
                // Existing arguments are reused so their other keys survive.
                val arguments = fg.arguments ?: Bundle()
                arguments.putParcelable(JUMPER_URI_FOR_ARGUMENTS_KEY, it)
                fg.arguments = arguments
            }
        }
    }


    fun handleUrlForJumper(modelList: List<RouterUrlModel>) {
        val uri: Uri? = intent.getParcelableExtra(JUMPER_URI_FOR_ARGUMENTS_KEY)
        val segments = uri?.pathSegments
        // With no URI or an empty path, this returns early and leaves the extra in place.
        if (segments.isNullOrEmpty()) {
            return
        }
        // The first model whose page name appears among the path segments wins. For example, a
        // path of /main/match gives [main, match], so a model named "match" gets its
        // action(pagerIndex) fragment with the URI. The extra is removed after the loop even when
        // nothing matched, so a URI is handled at most once.
        for (model in modelList) {
            if (segments.contains(model.pagerAttribute.pagerName)) {
                setJumperUriForArguments(model.action(model.pagerAttribute.pagerIndex))
                break
            }
        }
        //  将跳转 uri 从 intent 中清除
        intent.removeExtra(JUMPER_URI_FOR_ARGUMENTS_KEY)
    }


}
