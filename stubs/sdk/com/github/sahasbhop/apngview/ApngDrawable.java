// Stand-in for apng-view (ApngDrawable), which no registry serves: a small working replacement that plays an
// animated PNG. The file's frames (fcTL with IDAT/fdAT chunks) are cut into standalone PNGs, each decoded by
// BitmapFactory when its turn comes and composed onto one canvas by the frame's blend and dispose rules, with the
// frame's delay. A PNG without animation control is shown as one still frame.
package com.github.sahasbhop.apngview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

public class ApngDrawable extends Drawable implements Animatable, Runnable {
    private static final byte[] SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};
    private static final int DISPOSE_BACKGROUND = 1;
    private static final int DISPOSE_PREVIOUS = 2;
    private static final int BLEND_SOURCE = 0;

    private static final class Frame {
        int width, height, x, y, delayMs, dispose, blend;
        final List<byte[]> data = new ArrayList<>();
        byte[] png;
    }

    private final List<Frame> frames;
    private final Bitmap canvasBitmap;
    private final Canvas canvas;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final int numPlays;
    private final boolean showLastFrameOnStop;
    private Bitmap previous;
    private int index = -1;
    private int plays;
    private boolean running;
    private boolean visibleFrame;

    private ApngDrawable(List<Frame> frames, int width, int height, int numPlays, boolean showLastFrameOnStop) {
        this.frames = frames;
        this.numPlays = numPlays;
        this.showLastFrameOnStop = showLastFrameOnStop;
        canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(canvasBitmap);
        showFrame(0);
    }

    public static ApngDrawable getFromView(View view) {
        if (!(view instanceof ImageView)) return null;
        Drawable drawable = ((ImageView) view).getDrawable();
        return drawable instanceof ApngDrawable ? (ApngDrawable) drawable : null;
    }

    /**
     * Reads an APNG (or plain PNG) file's bytes; null if they are no PNG. numPlays 0 takes the file's own count
     * (where 0 means for ever).
     */
    static ApngDrawable decode(byte[] bytes, int numPlays, boolean showLastFrameOnStop) {
        if (bytes.length < 8 || !Arrays.equals(Arrays.copyOf(bytes, 8), SIGNATURE)) return null;
        ByteBuffer buffer = ByteBuffer.wrap(bytes, 8, bytes.length - 8);
        byte[] header = null;
        List<byte[][]> shared = new ArrayList<>();
        List<Frame> frames = new ArrayList<>();
        Frame current = null;
        Frame stillImage = new Frame();
        int filePlays = 0;
        boolean animated = false;
        while (buffer.remaining() >= 12) {
            int length = buffer.getInt();
            byte[] type = new byte[4];
            buffer.get(type);
            if (length < 0 || length > buffer.remaining() - 4) break;
            byte[] data = new byte[length];
            buffer.get(data);
            buffer.getInt();
            String name = new String(type);
            if (name.equals("IHDR")) {
                header = data;
            } else if (name.equals("acTL")) {
                animated = true;
                filePlays = ByteBuffer.wrap(data).getInt(4);
            } else if (name.equals("fcTL")) {
                ByteBuffer fc = ByteBuffer.wrap(data);
                current = new Frame();
                current.width = fc.getInt(4);
                current.height = fc.getInt(8);
                current.x = fc.getInt(12);
                current.y = fc.getInt(16);
                int delayNum = fc.getShort(20) & 0xffff;
                int delayDen = fc.getShort(22) & 0xffff;
                current.delayMs = delayNum * 1000 / (delayDen == 0 ? 100 : delayDen);
                current.dispose = data[24];
                current.blend = data[25];
                frames.add(current);
            } else if (name.equals("IDAT")) {
                stillImage.data.add(data);
                if (current != null) current.data.add(data);
            } else if (name.equals("fdAT")) {
                if (current != null) current.data.add(Arrays.copyOfRange(data, 4, data.length));
            } else if (name.equals("IEND")) {
                break;
            } else if (frames.isEmpty() && stillImage.data.isEmpty()) {
                shared.add(new byte[][]{type, data});
            }
        }
        if (header == null) return null;
        int width = ByteBuffer.wrap(header).getInt(0);
        int height = ByteBuffer.wrap(header).getInt(4);
        if (!animated || frames.isEmpty()) {
            stillImage.width = width;
            stillImage.height = height;
            frames = new ArrayList<>();
            frames.add(stillImage);
        }
        for (Frame frame : frames) {
            frame.png = toPng(header, shared, frame);
        }
        return new ApngDrawable(frames, width, height, numPlays > 0 ? numPlays : filePlays, showLastFrameOnStop);
    }

    private static byte[] toPng(byte[] header, List<byte[][]> shared, Frame frame) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(SIGNATURE, 0, SIGNATURE.length);
        byte[] frameHeader = header.clone();
        ByteBuffer.wrap(frameHeader).putInt(0, frame.width).putInt(4, frame.height);
        writeChunk(out, "IHDR".getBytes(), frameHeader);
        for (byte[][] chunk : shared) writeChunk(out, chunk[0], chunk[1]);
        for (byte[] data : frame.data) writeChunk(out, "IDAT".getBytes(), data);
        writeChunk(out, "IEND".getBytes(), new byte[0]);
        return out.toByteArray();
    }

    private static void writeChunk(ByteArrayOutputStream out, byte[] type, byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(type);
        crc.update(data);
        ByteBuffer head = ByteBuffer.allocate(8).putInt(data.length).put(type);
        out.write(head.array(), 0, 8);
        out.write(data, 0, data.length);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }

    /** Composes frame i onto the canvas, after undoing the frame before it as its dispose rule says. */
    private void showFrame(int i) {
        if (i == 0) {
            canvasBitmap.eraseColor(Color.TRANSPARENT);
            previous = null;
        } else if (index >= 0) {
            Frame last = frames.get(index);
            if (last.dispose == DISPOSE_BACKGROUND) {
                clear(last);
            } else if (last.dispose == DISPOSE_PREVIOUS && previous != null) {
                canvasBitmap.eraseColor(Color.TRANSPARENT);
                canvas.drawBitmap(previous, 0, 0, null);
            }
        }
        Frame frame = frames.get(i);
        if (frame.dispose == DISPOSE_PREVIOUS) previous = canvasBitmap.copy(Bitmap.Config.ARGB_8888, false);
        if (frame.blend == BLEND_SOURCE) clear(frame);
        Bitmap bitmap = BitmapFactory.decodeByteArray(frame.png, 0, frame.png.length);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, frame.x, frame.y, null);
            bitmap.recycle();
        }
        index = i;
        visibleFrame = true;
        invalidateSelf();
    }

    private void clear(Frame frame) {
        canvas.save();
        canvas.clipRect(frame.x, frame.y, frame.x + frame.width, frame.y + frame.height);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.restore();
    }

    @Override
    public void start() {
        if (running) return;
        running = true;
        plays = 0;
        showFrame(0);
        scheduleNext();
    }

    @Override
    public void stop() {
        if (!running) return;
        running = false;
        unscheduleSelf(this);
        if (!showLastFrameOnStop) {
            visibleFrame = false;
            invalidateSelf();
        }
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        if (!running) return;
        int next = index + 1;
        if (next >= frames.size()) {
            plays++;
            if (numPlays > 0 && plays >= numPlays) {
                stop();
                return;
            }
            next = 0;
        }
        showFrame(next);
        scheduleNext();
    }

    private void scheduleNext() {
        scheduleSelf(this, SystemClock.uptimeMillis() + Math.max(10, frames.get(index).delayMs));
    }

    @Override
    public void draw(Canvas target) {
        if (!visibleFrame) return;
        Rect bounds = getBounds();
        target.drawBitmap(canvasBitmap, null, bounds, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return canvasBitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return canvasBitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
