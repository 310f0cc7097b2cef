/*
 * Pairs a pager attribute with an action that turns an Int into an optional BaseFragment.
 */
package com.brimetia.live.liveshow.framework.url.model

import com.brimetia.live.liveshow.ui.BaseFragment

class RouterUrlModel(val pagerAttribute: PagerAttributeInterface,
                     val action: (Int) -> BaseFragment?)
