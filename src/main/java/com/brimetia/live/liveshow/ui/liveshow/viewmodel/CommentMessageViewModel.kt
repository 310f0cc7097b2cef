/*
 * Wraps one CommentModel so it can be typed as a MessageViewModel.
 */
package com.brimetia.live.liveshow.ui.liveshow.viewmodel

import com.brimetia.live.liveshow.data.live.model.CommentModel

data class CommentMessageViewModel(val commentModel: CommentModel) : MessageViewModel
