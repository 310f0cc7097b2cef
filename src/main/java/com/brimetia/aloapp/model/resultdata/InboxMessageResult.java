/*
 * Response payload for one page of inbox messages: the cursor for the next page, a greeting count,
 * the messages and a recommendation context.
 */
package com.brimetia.aloapp.model.resultdata;

import com.brimetia.aloapp.model.dto.InboxMessageDTO;

import java.util.List;

import quavarix.android.framework.data.user.result.RecommendContext;
import quavarix.android.framework.network.result.ResultData;

public class InboxMessageResult extends ResultData {
    public String nextCursorId;
    public Integer greetMessageCount;
    public List<InboxMessageDTO> list;
    public RecommendContext recommendContext;
}
