/*
 * Searches users by keyword and lists the matches. The keyword is read from the edit text when the
 * search text is tapped or the keyboard's search action fires. showResult then replaces the whole
 * list and toggles the empty message. Tapping a user row opens that profile with a search-sourced
 * sensor context. A new search does not cancel one still running, so each answer is drawn as it
 * arrives.
 */
package com.brimetia.live.liveshow.ui.search

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.search.SearchResult
import com.brimetia.live.liveshow.ui.BaseActivity
import com.brimetia.live.liveshow.ui.user.activity.ProfileActivity
import com.brimetia.live.liveshow.ui.user.adapter.UserListAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import quavarix.android.framework.data.user.model.UserModel
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.logger.LoggerModuleInfo
import quavarix.android.framework.logger.proto.ActionLog
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.sensorslog.ProfileSensorContext
import quavarix.android.framework.sensorslog.SensorPosition

/**
 * User search, opened from the Match tab's search icon: a keyword goes to SearchService.searchUser
 * and the users found are listed; a tap opens the user's profile.
 */
class SearchActivity : BaseActivity() {

    private val userListAdapter = UserListAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        findViewById<ImageView>(R.id.searchBackImageView).onSingleClick { finish() }
        findViewById<RecyclerView>(R.id.searchRecyclerView).apply {
            layoutManager = LinearLayoutManager(this@SearchActivity)
            adapter = userListAdapter
        }
        // Only UserModel rows react to a tap.
        userListAdapter.viewHolderConfig.setItemClickAction { model ->
            if (model is UserModel) openUserProfile(model)
        }
        findViewById<TextView>(R.id.searchTextView).onSingleClick { search() }
        // Returns true only for the search action, which marks it handled. Other actions, such as
        // next or done, fall through to the default handling.
        findViewById<EditText>(R.id.searchEditText).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) search()
            actionId == EditorInfo.IME_ACTION_SEARCH
        }
    }

    /**
     * A blank keyword sends nothing.
     */
    private fun search() {
        // Surrounding whitespace is dropped, so "  abc " is sent as "abc" and "   " is not sent.
        val keyword = findViewById<EditText>(R.id.searchEditText).text.toString().trim()
        if (keyword.isEmpty()) return
        // A failure leaves the previous results on screen and hands the error to
        // ResultErrorHandler.
        networkStore.searchService.searchUser(keyword)
            .map(ResultDataHandler())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ showResult(it) }, { ResultErrorHandler.handle(it, this) })
            .let { addDisposable(it) }
    }

    private fun showResult(result: SearchResult) {
        userListAdapter.modelList.clear()
        userListAdapter.addModels(result.list)
        userListAdapter.notifyDataSetChanged()
        // The empty message shows when the answer has no users and hides again after a search that
        // finds some.
        findViewById<TextView>(R.id.searchEmptyTextView).visibility =
            if (userListAdapter.modelList.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun openUserProfile(model: UserModel) {
        // Only model.me and the Search position come from here; the other slots are null or
        // Unknown.
        val sensorContext = ProfileSensorContext(
            null,
            null,
            model.me,
            SensorPosition.Search,
            SensorPosition.Unknown,
            LoggerModuleInfo(ActionLog.ActionLogModule.Unknown, null, null),
            null
        )
        ProfileActivity.starter(this, model, sensorContext)
    }

    companion object {
        /**
         * A null context opens nothing.
         */
        fun starter(context: Context?) {
            context?.startActivity(Intent(context, SearchActivity::class.java))
        }
    }
}
