/*
 * Builds Fresco drawee controllers for animated images, and turns a resource id into a URI string
 * that can be passed to them. getWebpController parses the URL and sets autoplay. It then attaches
 * a listener that may change how the decoded animation loops, reports the loop duration, starts
 * playback itself when autoplay is off, and forwards load failures to the caller.
 */
package quavarix.android.framework.helper.webphelper

import android.content.ContentResolver
import android.content.Context
import android.graphics.drawable.Animatable
import android.net.Uri
import android.util.Log
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.interfaces.DraweeController
import com.facebook.fresco.animation.drawable.AnimatedDrawable2
import com.facebook.imagepipeline.image.ImageInfo

object WebpAnimationHelper {
    /**
     * Exposed as a static field so Java callers can reach the singleton as
     * WebpAnimationHelper.instance.
     */
    @JvmField
    val instance: WebpAnimationHelper = this
    /**
     * 根据资源 id 拼出 android.resource:// 形式的地址
     */
    fun getResourceUri(context: Context, resId: Int): String {
        return (ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                + context.resources.getResourcePackageName(resId) + '/'.toString()
                + context.resources.getResourceTypeName(resId) + '/'.toString()
                + context.resources.getResourceEntryName(resId))
    }

    fun getWebpController(
        url: String?,
        autoPlay: Boolean,
        keepLoopCount: Boolean,
        onAnimationReady: ((Long) -> Unit)? = null,
        onFailure: (() -> Unit)? = null
    ): DraweeController? {
        // A null or empty url yields no controller, so callers must handle null before attaching
        // the result to a view.
        if (url.isNullOrEmpty()) return null
        val imageController = Fresco.newDraweeControllerBuilder().setUri(Uri.parse(url)).setAutoPlayAnimations(autoPlay)
            .setControllerListener(object : BaseControllerListener<ImageInfo>() {
                override fun onRelease(id: String?) {
                    super.onRelease(id)
                    Log.d("WebpAnimationHelper", "getWebpController onRelease")
                }

                override fun onFinalImageSet(
                    id: String?,
                    imageInfo: ImageInfo?,
                    webpAnimationHelper: Animatable?
                ) {
                    super.onFinalImageSet(id, imageInfo, webpAnimationHelper)
                    Log.d("WebpAnimationHelper", "getWebpController onFinalImageSet")
                    // Only AnimatedDrawable2 results are touched; a still image or any other
                    // Animatable reaches neither onAnimationReady nor the manual start below.
                    if (webpAnimationHelper is AnimatedDrawable2) {
                        // 不保留原循环次数时，用 LoopCountModifyingBackend 包装动画后端
                        if (!keepLoopCount) {
                            // The wrap happens before start below, so the first playback already
                            // runs on the wrapped backend.
                            webpAnimationHelper.animationBackend?.let { webpAnimationHelper.animationBackend = LoopCountModifyingBackend(it) }
                        }
                        // The duration of one loop in milliseconds is read after any wrapping.
                        onAnimationReady?.invoke(webpAnimationHelper.loopDurationMs)
                        // With Fresco autoplay off, the listener starts the animation itself once
                        // the final image is set, so it still plays, but only after the steps
                        // above.
                        if (!autoPlay) {
                            webpAnimationHelper.start()
                        }
                    }
                }

                override fun onFailure(id: String?, throwable: Throwable?) {
                    super.onFailure(id, throwable)
                    Log.d(
                        "WebpAnimationHelper",
                        "getWebpController onFailure id:$id throwable:$throwable"
                    )
                    onFailure?.invoke()
                }

                // Intermediate failures call the same onFailure callback as final failures, so the
                // caller cannot tell the two apart.
                override fun onIntermediateImageFailed(id: String?, throwable: Throwable?) {
                    super.onIntermediateImageFailed(id, throwable)
                    Log.d("WebpAnimationHelper", "getWebpController onIntermediateImageFailed")
                    onFailure?.invoke()
                }
            }).build()
        return imageController
    }
}
