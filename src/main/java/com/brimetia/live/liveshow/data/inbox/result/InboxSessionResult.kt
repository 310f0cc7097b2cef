/*
 * Carries greet and message counts with a page of inbox sessions; the cursor and list default to
 * null and the privilege flag is nullable.
 */
package com.brimetia.live.liveshow.data.inbox.result

import com.brimetia.live.liveshow.data.inbox.model.InboxSessionModel

data class InboxSessionResult(
        val greetMessageCount: Int,
        val messageCount: Int,
        val nextCursorId: String? = null,
        val list: List<InboxSessionModel>? = null,
        val hasPrivilege: Boolean?
)
