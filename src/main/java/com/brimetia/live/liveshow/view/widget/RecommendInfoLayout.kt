/*
 * Shows a white panel that lists recommended users, each row with a checkbox, and a button that
 * follows the checked ones. On construction it inflates its layout, makes a row tap flip that
 * row's check, and requests recommendations for the stored local user. A response replaces the
 * adapter's list. The button sends the checked users' ids to recommendAloha and reports that the
 * request ended through alohaRequestCallback.
 */
package com.brimetia.live.liveshow.view.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.store.NetworkStore

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

import quavarix.android.framework.data.user.model.LiveRecommendModel
import quavarix.android.framework.data.user.model.UserModel
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.network.result.ListResult
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.storage.LocalStoreSettings
import quavarix.android.framework.logger.ToastUtils
import quavarix.android.framework.view.AHImageView
import quavarix.android.framework.view.recyclerview.BaseRecyclerAdapter
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

class RecommendInfoLayout: FrameLayout {

    val networkStore: NetworkStore by lazy {
        NetworkStore()
    }

    var cursor: String? = null

    val recommendAdapter:RecommendAdapter by lazy {
        RecommendAdapter()
    }

    /**
     * This is the same list instance the adapter renders, so editing it and then calling
     * notifyDataSetChanged updates the rows. It is read from the lazy adapter during property
     * initialization, which runs before any constructor calls initView.
     */
    val modelList: MutableList<Any> = recommendAdapter.modelList


    constructor(context: Context): super(context){
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?):super(context, attrs){
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs,defStyleAttr){
        initView()
    }

    /**
     * PageChange calls this with modelList when a recommendation response arrives, before the list
     * is refilled.
     */
    var recommendRequestCallback: ((List<Any>) -> Unit)? = null

    /**
     * Called once a follow request ends, whether it succeeded or failed.
     */
    var alohaRequestCallback: (() -> Unit)? = null

    fun initView() {
        appInflate(R.layout.layout_live_recommend, true)

        setBackgroundColor(Color.WHITE)

        // A tap on a row toggles its check and redraws the whole list. Entries that are not
        // RecommendModel are ignored.
        recommendAdapter.viewHolderConfig.onItemClick {
            if (it is RecommendModel) {
                it.isChecked = !it.isChecked
                recommendAdapter.notifyDataSetChanged()
            }
        }

        findViewById<RecyclerView>(R.id.recommendRecyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = recommendAdapter
        }

        // Recommend button
        findViewById<LinearLayout>(R.id.recommendImageBtn)
            .onSingleClick {

                // Collects the ids of checked rows. A row whose user is null contributes null,
                // which filterNotNull drops later. For example, with three rows and two of them
                // checked, two ids are sent.
                val personToFollow = recommendAdapter.modelList
                    .filter {
                        it is RecommendModel && it.isChecked
                    }
                    .map {
                        (it as RecommendModel).user?.userId()
                    }

                // The emptiness test counts checked rows, not non-null ids.
                if (personToFollow.isEmpty()) {
                    ToastUtils.showSuccess(context, R.string.no_chose_person_to_follow)
                } else {
                    networkStore
                        .liveShowService
                        .recommendAloha(personToFollow.filterNotNull().toMutableList())
                        .map(ResultDataHandler())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally(Action {
                            // doFinally runs after both the success handler and the error handler.
                            alohaRequestCallback?.invoke()
                        })
                        .subscribe(Consumer {
                            ToastUtils.showSuccess(context, R.string.recommend_follow)
                        }, Consumer {
                            ResultErrorHandler.handle(it)
                        })
                }

            }
        // Loads the first page of recommendations as soon as the view is built.
        PageChange()
    }

    fun PageChange() {
        // No request is made when no local user is stored.
        LocalStoreSettings.getLocalUser().get()?.let {
            networkStore.liveShowService
                .recommendUser(it.userId(), null)
                .map(ResultDataHandler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<ListResult<LiveRecommendModel>> {
                    // Responses are dropped unless the view's activated state is set, so rows only
                    // appear once a caller activates this view.
                    if (!isActivated) {
                        return@Consumer
                    }

                    recommendRequestCallback?.invoke(modelList)

                    modelList.apply {
                        // A null list leaves the existing rows in place. Otherwise every row is
                        // rebuilt, checked by default, keeping the user and the tag.
                        it.list?.let { list ->
                            clear()
                            addAll(list.map { RecommendModel(true, it.user, it.tag) })
                            recommendAdapter.notifyDataSetChanged()
                        }
                    }
                    recommendAdapter.notifyDataSetChanged()


                }, Consumer {
                    ResultErrorHandler.handle(it)
                })

        }
    }


    /**
     * Each new holder is bound to the shared viewHolderConfig, which is how row taps reach the
     * toggle set up in initView.
     */
    inner class RecommendAdapter : BaseRecyclerAdapter() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder {
            val holder = RecommendViewHolder(parent.appInflate(R.layout.recycler_item_recommend))
            holder.bindViewClickEvent(viewHolderConfig)
            return holder
        }
    }

    inner class RecommendViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {

        /**
         * Models that are not RecommendModel leave the row untouched. The avatar is loaded only
         * when avatarImage is non-null, passing default_avatar along with it.
         */
        override fun config(model: Any?) {
            when (model) {
                is RecommendModel -> {
                    model.user?.avatarImage?.let {
                        itemView.findViewById<AHImageView>(R.id.recommendImage).appLoad(
                            it,
                            R.mipmap.default_avatar
                        )
                    }
                    itemView.findViewById<TextView>(R.id.recommendName).text = model.user?.name
                    itemView.findViewById<TextView>(R.id.recommendDesc).text = model.tag

                    // Both branches set an image, so a recycled row never keeps the checkbox state
                    // of its previous model.
                    if (model.isChecked) {
                        itemView.findViewById<ImageView>(R.id.checkboxImageView).setImageResource(R.mipmap.checkbox_checked)
                    } else {
                        itemView.findViewById<ImageView>(R.id.checkboxImageView)
                            .setImageResource(R.mipmap.checkbox_normal)
                    }
                }
            }
        }
    }


    /**
     * tag has no default value, so every caller must supply it, while isChecked starts as true.
     */
    data class RecommendModel(var isChecked: Boolean = true, var user: UserModel? = null, var tag: String?)

}
