package com.brimetia.live.liveshow.data.inbox.type

/**
 * The kinds of inbox sessions; type is the server's name for each, the constant's name with a
 * lower-case first letter.
 */
enum class InboxSessionType(val type: String) {
    InboxSession("inboxSession"),
    UrlSession("urlSession"),
    UnmatchSession("unmatchSession"),
    UnmatchPlaceholderSession("unmatchPlaceholderSession"),
    GreetPlaceholderSession("greetPlaceholderSession")
}

/**
 * The list's view type of a session row: one code per session type, 0 until the number of types.
 */
fun InboxSessionType.getViewTypeCode(): Int = ordinal
