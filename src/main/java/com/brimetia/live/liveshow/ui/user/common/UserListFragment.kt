package com.brimetia.live.liveshow.ui.user.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brimetia.live.liveshow.ui.BaseFragment
import com.brimetia.live.liveshow.ui.user.adapter.UserListAdapter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import quavarix.android.framework.data.user.model.UserModel
import quavarix.android.framework.data.user.result.UserMatchListResult
import quavarix.android.framework.network.result.Result
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.view.listener.LoadMoreListener
import quavarix.android.framework.view.recyclerview.FooterViewModel
import quavarix.android.framework.view.recyclerview.ViewHolderConfig

/**
 * A list of users (aloha lists, blacklist, a post's likers). Its host sets the request through
 * getUserMatchList, which gets the last loaded user's id for the next page (null for the first),
 * and the click handlers through viewConfig.
 */
class UserListFragment : BaseFragment() {

    var viewConfig = ViewHolderConfig()

    var getUserMatchList: ((String?) -> Observable<Result<UserMatchListResult<UserModel>>>)? = null

    /**
     * Set by the pager when it shows again; the list then reloads from its first page on resume.
     */
    var refreshData = false

    val fragmentTag: String by lazy { "UserListFragment@${hashCode()}" }

    private var nextCursorId: String? = null

    private val userListAdapter by lazy {
        UserListAdapter().apply {
            viewHolderConfig.itemClickCallback = viewConfig.itemClickCallback
            viewHolderConfig.setViewClickActions(viewConfig.viewClickCallbacks)
        }
    }

    private val loadMoreListener by lazy {
        LoadMoreListener {
            nextCursorId?.takeIf { it.isNotEmpty() }?.let { getData(it) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return RecyclerView(inflater.context).apply {
            layoutManager = LinearLayoutManager(inflater.context)
            adapter = userListAdapter
            addOnScrollListener(loadMoreListener)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getData(null)
    }

    override fun onResume() {
        super.onResume()
        if (refreshData) {
            refreshData = false
            getData(null)
        }
    }

    private fun getData(cursor: String?) {
        val request = getUserMatchList?.invoke(cursor) ?: return
        loadMoreListener.setLoading(true)
        val disposable = request
            .map(ResultDataHandler())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                // A first page replaces the list; a footer stays while the server gives a cursor.
                if (cursor == null) {
                    userListAdapter.modelList.clear()
                    userListAdapter.modelList.add(FooterViewModel())
                }
                nextCursorId = result.nextCursorId
                userListAdapter.addModels(result.list)
                if (nextCursorId.isNullOrEmpty()) {
                    userListAdapter.removeFootView()
                }
                userListAdapter.notifyDataSetChanged()
                loadMoreListener.setLoading(false)
            }, {
                loadMoreListener.setLoading(false)
                ResultErrorHandler.handle(it, startRequestContext)
            })
        addDisposable(disposable)
    }

    /**
     * Shows the changed data of a listed user (compared by id) in its row.
     */
    fun userDataChangeNotify(userModel: UserModel?) {
        val index = userListAdapter.modelList.indexOfFirst { it is UserModel && it.userId() == userModel?.userId() }
        if (userModel != null && index >= 0) {
            userListAdapter.modelList[index] = userModel
            userListAdapter.notifyItemChanged(index)
        }
    }

    /**
     * Drops the row of this user (compared by id), as when it is unblocked or no longer aloha'd.
     */
    fun removeUserFromList(userModel: UserModel) {
        val index = userListAdapter.modelList.indexOfFirst { it is UserModel && it.userId() == userModel.userId() }
        if (index >= 0) {
            userListAdapter.modelList.removeAt(index)
            userListAdapter.notifyItemRemoved(index)
        }
    }
}
