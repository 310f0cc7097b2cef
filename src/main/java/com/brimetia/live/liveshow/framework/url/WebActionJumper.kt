/*
 * Carries out actions that a web page requests, taking the action name from the uri path with
 * every slash removed, so "/share" selects "share". jump stores the calling activity and its web
 * view in fields that the later download, share and upload callbacks read through activity!!, so
 * those paths depend on a jump having run with an Activity first. An upload starts when the page
 * supplies a JS callback name and a media picker opens. Images are resized and uploaded at once,
 * while videos go through the trim screen (request code 1212) and come back through
 * onActivityResult. Both kinds end in uploadSucceed, which calls the saved JS function with a JSON
 * object.
 */
package com.brimetia.live.liveshow.framework.url

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.brimetia.live.liveshow.framework.share.QQTencentShare
import com.brimetia.live.liveshow.framework.share.WechatShare
import com.brimetia.live.liveshow.framework.share.WeiboShare
import com.brimetia.live.liveshow.permission.EasyPermissionsUtils
import com.brimetia.live.liveshow.permission.PermissionsRequestListener
import com.brimetia.live.liveshow.sensorslog.SensorsFeedLog
import com.brimetia.live.liveshow.sensorslog.SensorsMediaPickerLog
import com.brimetia.live.liveshow.store.NetworkStore
import com.brimetia.live.liveshow.ui.feed.publish.VideoContentModel
import com.brimetia.live.liveshow.ui.liveshow.activity.BaseLiveShowActivity
import com.brimetia.live.liveshow.ui.publisher.activity.TrimType
import com.brimetia.live.liveshow.ui.publisher.activity.VideoTrimAndRotationActivity
import com.brimetia.live.liveshow.ui.share.ShareManager
import com.brimetia.live.liveshow.util.ImageResizeUtils
import com.brimetia.live.mediapicker.constants.MediaActionType
import com.brimetia.live.mediapicker.entity.MediaPickerResult
import com.brimetia.live.mediapicker.fragment.MediaPickerFragment
import com.brimetia.live.mediapicker.fragment.MediaPickerListenerAdapter
import com.google.gson.Gson
import com.tencent.tauth.Tencent

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.HashMap
import java.util.Locale

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody

import quavarix.android.framework.ActivityResultObserver
import quavarix.android.framework.R
import quavarix.android.framework.data.common.result.UploadImageFileResult
import quavarix.android.framework.data.common.result.UploadVideoFileResult
import quavarix.android.framework.data.common.service.CommonService
import quavarix.android.framework.data.share.ShareBuilder
import quavarix.android.framework.data.share.SharePlatform
import quavarix.android.framework.extension.FileExtension
import quavarix.android.framework.extension.ImageDownLoadListener
import quavarix.android.framework.extension.getExtensionName
import quavarix.android.framework.network.ApiRequestDisposedWatcher
import quavarix.android.framework.network.RemoteStorage
import quavarix.android.framework.network.result.Result
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler
import quavarix.android.framework.router.IUrlJumper
import quavarix.android.framework.sensorslog.SensorPosition
import quavarix.android.framework.ui.web.WebShareConfig
import quavarix.android.framework.ui.web.activity.CardWebActivity
import quavarix.android.framework.ui.web.activity.WebActivity
import quavarix.android.framework.view.AlertLayout
import quavarix.android.framework.view.web.AppWebView

/**
 * 处理网页发起的动作跳转，动作名取自 uri 的 path
 */
class WebActionJumper : ActivityResultObserver, IUrlJumper {
  /**
   * Replaced on every jump. Methods dereference it with !!, so they throw if they run before any
   * jump has received an Activity.
   */
  internal var activity: Activity? = null
  private var webView: AppWebView? = null

  /**
   * Name of the page's JS function from the latest uploadImage action. While it is null,
   * uploadImage and uploadVideo return without uploading.
   */
  private var callbackJS: String? = null

  /**
   * Kept so the picker can be removed when the upload starts or when the picker is closed.
   */
  internal var imagePicker: MediaPickerFragment? = null
  private val easyPermissionsUtils by lazy { EasyPermissionsUtils() }

