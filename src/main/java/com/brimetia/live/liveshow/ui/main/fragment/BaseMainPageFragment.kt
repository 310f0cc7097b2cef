/*
 * Gives fragments shown inside the main activity empty hooks for the host's resume and pause, for
 * bottom tab select, unselect and reselect, and for screenshot logging and sharing. Subclasses
 * override only the hooks they need.
 */
package com.brimetia.live.liveshow.ui.main.fragment

import com.brimetia.live.liveshow.ui.BaseFragment

import quavarix.android.framework.sensorslog.SensorPosition

/**
 * A base fragment for sub ui under main activity
 * MainActivity 下的Fragment基类
 *
 */
open class BaseMainPageFragment : BaseFragment() {

    /**
     * MainActivity回调OnResume
     */
    open fun activityOnResumeCallback() {}

    /**
     * MainActivity回调OnPause
     */
    open fun activityOnPauseCallback() {}

    /**
     * 底部TAB被选中的回调
     */
    open fun bottomTabSelected() {}

    /**
     * 底部TAB被取消选中的回调
     */
    open fun bottomTabUnselected() {}

    /**
     * 底部TAB被重选的回调
     */
    open fun bottomTabReselected() {}

    /**
     * The default ignores screenshots, both long and normal.
     */
    open fun reportAppScreenShotLog(isLongScreen: Boolean) {}

    /**
     * Null by default, so a subclass that does not override this provides no start or end page
     * position.
     */
    open fun getCurrentAppStartOrEndPageName(): SensorPosition? {
        return null
    }


    /**
     * The default does nothing with the image path.
     */
    open fun shareScreenShotImage(imagePath: String) {

    }

}
