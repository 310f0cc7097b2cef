/*
 * Runs the viewer side of a live room as a pager of live show fragments. The launch intent carries
 * a serialized LiveShowModel plus its ids. onCreate (or onNewIntent for another anchor) closes the
 * mini window, builds a LiveShowPagerAdapter, centres the pager, starts the engine through the
 * adapter's current fragment and loads room data with liveView. Later calls reach the live page
 * through fragmentPageAdapter.currentFragment. They share zegoAVKit, liveShowModel and remoteModel
 * from the base activity and the MiniLiveShow singleton. Page swipes arrive in
 * currentFragementIsChanged, and finish either hands a running engine to the mini window or
 * releases it.
 */
package com.brimetia.live.liveshow.ui.liveshow.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.live.model.LiveShowModel
import com.brimetia.live.liveshow.data.live.model.SummaryModel
import com.brimetia.live.liveshow.data.live.result.LiveShowNextListResult
import com.brimetia.live.liveshow.data.live.result.LiveShowResult
import com.brimetia.live.liveshow.data.push.PushNotificationManager
import com.brimetia.live.liveshow.permission.EasyPermissionsUtils
import com.brimetia.live.liveshow.permission.PermissionsRequestListener
import com.brimetia.live.liveshow.sensorslog.SensorsAppLifeCycleLog
import com.brimetia.live.liveshow.sensorslog.SensorsAppLifeCycleLogCallback
import com.brimetia.live.liveshow.sensorslog.SensorsLiveShowLog
import com.brimetia.live.liveshow.sensorslog.SensorsScreenShotLog
import com.brimetia.live.liveshow.ui.BaseActivity
import com.brimetia.live.liveshow.ui.liveshow.adapter.LiveShowPagerAdapter
import com.brimetia.live.liveshow.ui.liveshow.adapter.LiveshowFragmentChangedListener
import com.brimetia.live.liveshow.ui.liveshow.adapter.LiveshowFragmentDataSource
import com.brimetia.live.liveshow.ui.liveshow.fragment.LiveShowFragment
import com.brimetia.live.liveshow.ui.liveshow.fragment.StartConnectFragment
import com.brimetia.live.liveshow.ui.liveshow.layout.LiveShowSummaryLayout
import com.brimetia.live.liveshow.ui.liveshow.utils.MiniLiveShow
import com.brimetia.live.liveshow.ui.liveshow.viewmodel.LinkLiveModel
import com.brimetia.live.liveshow.ui.screenshootshare.ScreenShotShareManager
import com.brimetia.live.liveshow.view.widget.BaseViewPager
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.Serializable
import kotlin.math.max
import quavarix.android.framework.constants.AlohaApiErrorCode
import quavarix.android.framework.data.user.model.UserModel
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.extension.screenHeight
import quavarix.android.framework.extension.statusBarHeight
import quavarix.android.framework.logger.actions.LiveLogAction
import quavarix.android.framework.network.GUID
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.sensorslog.SensorPosition
import quavarix.android.framework.storage.LocalStoreSettings
import quavarix.android.framework.view.AlertLayout
import quavarix.android.framework.view.AppDialog
import quavarix.android.framework.view.listener.ScreenShotListenerManager

/**
 * 直播间观众
 */
