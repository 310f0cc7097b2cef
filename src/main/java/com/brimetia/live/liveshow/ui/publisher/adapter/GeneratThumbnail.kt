/*
 * Supplies a thumbnail bitmap for a time value; the result may be null.
 */
package com.brimetia.live.liveshow.ui.publisher.adapter

import android.graphics.Bitmap

interface GeneratThumbnail {

    fun generateThumbnailImageWith(time: Long): Bitmap?

}
