/*
 * Rich link message payload: an icon image, a title, a description and a target url.
 */
package com.brimetia.aloapp.model.dto;

import quavarix.android.framework.data.common.model.ImageModel;

public class InboxMessageRichDTO extends InboxMessageDTO {
    public ImageModel icon;
    public String title;
    public String description;
    public String url;
}
