/*
 * Sends web-page and image shares to WeChat as SendMessageToWX requests, targeting Moments when
 * the builder's timeline flag is set and a chat session otherwise. Web-page shares first obtain a
 * thumbnail bitmap before building the message, and both paths send through the API that
 * RemoteStorage returns for the activity.
 */
package com.brimetia.live.liveshow.framework.share

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.store.NetworkStore
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import java.io.File
import quavarix.android.framework.constants.ImageSizeConstants
import quavarix.android.framework.data.share.ShareBuilder
import quavarix.android.framework.data.share.SharePlatform
import quavarix.android.framework.logger.ToastUtils
import quavarix.android.framework.network.RemoteStorage
import quavarix.android.framework.network.download.ImageLoader

/**
 * 分享到微信
 */
class WechatShare : IShare {


    val networkStore: NetworkStore by lazy { NetworkStore() }

    override fun shareWebPage(shareBuilder: ShareBuilder) {
        // With a thumb, sending waits for the asynchronous image load and happens only if a bitmap
        // arrives; without one, the placeholder resource is decoded immediately.
        shareBuilder.thumb?.let {
            ImageLoader(shareBuilder.activity).loadImage(it, ImageSizeConstants.SQUARE_SMALL_SIZE.width) { image ->
                if (image != null) {
                    share(shareBuilder, image)
                }
            }
        } ?: let {
            share(shareBuilder, BitmapFactory.decodeResource(shareBuilder.activity?.resources, shareBuilder.thumbPlaceHolderResId))
        }
    }

    override fun shareImageMessage(shareBuilder: ShareBuilder) {
        this.shareImage(shareBuilder)

    }

    private fun share(shareBuilder: ShareBuilder, image: Bitmap?) {
        val webpage = WXWebpageObject()
        // The platform passed to shareUrl follows the same flag that later picks the scene, so the
        // link and the destination match.
        if (shareBuilder.isTimeLine) {
            webpage.webpageUrl = shareBuilder.shareUrl(SharePlatform.WechatMoments)
        } else {
            webpage.webpageUrl = shareBuilder.shareUrl(SharePlatform.Wechat)
        }
        val msg = WXMediaMessage()
        msg.setThumbImage(image)
        msg.mediaObject = webpage
        msg.description = shareBuilder.description
        val req = SendMessageToWX.Req()
        req.message = msg
        req.transaction = System.currentTimeMillis().toString()
        if (shareBuilder.isTimeLine) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline
            // Moments titles join title and description with no separator, e.g. "Live" and "
            // tonight" give "Live tonight"; chat titles use the title alone.
            msg.title = shareBuilder.title + shareBuilder.description
        } else {
            req.scene = SendMessageToWX.Req.WXSceneSession
            msg.title = shareBuilder.title.toString()
        }
        // A null activity returns before any API lookup, and a null API skips sending; neither
        // case reports a result.
        val wxApi = RemoteStorage.getWxApi(shareBuilder.activity ?: return)
        wxApi?.sendReq(req)
    }

    /**
     * 分享图片
     */
    private fun shareImage(shareBuilder: ShareBuilder) {
        shareBuilder.path?.let { path ->
            val file = File(path)
            // A missing file shows an error toast and sends nothing; a null path skips the whole
            // block without any message.
            if (!file.exists()) {
                ToastUtils.showError(shareBuilder.activity?.getString(R.string.image_not_exists))
                return
            } else {
                val imgObj = WXImageObject()
                // The image is passed by file path, so no bitmap is decoded here, unlike the
                // web-page path.
                imgObj.setImagePath(path)

                val msg = WXMediaMessage()
                msg.mediaObject = imgObj
                val req = SendMessageToWX.Req()
                req.message = msg
                req.transaction = System.currentTimeMillis().toString()
                req.scene = if (shareBuilder.isTimeLine) {
                    SendMessageToWX.Req.WXSceneTimeline
                } else {
                    SendMessageToWX.Req.WXSceneSession
                }
                RemoteStorage.getWxApi(shareBuilder.activity ?: return)?.sendReq(req)
            }
        }

    }

}
