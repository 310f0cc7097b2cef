/*
 * Names the app screens that openAlohaActivity can be asked to open.
 */
package com.brimetia.live.liveshow

enum class OpenViewName {
    StartChatView,
    StartSelectAreaView,
    StartPrivateMessage,
    StartChatViewWithClearTask
}
