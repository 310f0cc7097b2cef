/*
 * Builds a popup mini profile for one user in a live show, with a nested photo dialog opened from
 * the avatar. The Builder checks its required fields, creates the wrapper and starts the profile
 * request, whose result fills both views on the main thread. The wrapper serves as a back-press
 * observer and closes its dialogs one at a time, topmost first.
 */
package com.brimetia.live.liveshow.ui.liveshow.profile

import android.view.ViewGroup
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.store.NetworkStore
import com.brimetia.live.liveshow.ui.liveshow.action.Action
import com.brimetia.live.liveshow.ui.liveshow.action.ProfileAction
import com.brimetia.live.liveshow.ui.liveshow.layout.MiniPhotoView
import com.brimetia.live.liveshow.ui.liveshow.layout.MiniProfileView
import io.reactivex.android.schedulers.AndroidSchedulers
import quavarix.android.framework.logger.LoggerSender
import quavarix.android.framework.logger.proto.ActionLog
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.view.AppDialog
import quavarix.android.framework.view.listener.BackPressedObserver

class MiniProfileWrapper private constructor(private val dialogLayout: ViewGroup, private val miniProfileData: MiniProfileData) : BackPressedObserver {
    private val miniPhoto = MiniPhotoView(dialogLayout.context, miniProfileData)
    private val miniProfile = MiniProfileView(dialogLayout, miniProfileData)
    /**
     * Tapping the avatar inside the profile dialog opens the photo dialog above it.
     */
    private val miniProfileDialog = AppDialog.fromViewGroup(dialogLayout).withPosition(0).setContent(miniProfile, true).bindSubViewClickEvent(
        mutableMapOf(R.id.userAvatarView to { _: AppDialog -> showPhotoDialog() })
    )
    private var miniPhotoDialog: AppDialog? = null
    private var reportDialog: AppDialog? = null

    init {
        miniProfileDialog.onBackPressCallback = {
            true
        }
        // Tapping any photo item closes only the photo dialog, so the profile dialog stays visible
        // underneath.
        miniPhoto.adapter.bindItemClick {
            miniPhotoDialog?.hide()
        }
    }

    private fun showPhotoDialog() {
        miniPhotoDialog?.onBackPressCallback = {
            true
        }
        // Each avatar tap builds a new photo dialog and replaces the stored reference. Tapping the
        // container or the close icon hides it.
        miniPhotoDialog = AppDialog.fromViewGroup(dialogLayout).withPosition(0).setContent(miniPhoto, true, true).bindSubViewClickEvent(
            mutableMapOf(R.id.miniPhotoViewContainer to { dialog: AppDialog -> dialog.hide() },
                    R.id.closeImageView to { dialog: AppDialog -> dialog.hide() })
        ).show()

        // The success value of this visit request is ignored. Only failures reach
        // ResultErrorHandler.
        val liveService = NetworkStore().liveShowService
        //call api
        liveService.visitorLiveRecord(miniProfileData.userId)
                .map(ResultDataHandler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({}, {
                    ResultErrorHandler.handle(it)
                })
    }

    // show dialog
    fun show() {
        miniProfileDialog.show()
    }

    //hide dialog
    fun hide(dialog: AppDialog?): Boolean {
        // Returns true only when a visible dialog was actually hidden. A null dialog, such as a
        // photo dialog never opened, gives false.
        if (dialog != null && dialog.isShowing()) {
            dialog.hide()
            return true
        }
        return false
    }

    // hide dialog
    fun hide(): Boolean {
        if (miniProfileDialog.isShowing()) {
            miniProfileDialog.hide()
            return true
        }

        return false
    }

    // bind callback for menu
    fun <R, T : ProfileAction<R>> bindMenuActionCallback(callback: (result: R) -> Unit, clazz: Class<T>): MiniProfileWrapper {
        // Returns this so the call can be chained onto the wrapper that creator returns.
        miniProfile.bindMenuActionCallback(callback, clazz)
        return this
    }

    // wrapper listen back press event
    override fun onBackPress(): Boolean {
        // The check stops at the first true. For example, with both the photo and profile dialogs
        // open, one press hides only the photo dialog and a second press hides the profile dialog.
        // With nothing showing it returns false, so the press is not consumed.
        return hide(miniPhotoDialog) || hide(miniProfileDialog) || hide(reportDialog)
    }

    // builder for wrapper
    class Builder {
        var dialogLayout: ViewGroup? = null
        var userId: String? = null
        var liveShowId: String? = null
        var recommendId: String? = null
        var localActions: List<Action>? = null

        /**
         * Returns null unless dialogLayout and userId are both set; the other fields may stay
         * null. Copying them into locals lets Kotlin smart-cast the mutable properties.
         */
        fun creator(): MiniProfileWrapper? {
            val dialogLayout = this.dialogLayout
            val userId = this.userId

            return if (dialogLayout != null && userId != null) {
                val liveShowId = this.liveShowId
                val localActions = this.localActions
                val recommendId = this.recommendId
                val profileData = MiniProfileData(userId, liveShowId, localActions, recommendId)
                val wrapper = MiniProfileWrapper(dialogLayout, profileData)
                //profile api call
                val liveService = NetworkStore().liveShowService
                // The wrapper is returned before this request finishes. The profile view and the
                // photo list fill in later on the main thread.
                liveService.userProfileInfo(userId, liveShowId)
                        .map(ResultDataHandler())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ userProfileResult ->
                            wrapper.miniProfile.handlerData(userProfileResult)
                            wrapper.miniPhoto.setDataList(userProfileResult.popularFeedList)
                        }, {
                            ResultErrorHandler.handle(it)
                        })

                // Logged once for each wrapper created, whatever the profile request's outcome.
                LoggerSender.instance.logJump2MiniProfile(ActionLog.ActionLogModule.Live, userId, liveShowId, recommendId)

                return wrapper
            } else {
                null
            }
        }
    }
}
