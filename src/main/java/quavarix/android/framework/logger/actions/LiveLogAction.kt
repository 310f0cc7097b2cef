/*
 * Turns each live-room and live-list user action into one analytics event. Every method builds a
 * map from ActionLogParamType keys to ActionLog.ParamValue entries. Each raw argument is wrapped
 * by the LoggerSender.instance converter that matches its type: string, bool, int, module or share
 * target. The map and a fixed ActionLog.ActionLogType then go to LoggerSender.instance.send. The
 * object keeps no state of its own, so calls are independent and may come in any order. Required
 * fields are always put in the map, even when null. Optional fields, such as the recommend id, are
 * added only when present, so the receiver sees those keys as absent rather than empty.
 */
package quavarix.android.framework.logger.actions

import quavarix.android.framework.logger.LoggerSender
import quavarix.android.framework.logger.proto.ActionLog
import quavarix.android.framework.logger.type.ActionLogParamType

/**
 * As a Kotlin object there is exactly one instance. Callers reach it as LiveLogAction directly,
 * through the instance field or through getInstance(); all three give the same object.
 */
object LiveLogAction {
    @JvmField
    val instance: LiveLogAction = this

    /**
     * Accessor form of the same singleton for callers that expect a getInstance() method; it
     * returns what the instance field holds.
     */
    fun getInstance(): LiveLogAction = this

    /**
     * Records a tap on a live show. The show id and the source module always go in; value and
     * recommendId default to null, so callers may omit them.
     */
    fun logLiveClick(
        liveShowId: String?,
        source: ActionLog.ActionLogModule,
        value: String?=null,
        recommendId: String?=null) {
        // The map is mutable because optional entries are put in after construction, and the
        // ParamValue type argument lets those later puts type-check.
        val param = mutableMapOf<String, ActionLog.ParamValue>(
            ActionLogParamType.LiveShowId.value to LoggerSender.instance.stringParamValue(liveShowId),
            ActionLogParamType.Source.value to LoggerSender.instance.moduleParamValue(source)
        )

        // isNullOrEmpty skips both null and "", so value = "" sends only the two base entries
        // while value = "3" sends three.
        if(!value.isNullOrEmpty()){
            param[ActionLogParamType.Value.value] = LoggerSender.instance.stringParamValue(value)
        }
        if(!recommendId.isNullOrEmpty()){
            param[ActionLogParamType.RecommendId.value] = LoggerSender.instance.stringParamValue(recommendId)
        }

        // The event type is fixed for this method; the map goes out exactly as built above.
        LoggerSender.instance.send(ActionLog.ActionLogType.PageLiveLiveClick, param)
    }

    /**
     * Same shape as the other room-button methods: the show id always, the recommend id only when
     * non-empty.
     */
    fun logCommentClick(liveShowId: String?, recommendId: String?){
        val param = mutableMapOf<String, ActionLog.ParamValue>(
            ActionLogParamType.LiveShowId.value to LoggerSender.instance.stringParamValue(liveShowId)
        )
        if(!recommendId.isNullOrEmpty()){
            param[ActionLogParamType.RecommendId.value] = LoggerSender.instance.stringParamValue(recommendId)
        }
        LoggerSender.instance.send(ActionLog.ActionLogType.PageLiveBtnCommentClick, param)
    }

    fun logGiftClick(liveShowId: String?, recommendId: String?){
        val param = mutableMapOf<String, ActionLog.ParamValue>(
            ActionLogParamType.LiveShowId.value to LoggerSender.instance.stringParamValue(liveShowId)
        )
        if(!recommendId.isNullOrEmpty()) {
            param[ActionLogParamType.RecommendId.value] = LoggerSender.instance.stringParamValue(recommendId)
        }

        LoggerSender.instance.send(ActionLog.ActionLogType.PageLiveBtnGiftClick, param)
    }

    /**
     * Sends the event type alone, with no parameter map.
     */
    fun logOpenClick(){
        LoggerSender.instance.send(ActionLog.ActionLogType.PageLiveBtnOpenClick)
    }