  private val weChatShare by lazy { WechatShare() }
  private val qqShare by lazy { QQTencentShare() }
  private val weiboShare by lazy { WeiboShare() }

  /**
   * Contexts that are not an Activity are ignored entirely, and so are path values that match no
   * branch. Because replace strips all slashes, "/a/b" would be matched as "ab".
   */
  override fun jump(context: Context?, uri: Uri, sourceUrl: String?) {
    if (context is Activity) {
      activity = context
      // Looked up by id in the current activity. If it is null, "back" and the JS callback after
      // an upload do nothing.
      webView = activity!!.findViewById(R.id.appWebView)
      when (uri.path?.replace("/", "")) {
        "back" -> webView?.goBack()
        "share" -> showShareDialog(uri)
        "download" -> {
          //申请下载图片权限
          requestPermission(uri)
        }
        "shareToPlatform" -> shareToPlatform(uri)
        "uploadImage" -> {
          // Accepts only a dotted identifier such as "app.onUpload", where each segment starts
          // with a letter, "_" or "$". A missing value or something like "f();x" sets callbackJS
          // to null, so the picked media is never uploaded.
          callbackJS = uri.getQueryParameter("callback")?.takeIf { it.matches(Regex("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*")) }
          //选择图片，拍照
          imagePicker = MediaPickerFragment.newInstance(object : MediaPickerListenerAdapter() {

            override fun pickerResult(result: MediaPickerResult) {
              // Logs a single chosen item for the web position.
              SensorsMediaPickerLog.choosePhoto(result.position, result.item.mimeType,
                  SensorPosition.Web.value, 1, null)

              if (result.item.isImage) {
                // An image item without a path ends here without feedback.
                val path = result.item.data ?: return
                // Loading is shown before resizing, and only the first resized path is uploaded.
                AlertLayout.from(activity!!.window).showLoading()

                ImageResizeUtils.imageResize(listOf(path), {
                  uploadImage(context, it.first())
                }, { AlertLayout.hide(activity!!.window) })
              } else {
                // Non-image items open the trim screen with request code 1212, the same code that
                // onActivityResult checks before uploading the video.
                VideoTrimAndRotationActivity.starter(activity!!, result.item.data, null, 1212, null,
                    SensorPosition.Web.value, TrimType.Web)
              }
            }

            // The fragment is removed only while it is added, so a picker that has already been
            // detached is left alone.
            override fun closePhotoSelector() {
              imagePicker?.let { imagePicker ->
                if (imagePicker.isAdded) {
                  (activity as? FragmentActivity)?.supportFragmentManager
                      ?.beginTransaction()
                      ?.remove(imagePicker)
                      ?.commit()
                }
              }
            }
          }, false, MediaActionType.ALL, true, SensorPosition.Web.value)

          // Replaces the whole content view with the picker and adds a back-stack entry, so the
          // back key pops it again.
          imagePicker?.let { imagePicker ->
            (activity as? FragmentActivity)?.supportFragmentManager?.beginTransaction()
                ?.setCustomAnimations(R.anim.activity_bottom_to_top_anim,
                    R.anim.activity_top_to_bottom_anim, 0, 0)
                ?.addToBackStack(null)
                ?.replace(android.R.id.content, imagePicker as Fragment)
                ?.commit()
          }
        }
        "close" -> {
          // The close is sent to whichever of the three activity types this is, and any other
          // activity ignores it.
          if (activity is WebActivity) (activity as WebActivity).closeWebView()
          else if (activity is CardWebActivity) (activity as CardWebActivity).closeWebView()
          else if (activity is BaseLiveShowActivity) (activity as BaseLiveShowActivity).closeWebFragment()
        }
      }
    }
  }

