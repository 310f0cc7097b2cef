/*
 * Builds analytics events for feed, sponsor, feed card, hashtag, location and upload actions, and
 * hands each one to SensorsAnalytics.track under a fixed event name. Each public method creates a
 * JSONObject, puts its named properties, then tracks it. Some methods first copy a recommendation
 * context into the object through getRecommendFeedProperties. Three methods return without
 * tracking when a required argument is null. A JSONException while filling properties is printed
 * and that event is skipped, while other exceptions reach the caller; the object keeps no mutable
 * state, so calls need no particular order.
 */
package com.brimetia.live.liveshow.sensorslog

import org.json.JSONException
import org.json.JSONObject

import quavarix.android.framework.data.feed.model.StaggeredRecommendContext
import quavarix.android.framework.data.user.result.BaseRecommendContext
import quavarix.android.framework.sensorslog.SensorPosition
import quavarix.android.framework.sensorslog.SensorScene

object SensorsFeedLog {
    /**
     * These are const vals, so their text is inlined into every call site; changing one changes
     * what callers log only once those callers are recompiled.
     */
    const val PageWeb = "Web页"

    const val Mixing = "混合"
    const val Match = "匹配"
    const val Aloha = "关注了对方"
    const val NoRelationship = "无关系"
    const val DoubleClick = "双击图片"
    const val ClickAloha = "点击赞按钮"
    const val ChatImage = "聊天图片"
    const val AddFromRecommend = "从推荐中添加"
    const val AddFromList = "从列表添加"
    const val Avatar = "头像"
    const val Image = "图片"
    const val MultiImage = "多图"
    const val Video = "视频"
    const val SnapImage = "聊天阅后即焚"

    const val MediaSelector = "照片选择器"
    const val TakePhoto = "拍摄"
    const val ShowCase = "置顶Feed"
    const val Upload = "上传"
    const val Others = "其他"
    const val Feed = "feed"