    /**
     * There is no null or empty check, so the AdId key is always present, its value built by
     * stringParamValue from whatever came in, null included.
     */
    fun logBannerShow(adId:String?){
        LoggerSender.instance.send(ActionLog.ActionLogType.LiveBannerShow,
                mutableMapOf(
                        ActionLogParamType.AdId.value to LoggerSender.instance.stringParamValue(adId)
                ))
    }

    /**
     * Mirrors logBannerShow under the click event type, with the same single AdId entry.
     */
    fun logBannerClick(adId:String?){
        LoggerSender.instance.send(ActionLog.ActionLogType.LiveBannerClick,
                mutableMapOf(
                        ActionLogParamType.AdId.value to LoggerSender.instance.stringParamValue(adId)
                ))
    }

    /**
     * isAnchor is always sent as a bool, so both values share one event type and are told apart
     * only by that field.
     */
    fun logShareBtnClick(liveShowId: String?, isAnchor: Boolean, recommendId: String?=null){
        val param = mutableMapOf<String, ActionLog.ParamValue>(
            ActionLogParamType.LiveShowId.value to LoggerSender.instance.stringParamValue(liveShowId),
            ActionLogParamType.IsAnchor.value to LoggerSender.instance.boolParamValue(isAnchor)
        )
        if(!recommendId.isNullOrEmpty()) {
            param[ActionLogParamType.RecommendId.value] = LoggerSender.instance.stringParamValue(recommendId)
        }

        LoggerSender.instance.send(ActionLog.ActionLogType.PageLiveShareBtnClick, param)
    }

    /**
     * isCloseByAnchor is always sent, false included, while watchTime is a string that, like
     * recommendId, is left out when null or empty.
     */
    fun logLeaveClick(liveShowId: String?, isCloseByAnchor: Boolean, watchTime:String?=null, recommendId:String?=null){
        val param = mutableMapOf<String, ActionLog.ParamValue>(
            ActionLogParamType.LiveShowId.value to LoggerSender.instance.stringParamValue(liveShowId),
            ActionLogParamType.IsCloseByAnchor.value to LoggerSender.instance.boolParamValue(isCloseByAnchor)
        )
        // Example: watchTime = null and recommendId = "r1" give three entries: LiveShowId,
        // IsCloseByAnchor and RecommendId.
        if(!watchTime.isNullOrEmpty()){
            param[ActionLogParamType.WatchTime.value] = LoggerSender.instance.stringParamValue(watchTime)
        }
        if(!recommendId.isNullOrEmpty()) {
            param[ActionLogParamType.RecommendId.value] = LoggerSender.instance.stringParamValue(recommendId)
        }

        LoggerSender.instance.send(ActionLog.ActionLogType.PageLiveBtnLeaveClick, param)
    }

    fun logChargeClick(liveShowId: String?, recommendId: String?){
        val param = mutableMapOf<String, ActionLog.ParamValue>(
            ActionLogParamType.LiveShowId.value to LoggerSender.instance.stringParamValue(liveShowId)
        )
        if(!recommendId.isNullOrEmpty()){
            param[ActionLogParamType.RecommendId.value] = LoggerSender.instance.stringParamValue(recommendId)
        }

        LoggerSender.instance.send(ActionLog.ActionLogType.PageLiveBtnChargeClick, param)
    }

    /**
     * Only the tab entry is sent; no show id or recommend id is attached to this event.
     */
    fun logTabClick(tab: String?){
        LoggerSender.instance.send(ActionLog.ActionLogType.PageLiveTabClick,
                mutableMapOf(
                        ActionLogParamType.Tab.value to LoggerSender.instance.stringParamValue(tab)
                ))
    }

    /**
     * The extra parentheses around liveShowId change nothing; the id is always sent.
     */
    fun logBackFromBackground(liveShowId: String?){
        LoggerSender.instance.send(ActionLog.ActionLogType.PageLiveBackFromBackground,
                mutableMapOf(
                        ActionLogParamType.LiveShowId.value to LoggerSender.instance.stringParamValue((liveShowId))
                ))
    }

