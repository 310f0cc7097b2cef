/*
 * Exposes a pager's name and integer index for routing models to read.
 */
package com.brimetia.live.liveshow.framework.url.model

interface PagerAttributeInterface {

    val pagerName: String
    val pagerIndex: Int
}