    /**
     * sponsorUrl may be null here: put with a null value removes the key, so the event is still
     * tracked, carrying only post_id. This differs from sponsorClick, which drops the whole event
     * in that case.
     */
    fun sponsorShow(sponsorUrl: String?, postId: String) {
        try {
            val sponsorProperties = JSONObject()
            sponsorProperties.put("sponsor_url", sponsorUrl)
            sponsorProperties.put("post_id", postId)
            SensorsAnalytics.track("SponsorShow", sponsorProperties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun sponsorClick(sponsorUrl: String?, postId: String) {
        try {
            // Returning inside the try sends nothing, so a click with no URL leaves no
            // SponsorClick record at all.
            if (sponsorUrl == null) return
            val sponsorProperties = JSONObject()
            sponsorProperties.put("sponsor_url", sponsorUrl)
            sponsorProperties.put("post_id", postId)
            SensorsAnalytics.track("SponsorClick", sponsorProperties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Same shape as feedCardClick, differing only in event name; a null feedCardUrl omits
     * feedcard_url but still tracks the event with post_id.
     */
    fun feedCardShow(feedCardUrl: String?, postId: String) {
        try {
            val feedCardShowProperties = JSONObject()
            feedCardShowProperties.put("feedcard_url", feedCardUrl)
            feedCardShowProperties.put("post_id", postId)
            SensorsAnalytics.track("FeedcardShow", feedCardShowProperties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun feedCardClick(feedCardUrl: String?, postId: String) {
        try {
            val feedCardClickProperties = JSONObject()
            feedCardClickProperties.put("feedcard_url", feedCardUrl)
            feedCardClickProperties.put("post_id", postId)
            SensorsAnalytics.track("FeedcardClick", feedCardClickProperties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Both arguments are non-null Strings, so hashtag_url and hashtag_name are always present in
     * the event.
     */
    fun hashTagClick(hashTagUrl: String, hashTagName: String) {
        try {
            val hashTagClickProperties = JSONObject()
            hashTagClickProperties.put("hashtag_url", hashTagUrl)
            hashTagClickProperties.put("hashtag_name", hashTagName)
            SensorsAnalytics.track("HashtagClick", hashTagClickProperties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Only the nullable arguments can be missing from the event. The Int and Boolean arguments
     * always appear. For example, a failed publish with feedId null and failReason set sends
     * is_success false and fail_reason, with no feed_id key.
     */
    fun publishFeed(publishMethod: String, feedId: String?, feedType: String, publishPosition: String,
                    hashTagName: String?, descriptionLength: Int, atAmount: Int, placeName: String?,
                    addPlaceMethod: String?, photoNum: Int, photoScale: String?, isSuccess: Boolean, failReason: String?) {
        try {
            val publishFeedProperties = JSONObject()
            publishFeedProperties.put("publish_method", publishMethod)
            publishFeedProperties.put("feed_id", feedId)
            publishFeedProperties.put("feed_type", feedType)
            publishFeedProperties.put("publish_position", publishPosition)
            publishFeedProperties.put("hashtag_name", hashTagName)
            publishFeedProperties.put("description_length", descriptionLength)
            publishFeedProperties.put("at_amount", atAmount)
            publishFeedProperties.put("poi", placeName)
            publishFeedProperties.put("poi_method", addPlaceMethod)
            publishFeedProperties.put("photo_num", photoNum)
            publishFeedProperties.put("photo_scale", photoScale)
            publishFeedProperties.put("is_success", isSuccess)
            publishFeedProperties.put("fail_reason", failReason)
            SensorsAnalytics.track("PublishFeed", publishFeedProperties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Starts from the recommendation properties and then puts its own keys, and put replaces
     * existing mappings. So a context entry named feed_id would be overwritten by the feedId
     * argument. Because the defaulted recommend comes before scene, a caller that leaves recommend
     * out must pass scene by name.
     */
    fun viewFeed(authorId: String?, feedId: String, feedType: String, viewFeedPosition: SensorPosition?, viewFeedSource: SensorPosition?,
                 uniqueId: String, hashTagName: String?, photoNum: Int, recommend: StaggeredRecommendContext? = null, scene: SensorScene?) {
        try {
            val viewFeedProperties = getRecommendFeedProperties(recommend)
            viewFeedProperties.put("author_id", authorId)
            viewFeedProperties.put("feed_id", feedId)
            viewFeedProperties.put("feed_type", feedType)
            // A null position or source, or a null value inside one, leaves that key out instead
            // of storing JSON null.
            viewFeedProperties.put("view_feed_position", viewFeedPosition?.value)
            viewFeedProperties.put("view_feed_source", viewFeedSource?.value)
            viewFeedProperties.put("operation_scene", scene?.value)
            viewFeedProperties.put("unique_id", uniqueId)
            viewFeedProperties.put("hashtag_name", hashTagName)
            viewFeedProperties.put("photo_num", photoNum)
            SensorsAnalytics.track("ViewFeed", viewFeedProperties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Carries only feed_id, so any link to view position or recommendation has to come from other
     * events sharing that id.
     */
    fun feedVidCompleteDisplay(feedId: String) {
        try {
            val feedVidCompleteDisplayProperties = JSONObject()
            feedVidCompleteDisplayProperties.put("feed_id", feedId)
            SensorsAnalytics.track("FeedVidCompleteDisplay", feedVidCompleteDisplayProperties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * eventDuration is sent as a plain Int with no unit conversion, so callers must already supply
     * it in the unit the receiving side expects.
     */
    fun feedListDuration(listType: String, eventDuration: Int) {
        try {
            val feedListDurationProperties = JSONObject()
            feedListDurationProperties.put("list_type", listType)
            // The backslash escapes Kotlin string templating, so the key sent is literally
            // $event_duration, not the value of a variable.
            feedListDurationProperties.put("\$event_duration", eventDuration)
            SensorsAnalytics.track("FeedListDuration", feedListDurationProperties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Same flow as viewFeed: the recommendation entries go in first, then the like properties
     * overwrite any matching keys. relationship and likeMethod are required non-null Strings, so
     * they are always sent.
     */
    fun likeFeed(authorId: String, feedId: String, feedType: String, relationship: String, likeMethod: String,
                 likePosition: SensorPosition?, uniqueId: String, hashTagName: String?,
                 likeFeedSource: SensorPosition?,
                 recommend: StaggeredRecommendContext? = null, scene: SensorScene?) {
        try {
            val likeFeedProperties = getRecommendFeedProperties(recommend)

            likeFeedProperties.put("author_id", authorId)
            likeFeedProperties.put("feed_id", feedId)
            likeFeedProperties.put("feed_type", feedType)
            likeFeedProperties.put("relationship", relationship)
            likeFeedProperties.put("like_method", likeMethod)
            likeFeedProperties.put("like_position", likePosition?.value)
            likeFeedProperties.put("unique_id", uniqueId)
            likeFeedProperties.put("hashtag_name", hashTagName)
            likeFeedProperties.put("like_feed_source", likeFeedSource?.value)
            likeFeedProperties.put("operation_scene", scene?.value)
            SensorsAnalytics.track("LikeFeed", likeFeedProperties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * commentPosition is non-null, unlike the other position arguments, while commentFeedSource
     * defaults to null. With that default, comment_feed_source is left out of the event.
     */
    fun commentFeed(authorId: String, feedId: String, feedType: String, relationship: String,
                    replyUserId: String?, commentPosition: SensorPosition, uniqueId: String, hashTagName: String?,
                    commentFeedSource: SensorPosition? = null, recommend: StaggeredRecommendContext? = null,
                    scene: SensorScene?) {
        try {
            val commentFeedProperties = getRecommendFeedProperties(recommend)
            commentFeedProperties.put("author_id", authorId)
            commentFeedProperties.put("feed_id", feedId)
            commentFeedProperties.put("feed_type", feedType)
            commentFeedProperties.put("relationship", relationship)
            commentFeedProperties.put("reply_userid", replyUserId)
            commentFeedProperties.put("comment_position", commentPosition.value)
            commentFeedProperties.put("unique_id", uniqueId)
            commentFeedProperties.put("hashtag_name", hashTagName)
            commentFeedProperties.put("comment_feed_source", commentFeedSource?.value)
            commentFeedProperties.put("operation_scene", scene?.value)
            SensorsAnalytics.track("CommentFeed", commentFeedProperties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun hashtagLabelClick(authorId: String?, feedId: String?, feedType: String?, hashtagName: String?,
                          uniqueId: String?, clickHashTagPosition: SensorPosition, clickHashTagSource: SensorPosition) {
        try {
            // Drops the click entirely when either id is missing. The remaining nullable fields
            // only lose their own keys when null.
            if (authorId == null || feedId == null) return
            val hashtagLabelClickProperties = JSONObject()
            hashtagLabelClickProperties.put("author_id", authorId)
            hashtagLabelClickProperties.put("feed_id", feedId)
            hashtagLabelClickProperties.put("feed_type", feedType)
            hashtagLabelClickProperties.put("hashtag_name", hashtagName)
            hashtagLabelClickProperties.put("unique_id", uniqueId)
            hashtagLabelClickProperties.put("click_hashtag_position", clickHashTagPosition.value)
            hashtagLabelClickProperties.put("click_hashtag_source", clickHashTagSource.value)
            SensorsAnalytics.track("HashtagLabelClick", hashtagLabelClickProperties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * photoLocation, when given, is read as index 0 for latitude and index 1 for longitude, so it
     * needs at least two entries. A null entry just omits that key. A NaN or infinite coordinate
     * makes put throw JSONException, which skips the whole event.
     */
    fun uploadFiles(uploadType: String, fileType: String, fileFormat: String, width: Int, height: Int, filterName: String?,
                    isBeauty: Boolean?, photoLocation: Array<Double?>?, isSuccess: Boolean, failReason: String?,
                    isBright: Boolean? = null, isContrast: Boolean? = null,
                    isSharpen: Boolean? = null) {
        try {
            val uploadFilesProperties = JSONObject()
            uploadFilesProperties.put("upload_type", uploadType)
            uploadFilesProperties.put("file_type", fileType)
            uploadFilesProperties.put("file_format", fileFormat)
            uploadFilesProperties.put("width", width)
            uploadFilesProperties.put("height", height)
            uploadFilesProperties.put("filter_name", filterName)
            uploadFilesProperties.put("is_beauty", isBeauty)
            // A null photoLocation short-circuits both reads to null, so neither latitude nor
            // longitude is sent.
            uploadFilesProperties.put("latitude", photoLocation?.get(0))
            uploadFilesProperties.put("longitude", photoLocation?.get(1))
            uploadFilesProperties.put("is_success", isSuccess)
            uploadFilesProperties.put("fail_reason", failReason)
            // The three image-adjustment flags default to null, so callers that don't pass them
            // produce events without these keys.
            uploadFilesProperties.put("is_bright", isBright)
            uploadFilesProperties.put("is_contrast", isContrast)
            uploadFilesProperties.put("is_sharpen", isSharpen)
            SensorsAnalytics.track("UploadFiles", uploadFilesProperties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun poiClick(authorId: String?, feedId: String?, feedType: String?, uniqueId: String?, poi: String?,
                 clickPoiPosition: SensorPosition, clickPoiSource: SensorPosition) {
        try {
            // Same guard as hashtagLabelClick: no author or feed id means no POIClick event.
            if (authorId == null || feedId == null) return
            val poiClickProperties = JSONObject()
            poiClickProperties.put("author_id", authorId)
            poiClickProperties.put("feed_id", feedId)
            poiClickProperties.put("feed_type", feedType)
            poiClickProperties.put("unique_id", uniqueId)
            poiClickProperties.put("poi", poi)
            poiClickProperties.put("click_poi_position", clickPoiPosition.value)
            poiClickProperties.put("click_poi_source", clickPoiSource.value)
            SensorsAnalytics.track("POIClick", poiClickProperties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * currentIndex and photoNum are logged as given, with no range check between them. Whether the
     * index counts from zero is left to the caller.
     */
    fun feedPhotoSwitch(feedId: String, currentIndex: Int, photoNum: Int, uniqueId: String) {
        try {
            val feedPhotoSwitchProperties = JSONObject()
            feedPhotoSwitchProperties.put("feed_id", feedId)
            feedPhotoSwitchProperties.put("current_index", currentIndex)
            feedPhotoSwitchProperties.put("photo_num", photoNum)
            feedPhotoSwitchProperties.put("unique_id", uniqueId)
            SensorsAnalytics.track("FeedPhotoSwitch", feedPhotoSwitchProperties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Unlike viewFeed, the recommendation context is required here. Its entries always seed the
     * event, and photo_num, author_id, feed_id, feed_type and unique_id then replace any
     * same-named context keys.
     */
    fun viewRecommendFeed(photoNum: Int, authorId: String?, feedId: String, feedType: String,
                          uniqueId: String, recommendContext: StaggeredRecommendContext) {
        try {
            val viewRecommendFeedProperties = getRecommendFeedProperties(recommendContext)
            viewRecommendFeedProperties.put("photo_num", photoNum)
            viewRecommendFeedProperties.put("author_id", authorId)
            viewRecommendFeedProperties.put("feed_id", feedId)
            viewRecommendFeedProperties.put("feed_type", feedType)
            viewRecommendFeedProperties.put("unique_id", uniqueId)
            SensorsAnalytics.track("ViewRecommendFeed", viewRecommendFeedProperties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Accepts the base type, so both base and StaggeredRecommendContext values can be passed. A
     * null recommend, or a null context inside it, yields an empty object. Otherwise each entry is
     * copied in iteration order, so a repeated key keeps its last value. A null value omits that
     * key.
     */
    @Throws(JSONException::class)
    private fun getRecommendFeedProperties(recommend: BaseRecommendContext?): JSONObject {
        val recommendProperties = JSONObject()
        recommend?.context?.forEach {
            recommendProperties.put(it.key, it.value)
        }
        return recommendProperties
    }
}