    /**
     * Show id and stream id are both required entries, sent even when null; only recommendId is
     * optional.
     */
    fun logAnchorStreamFetchSuccess(liveShowId: String?, streamId: String?, recommendId: String?){
        val param = mutableMapOf<String, ActionLog.ParamValue>(
            ActionLogParamType.LiveShowId.value to LoggerSender.instance.stringParamValue(liveShowId),
            ActionLogParamType.StreamId.value to LoggerSender.instance.stringParamValue(streamId)
        )

        if(!recommendId.isNullOrEmpty()){
            param[ActionLogParamType.RecommendId.value] = LoggerSender.instance.stringParamValue(recommendId)
        }

        LoggerSender.instance.send(ActionLog.ActionLogType.PageLiveAnchorStreamFetchSuccess, param)
    }

    /**
     * A single required entry; this event carries no recommend id.
     */
    fun logAnchorCloseLive(liveShowId: String?){
        LoggerSender.instance.send(ActionLog.ActionLogType.PageLiveAnchorCloseLive,
                mutableMapOf(
                        ActionLogParamType.LiveShowId.value to LoggerSender.instance.stringParamValue(liveShowId)
                ))

    }

    /**
     * isBySelf is always sent as a bool, so false is recorded rather than omitted.
     */
    fun logAccompanyLiveClose(liveShowId: String?, isBySelf: Boolean){
        LoggerSender.instance.send(ActionLog.ActionLogType.PageLiveAccompanyLiveClose,
                mutableMapOf(
                        ActionLogParamType.LiveShowId.value to LoggerSender.instance.stringParamValue(liveShowId),
                        ActionLogParamType.IsBySelf.value to LoggerSender.instance.boolParamValue(isBySelf)
                ))
    }

    /**
     * toWhere keeps its ActionLog.ShareTo type and is wrapped by shareToParamValue rather than
     * turned into a string.
     */
    fun logShareToWhereClick(liveShowId: String?, toWhere: ActionLog.ShareTo, recommendId:String?){
        val param = mutableMapOf<String, ActionLog.ParamValue>(
            ActionLogParamType.LiveShowId.value to LoggerSender.instance.stringParamValue(liveShowId),
            ActionLogParamType.ToWhere.value to LoggerSender.instance.shareToParamValue(toWhere)
        )

        if(!recommendId.isNullOrEmpty()){
            param[ActionLogParamType.RecommendId.value] = LoggerSender.instance.stringParamValue(recommendId)
        }

        LoggerSender.instance.send(ActionLog.ActionLogType.PageLiveShareToWhereBtnClick, param)

    }

    /**
     * Same shape as logCommentClick, under the connect-request event type.
     */
    fun logConnectRequestClick(liveShowId: String?, recommendId: String?){
        val param = mutableMapOf<String, ActionLog.ParamValue>(
            ActionLogParamType.LiveShowId.value to LoggerSender.instance.stringParamValue(liveShowId)
        )

        if(!recommendId.isNullOrEmpty()){
            param[ActionLogParamType.RecommendId.value] = LoggerSender.instance.stringParamValue(recommendId)
        }

        LoggerSender.instance.send(ActionLog.ActionLogType.PageLiveConnectRequestBtnClick, param)
    }

    /**
     * Both ids are required and sent as-is; no recommend id is attached.
     */
    fun logConnectAcceptSuccess(liveShowId:String?, userId: String?){
        LoggerSender.instance.send(ActionLog.ActionLogType.PageLiveConnectAcceptSuccess,
                mutableMapOf(
                        ActionLogParamType.LiveShowId.value to LoggerSender.instance.stringParamValue(liveShowId),
                        ActionLogParamType.UserId.value to LoggerSender.instance.stringParamValue(userId)
                ))
    }

