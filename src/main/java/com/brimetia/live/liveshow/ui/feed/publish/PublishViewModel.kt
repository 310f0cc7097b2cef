package com.brimetia.live.liveshow.ui.feed.publish

import com.brimetia.live.liveshow.sensorslog.SensorsFeedLog
import com.brimetia.live.liveshow.store.NetworkStore
import com.brimetia.live.liveshow.ui.publisher.model.getPhotoScale
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.asRequestBody
import quavarix.android.framework.data.common.model.ImageModel
import quavarix.android.framework.data.location.Location
import quavarix.android.framework.data.user.model.HashTag
import quavarix.android.framework.network.result.ResultDataHandler

/**
 * One post on its way to the server. PublishManager starts it: each file not yet uploaded is
 * uploaded (images; or the video, its first frame and its cover), then the post is published
 * with the ids the server gave. progress is the share of those steps done (100 once published);
 * a retry uploads only what is still missing.
 */
class PublishViewModel(
    val mediaContent: MediaContentModel,
    val description: String?,
    val hashTag: HashTag?,
    val location: Location?,
    /** How the media were got (upload, shoot or both) and the page publishing began on, for the logs. */
    private val publishMethod: String,
    private val publishPosition: String?
) {
    var state: UploadState = UploadState.Uploading
    var progress: Float = 0f
    private var disposable: Disposable? = null

    /** The local file a row of the upload list shows. */
    fun uploadCoverImage(): String? = when (mediaContent) {
        is ImageContentModel -> mediaContent.uploadImageList.firstOrNull()?.localPath
        is VideoContentModel -> (mediaContent.coverImage ?: mediaContent.firstFrameImage)?.localPath
        else -> null
    }

    fun startPublish(success: (PublishViewModel) -> Unit, error: (Throwable, PublishViewModel) -> Unit) {
        state = UploadState.Uploading
        disposable?.dispose()
        val store = NetworkStore()
        val images = uploadImages()
        val video = (mediaContent as? VideoContentModel)?.uploadVideo
        val steps = images.size + 1 + (if (video != null) 1 else 0)
        var done = images.count { it.image != null } + (if (video?.video != null) 1 else 0)
        progress = 100f * done / steps
        val uploads = Observable.fromIterable(images.filter { it.image == null })
            .concatMap { model ->
                store.commonService.fileUploadImage(body(model.localPath), false).map(ResultDataHandler()).map {
                    model.image = it.image
                    progress = 100f * ++done / steps
                    model
                }
            }
        val upload = when (mediaContent) {
            is VideoContentModel -> uploadVideo(store).doOnNext { progress = 100f * ++done / steps }.concatWith(uploads.map { Unit })
            else -> uploads.map { Unit }
        }
        disposable = upload.ignoreElements().andThen(Observable.defer { publish(store) })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ feedId ->
                progress = 100f
                logPublish(feedId, true, null)
                success(this)
            }, {
                logPublish(null, false, it.message)
                error(it, this)
            })
    }

    /** The images still to upload, in order: the post's images, or the video's first frame and cover. */
    private fun uploadImages(): List<UploadImageModel> = when (mediaContent) {
        is ImageContentModel -> mediaContent.uploadImageList
        is VideoContentModel -> listOfNotNull(mediaContent.firstFrameImage, mediaContent.coverImage)
        else -> emptyList()
    }

    private fun uploadVideo(store: NetworkStore): Observable<Unit> {
        val content = mediaContent as VideoContentModel
        if (content.uploadVideo.video != null) return Observable.empty()
        return store.commonService.fileUploadVideo(body(content.uploadVideo.localPath), content.width, content.height)
            .map(ResultDataHandler()).map { content.uploadVideo.video = it.video }
    }

    /** Publishes the post with the uploaded ids and gives back the new post's id ("" when the server sends none). */
    private fun publish(store: NetworkStore): Observable<String> = when (val content = mediaContent) {
        is ImageContentModel -> store.uploadService.feedPublishImage(content.uploadImageList.mapNotNull { it.image?.imageId },
            description, location?.name, hashTag?.itemId, location?.latitude, location?.longitude, content.getTagMapJson())
            .map(ResultDataHandler()).map { it.post?.postId ?: "" }
        is VideoContentModel -> {
            val firstFrame = content.firstFrameImage?.image?.imageId ?: ""
            store.uploadService.feedPublishVideo(content.coverImage?.image?.imageId ?: firstFrame, content.uploadVideo.video?.videoId ?: "",
                firstFrame, description, location?.name, hashTag?.itemId, location?.latitude, location?.longitude)
                .map(ResultDataHandler()).map { it.post?.list?.firstOrNull()?.postId ?: "" }
        }
        else -> Observable.error(IllegalStateException("nothing to publish"))
    }

    private fun body(path: String?) = File(path ?: "").asRequestBody("application/octet-stream".toMediaTypeOrNull())

    private fun logPublish(feedId: String?, isSuccess: Boolean, failReason: String?) {
        val content = mediaContent
        SensorsFeedLog.publishFeed(publishMethod, feedId, if (content is VideoContentModel) "视频" else "图片",
            publishPosition ?: "", hashTag?.name, description?.length ?: 0,
            (content as? ImageContentModel)?.getUserCountAfterRemoveDuplicates() ?: 0, location?.name, null,
            (content as? ImageContentModel)?.uploadImageList?.size ?: 1,
            getPhotoScale((content as? ImageContentModel)?.frameType?.scale), isSuccess, failReason)
    }
}
