/*
 * Shows one thumbnail in a horizontal strip of video frames. `creator` must set the item count,
 * edge paddings and thumbnail generator, because `config` reads them and `listener` is lateinit.
 * Each bind clears the image and sets the edge margins. It then fetches the bitmap on the io
 * scheduler and sets it on the main thread, keeping at most one subscription per holder.
 */
package com.brimetia.live.liveshow.ui.publisher.holder

import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.publisher.adapter.GeneratThumbnail
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.view_holder_video_frame.view.*
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

class VideoFrameHolder (itemView: View) : BaseRecyclerViewHolder(itemView) {
    private var totalCount: Int = 1
    private var paddingStart: Int = 0
    private var paddingEnd: Int = 0
    private lateinit var listener: GeneratThumbnail
    private var disposable: Disposable? = null

    override fun config(model: Any?) {
        // The model is a Float frame position, truncated to Long for the generator; for example,
        // 2.9f requests 2.
        if (model is Float) {
            val layoutParms = itemView.frameView.layoutParams as RelativeLayout.LayoutParams
            itemView.frameView.setImageBitmap(null)
            // Only the first and last positions get the outer margin, and position 0 wins when
            // totalCount is 1. Middle items are reset to zero because a recycled holder keeps its
            // old margins.
            if (adapterPosition == 0) {
                layoutParms.setMargins(paddingStart, 0, 0, 0)
            } else if (adapterPosition == totalCount - 1) {
                layoutParms.setMargins(0, 0, paddingEnd, 0)
            }else{
                layoutParms.setMargins(0, 0, 0, 0)
            }
            itemView.frameView.layoutParams = layoutParms
            // Disposing the previous request stops a slow earlier thumbnail from landing on a
            // holder that is now bound to another frame.
            disposable?.dispose()
            disposable = Observable.fromCallable{
                listener.generateThumbnailImageWith(model.toLong())
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    itemView.frameView.setImageBitmap(it)
                },{
                })
        }
    }

    companion object{
        fun creator(
            parent: ViewGroup,
            totalCount: Int,
            paddingStart: Int,
            paddingEnd: Int,
            listener: GeneratThumbnail
        ): VideoFrameHolder{
            val holder = VideoFrameHolder(
                parent.appInflate(
                    R.layout.view_holder_video_frame
                )
            )
            holder.totalCount = totalCount
            holder.paddingStart = paddingStart
            holder.paddingEnd = paddingEnd
            holder.listener = listener
            return holder
        }
    }
}
