/*
 * Response payload for a contact page: a next-page cursor, greeting and message counts, and the
 * message sessions.
 */
package com.brimetia.aloapp.model.resultdata;

import com.brimetia.aloapp.model.dto.MessageSessionDTO;

import java.util.List;

import quavarix.android.framework.network.result.ResultData;

public class ContactResultData extends ResultData {
    public String nextCursorId;
    public Integer greetMessageCount;
    public Integer messageCount;
    public List<MessageSessionDTO> list;
}
