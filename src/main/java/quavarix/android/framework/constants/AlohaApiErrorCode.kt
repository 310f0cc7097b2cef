/*
 * Names the numeric codes a failed reply can carry; a code is matched by comparing it with
 * `value`. Each value appears once, so a lookup finds at most one constant. Declaration order is
 * not numeric order (200404 follows 200503), so ordinals say nothing about the codes.
 */
package quavarix.android.framework.constants

/**
 * Error codes of the server's failed replies (ResultException.errorCode).
 */
enum class AlohaApiErrorCode(val value: Int) {
    InvalidTicket(200401),
    ErrorServiceUnavailable(200503),
    UserNotFound(200404),
    UsernameUsed(200409),
    InvalidMobileVerifyCode(200410),
    ImproperNickName(200411),
    NickNameIsTooShort(200412),
    NickNameIsTooLong(200413),
    ImproperContent(200414),
    VersionTooLow(200426),
    LiveShowIsOver(200604),
    NoCertification(200605),
    UserLevelNotMatch(200606),
    ClosedAcceptConnection(200607),
    MaxConnectionLimit(200608),
    ConnectingOnOtherDevice(200609),
    ConnectionApplicationOnOtherDevice(200610),
    CannotWatchThisLiveShow(200627),
    MatchNoMoreToday(200701),
    MatchNoMoreData(200702),
    ErrorMatchRegionTraverseOver(200703),
    MatchUserFrequentlyAlohaPunishment(200704)
}
