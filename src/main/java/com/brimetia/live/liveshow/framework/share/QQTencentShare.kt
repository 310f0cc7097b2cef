/*
 * Sends shares through the Tencent QQ SDK, to a QQ chat or to QZone depending on the builder's
 * timeline flag. Each public method picks a target, fills a Bundle of SDK keys and passes it to
 * the shared Tencent instance. One lazy listener receives every outcome and forwards it to
 * ShareManager.
 */
package com.brimetia.live.liveshow.framework.share

import android.os.Bundle
import android.graphics.BitmapFactory
import com.brimetia.aloapp.wxapi.event.ShareResultEvent
import com.brimetia.live.liveshow.AlohaLiveShow
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.share.ShareManager
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import java.io.File
import org.greenrobot.eventbus.EventBus
import quavarix.android.framework.constants.ImageSizeConstants
import quavarix.android.framework.data.share.ShareBuilder
import quavarix.android.framework.data.share.SharePlatform
import quavarix.android.framework.extension.compressToFile
import quavarix.android.framework.extension.FileExtension
import quavarix.android.framework.logger.ToastUtils

/**
 * QQ分享
 */
class QQTencentShare : IShare {

    var tencent: Tencent = Tencent.createInstance("YOUR_QQ_APP_ID", AlohaLiveShow.application)

    /**
     * Lazy and shared by both public share methods, so every request from this instance reports
     * through the same callbacks.
     */
    private val listener: IUiListener by lazy {
        object : IUiListener {

            override fun onCancel() {
                ShareManager.shareResult(false, "QQ_USER_CANCEL")
            }

            /**
             * The null-safe access means a null error yields the reason string QQ_ERROR_null_null.
             */
            override fun onError(res: UiError?) {
                ShareManager.shareResult(false, "QQ_ERROR_${res?.errorCode}_${res?.errorMessage}")
            }

            /**
             * Success is the only outcome also posted as a sticky event, so a subscriber that
             * registers after the share finishes still receives it.
             */
            override fun onComplete(any: Any?) {
                ShareManager.shareResult(true)
                EventBus.getDefault().postSticky(ShareResultEvent(true))
            }
        }
    }

    override fun shareWebPage(shareBuilder: ShareBuilder) {
        this.share(shareBuilder, this.listener)
    }

    override fun shareImageMessage(shareBuilder: ShareBuilder) {
        this.shareImage(shareBuilder, this.listener)
    }

    private fun share(shareBuilder: ShareBuilder, listener: IUiListener) {
        if (shareBuilder.isTimeLine) {
            shareToZone(shareBuilder, listener)
        } else {
            shareToQQ(shareBuilder, listener)
        }
    }

    /**
     * 分享到QQ
     */
    private fun shareToQQ(shareBuilder: ShareBuilder, listener: IUiListener) {
        val params = Bundle()
        params.putInt("req_type", 1)
        params.putString("title", shareBuilder.title)
        params.putString("summary", shareBuilder.description)
        params.putString("targetUrl", shareBuilder.shareUrl(SharePlatform.QQ))
        // imageUrl is set only when a thumb exists; unlike the QZone path, there is no placeholder
        // fallback here.
        shareBuilder.thumb?.let {
            params.putString("imageUrl", it.getUrl(ImageSizeConstants.SQUARE_SMALL_SIZE.width))
        }
        params.putString("appName", shareBuilder.activity?.getString(R.string.aloha_app_name))
        tencent.shareToQQ(shareBuilder.activity, params, listener)
    }

    /**
     * 分享到QQ空间
     */
    private fun shareToZone(shareBuilder: ShareBuilder, listener: IUiListener) {
        val params = Bundle()
        params.putInt("req_type", 1)
        params.putString("title", shareBuilder.title)
        params.putString("summary", shareBuilder.description)
        params.putString("targetUrl", shareBuilder.shareUrl(SharePlatform.QZone))
        // QZone takes a list of images, so the single thumb URL or cached placeholder path is
        // wrapped in a one-element list.
        params.putStringArrayList("imageUrl", arrayListOf(getQQShareThumbImagePath(shareBuilder)))
        tencent.shareToQzone(shareBuilder.activity, params, listener)
    }

    private fun shareImageToQQ(shareBuilder: ShareBuilder, listener: IUiListener) {
        val bundle = Bundle()
        bundle.putInt("req_type", 5)
        bundle.putString("imageLocalUrl", shareBuilder.path)
        tencent.shareToQQ(shareBuilder.activity, bundle, listener)
    }

    private fun shareImageToZone(shareBuilder: ShareBuilder, listener: IUiListener) {
        val params = Bundle()
        params.putInt("req_type", 3)
        params.putStringArrayList("imageUrl", arrayListOf(shareBuilder.path))
        tencent.publishToQzone(shareBuilder.activity, params, listener)
    }

    /**
     * 分享图片
     */
    private fun shareImage(shareBuilder: ShareBuilder, listener: IUiListener) {
        // A null path ends the call with no request, no toast and no callback.
        shareBuilder.path?.let { path ->
            val file = File(path)
            // A missing file shows an error toast and returns before any SDK call, so the listener
            // is not invoked.
            if (!file.exists()) {
                ToastUtils.showError(shareBuilder.activity?.getString(R.string.image_not_exists))
                return
            } else {
                if (shareBuilder.isTimeLine) {
                    shareImageToZone(shareBuilder, listener)
                } else {
                    shareImageToQQ(shareBuilder, listener)
                }
            }
        }

    }

    /**
     * 获取分享缩略图的路径
     */
    private fun getQQShareThumbImagePath(shareBuilder: ShareBuilder): String {
        // A remote thumb wins: its small square URL is returned and nothing is written to disk.
        shareBuilder.thumb?.let {
            return it.getUrl(ImageSizeConstants.SQUARE_SMALL_SIZE.width)
        }
        // Otherwise the placeholder resource is written once into a fixed cache file at quality
        // 100, and later calls reuse that file while it exists.
        val file = File(FileExtension.getCacheDirectory(), "qq_share_thumb_image_logo.jpg")
        if (!file.exists()) {
            val bitmap = BitmapFactory.decodeResource(shareBuilder.activity?.resources, shareBuilder.thumbPlaceHolderResId)
            bitmap.compressToFile(file, 100)
        }
        return file.absolutePath
    }
}
