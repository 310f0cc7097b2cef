/*
 * Shows a recommended user's profile opened from the match screen, with nope and aloha buttons
 * that fly in from the screen edges, a share and block menu in the title bar, and screenshot
 * logging. The static starter stores the calling MatchFragment in the companion and puts the
 * recommendation model, avatar index and sensor context into the Intent. onCreate reads these back
 * to build a ProfileFragment and the share data. The two buttons, the back option and finish() all
 * close through superFinish, which writes the user's choice and the profile summary back to the
 * stored fragment and then clears it. The screenshot listener is active only between onResume and
 * onPause.
 */
package com.brimetia.live.liveshow.ui.user.activity

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.Button
import android.widget.RelativeLayout
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.match.result.MatchRecommendModel
import com.brimetia.live.liveshow.sensorslog.SensorsMatchLog
import com.brimetia.live.liveshow.sensorslog.SensorsScreenShotLog
import com.brimetia.live.liveshow.ui.BaseActivity
import com.brimetia.live.liveshow.ui.match.fragment.MatchFragment
import com.brimetia.live.liveshow.ui.screenshootshare.ScreenShotShareManager
import com.brimetia.live.liveshow.ui.share.ShareManager
import com.brimetia.live.liveshow.ui.user.fragment.ProfileFragment
import com.tencent.tauth.Tencent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import quavarix.android.framework.data.share.ShareBuilder
import quavarix.android.framework.data.user.model.UserModel
import quavarix.android.framework.extension.dpToPx
import quavarix.android.framework.extension.getModel
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.extension.putModel
import quavarix.android.framework.extension.screenWidth
import quavarix.android.framework.logger.LoggerSender
import quavarix.android.framework.logger.ToastUtils
import quavarix.android.framework.logger.actions.BackLogAction
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.sensorslog.ProfileSensorContext
import quavarix.android.framework.sensorslog.SensorPosition
import quavarix.android.framework.storage.LocalStoreSettings
import quavarix.android.framework.util.setStatusBar
import quavarix.android.framework.view.AppDialog
import quavarix.android.framework.view.TitleBarLayout
import quavarix.android.framework.view.listener.ScreenShotListenerManager

class ProfileForMatchViewActivity : BaseActivity() {

    /**
     * Assigned only in onCreate after the null check, so superFinish must test isInitialized,
     * because onCreate can call finish() before this is set.
     */
    lateinit var userModel:UserModel
    /**
     * Null means the page was left without pressing either button; true after aloha and false
     * after nope. superFinish copies it into the match fragment's flag.
     */
    private var clickAloha:Boolean? = null
    private var profileFragment:ProfileFragment?= null
    var animator: ValueAnimator?= null //进入动画
    private var menuAnimator: ValueAnimator?= null // 菜单动画
    private lateinit var shareBuilder: ShareBuilder//分享数据
    private var screenShotListenerManager: ScreenShotListenerManager? = null
    private  lateinit var sensorContext:ProfileSensorContext


