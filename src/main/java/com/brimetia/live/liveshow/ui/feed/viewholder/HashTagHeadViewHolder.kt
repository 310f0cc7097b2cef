/*
 * Binds a HashTag into the header of its page. The header has a full-width background, shown as an
 * animated WebP once its file is downloaded and as a static image otherwise. It also shows an
 * optional participant count and the summary text. Tapping the image or the inline link label both
 * go through hashtagUrlClick, so logging and navigation live in one place.
 */
package com.brimetia.live.liveshow.ui.feed.viewholder

import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.download.ResourceDownloader
import com.brimetia.live.liveshow.sensorslog.SensorsFeedLog
import com.brimetia.live.liveshow.util.NoUnderlineClickableSpan
import com.brimetia.live.liveshow.util.SpannableUtil
import kotlinx.android.synthetic.main.view_holder_hashtag_headview.view.*
import quavarix.android.framework.data.common.model.ImageModel
import quavarix.android.framework.data.user.model.HashTag
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.getScreenWidth
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.helper.webphelper.WebpAnimationHelper
import quavarix.android.framework.logger.actions.FeedLogAction
import quavarix.android.framework.router.UrlRouter
import quavarix.android.framework.ui.web.WebStyleEnum
import quavarix.android.framework.ui.web.WebStyleViewModel
import quavarix.android.framework.view.AHImageView
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

/**
 *Description 页面名字、简介
 */
class HashTagHeadViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {

    override fun config(model: Any?) {
        if (model is HashTag) {
            val imageWidth = itemView.context.getScreenWidth()
            // The height keeps the background's aspect ratio at full screen width. For example, a
            // 750x375 image on a 1080 px screen gives 1080*375/750 = 540. Multiplying before
            // dividing avoids losing precision to integer division.
            val imageHeight = imageWidth * model.backgroundImage.height / model.backgroundImage.width
            itemView.headImageView.layoutParams.height = imageHeight
            itemView.headImageView.startPlayWebp(model.presetImageKey, model.backgroundImage)

            // Counts below 20 hide the label completely (GONE, so it takes no space). Any count of
            // 20 or more shows the formatted count.
            if (model.userCount < 20)
                itemView.hashTagUserCount.visibility = View.GONE
            else {
                itemView.hashTagUserCount.visibility = View.VISIBLE
                itemView.hashTagUserCount.text = itemView.context.getString(R.string.hash_tag_user_count, model.userCount)
            }

            // The listener is set on every bind, so it always points at the most recently bound
            // model.
            itemView.headImageView.onSingleClick {
               hashtagUrlClick(model)
            }


            // With a URL, the text becomes the summary, two spaces, then the link label. Only the
            // label is made clickable and coloured. LinkMovementMethod is needed so the span
            // actually gets touch events. Without a URL, plain text replaces any spans left from
            // an earlier bind.
            if (!TextUtils.isEmpty(model.url)) {
                val urlTips = itemView.context.getString(R.string.url)
                val content = "${model.summary}  $urlTips"
                var listener = object :  NoUnderlineClickableSpan()   {
                    override fun onClick(widget: View?) {
                        hashtagUrlClick(model)
                    }
                }
                val builder = SpannableUtil.builderPartClickableStr(content, mutableListOf(urlTips), 0xffffc746.toInt(), null, false, mutableListOf<ClickableSpan>(listener))
                itemView.headSummary.text = builder
                itemView.headSummary.movementMethod = LinkMovementMethod.getInstance()
            } else {
                itemView.headSummary.text = model.summary
            }
        }
    }

    /**
     * The URL check is repeated here because the image click calls this method even when the tag
     * has no URL. In that case nothing is logged and nothing opens. Both analytics events fire
     * before the page opens in card style.
     */
    private fun hashtagUrlClick(model: HashTag) {
        if (!TextUtils.isEmpty(model.url)) {
            SensorsFeedLog.hashTagClick(model.url, model.name)
            FeedLogAction.logHashtagLinkClick(model.itemId)
            UrlRouter.openUrl(itemView.context, model.url, WebStyleViewModel(WebStyleEnum.CardStyle))
        }
    }

    private fun AHImageView.startPlayWebp(animationKey: String?, default: ImageModel) {
        // Clears any controller left from a previous bind. If the key's file is not downloaded,
        // the default image is loaded instead.
        this.controller = null

        if (animationKey == null) {
            this.appLoad(default)
        } else {
            val resourceFile = ResourceDownloader.resourceFile(animationKey)
            resourceFile?.let {
                val resourcePath = "file://${it.path}"
                Log.d("HashTagHeadViewHolder","resourcePath:$resourcePath  animationKey:$animationKey")
                this.controller =  WebpAnimationHelper.getWebpController(resourcePath,true, true)
            } ?: this.appLoad(default)

        }
    }

    companion object {
        fun creator(parent: ViewGroup): HashTagHeadViewHolder {
            val holder = HashTagHeadViewHolder(parent.appInflate(R.layout.view_holder_hashtag_headview))
            return holder
        }
    }

}
