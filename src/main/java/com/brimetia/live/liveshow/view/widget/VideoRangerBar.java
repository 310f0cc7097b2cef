/*
 * A horizontal range selector view that dims the area outside a chosen window, frames the window
 * with a colored rounded border whose left and right ends act as draggable thumbs, and draws a
 * white position line inside it. onMeasure turns the stored fractional scales into pixel edges
 * through initValue. A drag moves one edge through calculateThumbCoordinate, which clamps it.
 * callback then converts the pixel edges back into scales and reports them to OnMoveListener.
 * Scales set through setInitRanger or setMinScale become pixel positions only at the next measure.
 */
package com.brimetia.live.liveshow.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import com.brimetia.live.liveshow.R;
import com.brimetia.live.liveshow.util.UiUtils;

import quavarix.android.framework.util.ColorUtilsKt;

public class VideoRangerBar extends View {
    private Paint mBaseLinePaint, mCoverLinePaint, positionLinePaint;
    /**
     * Pixel offset of the position line from the inner edge of the left thumb, set by
     * setPositionLineMoveDis.
     */
    protected float positionLineMoveDis;
    private RectF mCoverLine, windowRect, mBaseLineLeft, mBaseLineRight;
    private int storkWidth, width, height;
    /**
     * coverLineLeft and coverLineRight are the outer pixel edges of the frame, thumbs included;
     * tempX is the x of the previous touch event in a drag.
     */
    private float tempX, sepDistScale, coverLineLeft, coverLineRight, padding;
    /**
     * Chosen on the first ACTION_MOVE of a gesture and kept until ACTION_UP or ACTION_CANCEL, so a
     * drag never switches thumbs midway.
     */
    private int whichThumb = NO_THUMB;
    private float thumbWidth;
    private float minScale;
    /**
     * Smallest pixel gap allowed between the inner edges of the two thumbs, equal to minScale
     * times thumbsBetweenDis.
     */
    protected float minDisBetweenThumbs;
    /**
     * Track length the scales map onto: width minus padding on both sides minus two thumb widths;
     * e.g. width 500, padding 30, thumbWidth 15 gives 410.
     */
    private float thumbsBetweenDis;
    /**
     * Frame edges from the first measure; dragging can never move an edge outward past them.
     */
    private float initCoverLineLeft, initCoverLineRight;
    private OnMoveListener moveListener;
    private float leftScale, rightScale, lineRadius;
    private static final int RIGHT_THUMB = 1;
    private static final int LEFT_THUMB = 2;
    private static final int NO_THUMB = 3;
    private boolean isEnable = true;
    /**
     * Set once a gesture is accepted, so later events of that gesture are handled even when they
     * land away from a thumb.
     */
    boolean touchClock;

    public VideoRangerBar(Context context) {
        this(context, null);
    }

