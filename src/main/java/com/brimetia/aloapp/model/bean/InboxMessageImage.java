package com.brimetia.aloapp.model.bean;

import com.brimetia.aloapp.model.dto.InboxMessageImageDTO;

import quavarix.android.framework.data.common.model.ImageModel;

/**
 * Image message. image is the server's copy; imagePath is the local file of an image this device
 * is sending, shown until the server's copy replaces the message.
 */
public class InboxMessageImage extends InboxMessage {

    private ImageModel image;

    private String imagePath;

    /**
     * dto must be non-null, or reading dto.image throws.
     */
    public InboxMessageImage(InboxMessageImageDTO dto) {
        super(dto);
        image = dto.image;
    }

    public InboxMessageImage() {
    }

    public ImageModel getImage() {
        return image;
    }

    public void setImage(final ImageModel image) {
        this.image = image;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(final String imagePath) {
        this.imagePath = imagePath;
    }
}
