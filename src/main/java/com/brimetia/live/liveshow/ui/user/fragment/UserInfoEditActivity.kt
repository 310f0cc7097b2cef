/*
 * Lets the signed-in user edit their profile: a horizontal avatar strip that can be reordered by
 * dragging, nickname and description rows, and profile spec rows built from server data. onCreate
 * seeds localUser from the local store and fills the views. onResume and the sticky refresh event
 * fetch the profile again, save it locally, rebuild the spec rows and refill the strip. Tapping an
 * avatar cell opens an option dialog that leads to the image or video avatar editor, a VIP
 * purchase prompt, or deletion. Deletion posts AvatarMoveEndEvent, whose handler sends the strip's
 * current avatar order to the server and stores the user that comes back.
 */
package com.brimetia.live.liveshow.ui.user.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brimetia.live.liveshow.AlohaLiveShow
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.event.AvatarMoveEndEvent
import com.brimetia.live.liveshow.event.RefreshEditUserInfoViewEvent
import com.brimetia.live.liveshow.sensorslog.SensorsAppViewScreenLog
import com.brimetia.live.liveshow.sensorslog.SensorsKeyButtonClickLog
import com.brimetia.live.liveshow.store.LocalStore
import com.brimetia.live.liveshow.ui.BaseActivity
import com.brimetia.live.liveshow.ui.liveshow.utils.MiniLiveShow
import com.brimetia.live.liveshow.ui.media.activity.EditAvatarActivity
import com.brimetia.live.liveshow.ui.media.activity.EditVideoAvatarActivity
import com.brimetia.live.liveshow.ui.user.AvatarsTouchHelperCallback
import com.brimetia.live.liveshow.ui.user.activity.AddMoreInfoActivity
import com.brimetia.live.liveshow.ui.user.activity.BaseProfileSpecActivity
import com.brimetia.live.liveshow.ui.user.activity.NicknameChangeActivity
import com.brimetia.live.liveshow.ui.user.activity.ProfileDescEditActivity
import com.brimetia.live.liveshow.ui.user.adapter.EditAvatarsAdapter
import com.brimetia.live.liveshow.ui.user.viewmodel.ProfileAvatarsListLeftBlankViewModel
import com.brimetia.live.liveshow.ui.user.viewmodel.ProfileAvatarsViewModel
import com.brimetia.live.liveshow.view.widget.AppItemLayout
import com.brimetia.live.liveshow.view.wrapper.VipPurchaseGuideType
import com.brimetia.live.liveshow.view.wrapper.VipPurchaseGuideWrapper
import io.reactivex.android.schedulers.AndroidSchedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import quavarix.android.framework.data.common.model.ProfileSpecListModel
import quavarix.android.framework.data.user.model.AvatarProfileModel
import quavarix.android.framework.data.user.model.UserModel
import quavarix.android.framework.extension.AlertDialogExtension
import quavarix.android.framework.extension.createAndShow
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.logger.actions.BackLogAction
import quavarix.android.framework.logger.logLazy
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.sensorslog.SensorPosition
import quavarix.android.framework.storage.LocalStoreSettings
import quavarix.android.framework.view.AppDialog
import quavarix.android.framework.view.TitleBarLayout

class UserInfoEditActivity : BaseActivity() {

    /**
     * Created in initAvatarUserListView; every use goes through ?., so calls made before then do
     * nothing.
     */
    private var editAvatarsAdapter: EditAvatarsAdapter? = null
    /**
     * Cached profile that the count checks and the drag guide read. It is replaced only after a
     * successful fetch or avatar save, so after a local delete it still counts the removed avatar
     * until the server replies.
     */
    var localUser: UserModel? = null

    /**
     * Handed to the adapter's view holder config; it receives the tapped cell's model, and
     * showOptionsDialog acts on that model's type.
     */
    val itemClickListener: (Any?) -> Unit = {
        showOptionsDialog(it)
    }

