/*
 * Picks which startup item to show and closes with RESULT_OK when it is over. onCreate reads the
 * config from StartupMediaHelper and chooses a fragment. The splash ad type is shown whatever
 * config.canStart() says, while any other type is shown only when canStart() is true; otherwise
 * the activity finishes at once. Both fragment listeners and the link handler end in
 * startupMediaFinish, which guards against finishing twice. Back presses are swallowed, so only
 * the fragments end the screen.
 */
package com.brimetia.live.liveshow.ui.startup.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.BaseActivity
import com.brimetia.live.liveshow.ui.BaseFragment
import com.brimetia.live.liveshow.ui.startup.event.StartupUrlEvent
import com.brimetia.live.liveshow.ui.startup.fragment.StartupMediaFragment
import com.brimetia.live.liveshow.ui.startup.fragment.StartupMediaListener
import com.brimetia.live.liveshow.ui.startup.fragment.StartupTencentAdFragment
import com.brimetia.live.liveshow.ui.startup.fragment.StartupVideoFragment
import com.brimetia.live.liveshow.ui.startup.helper.StartupAdHelper
import com.brimetia.live.liveshow.ui.startup.helper.StartupMediaHelper
import org.greenrobot.eventbus.EventBus
import quavarix.android.framework.logger.type.StartupAdType
import quavarix.android.framework.storage.LocalStoreSettings

/**
 * The startup screen: the picked startup item as a Tencent splash ad, a video or an image. It
 * closes with a result for StartupAdHelper when the item ends; a link the user taps is handed on
 * as a StartupUrlEvent to the screen that shows next.
 */
class AlohaStartupActivity : BaseActivity(), StartupMediaListener, StartupTencentAdFragment.StartupTencentAdFragmentListener {

    companion object {
        private const val SHOW_FRAGMENT_ANIMATOR = "SHOW_FRAGMENT_ANIMATOR"

        fun starter(activity: Activity, backFromTheBackground: Boolean, showFragmentAnimator: Boolean) {
            val intent = Intent(activity, AlohaStartupActivity::class.java)
            // The animator flag is true only when asked for and not coming back from the
            // background; for example, backFromTheBackground true gives false.
            intent.putExtra(SHOW_FRAGMENT_ANIMATOR, showFragmentAnimator && !backFromTheBackground)
            // Started for a result under StartupAdHelper's request code, with no window animation.
            activity.startActivityForResult(intent, StartupAdHelper.startActivityRequestCode)
            activity.overridePendingTransition(0, 0)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setPendingTransition(0, 0)
        setContentView(R.layout.activity_aloha_startup)
        val config = StartupMediaHelper.getStartupMediaConfig()
        val type = config.startupMediaModel?.type
        val fragment: BaseFragment = when {
            // Branch order matters: the ad type is checked before canStart(), so that type is
            // shown either way.
            type == StartupAdType.GdtSplashAd.value -> StartupTencentAdFragment.newInstance(config, this)
            // Returns from onCreate after finishing, so no show time is recorded and no fragment
            // is added.
            !config.canStart() -> return startupMediaFinish()
            type == StartupAdType.Video.value -> StartupVideoFragment.newInstance(config, this)
            else -> StartupMediaFragment.newInstance(config, this)
        }
        // The show time is recorded only when a fragment is about to be shown.
        LocalStoreSettings.startupAdLastShowTime.set(System.currentTimeMillis())
        showNextFragment(fragment, false, R.id.startupFragmentContainer, intent.getBooleanExtra(SHOW_FRAGMENT_ANIMATOR, false))
    }

    override fun startupMediaFinish() {
        // Prevents a second setResult and finish when more than one end signal arrives.
        if (isFinishing) return
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun startupTencentAdFinish() {
        startupMediaFinish()
    }

    override fun openUrl(url: String?) {
        if (!url.isNullOrEmpty()) {
            // Posted sticky, so the event waits on the bus for a subscriber that registers after
            // this activity has closed; an empty or null url posts nothing.
            EventBus.getDefault().postSticky(StartupUrlEvent(url))
        }
        startupMediaFinish()
    }

    /**
     * Left empty, so the back key does not leave the startup screen.
     */
    override fun onBackPressed() {
    }
}