    /**
     * position is an optional Int and only the null check decides, so position = 0 is still sent.
     * The string fields differ: for them an empty value also counts as absent.
     */
    fun logLiveView(liveShowId: String?, source: ActionLog.ActionLogModule, position:Int?=null, recommendId: String?=null){
        val param = mutableMapOf<String, ActionLog.ParamValue>(
            ActionLogParamType.LiveShowId.value to LoggerSender.instance.stringParamValue(liveShowId),
            ActionLogParamType.Source.value to LoggerSender.instance.moduleParamValue(source)
        )

        // Example: logLiveView("s1", m, 0) sends LiveShowId, Source and Position = 0, while
        // logLiveView("s1", m) sends only the first two.
        if(position!=null){
            param[ActionLogParamType.Position.value] = LoggerSender.instance.intParamValue(position)
        }

        if(!recommendId.isNullOrEmpty()){
            param[ActionLogParamType.RecommendId.value] = LoggerSender.instance.stringParamValue(recommendId)
        }

        LoggerSender.instance.send(ActionLog.ActionLogType.PageLiveView, param)
    }

    /**
     * Type-only event with no parameters.
     */
    fun logRankPageClick(){
        LoggerSender.instance.send(ActionLog.ActionLogType.PageLiveRankPageBtnClick)
    }

    /**
     * broadCastId is always put under its key, even when null.
     */
    fun logBroadcastClick(broadCastId:String?){
        LoggerSender.instance.send(ActionLog.ActionLogType.PageLiveBroadcastClick,
                mutableMapOf(
                        ActionLogParamType.BroadCastId.value to LoggerSender.instance.stringParamValue(broadCastId)
                ))
    }

    fun logOpenLiveSuccess(liveShowId: String?){
        LoggerSender.instance.send(ActionLog.ActionLogType.PageLiveOpenLiveSuccess,
                mutableMapOf(
                        ActionLogParamType.LiveShowId.value to LoggerSender.instance.stringParamValue(liveShowId)
                ))
    }

    /**
     * scroll is a non-null Int, so it is always sent together with the source module; 0 and
     * negative values pass through unchanged.
     */
    fun logListScroll(scroll: Int, source:ActionLog.ActionLogModule){
        LoggerSender.instance.send(ActionLog.ActionLogType.PageLiveListScroll,
                mutableMapOf(
                        ActionLogParamType.Scroll.value to LoggerSender.instance.intParamValue(scroll),
                        ActionLogParamType.Source.value to LoggerSender.instance.moduleParamValue(source)
                ))
    }

    /**
     * Same show-id-plus-optional-recommend-id shape as the button methods.
     */
    fun logScreenCapture(liveShowId: String?, recommendId: String?){
        val param = mutableMapOf<String, ActionLog.ParamValue>(
            ActionLogParamType.LiveShowId.value to LoggerSender.instance.stringParamValue(liveShowId)
        )
        if(!recommendId.isNullOrEmpty()){
            param[ActionLogParamType.RecommendId.value] = LoggerSender.instance.stringParamValue(recommendId)
        }

        LoggerSender.instance.send(ActionLog.ActionLogType.PageLiveLiveRoomScreenCapture, param)
    }

    /**
     * Only the source module goes in.
     */
    fun logLiveListRefresh(source: ActionLog.ActionLogModule) {
        LoggerSender.instance.send(ActionLog.ActionLogType.PageLiveLiveListRefresh,
                mutableMapOf(
                        ActionLogParamType.Source.value to LoggerSender.instance.moduleParamValue(source)
                ))
    }

    /**
     * Four entries are always present: fetchNew, viewed, liveShowId and watchTime, the last three
     * as raw strings even when null or empty. recommendId is the only conditional one.
     */
    fun logScrollLiveRoom(
        fetchNew: Boolean,
        viewed: String?,
        liveShowId: String?,
        watchTime: String?,
        recommendId: String?
    ) {
        val param = mutableMapOf<String, ActionLog.ParamValue>(
            ActionLogParamType.FetchNew.value to LoggerSender.instance.boolParamValue(fetchNew),
            ActionLogParamType.Viewed.value to LoggerSender.instance.stringParamValue(viewed),
            ActionLogParamType.LiveShowId.value to LoggerSender.instance.stringParamValue(liveShowId),
            ActionLogParamType.WatchTime.value to LoggerSender.instance.stringParamValue(watchTime)
        )

        if(!recommendId.isNullOrEmpty()){
            param[ActionLogParamType.RecommendId.value] = LoggerSender.instance.stringParamValue(recommendId)
        }

        LoggerSender.instance.send(ActionLog.ActionLogType.PageLiveScrollLiveRoom, param)
    }

