package com.brimetia.live.liveshow.ui.feed.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.BaseActivity
import com.brimetia.live.liveshow.ui.feed.FeedListPagerDataSource
import com.brimetia.live.liveshow.ui.feed.ProfileFeedListCache
import com.brimetia.live.liveshow.ui.feed.fragment.TrendFeedListFragment
import quavarix.android.framework.sensorslog.FeedSensorContext
import quavarix.android.framework.view.TitleBarLayout

/**
 * A stream of whole posts opened from a grid of thumbnails (a profile, my liked posts, posts I'm
 * tagged in), starting at the one tapped and paging on with the grid's own request.
 */
class FeedDetailListActivity : BaseActivity() {

    companion object {
        private const val TITLE = "FeedDetailListTitle"
        private const val DATA_SOURCE_KEY = "FeedDetailListDataSourceKey"

        /**
         * The data source holds a request, so it stays in ProfileFeedListCache and the intent
         * carries its key.
         */
        fun starter(context: Context, dataSource: FeedListPagerDataSource, title: String?, sensorContext: FeedSensorContext) {
            val key = System.identityHashCode(dataSource).toString()
            ProfileFeedListCache.feedCache[key] = dataSource
            context.startActivity(Intent(context, FeedDetailListActivity::class.java)
                    .putExtra(TITLE, title)
                    .putExtra(DATA_SOURCE_KEY, key)
                    .putExtra(FeedSensorContext::class.java.name, sensorContext))
            overridePendingTransition(context)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feed_detail_list)
        findViewById<TitleBarLayout>(R.id.feedDetailListTitleBarLayout).apply {
            setTitle(intent.getStringExtra(TITLE))
            setLeftOptionEvent { finish() }
        }
        val key = intent.getStringExtra(DATA_SOURCE_KEY)
        val sensorContext = intent.getSerializableExtra(FeedSensorContext::class.java.name) as? FeedSensorContext
        if (key == null || sensorContext == null || !ProfileFeedListCache.feedCache.containsKey(key)) {
            finish()
            return
        }
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.feedDetailListContainer, TrendFeedListFragment.newInstance(key, sensorContext))
                    .commit()
        }
    }
}
