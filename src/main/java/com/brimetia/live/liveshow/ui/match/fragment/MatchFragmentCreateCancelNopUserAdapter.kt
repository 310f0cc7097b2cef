/*
 * Function object that creates a MatchUserAdapter, passing true to its constructor.
 */
package com.brimetia.live.liveshow.ui.match.fragment

import com.brimetia.live.liveshow.ui.match.adapter.MatchUserAdapter

internal object MatchFragmentCreateCancelNopUserAdapter : () -> MatchUserAdapter{
    override fun invoke(): MatchUserAdapter {
        return MatchUserAdapter(true)
    }
}
