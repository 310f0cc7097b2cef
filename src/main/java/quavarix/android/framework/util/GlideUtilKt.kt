/*
 * Glide helpers that load a URI or URL into an ImageView through GlideApp with placeholder and
 * error drawables, and can resize it, round it or load it as a fixed-size thumbnail. The ImageView
 * extensions only forward to the top-level functions. Their JvmName annotations give them distinct
 * Java names, because each receiver form would otherwise compile to the same static signature as
 * its top-level namesake.
 */
@file:JvmName("GlideUtilKt")

package quavarix.android.framework.util

import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import quavarix.android.framework.R
import quavarix.android.framework.extension.getScreenWidth
import quavarix.android.framework.glide.GlideApp

fun loadImage(imageView: ImageView, uri: Uri?, placeholder: Int = R.color.gray_DCDCDC,
              error: Int = R.color.gray_DCDCDC) {
    // The defaults show the gray_DCDCDC color resource while loading and on failure.
    GlideApp.with(imageView.context).load(uri).apply(RequestOptions().placeholder(placeholder).error(error)).into(imageView)
}

fun loadImageWithSize(imageView: ImageView, url: String?, isHalfScreenWidth: Boolean,
                      placeholder: Int, error: Int) {

    val requestOptions: RequestOptions = RequestOptions().placeholder(placeholder).error(error)

    // Only the width is passed to override, which applies it to both sides, so a 1080 px screen
    // requests 540 x 540.
    requestOptions.let { options ->
        when (isHalfScreenWidth) {
            // Half the screen width in pixels is the requested size.
            true -> GlideApp.with(imageView.context).load(url).apply(options).override(getScreenWidth(imageView.context)/2).into(imageView)
            false -> GlideApp.with(imageView.context).load(url).apply(options).into(imageView)
        }
    }
}

fun loadRoundedImage(imageView: ImageView, url: String?, placeholder: Int, error: Int, roundCorner: Int) {

    val requestOptions: RequestOptions = RequestOptions()
        .placeholder(placeholder)
        .error(error)
        .transform(CenterCrop(), RoundedCorners(roundCorner))

    // The size is fixed at 90 x 90 whatever the caller wants, and CenterCrop runs before
    // RoundedCorners, so the corners are cut from the cropped square.
    requestOptions.let {
        GlideApp.with(imageView.context)
            .load(url).override(90, 90).apply(it).into(imageView)
    }
}

fun loadThumbnail(imageView: ImageView, url: String?, thumbnailSize: Int) {
    GlideApp
        .with(imageView.context)
        .load(url)
        .override(thumbnailSize, thumbnailSize)
        .into(imageView)
}

@JvmName("loadImageInto")
fun ImageView.loadImage(uri: Uri?, placeholder: Int = R.color.gray_DCDCDC, error: Int = R.color.gray_DCDCDC) =
    loadImage(this, uri, placeholder, error)

@JvmName("loadRoundedImageInto")
fun ImageView.loadRoundedImage(url: String?, placeholder: Int, error: Int, roundCorner: Int) =
    loadRoundedImage(this, url, placeholder, error, roundCorner)

@JvmName("loadThumbnailInto")
fun ImageView.loadThumbnail(url: String?, thumbnailSize: Int) = loadThumbnail(this, url, thumbnailSize)
