/*
 * Settings screen that shows whether a gesture lock is set and sends the user to enable, disable
 * or change it. The lock counts as set when the stored lock password is non-empty. Click handlers
 * are bound once in onCreate. The switch and the modify row are refreshed from storage in
 * onResume, so returning from another lock screen shows the stored state.
 */
package com.brimetia.live.liveshow.ui.setting.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.BaseActivity
import com.brimetia.live.liveshow.ui.startup.activity.AttestationActivity
import com.brimetia.live.liveshow.ui.startup.activity.ChangeLockActivity
import com.brimetia.live.liveshow.ui.startup.activity.CloseLockActivity
import com.brimetia.live.liveshow.view.widget.AppItemLayout
import com.brimetia.live.liveshow.view.widget.AppItemSwitchLayout
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.storage.LocalStoreSettings
import quavarix.android.framework.view.TitleBarLayout

/**
 * 手势密码修改页面
 */
class GesturePasswordActivity : BaseActivity() {

    /**
     * Recomputed from storage on every read, so it is never stale; a null or empty password both
     * mean disabled.
     */
    private val gestureLockEnable: Boolean
        get() {
            val password: CharSequence? = LocalStoreSettings.lockPassword.get()
            return !(password == null || password.isEmpty())
        }

    companion object {

        fun starter(context: Context) {
            val intent = Intent(context, GesturePasswordActivity::class.java)
            context.startActivity(intent)
            BaseActivity.overridePendingTransition(context)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gesture_password)
        bindClickEvent()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not just creation, so the switch reflects storage after the
        // enable, close or change screens finish.
        initView()
    }

    /**
     * 初始化视图
     */
    private fun initView() {
        val gesturePasswordSwitchLayout =
            findViewById<AppItemSwitchLayout>(R.id.gesturePasswordSwitchLayout)
        gesturePasswordSwitchLayout.setChecked(gestureLockEnable)
        val gestureLineView = findViewById<View>(R.id.gestureLineView)
        gestureLineView.visibility = if (gestureLockEnable) View.VISIBLE else View.GONE
        val modifyGestureLayout = findViewById<AppItemLayout>(R.id.modifyGestureLayout)
        modifyGestureLayout.visibility = if (gestureLockEnable) View.VISIBLE else View.GONE
    }

    /**
     * 绑定点击事件
     */
    private fun bindClickEvent() {
        val gesturePasswordTitleBarLayout =
            findViewById<TitleBarLayout>(R.id.gesturePasswordTitleBarLayout)
        gesturePasswordTitleBarLayout.setLeftOptionEvent {
            onBackPressed()
        }
        val gesturePasswordSwitchLayout =
            findViewById<AppItemSwitchLayout>(R.id.gesturePasswordSwitchLayout)
        // The toggle does not save anything here. It only starts another screen; onResume later
        // resets the switch from storage. Checking it with no password opens AttestationActivity.
        // Otherwise, with a password stored, CloseLockActivity opens. Unchecking with no password
        // does nothing.
        gesturePasswordSwitchLayout.setOnCheckedChangeListener { checked ->
            if (checked && gestureLockEnable.not()) {
                AttestationActivity.starter(this@GesturePasswordActivity)
            } else if (gestureLockEnable) {
                CloseLockActivity.starter(this@GesturePasswordActivity)
            }
        }
        val modifyGestureLayout = findViewById<AppItemLayout>(R.id.modifyGestureLayout)
        // This row is only visible while a password is stored; see initView.
        modifyGestureLayout.onSingleClick {
            ChangeLockActivity.starter(this@GesturePasswordActivity)
        }
    }
}
