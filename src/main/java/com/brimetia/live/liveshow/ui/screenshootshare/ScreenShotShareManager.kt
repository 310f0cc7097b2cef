/*
 * Shows a share menu for a screenshot and, once a platform is picked, shares a stamped copy of the
 * image through the chosen IShare. shareScreenShotImage builds five share views, and each view's
 * callback calls shareImage, dismisses the fragment, then reports a platform label through
 * sharePathClick. shareImage checks that the source file exists and builds the optional caption.
 * It then calls createWaterMaskBitmap, which draws a logo strip along the bottom and calls
 * drawTextToBitmap for the caption. The result goes to a new JPEG from getCompressImageFile, and
 * that file's path is what gets shared. The fragment's static isShowing flag stops a second menu
 * from opening while one is up.
 */
package com.brimetia.live.liveshow.ui.screenshootshare

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect

import androidx.fragment.app.FragmentActivity

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.framework.share.IShare
import com.brimetia.live.liveshow.ui.share.view.ShareQQTextView
import com.brimetia.live.liveshow.ui.share.view.ShareQQZoneTextView
import com.brimetia.live.liveshow.ui.share.view.ShareWeChatFriendsTextView
import com.brimetia.live.liveshow.ui.share.view.ShareWeChatTextView
import com.brimetia.live.liveshow.ui.share.view.ShareWeiboTextView

import java.io.File

import quavarix.android.framework.data.share.ShareBuilder
import quavarix.android.framework.extension.compressToFile
import quavarix.android.framework.extension.decodeBitmap
import quavarix.android.framework.extension.dpToPx
import quavarix.android.framework.extension.resetSize
import quavarix.android.framework.extension.spToPx
import quavarix.android.framework.extension.FileExtension
import quavarix.android.framework.logger.ToastUtils
import quavarix.android.framework.util.withAlpha

/**
 * 用户截屏分享，帮忙分享
 *
 */
object ScreenShotShareManager {
    fun shareScreenShotImage(activity : FragmentActivity?, path: String, userName:String?, addTextWaterMark: Boolean = false, sharePathClick: (String) -> Unit) {
        // 已经显示了
        if (ScreenShotShareFragment.isShowing){
            return
        }
        val screenShotShareFragment = ScreenShotShareFragment.newInstance(path)
        // The QQ Zone and Moments callbacks pass isTimeLine as true, while the other three keep
        // the default of false.
        val shareQQZoneTextView = ShareQQZoneTextView(activity, null){share->
            shareImage(activity, path, userName, addTextWaterMark, share, true)
            screenShotShareFragment.dismiss()
            sharePathClick("QQ空间")
        }
        val shareQQTextView = ShareQQTextView(activity, null){share->
            shareImage(activity, path, userName, addTextWaterMark, share)
            screenShotShareFragment.dismiss()
            sharePathClick("QQ")
        }
        val shareWeiboTextView = ShareWeiboTextView(activity, null){share->
            shareImage(activity, path, userName, addTextWaterMark, share)
            screenShotShareFragment.dismiss()
            sharePathClick("微博")
        }
        val shareWeChatTextView = ShareWeChatTextView(activity, null){share->
            shareImage(activity, path, userName, addTextWaterMark, share)
            screenShotShareFragment.dismiss()
            sharePathClick("微信好友")
        }
        val shareWeChatFriendsTextView = ShareWeChatFriendsTextView(activity, null){share->
            shareImage(activity, path, userName, addTextWaterMark, share, true)
            screenShotShareFragment.dismiss()
            sharePathClick("朋友圈")
        }

        screenShotShareFragment.configShareMenuButton(
            shareQQZoneTextView,
            shareQQTextView,
            shareWeiboTextView,
            shareWeChatTextView,
            shareWeChatFriendsTextView
        )

        // When activity is null, the elvis returns here, so the views are built but the menu is
        // never shown.
        screenShotShareFragment.showNow(activity?.supportFragmentManager ?: return, ScreenShotShareFragment::class.java.simpleName)
    }

