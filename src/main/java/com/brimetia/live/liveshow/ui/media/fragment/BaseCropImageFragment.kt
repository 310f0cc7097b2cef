package com.brimetia.live.liveshow.ui.media.fragment

import android.graphics.Bitmap
import android.os.Bundle
import androidx.annotation.IdRes
import androidx.fragment.app.FragmentActivity
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.BaseFragment
import com.brimetia.live.liveshow.ui.media.model.CropImageViewModel

/**
 * A page that crops the image of its CropImageViewModel. Its host hears of the back button through
 * setBackClick and gets the cropped bitmap through setCropClick.
 */
abstract class BaseCropImageFragment : BaseFragment() {

    companion object {
        private const val CROP_IMAGE_MODEL_KEY = "CROP_IMAGE_MODEL_KEY"

        fun newInstance(fragment: BaseCropImageFragment, model: CropImageViewModel): BaseCropImageFragment {
            fragment.arguments = Bundle().apply { putSerializable(CROP_IMAGE_MODEL_KEY, model) }
            return fragment
        }

        /**
         * Also shows the page in the activity's container, over what the container holds.
         */
        fun newInstance(fragment: BaseCropImageFragment, activity: FragmentActivity, @IdRes containerViewId: Int,
                        model: CropImageViewModel): BaseCropImageFragment {
            newInstance(fragment, model)
            activity.supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.left_in, R.anim.right_out)
                .add(containerViewId, fragment)
                .commit()
            return fragment
        }
    }

    private var backClick: (() -> Unit)? = null
    private var cropClick: ((Bitmap) -> Unit)? = null

    val cropImageViewModel: CropImageViewModel?
        get() = arguments?.getSerializable(CROP_IMAGE_MODEL_KEY) as? CropImageViewModel

    fun setBackClick(action: () -> Unit) {
        backClick = action
    }

    fun setCropClick(action: (Bitmap) -> Unit) {
        cropClick = action
    }

    protected fun onBackClick() {
        backClick?.invoke()
    }

    /**
     * A crop that gives no bitmap is not handed on.
     */
    protected fun onCropClick(bitmap: Bitmap?) {
        bitmap?.let { cropClick?.invoke(it) }
    }
}
