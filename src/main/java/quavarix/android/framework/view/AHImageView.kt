/*
 * Shows remote images in a Fresco drawee view, taking either an explicit URI list or an ImageModel
 * turned into requests by ImageLoader. The URI path rebuilds the controller at once, unless the
 * list equals the last one. The model path stores the model and loads it only when a positive
 * width is known. If no width is known yet, onMeasure triggers the load on the first measure pass.
 */
package quavarix.android.framework.view

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.util.Log
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.common.RotationOptions
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder
import quavarix.android.framework.data.common.model.ImageModel
import quavarix.android.framework.network.download.ImageLoader

open class AHImageView : SimpleDraweeView {

    /**
     * Built from the view's context in every constructor; used only by loadModelImages.
     */
    private val imageLoader: ImageLoader

    /**
     * Compared by list equality in the list appLoad to skip rebuilding a controller for the same
     * URIs.
     */
    var imageUris: List<Uri> = emptyList()
    /**
     * Stored even when no width is known yet, so onMeasure can load it later.
     */
    var imageModel: ImageModel? = null


    constructor(context: Context?) : super(context) {
        // A zero fade means a finished image replaces the placeholder without a crossfade; each
        // constructor does the same.
        this.hierarchy.setFadeDuration(0)
        this.imageLoader = ImageLoader(context)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        this.hierarchy.setFadeDuration(0)
        this.imageLoader = ImageLoader(context)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        this.hierarchy.setFadeDuration(0)
        this.imageLoader = ImageLoader(context)
    }

    /**
     * Before super runs, measuredWidth still holds the previous result, so a load happens only
     * when that result was 0. Later width changes do not reload.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // load the model images once the first real width is known
        val needReload = this.measuredWidth <= 0
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (needReload)
            loadModelImages(measuredWidth)
    }

    /**
     * set params and reload images
     */
    fun appLoad(model: ImageModel?, width: Int,
                defaultResId: Int?) {
        if (defaultResId != null) {
            hierarchy.setPlaceholderImage(defaultResId)
        }
        imageModel = model
        // A width of 0 skips loading here and leaves it to onMeasure.
        if (width > 0) {
            loadModelImages(width)
        }
    }

    /**
     * set params and reload images using the current measured width
     */
    fun appLoad(model: ImageModel?, defaultResId: Int? = null) {
        // Before layout, measuredWidth is 0, so this call only stores the model.
        appLoad(model, this.measuredWidth, defaultResId)
    }


    /**
     * load images, only do it when images changed
     */
    fun appLoad(uri: Uri, defaultResId: Int?, resizeOptions: ResizeOptions?) {
        appLoad(listOf(uri), defaultResId, resizeOptions)
    }

    /**
     * load images, only do it when images changed
     */
    fun appLoad(imageUris: List<Uri>, defaultResId: Int? = null, resizeOptions: ResizeOptions? = null, orientation: Long = 0) {
        // Only the URIs are compared, so a call with the same URIs but new resize options,
        // orientation or placeholder is ignored.
        if (this.imageUris == imageUris) {
            return
        }
        this.imageUris = imageUris
        if (defaultResId != null) {
            hierarchy.setPlaceholderImage(defaultResId)
        }
        val requests: MutableList<ImageRequest> = ArrayList()
        for (uri in imageUris) {
            val builder = ImageRequestBuilder.newBuilderWithSource(uri).setProgressiveRenderingEnabled(true)
            if (resizeOptions != null) {
                builder.setResizeOptions(resizeOptions)
            }
            Log.i("ImageRotation", "orientation === ${orientation}")
            builder.setRotationOptions(RotationOptions.forceRotation(orientation.toInt()))
            requests.add(builder.build())
        }
        // Fresco tries the requests in list order and displays the first one that loads.
        val controller = Fresco.newDraweeControllerBuilder().setFirstAvailableImageRequests(requests.toTypedArray()).build()
        setController(controller)
    }

    private fun loadModelImages(width: Int) {
        imageModel?.let {
            // The pair's first part holds further requests. The first URI of its second part
            // becomes the low-res image.
            val result = imageLoader.generateRequests(it, width)
            val requests = imageLoader.createRequests(it, width)
            val allRequests = mutableListOf<ImageRequest>()
            // Order sets priority for setFirstAvailableImageRequests: createRequests results are
            // tried before those from generateRequests.
            allRequests.addAll(requests)
            allRequests.addAll(result.first)
            // With no requests, the controller is left unchanged and the previous image stays.
            if (allRequests.size > 0) {
                val builder = Fresco.newDraweeControllerBuilder().setFirstAvailableImageRequests(allRequests.toTypedArray())
                if (result.second.isNotEmpty()) {
                    // The controller set here is replaced at once by the one built below, which
                    // loads the same URI as its low-res request.
                    setImageURI(result.second.first(), null)
                    builder.setLowResImageRequest(ImageRequest.fromUri(result.second.first()))
                }
                setController(builder.build())
            }
        }
    }
}