    fun shareImage(activity : FragmentActivity?, path: String, userName:String?, addTextWaterMark: Boolean, share: IShare, isTimeLine:Boolean = false) {
        if (!File(path).exists()) {
            ToastUtils.showError(activity?.getString(R.string.image_not_exists))
            return
        }
        // The caption is built only when a watermark is requested and an activity is available to
        // resolve the string, with userName filling the format argument.
        val text = if(addTextWaterMark && activity != null) activity.getString(R.string.screen_shot_text_water_mark, userName) else null
        // The path is null when activity is null, because createWaterMaskBitmap needs a context,
        // and that null path is handed on to ShareBuilder.
        val imagePath = createWaterMaskBitmap(activity, path, R.mipmap.aloha_screen_shot_logo, text)
        val shareBuilder = ShareBuilder(activity = activity,
                description = activity?.getString(R.string.screen_shot_share_description, userName),
                path = imagePath)
        shareBuilder.isTimeLine = isTimeLine
        share.shareImageMessage(shareBuilder)
    }

    /**
     * 创建水印bitmap
     *
     */
    private fun createWaterMaskBitmap(context: Context?, imgPath: String, logoResId:Int, text:String?): String? {
        // Without a context nothing is drawn or written, and the function returns null.
        context?.let {
            val sourceBitmap = decodeBitmap(imgPath)
            val tmp = BitmapFactory.decodeResource(it.resources, logoResId)
            // resetSize is given the source width so the logo strip spans the screenshot.
            val logoBitmap = tmp.resetSize(sourceBitmap.width)
            val target = Bitmap.createBitmap(sourceBitmap.width, sourceBitmap.height, Bitmap.Config.ARGB_8888)

            val canvas = Canvas(target)
            canvas.drawBitmap(sourceBitmap, 0f, 0f, null)
            // The logo's top is placed at source height minus logo height so it sits flush with
            // the bottom edge, for example at y=1720 for a 1920px source and a 200px logo.
            canvas.drawBitmap(logoBitmap, 0f, (sourceBitmap.height - logoBitmap.height).toFloat(),  null)
            // 画字体
            if (!text.isNullOrEmpty()) {
                // Only the area above the logo is passed as the height, so the caption lands just
                // above the strip.
                drawTextToBitmap(it, text, canvas, sourceBitmap.width, sourceBitmap.height - logoBitmap.height)
            }
            canvas.save()
            canvas.restore()
            val targetFile = getCompressImageFile()
            // Quality 100 keeps the stamped copy at the compressor's highest setting.
            target.compressToFile(targetFile, 100)
            return targetFile.absolutePath
        }
        return null
    }

    // 绘制水印
    private fun drawTextToBitmap(context: Context, text:String, canvas: Canvas, width: Int, height: Int) {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)

        paint.setColor(Color.WHITE)
        // A 2dp black shadow at 40% alpha keeps the white text readable on light screenshots.
        paint.setShadowLayer(dpToPx(context, 2).toFloat(), 0f, 0f, Color.BLACK.withAlpha(0.4f))
        paint.textSize = spToPx(context, 16).toFloat()
        paint.isFakeBoldText = true
        val bounds = Rect()
        // Bounds are measured after the size and fake bold are set, so the width used for right
        // alignment matches what is drawn.
        paint.getTextBounds(text, 0, text.length, bounds)
        paint.isDither = true
        paint.isFilterBitmap = true

        // bottom-right corner with a 12dp margin
        val x = width - bounds.width() - dpToPx(context, 12)
        // y is the text baseline, 12dp above the given height. For example, with a width of 1080,
        // a text width of 300 and 12dp equal to 36px, x is 744, and with a height of 1720, y is
        // 1684.
        val y = height - dpToPx(context, 12)

        canvas.drawText(text, x.toFloat(), y.toFloat(), paint)
    }

    private fun getCompressImageFile(): File {
        // The millisecond timestamp gives each share its own file name in the image directory.
        val file = File(FileExtension.imageDir(),  "${System.currentTimeMillis()}_screen_shot_share.jpg" )
        // Any existing file with the same name is removed first, so compressToFile writes a fresh
        // file.
        if (file.exists()) {
            file.delete()
        }
        return file
    }

}
