/*
 * Response payload that holds only a list of message sessions, with no cursor or counts.
 */
package com.brimetia.aloapp.model.resultdata;

import com.brimetia.aloapp.model.dto.MessageSessionDTO;

import java.util.List;

import quavarix.android.framework.network.result.ResultData;

public class ContactSessionResultData extends ResultData {
    public List<MessageSessionDTO> list;
}
