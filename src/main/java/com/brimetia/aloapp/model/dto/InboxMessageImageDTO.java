/*
 * Image inbox message payload carrying one ImageModel; snap image payloads extend it.
 */
package com.brimetia.aloapp.model.dto;

import quavarix.android.framework.data.common.model.ImageModel;

public class InboxMessageImageDTO extends InboxMessageDTO {

    public ImageModel image;
}