    /**
     * recommendId defaults to null here, so callers without one can pass only the show id.
     */
    fun logRankCrownClick(liveShowId: String?, recommendId: String?=null) {
        val param = mutableMapOf<String, ActionLog.ParamValue>(
            ActionLogParamType.LiveShowId.value to LoggerSender.instance.stringParamValue(liveShowId)
        )

        if(!recommendId.isNullOrEmpty()){
            param[ActionLogParamType.RecommendId.value] = LoggerSender.instance.stringParamValue(recommendId)
        }

        LoggerSender.instance.send(ActionLog.ActionLogType.PageLiveLiveRoomRankCrownBtnClick, param)
    }

    /**
     * price is a non-null Int sent through intParamValue, so 0 is recorded. giftId and the show id
     * are sent even when null.
     */
    fun logGiftSendSuccess(liveShowId: String?, price:Int, giftId:String?, recommendId:String?){
        val param = mutableMapOf<String, ActionLog.ParamValue>(
            ActionLogParamType.LiveShowId.value to LoggerSender.instance.stringParamValue(liveShowId),
            ActionLogParamType.Price.value to LoggerSender.instance.intParamValue(price),
            ActionLogParamType.GiftId.value to LoggerSender.instance.stringParamValue(giftId)
        )

        if(!recommendId.isNullOrEmpty()){
            param[ActionLogParamType.RecommendId.value] = LoggerSender.instance.stringParamValue(recommendId)
        }

        LoggerSender.instance.send(ActionLog.ActionLogType.PageLiveLiveRoomGiftSendSuccess, param)
    }

    /**
     * The comment text is sent as a string entry with no null or empty check.
     */
    fun logCommentSendSuccess(liveShowId: String?, comment: String?, recommendId: String?){
        val param = mutableMapOf<String, ActionLog.ParamValue>(
            ActionLogParamType.LiveShowId.value to LoggerSender.instance.stringParamValue(liveShowId),
            ActionLogParamType.Comment.value to LoggerSender.instance.stringParamValue(comment)
        )

        if(!recommendId.isNullOrEmpty()){
            param[ActionLogParamType.RecommendId.value] = LoggerSender.instance.stringParamValue(recommendId)
        }

        LoggerSender.instance.send(ActionLog.ActionLogType.PageLiveLiveRoomCommentSendSuccess, param)
    }

    /**
     * Same shape as the other room-button methods: the show id always, the recommend id only when
     * non-empty.
     */
    fun logReportClick(liveShowId: String?, recommendId: String?){
        val param = mutableMapOf<String, ActionLog.ParamValue>(
            ActionLogParamType.LiveShowId.value to LoggerSender.instance.stringParamValue(liveShowId)
        )

        if(!recommendId.isNullOrEmpty()){
            param[ActionLogParamType.RecommendId.value] = LoggerSender.instance.stringParamValue(recommendId)
        }

        LoggerSender.instance.send(ActionLog.ActionLogType.PageLiveLiveRoomReportBtnClick, param)
    }

    /**
     * The report type is passed as a plain string under the Type key, with no check, so null still
     * produces the entry.
     */
    fun logReportSuccess(liveShowId: String?, type: String?, recommendId: String?){
        val param = mutableMapOf<String, ActionLog.ParamValue>(
            ActionLogParamType.LiveShowId.value to LoggerSender.instance.stringParamValue(liveShowId),
            ActionLogParamType.Type.value to LoggerSender.instance.stringParamValue(type)
        )

        if(!recommendId.isNullOrEmpty()){
            param[ActionLogParamType.RecommendId.value] = LoggerSender.instance.stringParamValue(recommendId)
        }

        LoggerSender.instance.send(ActionLog.ActionLogType.PageLiveLiveRoomReportSuccess, param)
    }
}
