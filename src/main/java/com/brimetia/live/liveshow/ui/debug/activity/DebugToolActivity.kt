/*
 * Shows a debug tool screen whose only wired behaviour is the title bar's left option, which acts
 * as Back. The starter launches it from any context and then applies the shared transition through
 * BaseActivity.overridePendingTransition.
 */
package com.brimetia.live.liveshow.ui.debug.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.BaseActivity
import quavarix.android.framework.view.TitleBarLayout

/**
 * Debug工具页
 */
class DebugToolActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_debug_tool)


        findViewById<TitleBarLayout>(R.id.debugToolTitleBarLayout).run {
            setLeftOptionEvent { onBackPressed() }
        }

    }

    companion object {
        fun starter(context: Context?) {
            // A null context makes the starter a silent no-op.
            val start = context ?: return
            start.startActivity(Intent(start, DebugToolActivity::class.java))
            BaseActivity.overridePendingTransition(start)
        }
    }
}
