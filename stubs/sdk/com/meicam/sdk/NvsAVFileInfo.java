// Stand-in for the Meishe video SDK (NvsAVFileInfo): what a media file holds, read with Android's own
// decoders: a still picture through BitmapFactory (shown for IMAGE_DURATION on a timeline), a video through
// MediaMetadataRetriever. Files that the stand-in wrote itself (recordings, compiled results) are remembered
// with the size and length they were made with. Durations are in microseconds, rotations in quarter turns.
package com.meicam.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class NvsAVFileInfo {
    static final long IMAGE_DURATION = 4000000L;
    private static final Map<String, NvsAVFileInfo> written = new HashMap<>();

    private final NvsSize dimension;
    private final int rotation;
    private final long duration;
    final boolean isImage;

    NvsAVFileInfo(int width, int height, int rotation, long duration, boolean isImage) {
        this.dimension = new NvsSize(width, height);
        this.rotation = rotation;
        this.duration = duration;
        this.isImage = isImage;
    }

    public long getDuration() {
        return duration;
    }

    public NvsSize getVideoStreamDimension(int streamIndex) {
        return dimension;
    }

    public int getVideoStreamRotation(int streamIndex) {
        return rotation;
    }

    static synchronized void remember(String path, NvsAVFileInfo info) {
        written.put(path, info);
    }

    /** Null when there is no such file. */
    static synchronized NvsAVFileInfo read(String path) {
        if (path == null || !new File(path).exists()) return null;
        NvsAVFileInfo known = written.get(path);
        if (known != null) return known;
        // A file a player reads as a video (with a picture size) is a video; one BitmapFactory can
        // size is a picture.
        NvsAVFileInfo video = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            int width = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int degrees = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            long millis = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            video = new NvsAVFileInfo(width, height, (degrees / 90) % 4, millis * 1000L, false);
        } catch (RuntimeException ignored) {
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        if (video != null && video.dimension.width > 0 && video.dimension.height > 0) return video;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decodeFile(path, options);
        if (options.outWidth > 0 && options.outHeight > 0) {
            return new NvsAVFileInfo(options.outWidth, options.outHeight, 0, IMAGE_DURATION, true);
        }
        return video != null ? video : new NvsAVFileInfo(0, 0, 0, 0L, false);
    }

    /** The picture of the file at the given time, scaled to the given height (0 keeps its own size). */
    static Bitmap frame(String path, long timeUs, int height) {
        if (path == null) return null;
        Bitmap bitmap = decodeFile(path, null);
        if (bitmap == null) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                bitmap = retriever.getFrameAtTime(timeUs);
            } catch (RuntimeException ignored) {
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }
        if (bitmap == null || height <= 0 || bitmap.getHeight() == height) return bitmap;
        int width = Math.max(1, Math.round(bitmap.getWidth() * (float) height / bitmap.getHeight()));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    private static Bitmap decodeFile(String path, BitmapFactory.Options options) {
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    private static int parse(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
