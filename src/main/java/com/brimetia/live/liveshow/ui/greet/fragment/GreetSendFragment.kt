/*
 * Lets the user write a greeting with an optional picture for another user and send it tagged
 * "Nearby". newInstance puts an optional view model and the target user id into the arguments, and
 * keeps the callback and an optional bitmap in fields. onViewCreated fills the image and text from
 * the model, then lets the bitmap override the image. The host opens an image picker through
 * selectImage and hands the picked image back through setImageBitmap. Sending either reuses the
 * model's image id or uploads the bitmap as a file, then records the returned greeting on the
 * local user and asks the host to close.
 */
package com.brimetia.live.liveshow.ui.greet.fragment

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RelativeLayout
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.inbox.result.GreetSendMessageResult
import com.brimetia.live.liveshow.ui.BaseFragment
import com.brimetia.live.liveshow.ui.greet.model.GreetSendMessageViewModel
import com.brimetia.live.liveshow.util.ImageUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import quavarix.android.framework.constants.AlohaApiErrorCode
import quavarix.android.framework.data.user.model.GreetMessageModel
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.getModel
import quavarix.android.framework.extension.hideKeyboard
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.extension.putModel
import quavarix.android.framework.extension.showKeyboard
import quavarix.android.framework.logger.ToastUtils
import quavarix.android.framework.logger.actions.MatchLogAction
import quavarix.android.framework.logger.proto.ActionLog
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.storage.LocalStoreSettings
import quavarix.android.framework.view.AHImageView
import quavarix.android.framework.view.TitleBarLayout

class GreetSendFragment : BaseFragment() {

    /**
     * Host hooks used to open the image picker and to dismiss this fragment; null means those
     * actions are silently skipped.
     */
    private var callback: GreetSendCallback? = null
    /**
     * Picked or passed-in image; when non-null it replaces the model's image both on screen and in
     * the request, and it is recycled in onDestroy.
     */
    private var bitmap: Bitmap? = null

    interface GreetSendCallback {
        fun selectImage()
        fun closeFragment()
    }

    companion object {

        private const val GREET_SEND_FRAGMENT_USER_ID = "GREET_SEND_FRAGMENT_USER_ID"


        /**
         * The model goes into the arguments only when non-null, so getModel later returns null and
         * the fields stay at their layout defaults.
         */
        fun newInstance(bitmap: Bitmap?, model: GreetSendMessageViewModel?, userId: String, callback: GreetSendCallback): GreetSendFragment {
            val fragment = GreetSendFragment()
            val args = Bundle()
            model?.let {
                args.putModel(model)
            }
            args.putString(GREET_SEND_FRAGMENT_USER_ID, userId)
            fragment.arguments = args
            fragment.callback = callback
            fragment.bitmap = bitmap
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Returns no view when there is no container.
        return container?.appInflate(R.layout.fragment_greet_send)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            val model: GreetSendMessageViewModel? = it.getModel(GreetSendMessageViewModel::class.java)
            model?.let {
                requireView().findViewById<AHImageView>(R.id.greetSendImageView).appLoad(it.image)
                requireView().findViewById<EditText>(R.id.greetSendEditText).setText(it.greetText)
            }
        }

        // Runs after the model branch, so a bitmap supplied at creation wins over the model's
        // image URL.
        bitmap?.let {
            requireView().findViewById<AHImageView>(R.id.greetSendImageView).setImageBitmap(it)
        }
        bindClickEvent()
    }

    /**
     * Uses requireView, so it may only be called while the fragment's view exists.
     */
    fun setImageBitmap(bitmap: Bitmap) {
        this.bitmap = bitmap
        requireView().findViewById<AHImageView>(R.id.greetSendImageView).setImageBitmap(bitmap)
    }

    private fun bindClickEvent() {
        // Back option hides the keyboard before closing so it does not stay open over the host.
        requireView().findViewById<TitleBarLayout>(R.id.greetSendTitleBarLayout).setLeftOptionEvent {
            context?.let {
                hideKeyboard(it)
            }
            callback?.closeFragment()
        }

        requireView().findViewById<TitleBarLayout>(R.id.greetSendTitleBarLayout).setRightOptionEvent {
            sendGreetMessage()
        }

        // Picking an image hides the keyboard aimed at the edit text, because the picker is shown
        // on top.
        requireView().findViewById<RelativeLayout>(R.id.greetSendImageLayout).onSingleClick {
            MatchLogAction.logGreetingImageChoose()
            callback?.selectImage()
            context?.let {
                hideKeyboard(it, requireView().findViewById(R.id.greetSendEditText))
            }
        }
    }

