package com.brimetia.live.liveshow.ui.contact.event

/**
 * Asks the inbox to show or hide its prompt to turn system push on.
 */
class InsertSystemPushPromptEvent
