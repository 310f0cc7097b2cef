// Stand-in for the Meishe video SDK (NvsVideoFrameRetriever): hands back a picture of a media file at a time.
package com.meicam.sdk;

import android.graphics.Bitmap;

public class NvsVideoFrameRetriever {
    private final String path;

    NvsVideoFrameRetriever(String path) {
        this.path = path;
    }

    public Bitmap getFrameAtTimeWithCustomVideoFrameHeight(long timeUs, int videoFrameHeight) {
        return NvsAVFileInfo.frame(path, timeUs, videoFrameHeight);
    }

    public void release() {
    }
}
