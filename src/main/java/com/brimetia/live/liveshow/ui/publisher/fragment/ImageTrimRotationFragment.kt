package com.brimetia.live.liveshow.ui.publisher.fragment

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.RectF
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.BaseFragment
import com.brimetia.live.liveshow.ui.publisher.model.ImageTrimRotationModel
import com.brimetia.live.liveshow.ui.publisher.model.UpdateImageEditPathEventModel
import com.brimetia.live.liveshow.ui.publisher.view.BottomConfirmAndCancelLayout
import java.io.File
import org.greenrobot.eventbus.EventBus
import quavarix.android.framework.extension.FileExtension
import quavarix.android.framework.extension.compressToFile
import quavarix.android.framework.extension.onSingleClick

/**
 * Trims an image to its frame and turns it by quarter turns. The part kept is the largest
 * centred area of the frame's ratio (the bounds of an earlier trim while not turned), given as
 * fractions of the turned image. Confirm cuts that part from the image and from its copy with
 * effects, and posts both files on EventBus for the editor; the preview shows the part kept.
 */
class ImageTrimRotationFragment : BaseFragment() {

    interface ImageZoomRotationListener {
        fun closeImageZoomRotationFragment()
    }

    companion object {
        fun newInstance(model: ImageTrimRotationModel, listener: ImageZoomRotationListener): ImageTrimRotationFragment =
            ImageTrimRotationFragment().also {
                it.model = model
                it.listener = listener
            }

        /** The kept part, as fractions of a width x height image, for a frame ratio (width/height; 0 keeps it all). */
        fun trimBounds(width: Int, height: Int, frameScale: Float): RectF {
            if (frameScale <= 0f || width <= 0 || height <= 0) return RectF(0f, 0f, 1f, 1f)
            val imageScale = width.toFloat() / height
            return if (imageScale > frameScale) {
                val keep = frameScale / imageScale
                RectF((1 - keep) / 2, 0f, (1 + keep) / 2, 1f)
            } else {
                val keep = imageScale / frameScale
                RectF(0f, (1 - keep) / 2, 1f, (1 + keep) / 2)
            }
        }
    }

    private var model: ImageTrimRotationModel? = null
    private var listener: ImageZoomRotationListener? = null
    private var rotation = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_image_trim_rotation, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ImageView>(R.id.trimRotationRotateImageView).onSingleClick {
            rotation = (rotation + 90) % 360
            showPreview()
        }
        view.findViewById<BottomConfirmAndCancelLayout>(R.id.trimRotationConfirmLayout).apply {
            setCancelButtonClickEvent { listener?.closeImageZoomRotationFragment() }
            setConfirmButtonClickEvent { confirm() }
        }
        showPreview()
    }

    fun againOpenFragmentAndUpdateData(model: ImageTrimRotationModel) {
        this.model = model
        rotation = 0
        if (view != null) showPreview()
    }

    private fun bounds(bitmap: Bitmap): RectF {
        val kept = model?.afterTrimImageBoundRectF
        return if (rotation == 0 && kept != null) kept else trimBounds(bitmap.width, bitmap.height, model?.frameScale ?: 0f)
    }

    /** The image at [path], turned and trimmed; null when it can't be read. */
    private fun trim(path: String?): Pair<Bitmap, RectF>? {
        val source = BitmapFactory.decodeFile(path ?: return null) ?: return null
        val turned = if (rotation == 0) source else
            Bitmap.createBitmap(source, 0, 0, source.width, source.height, Matrix().apply { postRotate(rotation.toFloat()) }, true)
        val rect = bounds(turned)
        val left = (rect.left * turned.width).toInt()
        val top = (rect.top * turned.height).toInt()
        val width = ((rect.width() * turned.width).toInt()).coerceIn(1, turned.width - left)
        val height = ((rect.height() * turned.height).toInt()).coerceIn(1, turned.height - top)
        return Bitmap.createBitmap(turned, left, top, width, height) to rect
    }

    private fun showPreview() {
        val preview = trim(model?.compressedImagePathHasVideoFx)?.first
        requireView().findViewById<ImageView>(R.id.trimRotationImageView).setImageBitmap(preview)
    }

    private fun confirm() {
        val model = model ?: return
        val original = trim(model.compressedImagePath)
        val effect = trim(model.compressedImagePathHasVideoFx)
        if (original != null && effect != null) {
            val time = System.currentTimeMillis()
            val originalFile = original.first.compressToFile(File(FileExtension.getImageCacheDir(), "${time}_trim.jpg"), 100)
            val effectFile = effect.first.compressToFile(File(FileExtension.getImageCacheDir(), "${time}_trim_effect.jpg"), 100)
            EventBus.getDefault().post(UpdateImageEditPathEventModel(model.compressedImagePath, effectFile.absolutePath,
                originalFile.absolutePath, original.second))
        }
        listener?.closeImageZoomRotationFragment()
    }
}
