/*
 * Copies a link card's icon, title, description and URL from its DTO at construction, after
 * passing the DTO to InboxMessage's constructor. The fields have getters but no setters, so they
 * keep the DTO's values.
 */
package com.brimetia.aloapp.model.bean;

import com.brimetia.aloapp.model.dto.InboxMessageRichDTO;

import quavarix.android.framework.data.common.model.ImageModel;

/**
 * Link card: the DTO's icon is shown as the card's image.
 */
public class InboxMessageRich extends InboxMessage {

    private ImageModel image;
    private String title;
    private String description;
    private String url;

    public InboxMessageRich(InboxMessageRichDTO dto) {
        super(dto);
        image = dto.icon;
        title = dto.title;
        description = dto.description;
        url = dto.url;
    }

    public ImageModel getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }
}
