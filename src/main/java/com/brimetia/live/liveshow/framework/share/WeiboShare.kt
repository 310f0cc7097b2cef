/*
 * Shares a web page or a local image to Weibo through the Weibo share SDK, reusing one API handle
 * that the initializer creates and registers. A web-page share first checks that the client is
 * installed and supports the API. It then gets a thumbnail, either loaded from the builder's thumb
 * or decoded from its placeholder resource, and hands it to share, which picks a multi-part or
 * single-part request from the client's reported API level. An image share sends the file path and
 * description as a multi-part request.
 */
package com.brimetia.live.liveshow.framework.share

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import com.brimetia.live.liveshow.AlohaLiveShow
import com.brimetia.live.liveshow.R
import com.sina.weibo.sdk.api.ImageObject
import com.sina.weibo.sdk.api.TextObject
import com.sina.weibo.sdk.api.WebpageObject
import com.sina.weibo.sdk.api.WeiboMessage
import com.sina.weibo.sdk.api.WeiboMultiMessage
import com.sina.weibo.sdk.api.share.IWeiboShareAPI
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest
import com.sina.weibo.sdk.api.share.WeiboShareSDK
import com.sina.weibo.sdk.utils.Utility
import java.io.File
import quavarix.android.framework.constants.ImageSizeConstants
import quavarix.android.framework.data.share.ShareBuilder
import quavarix.android.framework.data.share.SharePlatform
import quavarix.android.framework.logger.ToastUtils
import quavarix.android.framework.network.download.ImageLoader

class WeiboShare : com.brimetia.live.liveshow.framework.share.IShare {
    var wbApi: IWeiboShareAPI
    var shareBuilder: ShareBuilder? = null

    init {
        // registerApp is called once per instance, before any sendRequest below can run.
        wbApi = WeiboShareSDK.createWeiboAPI(AlohaLiveShow.application, "YOUR_WEIBO_APP_ID")
        wbApi.registerApp()
    }

    override fun shareWebPage(shareBuilder: ShareBuilder) {
        // Both client checks return early with an icon toast, so no thumbnail is loaded and
        // shareBuilder is not stored when Weibo is missing or cannot take the API.
        if (!wbApi.isWeiboAppInstalled) {
            ToastUtils.showIconToast(shareBuilder.activity, R.string.please_install_weibo_client, R.mipmap.white_error_icon)
            return
        }
        if (!wbApi.isWeiboAppSupportAPI) {
            ToastUtils.showIconToast(shareBuilder.activity, R.string.please_update_weibo_client, R.mipmap.white_error_icon)
            return
        }
        this.shareBuilder = shareBuilder

        // With a thumb set, the share happens later in the loader callback at the small square
        // width, and nothing is sent if the loader yields no bitmap.
        if (shareBuilder.thumb != null) {
            ImageLoader(shareBuilder.activity)
                    .loadImage(shareBuilder.thumb, ImageSizeConstants.SQUARE_SMALL_SIZE.width, { bitmap -> if (bitmap != null) share(shareBuilder, bitmap) })
        } else {
            // Without a thumb, the placeholder resource is decoded at once and the share goes out
            // synchronously.
            val thumb = BitmapFactory.decodeResource(shareBuilder.activity?.resources, shareBuilder.thumbPlaceHolderResId)
            share(shareBuilder, thumb)
        }
    }

    private fun share(shareBuilder: ShareBuilder, thumb: Bitmap) {
        // A client reporting level 10351 or higher gets a multi-message with web page, text and
        // image, while a lower level such as 10350 gets only the web page object in a single
        // message.
        if (wbApi.weiboAppSupportAPI >= 10351) {
            sendMultiMessage(shareBuilder, thumb)
        } else {
            sendSingleMessage(shareBuilder, thumb)
        }
    }

    private fun sendMultiMessage(shareBuilder: ShareBuilder, thumb: Bitmap) {
        val webObject = getWebObject(shareBuilder, thumb)
        val textObject = TextObject()
        // An empty or null description falls back to the same fixed text that getWebObject uses,
        // so the post text and the card description agree.
        textObject.text = if (TextUtils.isEmpty(shareBuilder.description)) "Alo!" else shareBuilder.description
        val imageObject = ImageObject()
        imageObject.setImageObject(thumb)
        val message = WeiboMultiMessage()
        message.mediaObject = webObject//一般发送网页时使用
        message.textObject = textObject
        message.imageObject = imageObject

        val sendMessageToWeiboRequest = SendMultiMessageToWeiboRequest()
        // The current time in milliseconds, as a string, is the request's transaction identifier.
        sendMessageToWeiboRequest.transaction = System.currentTimeMillis().toString()
        sendMessageToWeiboRequest.multiMessage = message

        wbApi.sendRequest(shareBuilder.activity, sendMessageToWeiboRequest)
    }

    private fun sendSingleMessage(shareBuilder: ShareBuilder, thumb: Bitmap) {

        val weiboMessage = WeiboMessage()
        weiboMessage.mediaObject = getWebObject(shareBuilder, thumb)
        val request = SendMessageToWeiboRequest()
        request.transaction = System.currentTimeMillis().toString()
        request.message = weiboMessage

        wbApi.sendRequest(shareBuilder.activity, request)
    }

    private fun getWebObject(shareBuilder: ShareBuilder, thumb: Bitmap): WebpageObject {
        val webObject = WebpageObject()
        // Each web object gets a fresh GUID as its identifier, so repeated shares of the same URL
        // stay distinct objects.
        webObject.identify = Utility.generateGUID()
        webObject.title = shareBuilder.title
        webObject.description = if (TextUtils.isEmpty(shareBuilder.description)) "Alo!" else shareBuilder.description
        webObject.setThumbImage(thumb)
        // The builder produces the link for the Weibo platform specifically.
        webObject.actionUrl = shareBuilder.shareUrl(SharePlatform.Weibo)
        webObject.defaultText = "我在Alo，快来看我吧！"
        return webObject
    }

    override fun shareImageMessage(shareBuilder: ShareBuilder) {
        shareImage(shareBuilder)
    }

    private fun shareImage(shareBuilder: ShareBuilder) {
        val imageObject = ImageObject()
        // A null path ends the call with no message, while a path to a missing file shows an error
        // toast.
        val path = shareBuilder.path ?: return

        val file = File(path)
        if (!file.exists()) {
            ToastUtils.showError(shareBuilder.activity?.getString(R.string.image_not_exists))
            return
        }

        // Unlike the web-page path, this one skips the install and API checks and sends the
        // description as given, without the fallback text.
        imageObject.imagePath = shareBuilder.path
        val textObject = TextObject()
        textObject.text = shareBuilder.description
        val weiboMessage = WeiboMultiMessage()
        weiboMessage.imageObject = imageObject
        weiboMessage.textObject = textObject
        val request = SendMultiMessageToWeiboRequest()
        request.transaction = System.currentTimeMillis().toString()
        request.multiMessage = weiboMessage
        wbApi.sendRequest(shareBuilder.activity, request)
    }
}