class LiveShowPagerActivity : BaseLiveShowActivity(), SensorsAppLifeCycleLogCallback,
    LiveshowFragmentChangedListener, LiveshowFragmentDataSource {

    /**
     * Intent extra keys; the two public ones are read back later from this activity's own intent
     * by initData and refreshRecommendNextLiveshowList.
     */
    companion object {
        const val LiveshowOpenSourceKey = "LiveshowOpenSourceKey"
        const val LiveshowShareType = "LiveshowShareType"
        /**
         * Read in initData with -1 as the default, so launches without a list index report -1.
         */
        private const val LiveShowListIndex = "LiveShowListIndex"

        /**
         * The open source is stored on the MiniLiveShow singleton before launch. The item id and
         * recommend id go in as separate extras because initData reads them from the intent, not
         * from the model.
         */
        fun starter(context: Context?, liveShowModel: LiveShowModel, source: LiveshowOpenSource?, sensorType: String, listIndex: Int? = null) {
            context?.run {
                val intent = Intent(this, LiveShowPagerActivity::class.java)
                MiniLiveShow.get().source = source
                intent.putExtra(liveShowKey, liveShowModel as Serializable)
                intent.putExtra(liveShowIdKey, liveShowModel.itemId)
                intent.putExtra(recommendIdKey, liveShowModel.recommendId)
                intent.putExtra(LiveshowOpenSourceKey, source?.value)
                intent.putExtra(LiveshowShareType, sensorType)
                listIndex?.let {
                    intent.putExtra(LiveShowListIndex, it)
                }
                // Only these two sensorType values add FLAG_ACTIVITY_NEW_TASK; every other caller
                // starts the room in its own task.
                if(sensorType == "小窗点击" || sensorType == "profile"){
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                startActivity(intent)
                // The transition is set right after startActivity so it applies to this launch.
                BaseActivity.overridePendingTransition(this, R.anim.activity_liveshow_start_anim, R.anim.activity_liveshow_hide_by_start_anim)
            }
        }
    }

    private var dialog: AppDialog? = null

    /**
     * Replaced in onNewIntent and initCoverFragment, so the current page must always be looked up
     * through this field rather than cached.
     */
    private var fragmentPageAdapter: LiveShowPagerAdapter? = null

    /**
     * Resumed in onResume and paused in onPause, so screenshots are only reported while the room
     * is in the foreground.
     */
    private var screenShotListenerManager: ScreenShotListenerManager? = null

    /**
     * Created on the first permission request or result callback, whichever comes first.
     */
    private val easyPermissionsUtils: EasyPermissionsUtils by lazy { EasyPermissionsUtils() }

    /**
     * The superclass writes into a fresh empty Bundle instead of outState, so whatever it saves
     * there never reaches the bundle the system keeps for recreation.
     */
    override  fun onSaveInstanceState(outState: Bundle){
        super.onSaveInstanceState(Bundle())
    }

    /**
     * The intent is replaced first because initData reads the ids from the activity's intent. The
     * room is rebuilt only when the new model's anchor differs from the mini window's anchor; for
     * the same anchor, the running room is left as is.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        Log.d("LiveShowPagerActivity1", "onNewIntent======  ")
        val liveShowModel = intent?.getSerializableExtra(liveShowKey) as? LiveShowModel
        liveShowModel?.let {
            if(MiniLiveShow.get().liveShowModel?.user?.userId() != liveShowModel.user.userId()){
                // The second argument is true when the new room is the same item as the one in the
                // mini window.
                MiniLiveShow.get().closeMiniLiveShow("进入其他直播间", liveShowModel.itemId == MiniLiveShow.get().liveShowModel?.itemId)
                MiniLiveShow.get().setActivityNotLive(true)
                // A new adapter replaces the old one, so the pager recreates its pages for the new
                // model.
                fragmentPageAdapter = LiveShowPagerAdapter(supportFragmentManager, it, this,this)
                findViewById<BaseViewPager>(R.id.liveshowContactViewPager).adapter = fragmentPageAdapter
                initLiveEngine(it, "on Create")
                Log.i("initLiveEngine7", "pager  onNewIntent  ========== ===")
                // Passing true lets initData ask the server to restore the mini window's room when
                // the item ids match.
                initData(it, true)
                fragmentPageAdapter?.currentFragment?.liveshowstreamMaskGone()
            }
        }
    }

    /**
     * Null is forwarded unchanged, so the current page decides how to clear a remote link.
     */
    override fun remoteModelChanged(remoteModel: LinkLiveModel?) {
        Log.d("initLiveEngine3", "remoteModelChanged  ${remoteModel == null}")
        fragmentPageAdapter?.currentFragment?.initRemoteLive(remoteModel)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("LiveShowPagerActivity1", "onCreate======")
        // Marks the mini window as not live; onResume's mini-window branch runs only after that
        // flag reads false again.
        MiniLiveShow.get().setActivityNotLive(true)
        setContentView(R.layout.activity_live_show_for_viewer)
        // The pager asks on every touch whether it may scroll; see
        // checkLiveshowPagerViewAllowScroll.
        findViewById<BaseViewPager>(R.id.liveshowContactViewPager).setCheckCanScroll { event ->
            checkLiveshowPagerViewAllowScroll(event)
        }
        // If the extra is missing or is not a LiveShowModel, no adapter, engine or data load is
        // set up, but the layout, the rank container and the screenshot listener still are.
        val liveShowModel = intent.getSerializableExtra(liveShowKey) as? LiveShowModel
        liveShowModel?.let {
            MiniLiveShow.get().closeMiniLiveShow("进入其他直播间",liveShowModel.itemId == MiniLiveShow.get().liveShowModel?.itemId)
            fragmentPageAdapter = LiveShowPagerAdapter(supportFragmentManager, it, this,this)

            dialog?.let {
                it.onBackPressCallback = {
                    fragmentPageAdapter?.currentFragment?.onBackPress() ?: false
                }
            }

            findViewById<BaseViewPager>(R.id.liveshowContactViewPager).adapter = fragmentPageAdapter
            setCurrentFragment(0)
            // The passed model's connectLive list is emptied before the engine starts.
            liveShowModel.connectLive?.clear()
            initLiveEngine(it, "on Create")
            initData(it)
        }
        // For example, a 2400 px screen gives a 1200 px container; the status bar height is only
        // the floor.
        findViewById<FrameLayout>(R.id.topRankFragmentContainerLayout).also {
            val halfScreenHeight = screenHeight / 2
            it.layoutParams.height = max(halfScreenHeight, statusBarHeight)
        }
        setScreenShot()
    }

    /**
     * The callback reads liveShowModel at the moment of the shot, so it reports whichever room is
     * current rather than the room at registration.
     */
    private fun setScreenShot() {
        screenShotListenerManager = ScreenShotListenerManager.getInstance(this)
        screenShotListenerManager?.setOnScreenShotListener(object : ScreenShotListenerManager.OnScreenShotListener {
            override fun onShot(imagePath: String, isLongScreen: Boolean) {
                LiveLogAction.getInstance().logScreenCapture(liveShowModel?.itemId, liveShowModel?.recommendId)

                SensorsScreenShotLog.appScreenShot(
                        SensorPosition.LiveShowRoom,
                        liveShowModel?.itemId,
                        SensorPosition.LiveShowRoom.value,
                        liveShowModel?.user?.userId(),
                        liveShowModel?.user?.name,
                        isLongScreen
                )
                // Long screenshots are only logged; the share flow opens only for normal ones.
                if (!isLongScreen) {
                    ScreenShotShareManager.shareScreenShotImage(this@LiveShowPagerActivity, imagePath, liveShowModel?.user?.name) {
                        SensorsScreenShotLog.screenShotShareMethod(
                                SensorPosition.LiveShowRoom.value,
                                liveShowModel?.itemId,
                                liveShowModel?.user?.userId(),
                                liveShowModel?.user?.name,
                                it,
                                SensorPosition.LiveShowRoom
                        )
                    }
                }
            }
        })
    }

    /**
     * The ids sent to liveView come from the intent extras, not from the liveShowModel argument,
     * which only decides needLive.
     */
    private fun initData(liveShowModel: LiveShowModel, isNeedLive: Boolean = false) {
        // 仅在需要恢复小窗中的同一直播间时传 true，否则为 null
        val needLive: Boolean? = if (isNeedLive && MiniLiveShow.get().needLiveRoom != null
                && liveShowModel.itemId == MiniLiveShow.get().liveShowModel?.itemId) true else null
        // Always returns true, so the error branch below hands every failure to
        // handleLiveShowResultError and stops there.
        val errorCallback = { throwable: Throwable ->
            handleLiveShowResultError(throwable)
            true
        }
        val disposable = networkStore.liveShowService.liveView(intent.getStringExtra(liveShowIdKey), intent.getStringExtra(recommendIdKey), needLive)
                .map(ResultDataHandler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    handleLiveShowResult(result)
                    // A non-empty connectLive list gives 连麦; otherwise a null pkingInfo gives 普通,
                    // and anything else gives PK.
                    val liveTypeName = if (result.liveShow.connectLive.isNullOrEmpty().not()) "连麦" else if (result.liveShow.pkingInfo == null) "普通" else "PK"
                    // Entering a room is logged only on a fresh load, not when resuming the mini
                    // window's room (needLive true).
                    if (needLive == null) {
                        SensorsLiveShowLog.inRoom(intent.getStringExtra(LiveshowShareType),
                                result.liveShow.itemId,
                                result.liveShow.user.userId(),
                                result.liveShow.user.nickname,
                                result.liveShow.user.anchorLevel,
                                (LocalStoreSettings.getLocalUser().get() as UserModel?)?.viewerLevel,
                                result.liveShow.user.aloha,
                                liveTypeName,
                                intent.getIntExtra(LiveShowListIndex, -1)
                        )
                    }
                    findViewById<LiveShowSummaryLayout>(R.id.summaryLayoutViewer).fillActorAvatarView(result.liveShow.user)
                }, {
                    if (!errorCallback(it)) {
                        ResultErrorHandler.handle(it, this.getStartRequestContext())
                    }
                })
        // Registered with the base activity so the request is tied to its disposable set.
        addDisposable(disposable)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the adapter's timer so it does not fire after the activity is gone.
        fragmentPageAdapter?.getNewLiveShowTimer?.cancel()
    }

    /**
     * Camera and audio are passed as both the requested and the mandatory set, so the connect
     * dialog opens only when both are granted.
     */
    fun requestPermissions() {
        val permissions = arrayListOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO).toTypedArray()
        easyPermissionsUtils.requestPermissions(this, permissions, permissions, object : PermissionsRequestListener {
            override fun mustPermissionsGranted() {
                checkConnectState()
            }
        })
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results must be forwarded here or EasyPermissionsUtils never learns of the grant and
        // never calls mustPermissionsGranted.
        easyPermissionsUtils.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        fragmentPageAdapter?.currentFragment?.startPlatTransitionWebp()
        // This branch runs only after the not-live flag set in onCreate and onNewIntent has been
        // cleared elsewhere, i.e. when the viewer returns from the mini window.
        if (MiniLiveShow.get().activityNotLive() == false) {
            // Both values are read before closeMiniLiveShow. A null engine gives a null count,
            // which is not 0, so that case takes the refresh branch.
            val streamCount = MiniLiveShow.get().zegoAVKit?.streamIds?.size
            val isShowing = MiniLiveShow.get().hasView
            MiniLiveShow.get().closeMiniLiveShow("小窗回到直播", liveShowModel?.itemId == MiniLiveShow.get().liveShowModel?.itemId)
            // The summary is shown only if the mini window was on screen with zero streams;
            // otherwise the page refreshes and then rebuilds the engine and the remote link.
            if (streamCount == 0 && isShowing) {
                fragmentPageAdapter?.currentFragment?.showSummaryLayout(R.string.live_show_is_over)
            } else {
                fragmentPageAdapter?.currentFragment?.refreshLiveShowInfo(action = {
                    Log.i("initLiveEngine7", "onResume  ========== ===")
                    zegoAVKit = fragmentPageAdapter?.currentFragment?.initLiveEngine()
                    fragmentPageAdapter?.currentFragment?.initRemoteLive(remoteModel = remoteModel)
                })
            }
        }
        // Comments are refreshed on every resume, whichever branch ran above.
        fragmentPageAdapter?.currentFragment?.refreshLiveComment(liveShowModel?.itemId, liveShowModel?.recommendId)
        screenShotListenerManager?.resume()
    }


    override fun onPause() {
        super.onPause()
        screenShotListenerManager?.pause()
    }

    /**
     * The enter method is set only if nothing has set it yet. The page handles back first, then
     * the viewer's own connection is closed; only when neither acts does the activity finish.
     */
    override fun onBackPressed() {
        val currentFragment = fragmentPageAdapter?.currentFragment
        if (MiniLiveShow.get().enterMethod === null) {
            MiniLiveShow.get().enterMethod = "直播间手势关闭"
        }
        if (currentFragment != null && currentFragment.isVisible) {
            if (!currentFragment.onBackPress() && !closeLiveConnect()) {
                finish()
            }
        } else {
            finish()
        }
    }

    /**
     * With a live engine and no visible summary, the room moves to the mini window and the
     * activity finishes in its callback. When there is no current page, the check is null rather
     * than false, so the engine is released.
     */
    override fun finish() {
        MiniLiveShow.get().isOpenProfile = false
        if (zegoAVKit != null && (fragmentPageAdapter)?.currentFragment?.isSummaryLayoutVisibility() == false) {
            MiniLiveShow.get().openMiniLiveShow(liveShowModel, true, this) {
                super.finish()
            }
        } else {
            MiniLiveShow.get().releaseLiveEngine(true)
            super.finish()
        }
    }

    /**
     * closeLiveConnect runs only when a visible page exists. The page's back handling follows only
     * if a connection of this device was actually closed.
     */
    override fun closeStream() {
        val currentFragment = fragmentPageAdapter?.currentFragment
        if (currentFragment != null && currentFragment.isVisible && closeLiveConnect()) {
            currentFragment.onBackPress()
        }
    }

    private val PERMISSION_REQUEST_CODE = 1
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Opens the connect dialog only for an OK result carrying request code 1.
        if (resultCode == Activity.RESULT_OK && requestCode == PERMISSION_REQUEST_CODE) {
            checkConnectState()
        }
    }

    override fun initLiveEngine(liveShowModel: LiveShowModel, tag: String) {
        Log.i("LiveShowPagerActivity", "initLiveEngine tag:${tag}")
        Log.i("initLiveEngine7", "liveshow pager  ========== ===")
        // The engine comes from the current page; with no adapter or page, zegoAVKit becomes null.
        zegoAVKit = fragmentPageAdapter?.currentFragment?.initLiveEngine()
    }

    /**
     * Returns the item id of the first connect entry whose stream supplier id equals this device's
     * GUID, or null when there is none.
     */
    fun findPublishLiveId(): String? {
        return liveShowModel?.connectLive?.filter {
            it.liveStreamSupplierId == GUID.getGuid()
        }?.firstOrNull()?.itemId
    }

    /**
     * Scrolling is blocked while the keyboard takes text. Otherwise it needs more than one room
     * and a touch right of the comment list or above its container, and the viewer must be neither
     * the linked remote user nor have a pending connect request.
     */
    fun checkLiveshowPagerViewAllowScroll(ev: MotionEvent?): Boolean {
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        if (inputMethodManager?.isAcceptingText == true) {
            return false
        }

        val moreThanOne = (fragmentPageAdapter?.liveshowModelTotalCount() ?: 0) > 1
        val rightTouch: Float = fragmentPageAdapter?.currentFragment?.view?.findViewById<RecyclerView>(R.id.commentRecyclerView)?.width?.toFloat()
                ?: 0f
        val bottomTouch: Float = fragmentPageAdapter?.currentFragment?.view?.findViewById<FrameLayout>(R.id.commentListViewContainerLayout)?.top?.toFloat()
                ?: 0f

        val x = ev?.x ?: 0f
        val y = ev?.y ?: 0f
        // For example, with a 600 px comment list and a container top at 1500: a touch at (300,
        // 1800) stays locked, while (700, 1800) or (300, 1200) unlocks.
        val unlockScroll = x >= rightTouch || y <= bottomTouch
        val connectRequest = fragmentPageAdapter?.currentFragment?.hasConnectRequest() ?: false
        // If both user ids resolve to null, the comparison is true and scrolling stays locked.
        val isRemoteUser = remoteModel?.remoteLiveModel?.user?.userId() == localUser?.userId() || connectRequest
        return moreThanOne && unlockScroll && !isRemoteUser
    }

    /**
     * Nothing happens when there is no pager adapter; before the pager's first layout, which makes
     * its page, the error waits for it. Open alerts are dismissed before the handler shows its own
     * result.
     */
    private fun handleLiveShowResultError(t: Throwable) {
        if (fragmentPageAdapter != null && fragmentPageAdapter?.currentFragment == null) {
            findViewById<BaseViewPager>(R.id.liveshowContactViewPager).post { handleLiveShowResultError(t) }
            return
        }
        // Each error code is mapped to a page action. The cannot-watch case also releases the
        // page's engine after showing the summary.
        fragmentPageAdapter?.currentFragment?.let { currentFragment ->
            val errorMapToActionMap = mapOf(AlohaApiErrorCode.LiveShowIsOver.value to { _: String? ->
                currentFragment.showSummaryLayout(R.string.live_show_is_over)
            }, AlohaApiErrorCode.CannotWatchThisLiveShow.value to { _: String? ->
                currentFragment.showSummaryLayout(R.string.cannot_watch_this_live)
                currentFragment.releaseLiveEngine()
            })
            val networkErrorAction = {
                currentFragment.showNetworkErrorLayout()
            }
            AlertLayout.dismissAll(window)
            // The handler gets the code-to-action map and a separate action for network failures,
            // both bound to the page found above.
            ResultErrorHandler.handle(t, this, errorMapToActionMap, networkErrorAction)
        }
    }

    /**
     * If no page exists yet, a new adapter is built from the result's model before the result is
     * applied, once the pager has laid out its page.
     */
    override fun initCoverFragment(liveShowResult: LiveShowResult) {
        val currentFragment = fragmentPageAdapter?.currentFragment
        Log.i("initCoverFragment", "============= $currentFragment")
        // When a page already exists, the result goes straight to it and the adapter is kept.
        currentFragment?.run {
            handleLiveshowResult(liveShowResult)
        } ?: run {
            fragmentPageAdapter = LiveShowPagerAdapter(supportFragmentManager, liveShowResult.liveShow, this,this)
            dialog?.let {
                it.onBackPressCallback = {
                    fragmentPageAdapter?.currentFragment?.onBackPress() ?: false
                }
            }

            findViewById<BaseViewPager>(R.id.liveshowContactViewPager).adapter = fragmentPageAdapter
            setCurrentFragment(0)
            // Before its first layout the pager has no page yet: the result is handled again once it has.
            fragmentPageAdapter?.currentFragment?.handleLiveshowResult(liveShowResult)
                    ?: findViewById<BaseViewPager>(R.id.liveshowContactViewPager).post { handleLiveShowResult(liveShowResult) }
        }
    }


    fun setCurrentFragment(index: Int) {
        // 定位到中间项，index 不参与计算
        findViewById<BaseViewPager>(R.id.liveshowContactViewPager).setCurrentItem(Int.MAX_VALUE / 2, false)
    }

    /**
     * Hides the dialog, then ends the room on the current page with the is-over text.
     */
    override fun finishLive() {
        dialog?.hide()
        fragmentPageAdapter?.currentFragment?.showSummaryLayout(R.string.live_show_is_over)
    }

    override fun isViewer(): Boolean {
        return true
    }

    /**
     * Uses the current page's model, not the activity's; without a page or model, no dialog is
     * shown.
     */
    private fun checkConnectState() {
        fragmentPageAdapter?.currentFragment?.let {
            it.liveShowModel?.let {
                val startConnectFragment = StartConnectFragment.newInstance(it.itemId,
                        it.recommendId,
                        it.user.userId(),
                        it.user.nickname,
                        it.user.anchorLevel, it.user.aloha)
                startConnectFragment.show(supportFragmentManager, StartConnectFragment::class.java.simpleName)
            }
        }
    }

    /**
     * Returns true only when an entry with this device's GUID exists and closeRemoteLive has been
     * called for it.
     */
    fun closeLiveConnect(): Boolean {
        return liveShowModel?.connectLive?.filter {
            TextUtils.equals(it.liveStreamSupplierId, GUID.getGuid())
        }?.firstOrNull()?.let {
            closeRemoteLive(liveShowModel, it)
            true
        } ?: false
    }

    override fun closeRemoteLiveActionLog(remoteLiveShowModelId: String) {
        // Logs the close of the given remote live id; the true flag is passed for every close from
        // this activity.
        LiveLogAction.getInstance().logAccompanyLiveClose(remoteLiveShowModelId, true)
    }

    /**
     * The watch time is read for both logs before liveShowStartTime is reset, so it covers the
     * page being left. The old page is released and pkStreamId cleared before the new page opens
     * and its engine replaces zegoAVKit.
     */
    override fun currentFragementIsChanged(oldFragment: LiveShowFragment?, newfragment: LiveShowFragment, isNewLiveShow: Boolean) {
        oldFragment?.run {
            LiveLogAction.getInstance().logScrollLiveRoom(isNewLiveShow, oldFragment.liveShowModel?.itemId, newfragment.liveShowModel?.itemId, MiniLiveShow.get().getWatchLiveShowTime(), newfragment.liveShowModel?.recommendId)
            // The last argument turns milliseconds into whole seconds, e.g. 65400 ms becomes 65.
            SensorsLiveShowLog.leaveRoom(
                    oldFragment.liveShowModel?.itemId,
                    oldFragment.liveShowModel?.user?.userId(),
                    oldFragment.liveShowModel?.user?.nickname,
                    oldFragment.liveShowModel?.user?.anchorLevel,
                    oldFragment.liveShowModel?.user?.aloha,
                    (LocalStoreSettings.getLocalUser().get() as UserModel?)?.viewerLevel,
                    MiniLiveShow.get().getWatchLiveShowTime().toInt() / 1000
            )
            val activityLiveShowModel = this@LiveShowPagerActivity.liveShowModel
            // The room type here comes from the activity's model, not from the new page's model.
            val liveTypeName = if (activityLiveShowModel?.connectLive.isNullOrEmpty().not()) "连麦" else if (activityLiveShowModel?.pkingInfo == null) "普通" else "PK"
            SensorsLiveShowLog.inRoom("划动切换",
                    newfragment.liveShowModel?.itemId,
                    newfragment.liveShowModel?.user?.userId(),
                    newfragment.liveShowModel?.user?.nickname,
                    newfragment.liveShowModel?.user?.anchorLevel,
                    (LocalStoreSettings.getLocalUser().get() as UserModel?)?.viewerLevel,
                    newfragment.liveShowModel?.user?.aloha,
                    liveTypeName,
                    null
            )

            oldFragment.releaseliveshow()
            MiniLiveShow.get().pkStreamId = null
            newfragment.openLiveshow()
            Log.i("initLiveEngine7", "liveshow pager  new ========== ===")
            this@LiveShowPagerActivity.zegoAVKit = newfragment.initLiveEngine()
            MiniLiveShow.get().liveShowStartTime = System.currentTimeMillis()
        } ?: run {
            MiniLiveShow.get().liveShowStartTime = System.currentTimeMillis()
            newfragment.displayLiveshowSlideGuideLayout()
        }
    }

    /**
     * The listed ids are sent with the open source from this activity's intent. errorCallback
     * returns true, so failures only call errorHandler.
     */
    override fun refreshRecommendNextLiveshowList(liveshowIds: List<String>, data: String?, resultHandler: (LiveShowNextListResult) -> Unit, errorHandler: () -> Unit) {
        val errorCallback = { _: Throwable ->
            errorHandler()
            true
        }
        val disposable = networkStore.liveShowService.recommendNextLive(liveshowIds.toMutableList(), this.intent.getStringExtra(LiveshowOpenSourceKey), data)
                .map(ResultDataHandler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    resultHandler(it)
                }, {
                    if (!errorCallback(it)) {
                        ResultErrorHandler.handle(it, this.getStartRequestContext())
                    }
                })
        addDisposable(disposable)
    }

    fun showSummaryLayoutViewer(summaryModel: SummaryModel?) {
        Log.d("showSummaryLayout", "showSummaryLayout tag ${findViewById<LiveShowSummaryLayout>(R.id.summaryLayoutViewer).tag}")
        // The tag marks the summary as shown, so later calls return at once and the engine is
        // released only once.
        if (findViewById<LiveShowSummaryLayout>(R.id.summaryLayoutViewer).tag != null) return
        notifyGrpcLiveEnd()
        PushNotificationManager.ignorePushNotification = false
        // The stream ends before the summary appears, so the finish override later takes its
        // release path rather than the mini window.
        releaseLiveEngine()
        findViewById<LiveShowSummaryLayout>(R.id.summaryLayoutViewer).apply {
            this.tag = true
            findViewById<LiveShowSummaryLayout>(R.id.summaryLayoutViewer).fillSummaryView(summaryModel)
            findViewById<LiveShowSummaryLayout>(R.id.summaryLayoutViewer).apply {
                findViewById<Button>(R.id.backBtn).onSingleClick {
                    // Calls the base finish directly, skipping this class's finish and its
                    // mini-window handoff.
                    super@LiveShowPagerActivity.finish()
                }
                visibility = View.VISIBLE
            }
        }
    }

    override fun reportOpenAppSensorsLog() {
        // Reports a hot start from the live room, as a direct start.
        SensorsAppLifeCycleLog.openApp(this,
                SensorsAppLifeCycleLog.OpenAppType.HotStart,
                SensorPosition.LiveShowRoom,
                SensorsAppLifeCycleLog.OpenAppSource.DirectStart)
    }

    override fun reportQuitAppSensorsLog() {
        SensorsAppLifeCycleLog.quitApp(this, SensorPosition.LiveShowRoom)
    }
}
