// Stand-in for apng-view (ApngImageLoader), which no registry serves: a small working replacement that loads an
// APNG from "assets://..." or "file://..." (or a plain path) into an ImageView as an ApngDrawable and plays it.
// Files are read on the calling thread; other URIs (such as http) are not fetched.
package com.github.sahasbhop.apngview;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ApngImageLoader {
    private static final String TAG = "ApngImageLoader";
    private static ApngImageLoader instance;
    private Context context;

    public static class ApngConfig {
        final int numPlays;
        final boolean autoPlay;
        final boolean showLastFrameOnStop;

        public ApngConfig(int numPlays, boolean autoPlay, boolean showLastFrameOnStop) {
            this.numPlays = numPlays;
            this.autoPlay = autoPlay;
            this.showLastFrameOnStop = showLastFrameOnStop;
        }
    }

    public static synchronized ApngImageLoader getInstance() {
        if (instance == null) {
            instance = new ApngImageLoader();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void displayApng(String uri, ImageView imageView, ApngConfig config) {
        if (uri == null || imageView == null) return;
        ApngDrawable drawable = null;
        try (InputStream in = open(uri, imageView.getContext())) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[16 * 1024];
            int read;
            while ((read = in.read(buffer)) > 0) bytes.write(buffer, 0, read);
            drawable = ApngDrawable.decode(bytes.toByteArray(), config.numPlays, config.showLastFrameOnStop);
        } catch (IOException e) {
            Log.w(TAG, "can't read " + uri, e);
        }
        if (drawable == null) {
            Log.w(TAG, "no PNG in " + uri);
            return;
        }
        imageView.setImageDrawable(drawable);
        if (config.autoPlay) drawable.start();
    }

    private InputStream open(String uri, Context viewContext) throws IOException {
        if (uri.startsWith("assets://")) {
            Context source = context != null ? context : viewContext;
            return source.getAssets().open(uri.substring("assets://".length()));
        }
        if (uri.startsWith("file://")) {
            return new FileInputStream(uri.substring("file://".length()));
        }
        if (uri.startsWith("/")) {
            return new FileInputStream(uri);
        }
        // A relative path or an http URI ends here and is logged twice, first as unreadable and
        // then as holding no PNG, and the view keeps its old drawable; the library can download
        // such URIs instead.
        throw new IOException("not a local file: " + uri);
    }
}
