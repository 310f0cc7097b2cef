/*
 * Function object that creates a MatchUserAdapter with its default constructor arguments.
 */
package com.brimetia.live.liveshow.ui.match.fragment

import com.brimetia.live.liveshow.ui.match.adapter.MatchUserAdapter

internal object MatchFragmentCreateUserAdapter : () -> MatchUserAdapter{
    override fun invoke(): MatchUserAdapter {
        return MatchUserAdapter()
    }
}
