/*
 * Gives every MediaPickerListener callback an empty body, so a listener can extend this class and
 * override only the callbacks it needs.
 */
package com.brimetia.live.mediapicker.fragment

import com.brimetia.live.mediapicker.entity.MediaPickerFragmentModel
import com.brimetia.live.mediapicker.entity.MediaPickerResult

abstract class MediaPickerListenerAdapter : MediaPickerFragment.MediaPickerListener {
    override fun pickerResult(result: MediaPickerResult) {
    }

    override fun closePhotoSelector() {
    }

    override fun requestPermissions(pickerFraModel: MediaPickerFragmentModel?) {
    }

    override fun clickPreviewImageBarCompleteBtn() {
    }
}
