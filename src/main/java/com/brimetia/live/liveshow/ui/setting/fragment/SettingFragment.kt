/*
 * Builds the Me tab as one RecyclerView list from four pieces of state: the user, the game
 * entrance, the rank and the balance. Each piece is filled by its own request. loadData runs on
 * every resume and on every bottomTabSelected call, and starts all four requests at once. Each
 * success stores its piece and rebuilds the entire list through fillList, so the list fills in as
 * answers arrive in any order. Row taps and taps on views inside a row go through click handlers
 * set once when the adapter is first used. A failed request leaves the earlier piece in place.
 */
package com.brimetia.live.liveshow.ui.setting.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.feed.activity.PraisedFeedActivity
import com.brimetia.live.liveshow.ui.feed.activity.TaggedMeFeedActivity
import com.brimetia.live.liveshow.ui.main.fragment.BaseMainPageFragment
import com.brimetia.live.liveshow.ui.setting.activity.SettingActivity
import com.brimetia.live.liveshow.ui.user.activity.FollowUserListActivity
import com.brimetia.live.liveshow.ui.user.activity.FollowingUserListActivity
import com.brimetia.live.liveshow.ui.user.activity.ProfileActivity
import com.brimetia.live.liveshow.ui.user.adapter.ProfileListAdapter
import com.brimetia.live.liveshow.ui.user.viewmodel.BalanceViewModel
import com.brimetia.live.liveshow.ui.user.viewmodel.LiveShowLevelViewModel
import com.brimetia.live.liveshow.ui.user.viewmodel.ProfileHeaderPasterViewModel
import com.brimetia.live.liveshow.ui.user.viewmodel.ProfileListViewModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import quavarix.android.framework.data.user.model.UserModel
import quavarix.android.framework.data.user.result.GameEntranceResult
import quavarix.android.framework.data.user.result.UserRankResult
import quavarix.android.framework.logger.LoggerModuleInfo
import quavarix.android.framework.logger.proto.ActionLog
import quavarix.android.framework.network.result.Result
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.router.UrlRouter
import quavarix.android.framework.sensorslog.ProfileSensorContext
import quavarix.android.framework.sensorslog.SensorPosition
import quavarix.android.framework.storage.LocalStoreSettings

/**
 * The Me tab (MainActivity's Setting tab): the own header (aloha counts, posts, VIP card or paster
 * ad), the games, the live level, the wallet and the entries to liked and tagged posts and to the
 * settings. It loads again each time it shows.
 */
class SettingFragment : BaseMainPageFragment() {

    /**
     * Starts from the stored user so the header shows before the network answers. Without a stored
     * user id, loadData sends nothing.
     */
    private var user: UserModel? = LocalStoreSettings.localUser.get()
    private var gameEntrance: GameEntranceResult? = null
    private var userRank: UserRankResult? = null
    /**
     * Null until the balance request succeeds; fillList then prefers it over the user's own
     * balance.
     */
    private var balance: Long? = null

    /**
     * Built on first use in onViewCreated, so the click handlers are attached once.
     */
    private val profileListAdapter by lazy {
        ProfileListAdapter().apply {
            // A list row runs its own action, and the wallet row opens the purchase URL from the
            // stored constants.
            viewHolderConfig.setItemClickAction { model ->
                when (model) {
                    is ProfileListViewModel -> model.action?.invoke()
                    is BalanceViewModel -> UrlRouter.openUrl(activity, LocalStoreSettings.constantsResult.get()?.urlModel?.urlPurchasePay)
                }
            }
            // Handlers for views inside a row, keyed by view id. Only the paster handler uses the
            // row model; the others ignore it.
            viewHolderConfig.setViewClickActions(mutableMapOf(
                R.id.avatarImageView to { _: Any? -> openOwnProfile() },
                R.id.photoCountTextView to { _: Any? -> openOwnProfile() },
                R.id.followCountView to { _: Any? -> FollowUserListActivity.starter(activity) },
                R.id.followingCountTextView to { _: Any? -> FollowingUserListActivity.starter(activity) },
                R.id.vipCardView to { _: Any? -> UrlRouter.openUrl(activity, LocalStoreSettings.constantsResult.get()?.urlModel?.urlVipMe) },
                R.id.pasterImageView to { model: Any? -> UrlRouter.openUrl(activity, (model as? ProfileHeaderPasterViewModel)?.profilePasterAd?.url) }
            ))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_setting, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.settingRecyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = profileListAdapter
        }
        // Draws at once from the stored user, before onResume loads anything.
        fillList()
    }

