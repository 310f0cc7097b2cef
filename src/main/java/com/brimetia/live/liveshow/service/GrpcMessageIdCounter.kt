package com.brimetia.live.liveshow.service

/**
 * Keeps the newest connector message id seen, so that a message that arrives after a newer one
 * does not undo what the newer one showed.
 */
class GrpcMessageIdCounter {
    private var lastMessageId = Long.MIN_VALUE

    /**
     * Runs update only for an id newer than every id accepted before, and remembers it.
     */
    @Synchronized
    fun checkAndUpdate(messageId: Long, update: () -> Unit) {
        if (messageId <= lastMessageId) return
        lastMessageId = messageId
        update()
    }
}
