/*
 * Returns the config string for the feed recommendation card, preferring the older experiment code
 * over the newer one.
 */
package com.brimetia.live.liveshow.abtesthelper

import quavarix.android.framework.abtest.AbTestManager

/**
 * Desc: feed 添加推荐卡片
 * <p>
 */
class FeedRecommendAbTestHelper {
    companion object {
        private const val FeedRecommendCode = "FeedRecommend_4.17.12"

        private const val FeedRecommendGroupA = "FeedRecommend_4.17.12_A"
        private const val FeedRecommendGroupB = "FeedRecommend_4.17.12_B"
        private const val FeedRecommendGroupC = "FeedRecommend_4.17.12_C"

        private const val NewFeedRecommendCode = "FeedRecommend_4.19.0"

        private const val NewFeedRecommendGroupA = "FeedRecommend_4.19.0_A"
        private const val NewFeedRecommendGroupB = "FeedRecommend_4.19.0_B"


        /**
         * Both entries are read. If the first code has an entry, its config is returned even when
         * that config is null. Only when it has no entry is the second code's config, or null,
         * returned, and a null map gives null.
         */
        fun showFeedRecommend(): String? {
            val model = AbTestManager.getAbTestCodeMap()?.get(FeedRecommendCode)
            val newModel = AbTestManager.getAbTestCodeMap()?.get(NewFeedRecommendCode)
            if (model != null){
                return model.config
            }else{
                return newModel?.config
            }
        }
    }
}
