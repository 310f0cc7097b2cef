/*
 * Holds one system message's text, which LiveSystemMessageViewHolder passes to
 * SystemMessageLayout.
 */
package com.brimetia.live.liveshow.ui.liveshow.viewmodel

data class SystemMessageViewModel(val systemMessage: String) : MessageViewModel