    private fun sendGreetMessage() {
        // An empty string is sent if the id is missing from the arguments.
        val userId = arguments?.getString(GREET_SEND_FRAGMENT_USER_ID) ?: ""
        // A freshly picked bitmap takes precedence over the image passed in the arguments
        val imageModel = if (bitmap == null) arguments?.getModel<GreetSendMessageViewModel>(GreetSendMessageViewModel::class.java) else null

        MatchLogAction.logNearGreetingBtnClick(userId)
        context?.let {
            hideKeyboard(it, requireView().findViewById(R.id.greetSendEditText))
        }
        showLoading()
        val mediaTypeText = "text/plain".toMediaType()
        val textBody = requireView().findViewById<EditText>(R.id.greetSendEditText).text.toString().toRequestBody(mediaTypeText)
        // With a model and no bitmap, the request sends the existing image id and no file part;
        // otherwise the bitmap is uploaded and the id is null.
        val observable = if (imageModel != null) {
            networkStore
                    .greetSettingService
                    .greetSendImageText(null, "Nearby", imageModel.image.imageId, userId, textBody)
        } else {
            // If there is neither a bitmap nor a model, this is null and no request is subscribed.
            val photo = bitmap?.let {
                // The bitmap is first written to disk, and its saved path is chained into the
                // upload request.
                ImageUtil.saveBitmapToExternalPictureFilesDir(it).flatMap { filePath ->
                    val file = File(filePath)
                    val mediaTypeStream = "application/octet-stream".toMediaType()
                    val imageBody = file.asRequestBody(mediaTypeStream)
                    // The file is sent as multipart form field "image" under its own file name.
                    val imagePart = MultipartBody.Part.createFormData("image", file.name, imageBody)

                    networkStore
                            .greetSettingService
                            .greetSendImageText(imagePart, "Nearby", null, userId, textBody)
                }
            }
            photo
        }
        observable?.let {
            // Network work runs on the IO scheduler, ResultDataHandler unwraps the response, and
            // the result is handled on the main thread so views and toasts can be touched.
            addDisposable(it.subscribeOn(Schedulers.io())
                    .map(ResultDataHandler())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ result: GreetSendMessageResult ->
                        hideLoading()
                        // The recipient's client is too old to receive the greeting
                        if (result.warning == AlohaApiErrorCode.VersionTooLow.value) {
                            actionLogGreetingClickFail(userId)
                            ToastUtils.showError(context, R.string.he_is_using_old_version)
                        } else {
                            ToastUtils.showError(context, R.string.poke_sent)
                            changeLocalUserLastGreetMessage(result.greetMessage)
                            val editText = requireView().findViewById<EditText>(R.id.greetSendEditText)
                            MatchLogAction.logGreetingClickSuccess(editText.text.toString(),
                                    result.greetMessage.image.imageId, ActionLog.ActionLogModule.NearBy)
                        }
                        // Both the old-version warning and a normal success close the fragment; a
                        // failed request leaves it open for another try.
                        callback?.closeFragment()
                    }) {
                        // Errors hide the loader, log the failure and are passed to
                        // ResultErrorHandler with the hosting activity.
                        hideLoading()
                        actionLogGreetingClickFail(userId)
                        ResultErrorHandler.handle(it, activity)
                    })
        }
    }

    private fun actionLogGreetingClickFail(userId: String) {
        MatchLogAction.logNearGreetingClickFail(userId)
    }

    /**
     * Read-modify-write of the stored local user so the new greeting persists; it does nothing
     * when no local user is stored.
     */
    private fun changeLocalUserLastGreetMessage(greetMessage: GreetMessageModel) {
        LocalStoreSettings.localUser.get()?.let {
            it.lastGreetMessage = greetMessage
            LocalStoreSettings.localUser.set(it)
        }
    }

    /**
     * The keyboard is shown on every resume, including when returning from the image picker.
     */
    override fun onResume() {
        super.onResume()
        context?.let {
            showKeyboard(it, requireView().findViewById(R.id.greetSendEditText))
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // The bitmap given to newInstance or setImageBitmap is recycled here too, so callers must
        // not draw it after this fragment is destroyed.
        bitmap?.let {
            if (!it.isRecycled) {
                it.recycle()
            }
        }
    }
}
