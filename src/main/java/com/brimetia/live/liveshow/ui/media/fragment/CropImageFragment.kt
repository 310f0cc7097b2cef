/*
 * onCreateView picks the layout from the model. onViewCreated loads the model's image path into
 * the CropImageView and binds the title bar: the left option runs onBackClick and the right one
 * runs onCropClick. The host's callbacks from BaseCropImageFragment fire through these two calls.
 */
package com.brimetia.live.liveshow.ui.media.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.view.widget.CropImageView
import quavarix.android.framework.view.TitleBarLayout

/**
 * Crops with a CropImageView: a square frame when the model asks for a square crop, else a frame
 * the size of the view.
 */
class CropImageFragment : BaseCropImageFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A missing model counts as not square.
        val layout = if (cropImageViewModel?.cropSquare == true) R.layout.fragment_crop_image_square else R.layout.fragment_crop_image
        return inflater.inflate(layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val cropImageView = view.findViewById<CropImageView>(R.id.cropImageView)
        cropImageView.setImageFromPath(cropImageViewModel?.mediaContentPath)
        view.findViewById<TitleBarLayout>(R.id.cropImageTitleBarLayout).apply {
            setLeftOptionEvent { onBackClick() }
            // The bitmap is cut from the original file with 1080f as the size argument. A null
            // result is dropped by onCropClick.
            setRightOptionEvent { onCropClick(cropImageView.getCropBitmapFromOriginalPath(1080f)) }
        }
    }
}