    companion  object{
        const val AVATAR_POSITION_KEY = "AVATAR_POSITION_KEY"
        /**
         * Static slot shared by all instances: set just before startActivity and cleared in
         * superFinish, so a second start before the first page closes overwrites it.
         */
        var matchViewFragment:MatchFragment?=null//持有匹配界面的Fragment,用于回传结果
        /**
         * Does nothing when context is null; avatarPosition defaults to 0 and is read back with
         * the same default in onCreate.
         */
        fun starterForMatchView(context: Context?, matchRecommendModel: MatchRecommendModel,matchViewFragment: MatchFragment?, avatarPosition: Int = 0, sensorContext:ProfileSensorContext) {
            context?.let {
                val intent = Intent(context, ProfileForMatchViewActivity::class.java)
                putModel(intent, matchRecommendModel)
                intent.putExtra(AVATAR_POSITION_KEY, avatarPosition)
                putModel(intent, sensorContext)
                ProfileForMatchViewActivity.matchViewFragment = matchViewFragment
                context.startActivity(intent)
                BaseActivity.overridePendingTransition(context,R.anim.fade_in,R.anim.fade_out)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the screen on while this window is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.activity_for_match_view_profile)
        setStatusBar(this,true)
        val model = getModel(intent, MatchRecommendModel::class.java)
        val userModel = model?.user
        val sensorContext = getModel(intent, ProfileSensorContext::class.java)
        // A missing user or sensor context closes the page at once; finish() goes through
        // superFinish, which skips logging because userModel is still unset.
        if (userModel==null || sensorContext == null){
            finish()
            return
        }
        this.sensorContext = sensorContext!!
        this.userModel = userModel!!
        profileFragment = ProfileFragment.instance(this.userModel,intent.getIntExtra(AVATAR_POSITION_KEY,0),sensorContext)
        supportFragmentManager.beginTransaction().setCustomAnimations(R.anim.fade_in,R.anim.fade_out).replace(R.id.fragmentContainerLayout,profileFragment!!).commit()
        // The share URL is built with the local user's id, which is null when no local user is
        // stored.
        shareBuilder = ShareBuilder(this.userModel.getShareProfileURL(LocalStoreSettings.getLocalUser().get()?.userId()),this.userModel.getShareTitle(this),this.userModel.userProfileSummaryInfo,this.userModel.avatarImage,this,this.userModel.userId())
        bindEvent()
        showButtonAnimation()
        setScreenShot()
    }

    private fun setScreenShot(){
        this.screenShotListenerManager = ScreenShotListenerManager.newInstance(this)
        this.screenShotListenerManager?.setListener(object :ScreenShotListenerManager.OnScreenShotListener{
            override fun onShot(imagePath: String, isLongScreen: Boolean) {
                SensorsScreenShotLog.appScreenShot(SensorPosition.Profile,userModel.userId(),SensorPosition.Profile.value,
                        userModel.userId(),userModel.name,isLongScreen)
                // Long screenshots and screenshots of the user's own profile are logged above but
                // not offered for sharing.
                if(isLongScreen||userModel.me){
                    return
                }
                // The callback receives the share method the user picked and logs it.
                ScreenShotShareManager.shareScreenShotImage(this@ProfileForMatchViewActivity,imagePath,this@ProfileForMatchViewActivity.userModel.name,true){
                    SensorsScreenShotLog.screenShotShareMethod(SensorPosition.Profile.value,
                            userModel.userId(),userModel.userId(),userModel.name,it, SensorPosition.Profile)
                }


            }
        })
    }


    override fun onResume() {
        super.onResume()
        this.screenShotListenerManager?.startListen()
    }

    override fun onPause() {
        super.onPause()
        this.screenShotListenerManager?.stopListen()
    }


    fun bindEvent(){
        findViewById<Button>(R.id.nopeButton).onSingleClick {
            // The model is read again from the Intent on each click to pass its recommendContext
            // to the log.
            val model = getModel(intent, MatchRecommendModel::class.java)
            SensorsMatchLog.nopeClick(userModel.userId(),"\u70b9\u51fb",sensorContext.position,sensorContext.source,model?.recommendContext,model?.user,sensorContext.scene)
            this.clickAloha = false
            superFinish()
        }
        findViewById<Button>(R.id.alohaButton).onSingleClick {
            val model = getModel(intent, MatchRecommendModel::class.java)
            // Unlike nopeClick, alohaClick takes one extra argument, passed here as null.
            SensorsMatchLog.alohaClick(userModel.userId(),"\u70b9\u51fb",sensorContext.position,sensorContext.source,null,model?.recommendContext,model?.user,sensorContext.scene)
            this.clickAloha = true
            superFinish()
        }
        findViewById<TitleBarLayout>(R.id.matchProfileTitleBarLayout).setRightOptionEvent {
            showShareDialog()
        }
        findViewById<TitleBarLayout>(R.id.matchProfileTitleBarLayout).setLeftOptionEvent {
            BackLogAction.logBack()
            superFinish()
        }
    }

    private fun showShareDialog(){
        // The menu label follows the current block state, so the same item either blocks or
        // unblocks.
        val removeTitle = getString(if (userModel.block) R.string.remove_black else R.string.black)
        ShareManager.shareProfile(this,userModel, shareBuilder, { showBlockDialog() },removeTitle)
    }

    private fun showBlockDialog(){
        // Unblocking runs straight away; blocking first asks for confirmation in a dialog.
        if (userModel.block) {

            blockUser()

        } else {

            AppDialog.fromWindow(window)
                    .withPosition(1)
                    .setContentLayout(R.layout.view_black_user_confirm)
                    .bindSubViewClickEvent(mutableMapOf(
                            R.id.cancelButton to { dialog: AppDialog ->
                                dialog.hide()
                            },
                            R.id.confirmButton to { dialog: AppDialog ->
                                dialog.hide()
                                blockUser()
                            }
                    ))
                    .apply {
                        this.hideByClick = false
                    }
                    .show()

        }
    }

    private fun blockUser() {

        // The request is chosen from the block state at call time; the flag changes only after a
        // successful response.
        val observable = if (userModel.block) {

            networkStore.userService.userBlacklistUnblock(userModel.userId())
        } else {

            networkStore.userService.userBlacklistBlock(userModel.userId())

        }
        observable
                .map(ResultDataHandler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        Consumer {
                            // The message is picked before the flag flips: if block is true, the
                            // unblock message shows and block then becomes false.
                            ToastUtils.showSuccess(this, if (userModel.block) R.string.remove_block_success else R.string.block_success)
                            userModel.block = !userModel.block
                        },

                        Consumer {
                            // Errors go to the shared handler, and the block flag is left
                            // unchanged.
                            ResultErrorHandler.handle(it, this.startRequestContext)
                        }
                )
                .let { addDisposable(it) }

    }

    /**
     * 显示按钮动画
     */
    private fun showButtonAnimation(){
        this.findViewById<RelativeLayout>(R.id.animationBottomButtonLyout).visibility = View.VISIBLE
        // Runs after the root layout is laid out, so the screen width and dp conversions are
        // applied to views that are already placed.
        this.findViewById<RelativeLayout>(R.id.rootLayout).post{

            val topRect = Rect()
            this@ProfileForMatchViewActivity.findViewById<RelativeLayout>(R.id.rootLayout).getGlobalVisibleRect(topRect)
            val startX = screenWidth(this).toFloat()
            // Total slide distance is 15dp plus 60dp; at a density of 2 that is 30 + 120 = 150px.
            val movableDistance = dpToPx(this, 15) + dpToPx(this, 60)
            findViewById<Button>(R.id.nopeButton).visibility = View.VISIBLE
            findViewById<Button>(R.id.alohaButton).visibility = View.VISIBLE

            // Nope starts 60dp left of the left edge and aloha starts at the right edge, both
            // turned 90 degrees toward the outside.
            findViewById<Button>(R.id.nopeButton).x = -dpToPx(this, 60).toFloat()
            findViewById<Button>(R.id.alohaButton).x = startX
            findViewById<Button>(R.id.nopeButton).rotation = -90f
            findViewById<Button>(R.id.alohaButton).rotation = 90f
            animator=ObjectAnimator.ofFloat(1f).apply {
                addUpdateListener {
                }
                duration = 200
                interpolator = LinearInterpolator()
            }
            animator?.start()
            // With a single value the animator runs from 0 to 1, so repeat goes from 0 to 1 across
            // the 500ms.
            menuAnimator = ObjectAnimator.ofFloat(1f).apply {
                addUpdateListener {
                    val repeat = (it.animatedValue as Float)

                    // At density 2, nope moves from -120px (repeat 0) to -120 + 150 = 30px, that
                    // is 15dp in from the left edge; aloha ends 75dp left of the right edge.
                    findViewById<Button>(R.id.nopeButton).x = -dpToPx(this@ProfileForMatchViewActivity, 60).toFloat() + movableDistance * repeat
                    findViewById<Button>(R.id.alohaButton).x = startX - movableDistance * repeat
                    // The rotation goes from ±90 degrees to 0 as repeat reaches 1.
                    findViewById<Button>(R.id.nopeButton).rotation = -90 * (1 - repeat)
                    findViewById<Button>(R.id.alohaButton).rotation = 90 * (1 - repeat)
                }
                duration = 500
                // A tension of 5 drives repeat past 1 before it settles, so the buttons slide and
                // turn a little beyond their resting place and then spring back.
                interpolator = OvershootInterpolator(5f)
            }
            menuAnimator?.start()


        }

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Hands the result to the Tencent SDK with a null listener.
        Tencent.onActivityResultData(requestCode, resultCode, data, null)
    }

    override fun finish() {
        // Routes every finish() call, including the one in onCreate, through superFinish so the
        // match fragment always receives a result.
        superFinish()
    }

    fun superFinish(){
        if (::userModel.isInitialized) LoggerSender.logMatchProfile2Match(userModel.userId())
        // With no button pressed, the fragment's flag is reset to null rather than keeping a value
        // from an earlier profile.
        if (clickAloha!=null) {
            matchViewFragment?.profileViewAlohaOptionFlag = clickAloha!!
        }else {
            matchViewFragment?.profileViewAlohaOptionFlag = null
        }
        // Taken from the fragment's model; null if the ProfileFragment was never created.
        matchViewFragment?.profileViewInfo = this.profileFragment?.userModel?.userProfileSummaryInfo
        // Dropping the static reference stops the closed page from handing results to the fragment
        // later.
        matchViewFragment = null
        profileFragment = null
        super.finish()
        // Uses the same fade animation as the one used on opening.
        overridePendingTransition(R.anim.fade_in,R.anim.fade_out)
    }
}
