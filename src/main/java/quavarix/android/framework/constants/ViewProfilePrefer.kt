/*
 * The server receives only the string value, so renaming a constant changes nothing sent, while
 * editing a string does. Each value is the constant's name with only its first letter lower-cased.
 */
package quavarix.android.framework.constants

/**
 * Where a profile was opened from; the value goes to the server with the profile view.
 */
enum class ViewProfilePrefer(val value: String) {
    AlohaToProfile("alohaToProfile"),
    BlackListToProfile("blackListToProfile"),
    ChatToProfile("chatToProfile"),
    FeedDetailCommentToProfile("feedDetailCommentToProfile"),
    FeedDetailToProfile("feedDetailToProfile"),
    FeedLikeToProfile("feedLikeToProfile"),
    FeedToProfile("feedToProfile"),
    FollowerToProfile("followerToProfile"),
    FollowingUserToProfile("followingUserToProfile"),
    GreetListToProfile("greetListToProfile"),
    LiveShowMiniProfileToProfile("liveShowMiniProfileToProfile"),
    MatchCardToProfile("matchCardToProfile"),
    NearbyToProfile("nearbyToProfile"),
    NotifyLikeToProfile("notifyLikeToProfile"),
    NotifyMentionToProfile("notifyMentionToProfile"),
    NotifyPostLikeToProfile("notifyPostLikeToProfile"),
    RecommendFeedToProfile("recommendFeedToProfile"),
    SendGreetListToProfile("sendGreetListToProfile"),
    /**
     * Only the leading "U" is lower-cased, as with every other constant.
     */
    URLSchemeToProfile("uRLSchemeToProfile")
}
