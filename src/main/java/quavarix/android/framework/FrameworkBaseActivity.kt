/*
 * Serves as a base activity that ties lifecycle hooks to shared helpers. Rx disposables added
 * through addDisposable live until onDestroy, which disposes them and clears the result observers.
 * Activity results go to activityResultWatcher, and back presses go to backPressWatcher first. The
 * activity is registered with EventBus only between onResume and onPause to show posted toasts.
 * finish applies the configured transition.
 */
package quavarix.android.framework

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import quavarix.android.framework.event.ToastMessageEvent
import quavarix.android.framework.logger.ToastUtils
import quavarix.android.framework.logger.actions.BackLogAction
import quavarix.android.framework.network.ApiRequestDisposedWatcher
import quavarix.android.framework.util.setStatusBar
import quavarix.android.framework.view.listener.BackPressedWatcher

open class FrameworkBaseActivity : FragmentActivity(), ApiRequestDisposedWatcher {

    /**
     * A null exit animation makes finish skip the transition override.
     */
    private var exitAnim: Int? = R.anim.activity_common_end_anim
    private var enterAnim: Int = R.anim.activity_common_show_by_end_anim


    private val compositeDisposable = CompositeDisposable()
    override fun addDisposable(disposable: Disposable) {
        compositeDisposable.add(disposable)
    }

    override fun getStartRequestContext(): Context? {
        return this
    }

    override fun onDestroy() {
        compositeDisposable.dispose()
        activityResultWatcher.clearObservers()
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusBar()
    }

    /**
     * The visible page takes the common events below (a posted toast), from onResume to onPause.
     */
    override fun onResume() {
        super.onResume()
        // EventBus throws if the same subscriber registers twice, so it registers only when not
        // already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onPause() {
        // Sticky toast events posted while the activity is paused are delivered after the next
        // onResume registers it again.
        EventBus.getDefault().unregister(this)
        super.onPause()
    }



    /*-------------------------------------------------------------------------*
     * Activity result
     *-------------------------------------------------------------------------*/

    val activityResultWatcher = ActivityResultWatcher()
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        activityResultWatcher.dispatchActivityResult(requestCode, resultCode, data)
    }

    /*-------------------------------------------------------------------------*
     * back event watcher
     *-------------------------------------------------------------------------*/

    val backPressWatcher = BackPressedWatcher()
    override fun onBackPressed() {
        // A false result means no watcher took the press, so the default back handling runs and
        // the back action is logged.
        if (!backPressWatcher.dispatchBackPress()) {
            super.onBackPressed()
            BackLogAction.logBack()
        }
    }


    override fun finish() {
        super.finish()
        if (exitAnim != null) {
            overridePendingTransition(enterAnim, exitAnim!!)
        }
    }

    fun setPendingTransition(enterAnim: Int, exitAnim: Int?) {
        this.enterAnim = enterAnim
        this.exitAnim = exitAnim
    }


    /*-------------------------------------------------------------------------*
     * common EventBus event 
     *-------------------------------------------------------------------------*/

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(event: ToastMessageEvent) {
        // The sticky event is removed so the same toast is not shown again on the next
        // registration.
        EventBus.getDefault().removeStickyEvent(event)

        // A resource id takes precedence over text, and an event with neither shows nothing.
        if (event.resId != null) {
            ToastUtils.showIconToast(this, event.resId, event.icon)
        } else if (!event.text.isNullOrEmpty()) {
            ToastUtils.showTextToast(this, event.text, event.icon)
        }
    }

    companion object {
        /**
         * Helper to apply predefined activity enter/exit animations
         */
        fun applyTransition(
            context: Context,
            enterAnim: Int = R.anim.activity_common_start_anim,
            exitAnim: Int = R.anim.activity_common_hide_by_start_anim
        ) {
            // Contexts that are not a FragmentActivity are ignored.
            if (context is FragmentActivity) {
                context.overridePendingTransition(enterAnim, exitAnim)
            }
        }
    }
}