    override fun onResume() {
        super.onResume()
        loadData()
    }

    override fun bottomTabSelected() {
        loadData()
    }

    override fun getCurrentAppStartOrEndPageName(): SensorPosition? = SensorPosition.Setting

    private fun loadData() {
        // The user id comes from the stored or last loaded user; without one, none of the four
        // requests is sent.
        val userId = user?.userId() ?: return
        // The fresh user replaces both the field and the stored copy, so the next time the
        // fragment is created it starts from this user.
        request(networkStore.userService.userProfileView(userId)) {
            user = it.user
            LocalStoreSettings.localUser.set(it.user)
        }
        request(networkStore.userService.gameEntrance()) { gameEntrance = it }
        request(networkStore.userService.userRank) { userRank = it }
        request(networkStore.billingService.balance()) { balance = it.balance }
    }

    /**
     * Each success runs its setter and then rebuilds the whole list, so four answers mean four
     * rebuilds. A failure changes nothing on screen.
     */
    private fun <T> request(observable: Observable<Result<T>>, success: (T) -> Unit) {
        val disposable = observable
            .map(ResultDataHandler())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                success(it)
                fillList()
            }, {
                ResultErrorHandler.handle(it, startRequestContext)
            })
        addDisposable(disposable)
    }

    /**
     * Rows in order: header, games, live level (only for a user with one), wallet, entries.
     */
    private fun fillList() {
        val models = profileListAdapter.modelList
        models.clear()
        // With no user, there is no header row.
        user?.let { models.add(ProfileHeaderPasterViewModel(it, gameEntrance?.profilePasterAd)) }
        // Game rows follow the header in the server's order.
        gameEntrance?.game?.let { models.addAll(it) }
        // The level icon comes from the user, so it can be null even when the rank has a level.
        userRank?.rank2Level?.let { models.add(LiveShowLevelViewModel(it, user?.levelIcon)) }
        // The balance falls back from the balance request to the user's own balance, then to 0.
        // With no balance answer yet and a user balance of 120, the row shows 120.
        models.add(BalanceViewModel(balance ?: user?.balance ?: 0))
        // Each entry row carries its click action as a lambda, which the item click handler
        // invokes.
        models.add(ProfileListViewModel(R.mipmap.heart_icon, getString(R.string.praised_post)) { PraisedFeedActivity.starter(activity) })
        models.add(ProfileListViewModel(R.mipmap.nick_icon, getString(R.string.taged_post)) { TaggedMeFeedActivity.starter(activity) })
        models.add(ProfileListViewModel(R.mipmap.edit_user_info, getString(R.string.setting)) { SettingActivity.starter(activity) })
        profileListAdapter.notifyDataSetChanged()
    }

    private fun openOwnProfile() {
        // Does nothing without a user; otherwise opens the own profile, marked as opened from the
        // Setting page.
        val me = user ?: return
        val module = LoggerModuleInfo(ActionLog.ActionLogModule.Profile, ActionLog.ActionLogModule.Unknown, ActionLog.ActionLogModule.Unknown)
        ProfileActivity.starter(activity, me, ProfileSensorContext(null, null, true, SensorPosition.Setting, SensorPosition.Unknown, module, null))
    }
}
