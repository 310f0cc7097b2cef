/*
 * Shows the live popup as a full-screen dialog, at most dayMaxViewCount times per day and no
 * sooner than intervalViewTime after the last showing. shouldShow resets the stored counter when
 * the popup id or calendar day changes, checks both limits, records a showing and saves the
 * setting; show must pass it before building the dialog.
 */
package com.brimetia.live.liveshow.ui.liveshow.wrapper

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.WindowManager
import com.brimetia.live.liveshow.ui.liveshow.layout.LivePopupWindowView
import org.joda.time.LocalDate
import quavarix.android.framework.data.common.model.ConstantsResult
import quavarix.android.framework.data.common.model.LivePopupWindowSettingModel
import quavarix.android.framework.extension.AlertDialogExtension
import quavarix.android.framework.storage.LocalStoreSettings
import quavarix.android.framework.util.withAlpha

class LivePopupWindowWrapper {

    /**
     * Read once per instance; later changes to the stored constants go unseen.
     */
    private val livePopupWindow = (LocalStoreSettings.constantsResult.get() as ConstantsResult?)?.livePopupWindow

    private fun shouldShow(): Boolean {
        if (livePopupWindow == null) {
            return false
        }
        val setting = LocalStoreSettings.livePopupWindowSetting.get() as LivePopupWindowSettingModel?
                ?: LivePopupWindowSettingModel()
        val now = System.currentTimeMillis()
        // 如果不是同一张海报，或者已经过了天
        if (setting.livePopupWindowId != livePopupWindow.id || LocalDate(setting.showPopTime) != LocalDate()) {
            setting.livePopupWindowId = livePopupWindow.id
            setting.showCount = 0
            setting.showPopTime = 0
        }
        // 需要展示
        var ret = false
        if (setting.showCount < livePopupWindow.dayMaxViewCount) {
            // intervalViewTime counts minutes, so 30 means 1,800,000 ms; after a reset,
            // showPopTime 0 always passes.
            if (now - setting.showPopTime >= livePopupWindow.intervalViewTime * 60000L) {
                setting.showCount++
                setting.showPopTime = now
                ret = true
            }
        }
        // 更新 setting
        LocalStoreSettings.livePopupWindowSetting.set(setting)
        return ret
    }

    fun show(context: Context?) {
        // The context check comes first because shouldShow consumes a showing when it returns
        // true.
        if (context == null || !shouldShow()) {
            return
        }
        livePopupWindow?.run {
            val view = LivePopupWindowView(context, this)
            val dialog = AlertDialogExtension.newBuilder(context).setView(view).create()
            view.setCloseLivePopupWindowView {
                dialog.dismiss()
            }
            dialog.show()
            dialog?.window?.setGravity(Gravity.CENTER)
            dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            dialog?.window?.setBackgroundDrawable(ColorDrawable(withAlpha(Color.BLACK,98f)))
        }
    }
}