    public VideoRangerBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoRangerBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SuperRangerBar);
        storkWidth = a.getInt(R.styleable.SuperRangerBar_strok_width, UiUtils.dip2px(context, 5f));
        lineRadius = a.getInt(R.styleable.SuperRangerBar_rectf_radius, UiUtils.dip2px(context, 2f));
        int strokColor = a.getColor(R.styleable.SuperRangerBar_cover_line_color, 0xFFFFC746);
        int baseColor = a.getColor(R.styleable.SuperRangerBar_base_line_color, ColorUtilsKt.withAlpha(0xFF000000, 0.6f));
        a.recycle();
        mCoverLinePaint = new Paint();
        mCoverLinePaint.setColor(strokColor);
        mCoverLinePaint.setStrokeWidth(storkWidth);
        mCoverLinePaint.setAntiAlias(true);

        mBaseLinePaint = new Paint();
        mBaseLinePaint.setColor(baseColor);
        mBaseLinePaint.setStyle(Paint.Style.FILL);

        positionLinePaint = new Paint();
        positionLinePaint.setAntiAlias(true);
        positionLinePaint.setStrokeWidth(UiUtils.dip2px(context, 3f));
        positionLinePaint.setColor(Color.WHITE);

        mBaseLineRight = new RectF();
        mBaseLineLeft = new RectF();
        mCoverLine = new RectF();
        windowRect = new RectF();
        padding = UiUtils.dip2px(context, 10f);
        sepDistScale = 42;
        leftScale = 0;
        rightScale = 1;
        // By default each thumb is half as wide as the side padding.
        thumbWidth = padding / 2;
        coverBoundStrokeWidth = 2;
    }

    /**
     * 设置背景线的颜色
     */
    public void setBaseLineColor(@ColorRes int colorRes) {
        mBaseLinePaint.setColor(ContextCompat.getColor(getContext(), colorRes));
    }

    /**
     * 设置thumb padding
     */
    public void setPadding(float padding) {
        // Padding and thumb width both become half the given value; the edges are recomputed only
        // at the next measure.
        this.padding = padding / 2;
        thumbWidth = this.padding;
        invalidate();
    }

    private int coverBoundStrokeWidth;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mCoverLine.set(coverLineLeft, 0, coverLineRight, height);
        // Inner edges of the thumbs; the dimmed rectangles reach from the view sides to these
        // edges, so they lie under the thumbs too.
        float mCoverLineWidth = coverLineLeft + thumbWidth;
        float mCoverLineRightWidth = coverLineRight - thumbWidth;
        mBaseLineLeft.set(0, 0, mCoverLineWidth, height);
        mBaseLineRight.set(mCoverLineRightWidth, 0, width, height);
        windowRect.set(mCoverLineWidth, coverBoundStrokeWidth, mCoverLineRightWidth, height - coverBoundStrokeWidth);
        canvas.drawRect(mBaseLineRight, mBaseLinePaint);
        canvas.drawRect(mBaseLineLeft, mBaseLinePaint);
        canvas.save();
        // Clipping out the window, inset vertically by coverBoundStrokeWidth, leaves only the
        // thumbs and thin top and bottom strips of the filled round rect visible.
        canvas.clipRect(windowRect, Region.Op.DIFFERENCE);
        canvas.drawRoundRect(mCoverLine, lineRadius, lineRadius, mCoverLinePaint);
        canvas.restore();
        float positionLineX = coverLineLeft + positionLineMoveDis + thumbWidth;
        // Keeps the position line from passing the right thumb's inner edge.
        positionLineX = Math.min(positionLineX, coverLineRight - thumbWidth);
        canvas.drawLine(positionLineX, 0, positionLineX, height, positionLinePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnable) return false;
        // Touches that start away from a thumb are declined, unless a gesture is already running.
        if (checkTouch(event) == NO_THUMB && !touchClock) {
            return false;
        }
        touchClock = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                tempX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (whichThumb == NO_THUMB) {
                    whichThumb = checkTouch(event);
                }
                calculateThumbCoordinate(event);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tempX = 0;
                // Syncs the edges with the rectangle last drawn in onDraw before the gesture ends.
                coverLineLeft = mCoverLine.left;
                coverLineRight = mCoverLine.right;
                whichThumb = NO_THUMB;
                touchClock = false;
                if (moveListener != null) moveListener.upMotion();
                break;
        }
        return true;
    }

    @Override
    public void setEnabled(boolean isEnable) {
        this.isEnable = isEnable;
    }

    /**
     * 检查要移动的是 rtumbs 1 or 2 or  no thumd
     *
     * @return 1: right thumb; 2: left thumb; 3: no thumb
     */
    private int checkTouch(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // The hit zone reaches two thumb widths to each side of an outer edge. The left thumb is
        // tested first, so in a narrow window an overlapping touch picks it. mCoverLine is set in
        // onDraw, so no touch can hit before the first draw.
        float offSet = (thumbWidth * 2);
        if (y < mCoverLine.bottom && y > mCoverLine.top) {
            if (x < mCoverLine.left + offSet && x > mCoverLine.left - offSet) {
                return LEFT_THUMB;
            }
            if (x < mCoverLine.right + offSet && x > mCoverLine.right - offSet) {
                return RIGHT_THUMB;
            }
        }
        return NO_THUMB;
    }

    /**
     * 计算滑动的距离
     */
    private void calculateThumbCoordinate(MotionEvent event) {
        float dis = calculateDis(event);
        switch (whichThumb) {
            case NO_THUMB:
                break;
            case RIGHT_THUMB:
                float right = coverLineRight + dis;
                // A new right edge past width minus padding snaps to that limit, and one past the
                // initial edge snaps to the initial edge. Otherwise it is taken only if its inner
                // edge stays more than minDisBetweenThumbs beyond the left thumb's inner edge;
                // e.g. thumbWidth 15, coverLineLeft 100 and a minimum gap of 41 need right above
                // 171, or the edge stays put.
                if (right > width - padding) {
                    coverLineRight = width - padding;
                } else {
                    if (right > initCoverLineRight) {
                        coverLineRight = initCoverLineRight;
                    } else {
                        float rightLeft = right - thumbWidth;
                        if (rightLeft > coverLineLeft + thumbWidth + minDisBetweenThumbs) {
                            coverLineRight = right;
                        }
                    }
                }
                break;
            case LEFT_THUMB:
                float left = coverLineLeft + dis;
                // Mirrors the right-thumb rules: snap to the padding, then to the initial edge,
                // else move only if the minimum gap to the right thumb remains.
                if (left < padding) {
                    coverLineLeft = padding;
                } else {
                    if (left < initCoverLineLeft) {
                        coverLineLeft = initCoverLineLeft;
                    } else {
                        float leftRight = left + thumbWidth;
                        if (leftRight + minDisBetweenThumbs < coverLineRight - thumbWidth)
                            coverLineLeft = left;
                    }
                }
                break;
        }
        // Runs even when the edge did not move, so the listener gets the current scales on every
        // move event.
        callback();
    }

    /**
     * 返回滑动的距离
     */
    private float calculateDis(MotionEvent event) {
        // The delta is measured from the previous event, so a rejected move is lost and the edge
        // no longer sits under the finger.
        float d = event.getX() - tempX;
        tempX = event.getX();
        return d;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        initValue();
    }

    private void initValue() {
        // With width 500, padding 30, thumbWidth 15 and scales 0 and 1: thumbsBetweenDis is 410,
        // the left edge is 30 and the right edge is 470, which equals width minus padding.
        thumbsBetweenDis = width - padding * 2 - thumbWidth * 2;
        coverLineLeft = padding + leftScale * thumbsBetweenDis;
        coverLineRight = padding + rightScale * thumbsBetweenDis + thumbWidth * 2;
        // The initial edges are captured only while still zero, so later measures keep the limits
        // from the first one.
        if (initCoverLineLeft == 0) initCoverLineLeft = coverLineLeft;
        if (initCoverLineRight == 0) initCoverLineRight = coverLineRight;
        minDisBetweenThumbs = minScale * thumbsBetweenDis;

    }

    public void callback() {
        // Inverts the formulas in initValue; e.g. a left edge of 112 with padding 30 and track 410
        // gives (112 - 30) / 410 = 0.2.
        leftScale = (coverLineLeft - padding) / thumbsBetweenDis;
        rightScale = (coverLineRight - padding - thumbWidth * 2) / thumbsBetweenDis;
        if (moveListener != null) moveListener.moveScale(leftScale, rightScale);
    }

    /**
     * Becomes a pixel gap only when initValue next runs.
     */
    public void setMinScale(float scale) {
        minScale = scale;
        invalidate();
    }


    public void setInitRanger(float mLeft, float mRight) {
        leftScale = mLeft;
        // Only the right scale is clamped to 1; the left scale is stored as given.
        rightScale = mRight > 1 ? 1 : mRight;
        invalidate();
    }

    public void setOnMoveListener(OnMoveListener lis) {
        moveListener = lis;
    }

    public float getLeftScale() {
        return leftScale;
    }

    public float getRightScale() {
        return rightScale;
    }

    /**
     * Fraction of the track covered by the selected window.
     */
    public float getRangerScale() {
        return rightScale - leftScale;
    }

    public static interface OnMoveListener {
        void moveScale(float mLeftScale, float mRightScale);

        void upMotion();
    }

    /**
     * Returns true, without moving the line, once the offset would carry it past the right thumb's
     * inner edge. A negative offset is ignored but still returns false.
     */
    public boolean setPositionLineMoveDis(float progressInLineWidth) {
        float x = coverLineLeft + progressInLineWidth;
        if (x + thumbWidth > coverLineRight - thumbWidth)
            return true;
        if (progressInLineWidth >= 0) {
            positionLineMoveDis = progressInLineWidth;
            invalidate();
        }
        return false;
    }
}
