// Stand-in for the old Sina Weibo share/SSO SDK (ImageObject): a plain message object; the Weibo client that would take it can't be had here.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject extends BaseMediaObject {
    public String imagePath;
    public Bitmap image;

    public void setImageObject(Bitmap bitmap) {
        this.image = bitmap;
    }
}
