package com.brimetia.live.liveshow.ui.feed

import io.reactivex.Observable
import quavarix.android.framework.data.feed.model.FeedModel
import quavarix.android.framework.network.result.ListResult
import quavarix.android.framework.network.result.Result

/**
 * nextCursor, observableGenerator, the generator's cursor argument and its request may all be null.
 */
class FeedListPagerDataSource(val feedList: List<FeedModel>, val startPosition: Int, val nextCursor: String?, val observableGenerator: ((cursor: String?) -> Observable<Result<ListResult<FeedModel>>>?)?)
