/*
 * Runs feed post uploads one at a time through a single shared slot, keeping every pending or
 * failed upload in a newest-first list and telling registered listeners about each change.
 * startPublish takes the slot when it is free and always queues the item. The success and error
 * callbacks release the slot through checkNextUpload, which starts the next waiting item.
 */
package com.brimetia.live.liveshow.ui.feed.publish

import quavarix.android.framework.network.result.ResultErrorHandler

object PublishManager {
    private val uploadingItemList: MutableList<PublishViewModel> = mutableListOf()
    private var uploadingItem: PublishViewModel? = null
    private val listeners: MutableList<FeedPublishListener> = mutableListOf()

    fun getUploadingItemList() = uploadingItemList

    fun addListener(listener: FeedPublishListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: FeedPublishListener) {
        listeners.remove(listener)
    }

    fun startPublish(viewModel: PublishViewModel) {
        if (uploadingItem == null) {
            uploadingItem = viewModel
            // The slot stays taken until one of these callbacks runs, so later calls only queue
            // their item.
            viewModel.startPublish({ publishSuccess(it) },
                    { result, model ->
                        publishError(model)
                        ResultErrorHandler.handle(result, null, null, null)
                    })
        }
        if (!uploadingItemList.contains(viewModel)) {
            // Index 0 keeps newest first; the contains check stops retries and restarts from
            // adding or announcing the item twice.
            uploadingItemList.add(0, viewModel)
            listeners.forEach { it.uploading(viewModel) }
        }
    }

    private fun publishSuccess(viewModel: PublishViewModel) {
        if (uploadingItemList.contains(viewModel)) {
            uploadingItemList.removeAll { it == viewModel }
        }
        if (viewModel.state != UploadState.Success) {
            viewModel.state = UploadState.Success
        }
        listeners.forEach { it.publishSuccess(viewModel) }
        checkNextUpload()
    }

    internal fun publishError(viewModel: PublishViewModel) {
        // A Success state is never downgraded to Error.
        if (viewModel.state != UploadState.Success) {
            viewModel.state = UploadState.Error
        }
        // The failed item stays in the list with state Error, so checkNextUpload skips it until
        // retryPublishing resets it.
        listeners.forEach { it.uploadError(viewModel) }
        checkNextUpload()
    }

    // Frees the upload slot and starts the first item still waiting to upload
    private fun checkNextUpload() {
        uploadingItem = null
        // Because new items go to the front, the newest waiting upload starts next.
        val item = uploadingItemList.firstOrNull { it.state == UploadState.Uploading }
        if (item != null) {
            startPublish(item)
        }
    }

    /**
     * Only the list and listeners change here; uploadingItem is left as it is.
     */
    fun cancelUpload(viewModel: PublishViewModel) {
        val removeIndex = uploadingItemList.indexOfFirst { it == viewModel }
        if (removeIndex != -1) {
            uploadingItemList.remove(viewModel)
        }
        listeners.forEach { it.uploadDelete(viewModel) }
    }

    /**
     * Listeners are not notified of this clear.
     */
    fun cancelAllUploading() = uploadingItemList.clear()

    fun retryPublishing(viewModel: PublishViewModel) {
        if (viewModel.state == UploadState.Error) {
            viewModel.state = UploadState.Uploading
        }
        startPublish(viewModel)
    }
}
