/*
 * Shows a screenshot file in a bottom sheet, scaled to the screen height left over after the share
 * menu, above a row of share buttons supplied by the caller. newInstance puts the image path in
 * the arguments. configShareMenuButton must run before the view is created, because the buttons
 * are attached only in onViewCreated. onViewCreated then locks the sheet open, attaches the
 * buttons, sizes and loads the image and wires both dismiss clicks. The companion isShowing flag
 * is set on view creation and cleared on view destruction.
 */
package com.brimetia.live.liveshow.ui.screenshootshare

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.BaseBottomSheetDialogFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import java.io.File
import quavarix.android.framework.extension.Size
import quavarix.android.framework.extension.dpToPx
import quavarix.android.framework.extension.getImageAttributes
import quavarix.android.framework.extension.getNavigationBarHeight
import quavarix.android.framework.extension.getScreenHeight
import quavarix.android.framework.extension.getScreenWidth
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.util.withAlpha
import quavarix.android.framework.view.AHImageView

class ScreenShotShareFragment : BaseBottomSheetDialogFragment() {

    companion object {

        /**
         * The path is read back under the same key in configScreenShotImage.
         */
        fun newInstance(path: String): ScreenShotShareFragment {
            return ScreenShotShareFragment().apply {
                arguments = Bundle().apply {
                    putString(SCREEN_SHOT_IMAGE_PATH, path)
                }
            }
        }

        private const val SCREEN_SHOT_IMAGE_PATH = "SCREEN_SHOT_IMAGE_PATH"

        /**
         * Lives in the companion, so every instance shares it; it is true from onViewCreated until
         * onDestroyView of whichever instance ran last.
         */
        var isShowing: Boolean = false
    }

    /**
     * Read only once in onViewCreated, so buttons added after that point are never attached.
     */
    private val shareMenuButtonList = mutableListOf<AppCompatTextView>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_screen_shot_share, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        isShowing = true

        // Deferred with post so the parent's CoordinatorLayout params and their
        // BottomSheetBehavior are read after the current pass; either cast may yield null, and the
        // safe calls then skip the sheet setup.
        view.post {
            val bottomSheetBehavior =
                (view.parent as? View)?.layoutParams.run {
                    this as? CoordinatorLayout.LayoutParams
                }?.behavior.run { this as? BottomSheetBehavior<*> }
            // A peek height of the full screen height makes the collapsed state show the whole
            // sheet.
            bottomSheetBehavior?.peekHeight = getScreenHeight(context)
            (view.parent as? View)?.setBackgroundColor(Color.BLACK.withAlpha(0.4f))

            bottomSheetBehavior?.setBottomSheetCallback(object :
                BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    // Any drag snaps the sheet back to collapsed, which is fully open given this
                    // peek height, so the sheet cannot be dragged away.
                    if (newState == BottomSheetBehavior.STATE_DRAGGING) bottomSheetBehavior.state =
                        BottomSheetBehavior.STATE_COLLAPSED
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {

                }
            })
        }

        shareMenuButtonList.forEach {
            requireView().findViewById<LinearLayout>(R.id.shareButtonLayout).addView(it)
        }

        configScreenShotImage()

        requireView().findViewById<RelativeLayout>(R.id.screenShotShareContainerLayout).onSingleClick {
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.cancelShare).onSingleClick {
            dismiss()
        }
    }

    private fun configScreenShotImage() {
        // The label lets this@path reach the path string inside the nested run, where this is the
        // image attributes; a null or empty path dismisses.
        arguments?.getString(SCREEN_SHOT_IMAGE_PATH).run path@{
            if (this.isNullOrEmpty()) {
                dismiss()
                return
            }

            // A zero width or height dismisses, which keeps the aspect-ratio division below from
            // dividing by zero.
            this.getImageAttributes().run {
                if (width == 0 || height == 0) {
                    dismiss()
                    return
                }

                //先测量ScreenShotShareMenuLayout，留一些空位
                requireView().findViewById<LinearLayout>(R.id.screenShotShareMenuLayout).measure(
                    View.MeasureSpec.makeMeasureSpec(
                        getScreenWidth(context),
                        View.MeasureSpec.AT_MOST
                    ), View.MeasureSpec.makeMeasureSpec(
                        getScreenHeight(context),
                        View.MeasureSpec.AT_MOST
                    )
                )
                // Height left for the image is the screen height minus the navigation bar, the
                // measured menu, 8dp and twice 20dp; for example 2000 − 100 − 400 − 16 − 80 = 1404
                // at density 2.
                val screenShotImageViewTotalHeight =
                    Size.getScreenHeight() - getNavigationBarHeight(
                        context
                    ) - requireView().findViewById<LinearLayout>(R.id.screenShotShareMenuLayout).measuredHeight - dpToPx(
                        context,
                        8
                    ) - 2 * dpToPx(
                        context, 20
                    )
                // Width keeps the image's aspect ratio using integer division, so a 1080×2340
                // image at height 1404 gets width 1080 × 1404 / 2340 = 648.
                val screenShotImageViewTotalWidth =
                    width * screenShotImageViewTotalHeight / height
                requireView().findViewById<AHImageView>(R.id.screenShotImageView).layoutParams =
                    requireView().findViewById<AHImageView>(R.id.screenShotImageView).layoutParams.apply {
                        this.width = screenShotImageViewTotalWidth
                        this.height = screenShotImageViewTotalHeight
                    }

                requireView().findViewById<AHImageView>(R.id.screenShotImageView).appLoad(
                    Uri.fromFile(
                        File(
                            this@path
                        )
                    ),
                    null,
                    null
                )
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the shared flag only after the base class has torn down the view.
        isShowing = false
    }

    /**
     * Only queues the buttons; call it before the fragment's view is created.
     */
    fun configShareMenuButton(vararg button: AppCompatTextView) {
        shareMenuButtonList.addAll(button)
    }
}
