// Stand-in for the Meishe video SDK (NvsMultiThumbnailSequenceView): a scrolling strip of thumbnails along a
// timeline. The stand-in draws no thumbnails; the strip scrolls over a blank content as wide as the timeline at
// the given scale, and maps between timeline positions and x as the real strip does.
package com.meicam.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;

public class NvsMultiThumbnailSequenceView extends HorizontalScrollView {
    public static class ThumbnailSequenceDesc {
        public String mediaFilePath;
        public long trimIn;
        public long trimOut;
        public long inPoint;
        public long outPoint;
        public boolean stillImageHint;
    }

    public interface OnScrollChangeListener {
        void onScrollChanged(NvsMultiThumbnailSequenceView view, int x, int oldx);
    }

    private final View content;
    private ArrayList<ThumbnailSequenceDesc> descArray = new ArrayList<>();
    private double pixelPerMicrosecond = 1.0 / 1000000 * 72;
    private int startPadding;
    private int endPadding;
    private OnScrollChangeListener scrollChangeListener;

    public NvsMultiThumbnailSequenceView(Context context) {
        this(context, null);
    }

    public NvsMultiThumbnailSequenceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        content = new View(context);
        addView(content, new ViewGroup.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setThumbnailSequenceDescArray(ArrayList<ThumbnailSequenceDesc> array) {
        descArray = array != null ? array : new ArrayList<ThumbnailSequenceDesc>();
        updateContentWidth();
    }

    public void setPixelPerMicrosecond(double pixelPerMicrosecond) {
        this.pixelPerMicrosecond = pixelPerMicrosecond;
        updateContentWidth();
    }

    public void setStartPadding(int startPadding) {
        this.startPadding = startPadding;
        updateContentWidth();
    }

    public void setEndPadding(int endPadding) {
        this.endPadding = endPadding;
        updateContentWidth();
    }

    /**
     * Ignored, since no thumbnails are drawn; in the SDK this sets how each thumbnail fills its
     * cell.
     */
    public void setThumbnailImageFillMode(int fillMode) {
    }

    public void setOnScrollChangeListenser(OnScrollChangeListener listener) {
        scrollChangeListener = listener;
    }

    public int mapXFromTimelinePos(long timelinePos) {
        return (int) Math.floor(timelinePos * pixelPerMicrosecond + 0.5) + startPadding - getScrollX();
    }

    public long mapTimelinePosFromX(int x) {
        return (long) Math.floor((x + getScrollX() - startPadding) / pixelPerMicrosecond + 0.5);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangeListener != null) scrollChangeListener.onScrollChanged(this, l, oldl);
    }

    private void updateContentWidth() {
        long end = 0;
        for (ThumbnailSequenceDesc desc : descArray) end = Math.max(end, desc.outPoint);
        ViewGroup.LayoutParams params = content.getLayoutParams();
        params.width = startPadding + (int) Math.floor(end * pixelPerMicrosecond + 0.5) + endPadding;
        content.setLayoutParams(params);
    }
}