    /**
     * Lazy so that the same helper instance goes to the adapter and is attached to the recycler
     * view.
     */
    private val itemTouchHelper: ItemTouchHelper by lazy {
        ItemTouchHelper(AvatarsTouchHelperCallback())
    }

    private val vipPurchaseWrapper: VipPurchaseGuideWrapper by lazy { VipPurchaseGuideWrapper() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_info_edit)
        MiniLiveShow.get().closeMiniLiveShow("其他被动关闭")
        // Null when no local user is stored; fillView then returns early and getUserData does
        // nothing, so the screen stays unfilled.
        localUser = LocalStoreSettings.getLocalUser().get() as UserModel?
        initAvatarUserListView()
        fillView(localUser)
        bindEvent()
        vipPurchaseWrapper.registerLifecycle(lifecycle)
        SensorsAppViewScreenLog.appViewScreen(SensorPosition.EditProfile)
    }

    override fun onResume() {
        super.onResume()
        // Refetches on every resume, so edits made in the nickname, description or spec screens
        // appear when the user comes back.
        getUserData()
    }

    private fun initAvatarUserListView() {
        editAvatarsAdapter = EditAvatarsAdapter(itemTouchHelper).also {
            it.viewHolderConfig.setEditItemClickListener(itemClickListener)
        }
        findViewById<RecyclerView>(R.id.avatarImagesRecyclerView).apply {
            layoutManager =
                LinearLayoutManager(this@UserInfoEditActivity, RecyclerView.HORIZONTAL, false)
            adapter = editAvatarsAdapter
        }
        itemTouchHelper.attachToRecyclerView(findViewById<RecyclerView>(R.id.avatarImagesRecyclerView))
    }

    fun fillView(user: UserModel?) {
        user ?: return
        findViewById<AppItemLayout>(R.id.alohaIdLayout).valueTextColor = -5658199
        findViewById<AppItemLayout>(R.id.alohaIdLayout).valueText = user.name
        findViewById<AppItemLayout>(R.id.userDescriptionLayout).contentText = user.summary

        // Rebuilds the strip as a blank leading cell, then each avatar in server order, then a
        // trailing add cell; with 3 avatars there are 5 cells and the avatars sit at positions 1
        // to 3.
        editAvatarsAdapter?.modelList?.clear()
        editAvatarsAdapter?.modelList?.add(ProfileAvatarsListLeftBlankViewModel())
        editAvatarsAdapter?.modelList?.addAll(user.avatarProfile)
        editAvatarsAdapter?.modelList?.add(ProfileAvatarsViewModel())
        editAvatarsAdapter?.notifyDataSetChanged()

        fillAvatarDragGuideView()
    }

    private fun fillAvatarDragGuideView() {
        // Reads localUser, not the adapter list: with 2 or more avatars the guide shows, while 1,
        // none or a null user hides it.
        findViewById<TextView>(R.id.dragGuideTextView).visibility =
            if ((localUser?.avatarProfile?.size ?: 0) > 1) View.VISIBLE else View.GONE

    }

    private fun getUserData() {
        localUser?.let {
            // The response is observed on the main thread because the success branch touches
            // views.
            networkStore.userService.userProfileView(it.userId(), true)
                .map(ResultDataHandler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Old spec rows are cleared first; otherwise each resume would add a second
                    // copy of every row.
                    findViewById<LinearLayout>(R.id.profileSpecItemlayout).removeAllViews()
                    createProfileSpecItem(it.user.profileSpecList)
                    // Stores the fetched user before assigning localUser and refilling, so the
                    // local store and the screen show the same profile.
                    LocalStoreSettings.getLocalUser().set(it.user)
                    localUser = it.user
                    fillView(localUser)
                }, {
                    ResultErrorHandler.handle(it, this)
                })?.let { addDisposable(it) }
        }
    }

    fun bindEvent() {
        findViewById<AppItemLayout>(R.id.alohaIdLayout).onSingleClick {
            NicknameChangeActivity.starter(this)
        }

        findViewById<TextView>(R.id.addMoreInfoBtn).onSingleClick {
            AddMoreInfoActivity.starter(this)
        }

        findViewById<AppItemLayout>(R.id.userDescriptionLayout).onSingleClick {
            ProfileDescEditActivity.starter(this)
        }

        // The title bar's left option logs the back action before closing the screen.
        findViewById<TitleBarLayout>(R.id.userInfoEditTitleBarLayout).setLeftOptionEvent {
            BackLogAction.logBack()
            finish()
        }
    }

    private fun createProfileSpecItem(profileSpecList: List<ProfileSpecListModel>?) {
        // Keeps specs that are primary or have at least one value; a non-primary spec with a null
        // or empty valueList gets no row.
        val tempSpecList = profileSpecList
            ?.filter { it.primary || !it.valueList.isNullOrEmpty() } //过滤掉非必填并且没填写的问题
        tempSpecList?.forEachIndexed { index, profileSpecModel ->
                val profileSpecItemView = AppItemLayout(this)
                profileSpecItemView.titleText = profileSpecModel.name
                // Value text by type: "region" maps the first label code to a region name;
                // "checkbox" joins all labels, so ["A","B"] becomes "A,B"; any other type shows
                // the first label plus its unit, such as "180" and "cm" giving "180cm", and leaves
                // the value unset when there is no label.
                when (profileSpecModel.type) {
                    "region" -> {
                        profileSpecModel.labelList?.firstOrNull()?.let { regionCode ->
                            profileSpecItemView.valueText =
                                AlohaLiveShow.applicationHelper.getRegionName(regionCode)
                        }
                    }
                    "checkbox" -> {
                        profileSpecItemView.valueText = profileSpecModel.labelList?.joinToString(",")
                    }
                    else -> {
                        if (profileSpecModel.labelList?.firstOrNull() != null) {
                            val label = profileSpecModel.labelList?.firstOrNull() ?: ""
                            val unit = profileSpecModel.unit ?: ""
                            profileSpecItemView.valueText = "${label}${unit}"
                        }
                    }
                }

                profileSpecItemView.contentText = null
                profileSpecItemView.nextIndicator = true
                // Every row but the last gets a divider; with 3 rows, indexes 0 and 1 get one.
                profileSpecItemView.bottomLine = index != tempSpecList.lastIndex
                profileSpecItemView.setBackgroundColor(Color.WHITE)
                findViewById<LinearLayout>(R.id.profileSpecItemlayout).addView(profileSpecItemView)

                profileSpecItemView.onSingleClick {
                    // Opens the spec editor for this type and item id; the row shows the new value
                    // after onResume refetches.
                    BaseProfileSpecActivity.start(
                        this,
                        profileSpecModel.type,
                        profileSpecModel.itemId
                    )
                }
            }
    }

    private fun showOptionsDialog(model: Any?) {
        // Avatar models in the strip at the moment the dialog opens; the image option's VIP check
        // uses this list.
        val list = editAvatarsAdapter?.modelList?.filterIsInstance<AvatarProfileModel>()
        val imageAvatarText: String
        val videoAvatarText: String
        val deleteAvatar: Boolean
        var deleteAvatarId: String? = null
        var modelIsVideo: Boolean = false

        // Trailing add cell: the max-count check runs first and ends here, without a dialog, when
        // the limit is reached; adding never offers delete.
        if (model is ProfileAvatarsViewModel) {
            if (checkAvatarMaxCount()) return
            SensorsKeyButtonClickLog.keyButtonClick(SensorPosition.EditProfile, "新增大头贴")
            imageAvatarText = getString(R.string.add_image_avatar)
            videoAvatarText = getString(R.string.add_video_avatar)
            deleteAvatar = false
        } else if (model is AvatarProfileModel) {
            SensorsKeyButtonClickLog.keyButtonClick(SensorPosition.EditProfile, "更换大头贴")
            imageAvatarText = getString(R.string.change_to_image_avatar)
            videoAvatarText = getString(R.string.change_to_video_avatar)
            deleteAvatar = checkAvatarCount()
            deleteAvatarId = model.avatarImage?.imageId
            modelIsVideo = model.avatarVideo != null
        } else {
            return
        }

        // One layout serves both adding and changing, so the labels and the delete row's
        // visibility are set in this callback.
        AppDialog.fromWindow(window)
            .withChangeSubViewCallback {
                it?.findViewById<TextView>(R.id.imageAvatarTextView)?.text = imageAvatarText
                it?.findViewById<TextView>(R.id.videoAvatarTextView)?.text = videoAvatarText
                it?.findViewById<View>(R.id.deleteLayout)?.visibility =
                    if (deleteAvatar) View.VISIBLE else View.GONE
            }
            .setContentLayout(R.layout.layout_avatar_option_selector)
            .withPosition(1)
            .bindSubViewClickEvent(
                mutableMapOf<Int, (AppDialog) -> Unit>(
                    R.id.imageAvatarTextView to { appDialog ->
                        if (imageAvatarText == getString(R.string.add_image_avatar)) {
                            SensorsKeyButtonClickLog.keyButtonClick(
                                SensorPosition.EditProfile,
                                "头像大头贴"
                            )
                        } else if (imageAvatarText == getString(R.string.change_to_image_avatar)) {
                            SensorsKeyButtonClickLog.keyButtonClick(
                                SensorPosition.EditProfile,
                                "更换为头像大头贴"
                            )
                        }
                        appDialog.hide()
                        // A non-VIP user who already has an avatar and is adding one (no replace
                        // id) gets the purchase guide. A non-VIP user with no avatars can add a
                        // first one, and replacing an existing avatar skips the guide.
                        val notVip = VipPurchaseGuideWrapper.isNotVip()
                        if (!list.isNullOrEmpty() && deleteAvatarId.isNullOrEmpty() && notVip) {
                            vipPurchaseWrapper.showVipPurchaseDialog(
                                this,
                                VipPurchaseGuideType.MultiAvatar
                            )
                        } else {
                            EditAvatarActivity.starter(this, deleteAvatarId)
                        }
                    },

                    R.id.videoAvatarTextView to { appDialog ->
                        if (videoAvatarText == getString(R.string.add_video_avatar)) {
                            SensorsKeyButtonClickLog.keyButtonClick(
                                SensorPosition.EditProfile,
                                "动态头像大头贴"
                            )
                        } else if (videoAvatarText == getString(R.string.change_to_video_avatar)) {
                            SensorsKeyButtonClickLog.keyButtonClick(
                                SensorPosition.EditProfile,
                                "更换为动态头像大头贴"
                            )
                        }
                        appDialog.hide()

                        // Unlike the image option, any video action, adding or changing, needs
                        // VIP.
                        if (VipPurchaseGuideWrapper.isNotVip()) {
                            vipPurchaseWrapper.showVipPurchaseDialog(
                                this,
                                VipPurchaseGuideType.VideoAvatar
                            )
                        } else {
                            // Replacing a video avatar is always allowed. Otherwise the editor
                            // opens only if there is no video avatar yet; short-circuiting skips
                            // haveVideoAvatars and its alert when the tapped avatar is a video.
                            if (modelIsVideo || !haveVideoAvatars()) {
                                EditVideoAvatarActivity.starter(this, deleteAvatarId)
                            }
                        }
                    },

                    R.id.deleteLayout to { appDialog ->
                        appDialog.hide()
                        // Uses the model the dialog was opened for, captured when the dialog was
                        // built.
                        deleteAvatar(model)
                    },

                    R.id.cancelTextView to { appDialog ->
                        appDialog.hide()
                    }
                ))
            .show()
    }

    /**
     * Checks localUser's avatars for any with a video and, as a side effect, shows the limit alert
     * when one exists.
     */
    private fun haveVideoAvatars(): Boolean {
        var hasVideoAvatars = false

        localUser?.avatarProfile?.let { avatars ->
            hasVideoAvatars = avatars.filter { it.avatarVideo != null }.isNotEmpty()
        }

        if (hasVideoAvatars) {
            AlertDialogExtension.instance
                .createBuilder(this)
                .setMessage(R.string.video_avatar_count_limit)
                .setPositiveButton(R.string.confirm, null)
                .createAndShow()

        }
        return hasVideoAvatars
    }

    private fun deleteAvatar(model: Any?) {
        if (model !is AvatarProfileModel) return
        // Found with indexOf, so it depends on the model's equality; -1 (not found or no adapter)
        // changes nothing.
        var position = editAvatarsAdapter?.modelList?.indexOf(model) ?: -1
        if (position >= 0) {
            // Only the adapter list changes here; the server is updated by the AvatarMoveEndEvent
            // handler, which rebuilds its request from this list.
            editAvatarsAdapter?.modelList?.removeAt(position)
            editAvatarsAdapter?.notifyDataSetChanged()

            EventBus.getDefault().post(AvatarMoveEndEvent())
        }
    }

    /**
     * True when localUser has 2 or more avatars, which is when deletion is allowed.
     */
    private fun checkAvatarCount(): Boolean {
        val count = localUser?.avatarProfile?.size ?: 0
        return count > 1
    }

    private fun checkAvatarMaxCount(): Boolean {
        val count = localUser?.avatarProfile?.size ?: 0
        // True, with an alert, once localUser has 6 or more avatars; at 5 adding is still allowed.
        if (count > 5) {
            AlertDialogExtension.instance
                .createBuilder(this)
                .setMessage(R.string.video_avatar_count_max_limit)
                .setPositiveButton(R.string.confirm, null)
                .createAndShow()
            return true
        }
        return false
    }

    /**
     * A sticky event is still delivered if it was posted before this subscriber registered;
     * removing it stops it from being delivered again on a later registration.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(event: RefreshEditUserInfoViewEvent) {
        //移除粘性事件
        EventBus.getDefault().removeStickyEvent(event)
        getUserData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: AvatarMoveEndEvent) {
        logLazy { "deleteAvatar tag 2" }
        // Walks the strip in its current order and collects each avatar's image id, so the list
        // order is the new avatar order. The video and cover ids come from an avatar that has a
        // video; if several do, the last one wins.
        val imageIds = mutableListOf<String?>()
        var videoId: String? = ""
        var coverId: String? = ""
        editAvatarsAdapter?.modelList?.forEach {
            if (it is AvatarProfileModel){
                if (it.avatarVideo != null){
                    videoId = it.avatarVideo?.videoId
                    coverId = it.avatarImage?.imageId
                }
                imageIds.add(it.avatarImage?.imageId)
            }
        }
        // A loading indicator covers the request; both branches hide it.
        showLoading()
        networkStore.userService.userAvatarMultiPro(imageIds, videoId, coverId)
            .map(ResultDataHandler())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                hideLoading()
                // Marks the local user info as changed and stores the returned user. The strip
                // isn't refilled, so the order the user arranged stays on screen; only the drag
                // guide is recomputed.
                LocalStore.setLocalUserInfoChanged(true)
                LocalStoreSettings.getLocalUser().set(it.user)
                localUser = it.user
                fillAvatarDragGuideView()
            }, {
                hideLoading()
                // On failure the strip keeps the local edit while localUser keeps the previous
                // avatars.
                ResultErrorHandler.handle(it)
            })?.let {
                addDisposable(it)
            }
    }

    companion object {
        /**
         * A null context does nothing; otherwise the screen is started, followed by a custom
         * transition.
         */
        fun starter(activity: Context?) {
            activity?.apply {
                startActivity(Intent(this, UserInfoEditActivity::class.java))
                overridePendingTransition(this)
            }
        }
    }
}
