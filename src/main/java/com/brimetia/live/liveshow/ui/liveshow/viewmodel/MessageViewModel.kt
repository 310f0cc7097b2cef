/*
 * Marker interface with no members, implemented by the comment, gift and system message models.
 */
package com.brimetia.live.liveshow.ui.liveshow.viewmodel

interface MessageViewModel