  //申请下载图片权限
  private fun requestPermission(uri: Uri) {
    val downLoadImagePermissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE)
    // The same array is passed as both permission arguments.
    easyPermissionsUtils.requestPermissions(activity,
        downLoadImagePermissions,
        downLoadImagePermissions,
        object : PermissionsRequestListener {
          // The download starts only once the storage permissions are granted.
          override fun mustPermissionsGranted() {
            downloadImageFile(uri)
          }

          override fun cancelGrantCallBack() {
            Toast.makeText(activity, "没有存储权限", Toast.LENGTH_SHORT).show()
          }
        })
  }

  // 下载图片
  private fun downloadImageFile(uri: Uri) {
    // Only type=image is handled, and a missing or empty url stops the download silently.
    val type = uri.getQueryParameter("type")
    if (TextUtils.equals("image", type)) {
      val url = uri.getQueryParameter("url") ?: return
      if (url.isEmpty()) return
      FileExtension.downloadImage(activity, url, object : ImageDownLoadListener {
        override fun succeed(path: String?) {
          // The result is posted to the UI thread before toasting. The broadcast asks the media
          // scanner to index the saved file so that it appears in galleries.
          activity?.runOnUiThread {
            activity?.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(File(path))))
            Toast.makeText(activity, "图片下载成功", Toast.LENGTH_SHORT).show()
          }
        }

        override fun error(message: String?) {
          activity?.runOnUiThread {
            Toast.makeText(activity, "图片下载失败", Toast.LENGTH_SHORT).show()
          }
        }
      })
    }
  }

  //第三方分享
  private fun shareToPlatform(uri: Uri) {
    // Without share params in the uri nothing is shared.
    val params = WebShareConfig.paramsJson(uri) ?: return
    val shareConfig = Gson().fromJson<WebShareConfig>(params, WebShareConfig::class.java)

    val shareBuilder = ShareBuilder(shareConfig.url, shareConfig.title,
        shareConfig.description, null, activity, null)
    // isTimeLine picks the feed target (Moments or QZone) over a chat share. An unknown platform
    // does nothing, and Weibo leaves isTimeLine at its default.
    when (uri.getQueryParameter("platform")) {
      SharePlatform.Wechat.value -> {
        //微信
        shareBuilder.isTimeLine = false
        weChatShare.shareWebPage(shareBuilder)
      }
      SharePlatform.WechatMoments.value -> {
        //朋友圈
        shareBuilder.isTimeLine = true
        weChatShare.shareWebPage(shareBuilder)
      }
      SharePlatform.QQ.value -> {
        //qq分享
        shareBuilder.isTimeLine = false
        qqShare.shareWebPage(shareBuilder)
      }
      SharePlatform.QZone.value -> {
        //qq空间
        shareBuilder.isTimeLine = true
        qqShare.shareWebPage(shareBuilder)
      }
      SharePlatform.Weibo.value -> {
        //微博分享
        weiboShare.shareWebPage(shareBuilder)
      }
    }
  }

  private fun showShareDialog(uri: Uri) {
    // Activities that are not a FragmentActivity cannot host the dialog and are ignored.
    val fragmentActivity = activity as? FragmentActivity ?: return
    ShareManager.shareWeb(fragmentActivity, uri)
  }

  /**
   * 上传到服务器
   */
  internal fun uploadImage(context: Context?, imagePath: String) {
    // No valid JS callback means the result would have nowhere to go, so the upload is skipped.
    callbackJS ?: return

    AlertLayout.from(activity!!.window).showLoading()
    val file = File(imagePath)
    // The picker is removed as the upload starts so the web page shows under the loading layer.
    imagePicker?.let { imagePicker ->
      (activity as? FragmentActivity)?.supportFragmentManager
          ?.beginTransaction()
          ?.remove(imagePicker)
          ?.commit()
    }
    val requestFile = file.asRequestBody("application/octet-stream".toMediaTypeOrNull())
    val observable: Observable<Result<UploadImageFileResult>> =
        NetworkStore().commonService.fileUploadImage(requestFile, false)
    // Hides loading and passes the error to the shared handler.
    val errorCallback: (Throwable) -> Boolean = {
      AlertLayout.hide(activity!!.window)
      ResultErrorHandler.handle(it)
      true
    }
    // When the context implements the watcher, the subscription is registered with it so it can be
    // disposed with the request context.
    val watcher = context as? ApiRequestDisposedWatcher
    val disposed: Disposable? = observable.map(ResultDataHandler())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            Consumer<UploadImageFileResult> { data ->
              val variants = data.image.variants
              // The first variant's url is sent as mediaPath, and without variants only the id and
              // type are sent.
              if (variants.isNullOrEmpty())
                uploadSucceed(data.image.imageId, false)
              else
                uploadSucceed(data.image.imageId, false, variants[0].url)
            },
            Consumer<Throwable> {
              // 回调未处理时再按请求上下文统一处理错误
              if (!errorCallback(it)) {
                ResultErrorHandler.handle(it, watcher?.startRequestContext)
              }
            }
        )
    if (disposed != null) watcher?.addDisposable(disposed)
  }

  // 上传视频
  private fun uploadVideo(video: VideoContentModel?) {
    // Also returns when the trim result carried no video model.
    if (callbackJS == null || video == null) return

    AlertLayout.from(activity!!.window).showLoading()
    imagePicker?.let { imagePicker ->
      (activity as? FragmentActivity)?.supportFragmentManager?.beginTransaction()?.remove(imagePicker)?.commit()
    }
    // For example "clip.mov" gives "MOV". It falls back to "MP4" when the path or extension is
    // null, and the value is used only for logging.
    val fileFormat = video.uploadVideo.localPath?.getExtensionName()?.toUpperCase(Locale.getDefault()) ?: "MP4"
    val commonService: CommonService = RemoteStorage.commonService()
    commonService
        .fileUploadVideo(RequestBody.create("application/octet-stream".toMediaTypeOrNull(), File(video.uploadVideo.localPath)), video.width, video.height)
        .subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .map(ResultDataHandler())
        .subscribe(Consumer<UploadVideoFileResult> { data ->
          uploadSucceed(data.video.videoId, true, data.video.url)
          // A successful video upload is logged with no filter or location and isBeauty false.
          uploadFilesSensorLog("视频", fileFormat, video.width, video.height, null, false, null, null)
        }, Consumer<Throwable> { error ->
          AlertLayout.hide(activity!!.window)
          // Unlike the success path, this path hides loading itself before logging the failure.
          ResultErrorHandler.handle(error)
          uploadFilesSensorLog("视频", fileFormat, video.width, video.height, null, false, null, error)
        })
  }

  // 图片或视频上传成功回调
  private fun uploadSucceed(mediaId: String, isVideo: Boolean, videoPath: String? = null) {
    // For id "abc" on an image with a variant url, this builds
    // {"mediaId":"abc","mediaType":"image","mediaPath":"<url>"}. HashMap gives no fixed key order.
    AlertLayout.from(activity!!.window).showLoading()
    val maps = HashMap<String, String>()
    maps["mediaId"] = mediaId
    if (isVideo) maps["mediaType"] = "video" else maps["mediaType"] = "image"
    videoPath?.let { maps.put("mediaPath", it) }
    val mediaIdJson = Gson().toJson(maps)
    webView?.evaluateJavascript("$callbackJS($mediaIdJson);", null)
    AlertLayout.hide(activity!!.window)
  }

  /**
   * 上传图片视频事件
   */
  private fun uploadFilesSensorLog(
      fileType: String, fileFormat: String, width: Int, height: Int, filterName: String?, isBeauty: Boolean?,
      photoLocation: Array<Double?>?, exception: Throwable?, isBright: Boolean? = null, isContrast: Boolean? = null, isSharpen: Boolean? = null) {

    // Success is reported when no exception was given, and the error code is taken from that
    // exception.
    SensorsFeedLog.uploadFiles("Web页", fileType, fileFormat, width, height, filterName, isBeauty, photoLocation, exception == null,
        ResultErrorHandler.getErrorCode(exception), isBright, isContrast, isSharpen)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    // Only the trim screen's code with RESULT_OK leads to a video upload. A missing or wrongly
    // typed RESULT_DATA becomes null, and uploadVideo then returns.
    if (requestCode == 1212) {
      if (resultCode == Activity.RESULT_OK) {
        val videoContentModel = data?.getSerializableExtra("RESULT_DATA") as? VideoContentModel
        uploadVideo(videoContentModel)
      }
    } else {
      // 分享授权相关事件
      Tencent.onActivityResultData(requestCode, resultCode, data, null)
    }

  }

}
