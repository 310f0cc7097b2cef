/*
 * Fresco subscriber that restarts the fragment's animation once an image data source finishes,
 * whether it failed or produced a result.
 */
package com.brimetia.live.liveshow.ui.match.fragment

import com.facebook.datasource.BaseDataSubscriber
import com.facebook.datasource.DataSource

class MatchFragmentImageDownloadSubscriber constructor(private val fragment: MatchFragment) : BaseDataSubscriber<Boolean>() {
    override fun onFailureImpl(dataSource: DataSource<Boolean>) {
        // The work is posted with runOnUiThread, and nothing runs if the fragment has no activity.
        fragment.activity?.runOnUiThread {
            fragment.startAnimation()
        }
    }

    override fun onNewResultImpl(dataSource: DataSource<Boolean>) {
        fragment.activity?.runOnUiThread {
            fragment.startAnimation()
        }
    }
}
