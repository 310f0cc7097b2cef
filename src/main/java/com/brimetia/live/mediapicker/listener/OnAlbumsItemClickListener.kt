/*
 * A listener told which album was chosen and its position in the list.
 */
package com.brimetia.live.mediapicker.listener

import com.brimetia.live.mediapicker.entity.Album

interface OnAlbumsItemClickListener {
    fun onItemClick(album: Album, position: Int)
}
