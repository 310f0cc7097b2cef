/*
 * Callback that receives the position of a clicked list item.
 */
package com.brimetia.live.liveshow.view.listener

interface OnRecyclerViewItemClickListener {

    fun onItemClick(position: Int)
}
