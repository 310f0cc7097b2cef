/*
 * Builds Fresco image requests from an ImageModel for a target width, then either fetches a
 * decoded bitmap, returns the requests together with the smaller URLs already on disk, or
 * prefetches into the disk cache. loadImage and prefetchImages both go through generateRequests
 * and use only its first request. Fetched results reach the caller's function through
 * FetchImageSubscriber on the main thread, with null for failures and unusable bitmaps.
 */
package quavarix.android.framework.network.download

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.facebook.common.executors.UiThreadImmediateExecutorService
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.DataSource
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.common.Priority
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.listener.RequestListener
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder
import java.util.Collections
import quavarix.android.framework.constants.ImageSizeConstants
import quavarix.android.framework.data.common.model.ImageModel
import quavarix.android.framework.logger.logLazy

class ImageLoader(private val context: Context?) {

    fun loadImage(model: ImageModel?, width: Int, loadFinished: (Bitmap?) -> Unit) {
        // A null model returns at once and the callback is never called; the list of disk-cached
        // URLs is ignored.
        val (requests, _) = generateRequests(model ?: return, width)
        fetchImage(requests.first(), loadFinished)
    }

    /**
     * The UI-thread immediate executor delivers the subscriber's callbacks on the main thread.
     */
    private fun fetchImage(request: ImageRequest, function: (Bitmap?) -> Unit) {
        Fresco.getImagePipeline()
                .fetchDecodedImage(request, context)
                .subscribe(FetchImageSubscriber(function), UiThreadImmediateExecutorService.getInstance())
    }

    /**
     * Returns an empty list for widths of zero or below; the requests may only be served from
     * memory or disk cache, never from the network, and are resized to a width-by-width square.
     */
    fun createRequests(model: ImageModel, width: Int): List<ImageRequest> {
        if (width <= 0) return Collections.emptyList()
        return model.getBiggerSizeImageUrl(width)
                .map {
                    ImageRequestBuilder.newBuilderWithSource(Uri.parse(it))
                            .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.DISK_CACHE)
                            .setRequestPriority(Priority.HIGH)
                            .setResizeOptions(ResizeOptions(width, width))
                            .build()
                }
    }

    fun generateRequests(model: ImageModel, width: Int, priority: Priority = Priority.MEDIUM): Pair<List<ImageRequest>, List<String>> {
        // Widths below SQUARE_TINNY_SIZE.width are raised to it, so a width of 0 still yields
        // requests.
        val validWidth = Math.max(ImageSizeConstants.SQUARE_TINNY_SIZE.width, width)

        // These disk-cache checks are synchronous and run on the calling thread, one for each
        // smaller-size URL.
        val urlsInDiskCache = model.getSmallerSizeImageUrl(validWidth)
                .filter { Fresco.getImagePipeline().isInDiskCacheSync(Uri.parse(it)) }

        return model.getUrlList(validWidth)
                .map {
                    ImageRequestBuilder.newBuilderWithSource(Uri.parse(it))
                            .setResizeOptions(ResizeOptions(validWidth, validWidth))
                            .setRequestPriority(priority)
                            .setProgressiveRenderingEnabled(false)
                            .setRequestListener(object : RequestListener {
                                override fun requiresExtraMap(p0: String?): Boolean = false
                                override fun onRequestCancellation(p0: String?) {}
                                override fun onProducerStart(p0: String?, p1: String?) {}
                                override fun onProducerEvent(p0: String?, p1: String?, p2: String?) {}
                                override fun onProducerFinishWithSuccess(p0: String?, p1: String?, p2: MutableMap<String, String>?) {}
                                override fun onUltimateProducerReached(p0: String, p1: String, p2: Boolean) {}
                                override fun onRequestStart(p0: ImageRequest?, p1: Any?, p2: String?, p3: Boolean) {}
                                override fun onRequestSuccess(p0: ImageRequest?, p1: String?, p2: Boolean) {}
                                override fun onProducerFinishWithCancellation(p0: String?, p1: String?, p2: MutableMap<String, String>?) {}
                                override fun onProducerFinishWithFailure(p0: String?, p1: String?, p2: Throwable?, p3: MutableMap<String, String>?) {}
                                override fun onRequestFailure(p0: ImageRequest?, p1: String?, p2: Throwable?, p3: Boolean) {}
                            })
                            .build()
                } to urlsInDiskCache
    }

    /**
     * Each model contributes at most its first request, fetched at low priority into the disk
     * cache only.
     */
    fun prefetchImages(images: List<ImageModel>, width: Int) {
        if (width <= 0) return
        images.forEach { model ->
            val (requests, _) = generateRequests(model, width, Priority.LOW)
            if (requests.isNotEmpty()) {
                Fresco.getImagePipeline().prefetchToDiskCache(requests.first(), context)
            }
        }
    }

    private class FetchImageSubscriber(private val function: (Bitmap?) -> Unit) : BaseBitmapDataSubscriber() {
        /**
         * Failures are posted to the main looper, so the callback runs there with null.
         */
        override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
            Handler(Looper.getMainLooper()).post {
                function(null)
            }
        }

        override fun onNewResultImpl(bitmap: Bitmap?) {
            // A null bitmap logs both messages and a recycled one logs only the second; in either
            // case the callback gets null instead of the bitmap.
            if (bitmap == null) logLazy(NullBitmapMessage.instance)
            if (null == bitmap || bitmap.isRecycled) {
                logLazy(RecycledBitmapMessage.instance)
                function(null)
            } else {
                function(bitmap)
            }
        }

        /**
         * Single shared instances let logLazy receive the same message function on every call.
         */
        private class NullBitmapMessage : () -> String {
            override fun invoke(): String = "bitmap is null    ==================="

            companion object {
                val instance = NullBitmapMessage()
            }
        }

        private class RecycledBitmapMessage : () -> String {
            override fun invoke(): String = "bitmap?.isRecycled ==================="

            companion object {
                val instance = RecycledBitmapMessage()
            }
        }
    }
}
