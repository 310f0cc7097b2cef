/*
 * Displays a bitmap under a crop frame, dims everything outside the frame, draws a rule-of-thirds
 * grid inside it, and cuts out the framed part either from the in-memory bitmap or from the source
 * file. loadBitmapResult picks SQUARE, HORIZONTAL or VERTICAL from the bitmap's aspect,
 * calculateRange then places the frame, and only after that does the inherited load step continue.
 * Panning and pinch zoom go through onMove and onZoom, which keep the image covering the frame and
 * share the inherited translation and scale fields with the crop methods. For HORIZONTAL and
 * VERTICAL frames, two handles on the frame's ends let a drag stretch or shrink the frame
 * symmetrically along one axis, between a centred square and a bound at 90% of the view's width or
 * height. Handle hit areas are recorded during onDraw, so touch tests rely on an earlier draw.
 */
package com.brimetia.live.liveshow.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Xfermode;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.exifinterface.media.ExifInterface;

import com.brimetia.live.liveshow.R;
import com.brimetia.live.liveshow.util.UiUtils;
import com.google.common.primitives.Floats;

import java.io.IOException;

import quavarix.android.framework.extension.ContextExtensionKt;
import quavarix.android.framework.util.ColorUtilsKt;

/**
 * 图片裁剪
 */

public class CropImageView extends com.brimetia.live.liveshow.view.widget.ZoomImgView {

    /**
     * 正方形
     */
    public static final int SQUARE = 0;
    /**
     * 竖方形(高>宽)
     */
    public static final int VERTICAL = 1;
    /**
     * 横方形(宽>高)
     */
    public static final int HORIZONTAL = 2;

    /**
     * Stroke paint for the frame outline; its colour is the rectColor attribute, which the handle
     * dots also use.
     */
    private Paint cropLinePaint;
    private Paint cropClicpPaint;
    private Paint cropCoverPaint; //裁剪时，覆盖在非裁剪区域颜色
    private Paint auxiliaryLinePaint; //辅助线画笔


    /**
     * 裁剪矩形左边距侧距离父容器
     */
    private float mCropRectLeft;
    /**
     * 裁剪矩形右边侧距离父容器
     */
    private float mCropRectRight;
    /**
     * 裁剪矩形顶边侧距离父容器
     */
    private float mCropRectTop;
    /**
     * 裁剪矩形底边侧距离父容器
     */
    private float mCropRectBottom;
    /**
     * 裁剪矩形高度
     */
    private float mCropRectHeight;
    /**
     * 裁剪矩形宽度
     */
    private float mCropRectWidth;

    /**
     * 修改裁剪框的大小由父容器的大小决定
     */
    private boolean mRectSizeByParent;

    /**
     * Holds SQUARE, VERTICAL or HORIZONTAL; loadBitmapResult sets it from the bitmap and
     * calculateRange can force SQUARE. It decides whether handles are drawn and which axis a
     * handle drag resizes.
     */
    private int orientation;

    //拖动图标时裁剪框的最大范围
    private float cropRectMaxTop;
    /**
     * Together with cropRectMaxTop, these describe the largest frame, which calculateRange sets
     * equal to the initial frame, so a handle drag can shrink the frame from its starting size but
     * never grow it past that.
     */
    private float cropRectMaxLeft;
    private float cropRectMaxBottom;
    private float cropRectMaxRight;
    private float cropRectMaxWidth;
    private float cropRectMaxHeight;
    //拖动图标时裁剪框的最小范围
    private float cropRectMinTop;
    /**
     * Smallest frame: a square of the frame's shorter side, centred in the view; a handle drag
     * snaps back to these edges when it would go smaller.
     */
    private float cropRectMinLeft;
    private float cropRectMinBottom;
    private float cropRectMinRight;
    /**
     * Handle at the top (VERTICAL) or left (HORIZONTAL) edge; its isTouch flag tells
     * onCropRectMove which end is being dragged.
     */
    private Point firstCropRectPoint; //图片裁剪框上/左侧图标
    private Point secondCropRectPoint; //图片裁剪框下/右侧图标
    /**
     * Finger position and frame edges captured on ACTION_DOWN over a handle; onCropRectMove
     * measures every drag against these, not against the previous move event.
     */
    private float originalTouchPositionX;
    private float originalTouchPositionY;
    private float originalCropRectTop;
    private float originalCropRectBottom;
    private float originalCropRectLeft;
    private float originalCropRectRight;
    /**
     * touchBegin marks that the current gesture has already been hit-tested against the handles;
     * touchPint marks that it started on a handle and is resizing the frame. touchBegin is cleared
     * only in initOnMoveParams, and touchPint only on ACTION_UP or ACTION_CANCEL.
     */
    private boolean touchBegin;
    private boolean touchPint;
    // 保存横幅的宽高比例，默认16:9
    private float horizontalScale = (float) 16 / 9;
    // 保存竖幅的宽高比例，默认3:4
    private float verticalScale = (float) 3 / 4;
    /**
     * Corner radius used for both the dimming cut-out and the frame outline, so the two shapes
     * match.
     */
    private float cropCoverRadius; //裁剪框圆角
    /**
     * 初始化放大比例
     */
    private float initScaleRadio;

    public CropImageView(Context context) {
        super(context);
    }

    /**
     * Reads the styled attributes. A zero rectHeight with isSquare set gives a 324dp square, and
     * any positive size makes calculateRange later keep that size, centred, with orientation
     * SQUARE.
     */
    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CropImageView);
        boolean isSquare = typedArray.getBoolean(R.styleable.CropImageView_isSquare, false);
        int rectColor = typedArray.getColor(R.styleable.CropImageView_rectColor, 0xFFFFC746);
        int cropCoverColor = typedArray.getColor(R.styleable.CropImageView_cropCoverColor, ColorUtilsKt.withAlpha(Color.BLACK, 0.8f));
        cropCoverRadius = typedArray.getDimensionPixelSize(R.styleable.CropImageView_cropCoverRadius, 0);
        mCropRectHeight = typedArray.getDimensionPixelSize(R.styleable.CropImageView_rectHeight, 0);
        mCropRectWidth = typedArray.getDimensionPixelSize(R.styleable.CropImageView_rectWidth, 0);
        if (mCropRectHeight == 0 && isSquare) {
            mCropRectHeight = ContextExtensionKt.dpToPx(context, 324);
            mCropRectWidth = ContextExtensionKt.dpToPx(context, 324);
        } else if (mCropRectHeight == 0) {
            mCropRectHeight = typedArray.getDimensionPixelSize(R.styleable.CropImageView_rectHeight, 0);
            mCropRectWidth = typedArray.getDimensionPixelSize(R.styleable.CropImageView_rectWidth, 0);
        }

        // A rectSizeByParent value of 0 makes the frame fill the whole view; the default 1 keeps
        // the computed frame.
        int type = typedArray.getInteger(R.styleable.CropImageView_rectSizeByParent, 1);
        mRectSizeByParent= (type == 0);

        typedArray.recycle();

        cropLinePaint = new Paint();
        cropLinePaint.setColor(rectColor);
        cropLinePaint.setStrokeWidth(UiUtils.dip2px(context, 3.0f));
        cropLinePaint.setStyle(Paint.Style.STROKE);

        cropClicpPaint = new Paint();
        cropClicpPaint.setColor(Color.RED);
        cropClicpPaint.setStyle(Paint.Style.FILL);
        cropClicpPaint.setXfermode(new Xfermode());


        cropCoverPaint = new Paint();
        cropCoverPaint.setColor(cropCoverColor);
        cropCoverPaint.setStyle(Paint.Style.FILL);

        firstCropRectPoint = new Point();
        firstCropRectPoint.setPaintColor(rectColor);
        secondCropRectPoint = new Point();
        secondCropRectPoint.setPaintColor(rectColor);

        // Thin translucent white paint for the thirds grid.
        auxiliaryLinePaint = new Paint() ; //辅助线画笔
        auxiliaryLinePaint.setColor(ColorUtilsKt.withAlpha(Color.WHITE, 0.25f));
        auxiliaryLinePaint.setStrokeWidth(ContextExtensionKt.dpToPx(getContext(),1));
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The overlay is drawn after super.onDraw so the mask, frame and grid sit on top of the image.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        initCropRect(canvas);
    }

    /**
     * Resets the image to the fit scale for the current frame size and centres it in the view,
     * discarding any pan or zoom. With a 1080x1920 view and a scaled bitmap of 972x1944, the
     * translation is (54, -12). mTotalScaleRadio starts equal to initScaleRadio, which is the
     * floor that onZoom snaps back to.
     */
    @Override
    protected void initBitmap(Canvas canvas) {
        if(mBitmap == null){
            return;
        }
        // The matrix is reset first because postScale and postTranslate compose onto whatever the
        // matrix already holds.
        matrix.reset();
        // 重置缩放比例为图片适应裁剪框的比例
        initScaleRadio =  computeScaleRadioWidthCropSize(mCropRectWidth,mCropRectHeight,
                mBitmap.getWidth(), mBitmap.getHeight());
        mTotalScaleRadio = initScaleRadio;
        //重置加载时的在屏幕中的位置为图片居中位置
        mTotalTranslateY = (height - mBitmap.getHeight() * mTotalScaleRadio) / 2;
        mTotalTranslateX = (width - mBitmap.getWidth() * mTotalScaleRadio) / 2 ;
        //根据缩放比例，和位置信息设置Bitmap
        matrix.postScale(mTotalScaleRadio, mTotalScaleRadio);
        matrix.postTranslate(mTotalTranslateX, mTotalTranslateY);
        //绘制Bitmap
        canvas.drawBitmap(mBitmap, matrix, null);
    }

    //计算裁剪框信息
    protected void initCropRect(Canvas canvas) {
        // Nothing is drawn until a bitmap exists; the frame edges come from calculateRange or from
        // handle drags.
        if(mBitmap == null){
            return;
        }
        // Width and height are derived again from the edges on every draw, because handle drags
        // move only the edges; onZoom and getCropBitmap read these values.
        mCropRectHeight = mCropRectBottom - mCropRectTop ;
        mCropRectWidth = mCropRectRight - mCropRectLeft ;

        // save and restore limit the DIFFERENCE clip to the mask fill, so the outline and grid
        // drawn afterwards are not clipped away.
        canvas.save();

        //裁剪框以外的区域绘制遮罩
        Path path=new Path();
        path.addRoundRect(mCropRectLeft,mCropRectTop,mCropRectRight,mCropRectBottom,
                cropCoverRadius,cropCoverRadius, Path.Direction.CW);

        // DIFFERENCE keeps everything except the rounded frame, so filling the whole view paints
        // the dim cover only outside the frame.
        canvas.clipPath(path, Region.Op.DIFFERENCE);
        canvas.drawRect(0, 0, width, height, cropCoverPaint);

        canvas.restore();//把上面设置的裁剪区清除

        canvas.drawRoundRect(mCropRectLeft,mCropRectTop,mCropRectRight,mCropRectBottom,
                cropCoverRadius,cropCoverRadius, cropLinePaint);

        //绘制九宫辅助线
        float lines[] = new float[16];
        // drawLines takes four floats per segment: first two horizontal lines at one and two
        // thirds of the height, then two vertical lines at the thirds of the width. For a frame at
        // top 312 with height 1296, the horizontal lines sit at y 744 and 1176.
        lines[0] = mCropRectLeft;
        lines[1] =  mCropRectTop + (mCropRectHeight / 3);
        lines[2] = mCropRectRight;
        lines[3] =  mCropRectTop + (mCropRectHeight / 3);

        lines[4] = mCropRectLeft;
        lines[5] =  mCropRectTop  + (mCropRectHeight / 3) * 2;
        lines[6] = mCropRectRight;
        lines[7] =  mCropRectTop  + (mCropRectHeight / 3) * 2;

        lines[8] =  mCropRectLeft + (mCropRectWidth / 3);
        lines[9] = mCropRectTop ;
        lines[10] =  mCropRectLeft + (mCropRectWidth / 3);
        lines[11] = mCropRectBottom;

        lines[12] =  mCropRectLeft  + (mCropRectWidth / 3) * 2;
        lines[13] = mCropRectTop ;
        lines[14] =  mCropRectLeft  + (mCropRectWidth / 3) * 2 ;
        lines[15] = mCropRectBottom;

        canvas.drawLines(lines, auxiliaryLinePaint);

        // A frame that fills the view is never resized, so it gets no handles.
        if (mRectSizeByParent) {
            return;
        }

        //画裁剪框两端的拖动点
        switch (orientation) {
            // SQUARE frames have no handles. For the other orientations each handle is a 200-pixel
            // square centred on the middle of its edge, and drawPoint stores those bounds for the
            // next touch hit test.
            case SQUARE:
                break;
            case VERTICAL:
                float mid = (mCropRectRight - mCropRectLeft) / 2 + mCropRectLeft;
                firstCropRectPoint.drawPoint(canvas, mid - 100, mCropRectTop - 100, mid + 100, mCropRectTop + 100);
                secondCropRectPoint.drawPoint(canvas, mid - 100, mCropRectBottom - 100, mid + 100, mCropRectBottom + 100);
                break;
            case HORIZONTAL:
                mid = (mCropRectBottom - mCropRectTop) / 2 + mCropRectTop;
                firstCropRectPoint.drawPoint(canvas, mCropRectLeft - 100, mid - 100, mCropRectLeft + 100, mid + 100);
                secondCropRectPoint.drawPoint(canvas, mCropRectRight - 100, mid - 100, mCropRectRight + 100, mid + 100);
                break;
        }
    }

    /**
     * 根据裁剪框大小计算适应的缩放比例
     */
    protected float computeScaleRadioWidthCropSize(float cropRectWidth, float cropRectHeight,
                                                    int bitmapWidth, int bitmapHeight) {

        // In all four branches the result equals the larger of cropWidth/bitmapWidth and
        // cropHeight/bitmapHeight, so the scaled bitmap covers the frame in both directions. With
        // a 300x300 frame and a 600x1200 bitmap, the ratios are 0.5 and 0.25, giving 0.5 and a
        // 300x600 image.
        float dCurrenRadio;//当前图片的适应屏幕缩放比例
        if (bitmapHeight > cropRectHeight && bitmapWidth > cropRectWidth) {
            float radioHeight = cropRectHeight / bitmapHeight;
            float radioWidth = cropRectWidth / bitmapWidth;
            dCurrenRadio = radioHeight > radioWidth ? radioHeight : radioWidth;
        }else if(bitmapHeight > cropRectHeight){
            // Only the height exceeds the frame here, so the width ratio is at least 1 and is the
            // larger of the two.
            dCurrenRadio =  cropRectWidth / bitmapWidth;
        }else if(bitmapWidth > cropRectWidth){
            // Only the width exceeds the frame here, so the height ratio is at least 1 and is the
            // larger of the two.
            dCurrenRadio = cropRectHeight / bitmapHeight;
        } else {
            // If the bitmap fits inside the crop rect, it is enlarged by the larger of the two
            // ratios. With crop 300x300 and bitmap 100x200, the ratios 3 and 1.5 give a scale
            // of 3 and a size of 300x600.
            float radioHeight = cropRectHeight / bitmapHeight;
            float radioWidth = cropRectWidth / bitmapWidth;
            dCurrenRadio = radioHeight > radioWidth ? radioHeight : radioWidth;
        }
        return dCurrenRadio;
    }

    /**
     * Routes each gesture either to the inherited pan and zoom handling or to frame resizing. Only
     * the first event of a gesture is hit-tested against the handles. If it misses, that event and
     * the rest of the gesture go to super; if it hits, every event up to ACTION_UP or
     * ACTION_CANCEL is consumed here.
     */
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // Without a bitmap, false is returned so the view does not consume the gesture.
        if (mBitmap == null) {
            return false;
        }

        // Square frames and frames that fill the view have no handles, so every event goes
        // straight to pan and zoom.
        if (orientation == SQUARE || mRectSizeByParent) {
            return super.onTouchEvent(event);
        }

        //第一次点击的矩形范围内
        if (touchBegin && !touchPint) {
            return super.onTouchEvent(event);
        }

        touchBegin = true;
        //判断当前触碰的点是否在选择框的点上
        if (!touchPint) {
            // The || stops at the first handle that is hit, so when the top/left handle is hit the
            // second handle's isTouch keeps its earlier value; only the first handle's flag is
            // read later.
            if (checkTouchPointIsInCropRectPoint(firstCropRectPoint, event.getX(), event.getY())
                    || checkTouchPointIsInCropRectPoint(secondCropRectPoint, event.getX(), event.getY())) {
                touchPint = true;
            }
        }
        if (touchPint) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    originalTouchPositionX = event.getX();
                    originalTouchPositionY = event.getY();
                    originalCropRectTop = mCropRectTop;
                    originalCropRectBottom = mCropRectBottom;
                    originalCropRectLeft = mCropRectLeft;
                    originalCropRectRight = mCropRectRight;
                    break;
                // Extra pointer down and up events change nothing while a handle is held.
                case MotionEvent.ACTION_POINTER_DOWN:  //两点触屏
                    break;
                case MotionEvent.ACTION_MOVE:
                    // firstCropRectPoint.isTouch() is true when the top or left handle was hit,
                    // which makes onCropRectMove mirror the drag direction.
                    onCropRectMove(event.getX(), event.getY(), firstCropRectPoint.isTouch());
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    touchPint = false;
                    // initOnMoveParams also clears touchBegin, so the next gesture is hit-tested
                    // again.
                    initOnMoveParams();
                    //重新计算修改后的最小缩放比例，保持最小缩放比例一直为图片适应裁剪框显示的比例
                    initScaleRadio = computeScaleRadioWidthCropSize(mCropRectRight - mCropRectLeft,mCropRectBottom - mCropRectTop,
                            mBitmap.getWidth(), mBitmap.getHeight());
                    break;
                case MotionEvent.ACTION_POINTER_UP: //超过一点离开屏幕
                    break;
                default:
                    break;
            }
        } else {
            return super.onTouchEvent(event);
        }
        return true;
    }


    /**
     * Extends the inherited reset by clearing touchBegin; onTouchEvent calls it when a handle is
     * released.
     */
    @Override
    protected void initOnMoveParams() {
        super.initOnMoveParams();
        touchBegin = false;
    }

    /**
     * Pans the image by the finger's offset from the last accepted position while keeping the
     * scaled image covering the frame. Each translation must stay between the frame's right or
     * bottom edge minus the scaled size and the frame's left or top edge; maxTranslate* is the
     * lower bound here and minTranslate* the upper one.
     */
    @Override
    protected void onMove(float currentX, float currentY) {
        mOptionType = 2;

        //第一次移动，初始化第一次移动的位置
        if ((mFirstTouchPositionX == -1) && (mFirstTouchPositionY == -1)) {
            mFirstTouchPositionX = currentX;
            mFirstTouchPositionY = currentY;
        }

        float currentTranslateX = mTotalTranslateX;
        float currentTranslateY = mTotalTranslateY;

        float moveOffsetX = (currentX - mFirstTouchPositionX);
        float moveOffsetY = (currentY - mFirstTouchPositionY);

        float translateX = currentTranslateX + moveOffsetX;
        float translateY = currentTranslateY + moveOffsetY;

        float maxTranslateY = mCropRectBottom - mBitmap.getHeight() * mTotalScaleRadio;
        float minTranslateY = mCropRectTop;
        float maxTranslateX = mCropRectRight - mBitmap.getWidth() * mTotalScaleRadio;
        float minTranslateX = mCropRectLeft;

        // Inside the range the anchor advances to the finger, so the next call moves by the new
        // delta only. Outside it, the translation is pinned to the edge and the anchor stays put,
        // so the finger must return to where the image last moved freely before the image follows
        // again. With frame left 54, right 1026 and scaled width 1200, X may range from -174 to
        // 54, and a target of 60 becomes 54.
        if ((translateY >= maxTranslateY) && (translateY <= minTranslateY)) {
            mCurrentPositionY = moveOffsetY;
            mFirstTouchPositionY = currentY;
            mTotalTranslateY = translateY;
        } else if (translateY < maxTranslateY) {
            mTotalTranslateY = maxTranslateY;
        } else {
            mTotalTranslateY = minTranslateY;
        }

        if ((translateX >= maxTranslateX) && (translateX <= minTranslateX)) {
            mCurrentPositionX = moveOffsetX;
            mFirstTouchPositionX = currentX;
            mTotalTranslateX = translateX;
        } else if (translateX < maxTranslateX) {
            mTotalTranslateX = maxTranslateX;
        } else {
            mTotalTranslateX = minTranslateX;
        }

        invalidate();
    }



    /**
     * Scales by the change in finger distance and shifts the translation so the image point under
     * the fingers' midpoint stays in place: new translation = midpoint + (old translation -
     * midpoint) * scale. With old translation 0, midpoint 500 and scale 1.2, the translation
     * becomes -100.
     */
    @Override
    protected void onZoom(MotionEvent event) {
        mOptionType = 3;

        //两点触屏，重新初始化两点中心点的位置
        float currentFingerDist = getDistBetweenFinger(event);//两手指之间的距离
        // mFirstPointDist is updated after every accepted event, so scale is a step ratio rather
        // than one relative to the start of the pinch.
        float scale = currentFingerDist / mFirstPointDist;//比例的变化
        float currentScaleRatio = mTotalScaleRadio * scale; //相对于初始总大小的缩放比例

        float firstScreenTouchX = event.getX(0);
        float firstScreenTouchY = event.getY(0);
        float secondScreenTouchX = event.getX(1);
        float secondScreenTouchY = event.getY(1);

        float newCenterScreenX = (firstScreenTouchX + secondScreenTouchX) / 2;
        float newCenterScreenY = (firstScreenTouchY + secondScreenTouchY) / 2;

        float relateSizeChangeScreenX = newCenterScreenX * scale;
        float relateSizeChangeScreenY = newCenterScreenY * scale;

        //上次移动的X Y坐标
        float currentTranslateX = mTotalTranslateX;
        float currentTranslateY = mTotalTranslateY;

        float offsetX = newCenterScreenX - relateSizeChangeScreenX;
        float offsetY = newCenterScreenY - relateSizeChangeScreenY;

        //相对于上一个点的X, Y轴移动的距离顺便移动上一次X,Y轴的距离，获取到相对于0,0点的偏移量
        float translateX = offsetX + currentTranslateX * scale;
        float translateY = offsetY + currentTranslateY * scale;

        //当前是否为缩小操作
        boolean zoomOut = currentScaleRatio < mTotalScaleRadio;
        // Only zooming out is clamped to the frame; a zoom-in result is used as computed, apart
        // from the cap below.
        if (zoomOut) {

            //如果当前缩放比例和初始的比例一样，不需要做任何操作直接返回
            if (mTotalScaleRadio == initScaleRadio){
                return;
            }

            //如果缩放后图片小于裁剪框，则恢复初始缩放比例
            if (mBitmap.getWidth() * currentScaleRatio <= mCropRectWidth
                    || mBitmap.getHeight() * currentScaleRatio <= mCropRectHeight) {
                currentScaleRatio = initScaleRadio;
            }

            float maxTranslateY = mCropRectBottom - mBitmap.getHeight() * currentScaleRatio;
            float minTranslateY = mCropRectTop;

            float maxTranslateX = mCropRectRight - mBitmap.getWidth() * currentScaleRatio;
            float minTranslateX = mCropRectLeft;

            // Inside both ranges the translation is kept; otherwise each axis outside its range is
            // pinned to the edge it crossed, as in onMove.
            if ((translateY >= maxTranslateY) && (translateY <= minTranslateY)
                    && (translateX >= maxTranslateX) && (translateX <= minTranslateX)) {
            } else {

                if (translateY <= maxTranslateY) {
                    translateY = maxTranslateY;
                } else if (translateY >= minTranslateY) {
                    translateY = minTranslateY;
                }

                if (translateX <= maxTranslateX) {
                    translateX = maxTranslateX;
                } else if (translateX >= minTranslateX) {
                    translateX = minTranslateX;
                }
            }
        }

        //缩放比例超过2倍则不处理
        if (currentScaleRatio > 2) {
            return;
        }

        mTotalTranslateX = translateX;
        mTotalTranslateY = translateY;
        mTotalScaleRadio = currentScaleRatio;
        mFirstPointDist = currentFingerDist;

        invalidate();
    }



    /**
     * 当图片改变或者容器改变，需要重新计算裁剪框的大小和位置
     */
    private void calculateRange() {

        // A view-sized frame covers the full view and sets no min or max limits; such frames have
        // no handles, so those limits are not read.
        if (mRectSizeByParent) {
            mCropRectLeft = 0;
            mCropRectBottom = height;
            mCropRectTop = 0;
            mCropRectRight = width;
            mCropRectHeight = height;
            mCropRectWidth = width;
            return;
        }

        // A non-positive size means no size has been set yet, so one is derived from the
        // orientation; otherwise the existing size is reused.
        if (mCropRectHeight <= 0 || mCropRectWidth <= 0) {
            float cropWidth = 0;
            float cropHeight = 0;
            switch (orientation) {
                // SQUARE takes a fixed 324dp side and recurses once; the recursive call sees a
                // positive size and takes the centring branch below.
                case SQUARE:
                    mCropRectHeight = UiUtils.dip2px(mContext, 324.0f);
                    mCropRectWidth = UiUtils.dip2px(mContext, 324.0f);
                    calculateRange();
                    return;
                case HORIZONTAL:
                    //允许最大裁剪框宽度
                    cropRectMaxWidth = width * 0.9f;
                    cropWidth = cropRectMaxWidth;
                    cropRectMaxHeight = cropWidth / horizontalScale;
                    cropHeight = cropRectMaxHeight;
                    break;
                case VERTICAL:
                    // If the view is wider than 3:4, its height limits the frame; otherwise its
                    // width does. A 1080x1920 view has a ratio of 0.5625, so the frame is 972 wide
                    // and 1296 high.
                    if ((float) width / height > verticalScale) {
                        //允许最大裁剪高度
                        cropRectMaxHeight = height * 0.9f;
                        cropHeight = cropRectMaxHeight;
                        cropWidth = cropRectMaxWidth = cropHeight * verticalScale;
                    } else {
                        //允许最大裁剪框宽度
                        cropRectMaxWidth = width * 0.9f;
                        cropWidth = cropRectMaxWidth;
                        cropRectMaxHeight = cropWidth / verticalScale;
                        cropHeight = cropRectMaxHeight;
                    }
                    break;
            }
            //根据裁剪框的宽度和高度重新计算裁剪框位置(居中)
            mCropRectLeft = (width - cropWidth) / 2;
            mCropRectRight = mCropRectLeft + cropWidth;
            mCropRectTop = (height - cropHeight) / 2;
            mCropRectBottom = mCropRectTop + cropHeight;

            //最小的位置信息(以宽或高中较小的边为正方形)
            cropRectMinLeft = (width - Floats.min(cropHeight, cropWidth)) / 2;
            cropRectMinTop = (height - Floats.min(cropHeight, cropWidth)) / 2;
            cropRectMinRight = cropRectMinLeft + Floats.min(cropHeight, cropWidth);
            cropRectMinBottom = cropRectMinTop + Floats.min(cropHeight, cropWidth);

            //最大的位置信息
            cropRectMaxLeft = (width - cropRectMaxWidth) / 2;
            cropRectMaxRight = cropRectMaxLeft + cropRectMaxWidth;
            cropRectMaxTop = (height - cropRectMaxHeight) / 2;
            cropRectMaxBottom = cropRectMaxTop + cropRectMaxHeight;

            mCropRectHeight = cropHeight;
            mCropRectWidth = cropWidth;
        } else {
            //已有裁剪框大小时，按正方形居中显示
            orientation = SQUARE;
            mCropRectLeft = (width - mCropRectWidth) / 2;
            mCropRectRight = mCropRectLeft + mCropRectWidth;
            mCropRectTop = (height - mCropRectHeight) / 2;
            mCropRectBottom = mCropRectTop + mCropRectHeight;
        }
    }

    // 裁切框拖动
    private void onCropRectMove(float currentX, float currentY, boolean topLeftFlag) {
        // Resizes the frame symmetrically about its centre from the edges saved on ACTION_DOWN.
        // The drag distance along the handle's axis is added to both ends, negated for the
        // top/left handle, so dragging either handle outward grows the frame. Dragging the top
        // handle up 50 pixels from top 312 and bottom 1608 gives 262 and 1658.
        float scaleH;
        float scaleW;

        switch (orientation) {
            case SQUARE:
                break;
            case VERTICAL:
                scaleH = (currentY - originalTouchPositionY);

                if (topLeftFlag) {
                    scaleH = -scaleH;
                }

                //两个点是否溢出
                boolean pointOverFlow;
                //当前高度缩放量的后，两个点是否溢出
                boolean pointOverFlowForScale;

                // Edges before this move, used to tell whether the image was flush with the
                // frame's top or bottom.
                float tempTop = mCropRectTop;
                float tempBottom = mCropRectBottom;

                mCropRectTop = originalCropRectTop - scaleH;
                mCropRectBottom = originalCropRectBottom + scaleH;

                //裁剪框超过允许的最大范围
                pointOverFlow = mCropRectTop >= cropRectMaxTop;
                pointOverFlowForScale = mCropRectBottom > cropRectMaxBottom;
                if (!pointOverFlow || pointOverFlowForScale) {
                    // If the image's top or bottom was flush with a frame edge before the move, it
                    // moves to the matching maximum edge so it stays flush once the frame is
                    // clamped there.
                    if (mTotalTranslateY == tempTop) {
                        mTotalTranslateY = cropRectMaxTop;
                    } else if (mTotalTranslateY == tempBottom - (mBitmap.getHeight() * mTotalScaleRadio)) {
                        mTotalTranslateY = cropRectMaxBottom - (mBitmap.getHeight() * mTotalScaleRadio);
                    }
                    //顶部添加回弹效果
                    if (mCropRectTop < cropRectMaxTop) {
                        mCropRectTop = cropRectMaxTop;
                    }
                    //底部添加回弹效果
                    if (mCropRectBottom > cropRectMaxBottom) {
                        mCropRectBottom = cropRectMaxBottom;
                    }
                    invalidate();
                    return;
                }

                //裁剪框小于允许的最小范围
                pointOverFlowForScale = mCropRectBottom < cropRectMinBottom;
                pointOverFlow = mCropRectTop > cropRectMinTop;

                if (pointOverFlow || pointOverFlowForScale) {
                    //顶部添加回弹效果
                    if (mCropRectTop > cropRectMinTop) {
                        mCropRectTop = cropRectMinTop;
                    }
                    //底部添加回弹效果
                    if (mCropRectBottom < cropRectMinBottom) {
                        mCropRectBottom = cropRectMinBottom;
                    }

                    invalidate();
                    return;
                }

                //裁剪框到达图片边界时移动图片，两边都超出时贴合图片
                pointOverFlow = mCropRectBottom >= (mTotalScaleRadio * mBitmap.getHeight() + mTotalTranslateY);
                if (pointOverFlow || mCropRectTop <= mTotalTranslateY) {
                    if (mCropRectTop <= mTotalTranslateY
                            && (mCropRectBottom >= (mTotalScaleRadio * mBitmap.getHeight() + mTotalTranslateY))) {
                        mCropRectTop = mTotalTranslateY;
                        mCropRectBottom = mTotalTranslateY + (mTotalScaleRadio * mBitmap.getHeight());
                        invalidate();
                        return;
                    }
                    onMove(currentX, currentY);
                    return;
                }
                break;
            case HORIZONTAL:
                // HORIZONTAL mirrors the VERTICAL case on the X axis, using the left and right
                // edges and the bitmap width.
                scaleW = (currentX - originalTouchPositionX);

                if (topLeftFlag) {
                    scaleW = -scaleW;
                }

                float tempLeft = mCropRectLeft;
                float tempRight = mCropRectRight;

                mCropRectLeft = originalCropRectLeft - scaleW;
                mCropRectRight = originalCropRectRight + scaleW;

                //裁剪框超过允许的最大范围
                pointOverFlow = mCropRectLeft >= cropRectMaxLeft;
                pointOverFlowForScale = mCropRectRight > cropRectMaxRight;
                if (!pointOverFlow || pointOverFlowForScale) {
                    if (mTotalTranslateX == tempLeft) {
                        mTotalTranslateX = cropRectMaxLeft;
                    } else if (mTotalTranslateX == tempRight - (mBitmap.getWidth() * mTotalScaleRadio)) {
                        mTotalTranslateX = cropRectMaxRight - (mBitmap.getWidth() * mTotalScaleRadio);
                    }
                    //左侧添加回弹效果
                    if (mCropRectLeft < cropRectMaxLeft) {
                        mCropRectLeft = cropRectMaxLeft;
                    }
                    //右侧添加回弹效果
                    if (mCropRectRight > cropRectMaxRight) {
                        mCropRectRight = cropRectMaxRight;
                    }
                    invalidate();
                    return;
                }

                //裁剪框小于允许的最小范围
                pointOverFlowForScale = mCropRectRight < cropRectMinRight;
                pointOverFlow = mCropRectLeft > cropRectMinLeft;

                if (pointOverFlow || pointOverFlowForScale) {
                    //左侧添加回弹效果
                    if (mCropRectLeft > cropRectMinLeft) {
                        mCropRectLeft = cropRectMinLeft;
                    }
                    //右侧添加回弹效果
                    if (mCropRectRight < cropRectMinRight) {
                        mCropRectRight = cropRectMinRight;
                    }

                    invalidate();
                    return;
                }

                //裁剪框到达图片边界时移动图片，两边都超出时贴合图片
                pointOverFlow = mCropRectRight >= (mTotalScaleRadio * mBitmap.getWidth() + mTotalTranslateX);
                if (pointOverFlow || mCropRectLeft <= mTotalTranslateX) {
                    if (mCropRectLeft <= mTotalTranslateX
                            && (mCropRectRight >= (mTotalScaleRadio * mBitmap.getWidth() + mTotalTranslateX))) {
                        mCropRectLeft = mTotalTranslateX;
                        mCropRectRight = mTotalTranslateX + (mTotalScaleRadio * mBitmap.getWidth());
                        invalidate();
                        return;
                    }
                    onMove(currentX, currentY);
                    return;
                }
                break;
        }
        // A resize inside all limits simply keeps the new edges and redraws.
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * 裁剪指定区域图片
     *
     * @return 返回Bitmap对象
     */
    public Bitmap getCropBitmap() {
        // 获取缩放后的高度和宽度
        float scaleHeight = mBitmap.getHeight() * mTotalScaleRadio;
        float scaleWidht = mBitmap.getWidth() * mTotalScaleRadio;

        // 根据缩放比例和裁剪框位置 得到裁剪后图片
        float resultLeft = (mCropRectLeft - mTotalTranslateX) / scaleWidht * mBitmap.getWidth();
        float resultTop = (mCropRectTop - mTotalTranslateY) / scaleHeight * mBitmap.getHeight();
        float resultWidth = mCropRectWidth / scaleWidht * mBitmap.getWidth();
        float resultHeight = mCropRectHeight / scaleHeight * mBitmap.getHeight();
        // 将内存中的图片进行裁剪
        return Bitmap.createBitmap(mBitmap, (int) resultLeft, (int) resultTop,
                (int) resultWidth, (int) resultHeight);
    }

    /**
     * Clamps a fraction to the range 0 to 1 so that a frame edge past the image edge maps to the
     * image border; the Float argument is unboxed from the float values callers pass.
     */
    private float checkValue(Float value) {
        return value < 0 ? 0 : (value > 1 ? 1 : value);
    }

    /**
     * 获取裁剪区域的原图
     *
     * @param maxWidth 最大宽度，适用于可能内存不足的情况
     */
    public Bitmap getCropBitmapFromOriginalPath(float maxWidth) {
        // Without a source path there is nothing to decode, so null is returned; failures further
        // on also return null.
        if (TextUtils.isEmpty(originalPath)) {
            return null;
        }

        // 获取缩放后的高度和宽度
        float scaleHeight = mBitmap.getHeight() * mTotalScaleRadio;
        float scaleWidth = mBitmap.getWidth() * mTotalScaleRadio;

        // 根据缩放比例和裁剪框位置 得到裁剪区域在图片中的左、上、右、下相对位置
        float resultX = (mCropRectLeft - mTotalTranslateX) / scaleWidth;
        float resultY = (mCropRectTop - mTotalTranslateY) / scaleHeight;
        float resultWidth = mCropRectWidth / scaleWidth + resultX;
        float resultHeight = mCropRectHeight / scaleHeight + resultY;


        //处理exif未正确显示照片问题
        //左右是指原来照片时系统查看查看方向（即未矫正之前旋转的角度）
        int clockwise = 0;
        // s, t, n and m are the clamped left, top, right and bottom fractions.
        float s, t, m, n;
        s = checkValue(resultX);
        t = checkValue(resultY);
        m = checkValue(resultHeight);
        n = checkValue(resultWidth);

        // For the three EXIF rotations, the rectangle is remapped from the orientation the crop
        // was made in to the file's stored pixel layout; all other values, including flips and
        // undefined, leave it unchanged. With left 0.1, top 0.2, right 0.5, bottom 0.6 and
        // ROTATE_90, the stored region is left 0.2, top 0.5, right 0.6, bottom 0.9.
        switch (getImageOrientation(originalPath)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                clockwise = 90;
                resultX = t;
                resultY = 1 - n;
                resultWidth = m;
                resultHeight = 1 - s;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                clockwise = 180;
                resultX = 1 - n;
                resultY = 1 - m;
                resultWidth = 1 - s;
                resultHeight = 1 - t;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                clockwise = 270;
                resultX = 1 - m;
                resultY = s;
                resultWidth = 1 - t;
                resultHeight = n;
                break;
            default:
                resultX = s;
                resultY = t;
                resultWidth = n;
                resultHeight = m;
                break;
        }

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;//為true初始化，只获取图像的高宽等信息，不加载到内存；false加载到内存中
            BitmapFactory.decodeFile(originalPath, options);

            // This local width hides the view's width field and is the region's width in source
            // pixels; a 4000-pixel region with maxWidth 1080 gives inSampleSize round(3.70) = 4.
            float width = (resultWidth - resultX) *  options.outWidth ;
            if (width > maxWidth) {
                options.inSampleSize = Math.round(width / maxWidth);
            } else {
                options.inSampleSize = 1;
            }

            // The decoder is recycled in finally, so it is released even when decodeRegion throws.
            BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(originalPath, false);
            Bitmap bitmap;
            try {
                bitmap = decoder.decodeRegion(
                    new Rect((int) (resultX *  options.outWidth), (int)
                            (resultY * options.outHeight), (int) (resultWidth *  options.outWidth), (int) (resultHeight * options.outHeight)), options);
            } finally {
                decoder.recycle();
            }
            Matrix matrix = new Matrix();
            // If the decoded region is still wider than maxWidth, it is scaled uniformly down to
            // maxWidth; the same matrix also rotates it clockwise by the EXIF angle.
            if (bitmap.getWidth() > maxWidth) {
                matrix.setScale(maxWidth / bitmap.getWidth(), maxWidth / bitmap.getWidth());
            }
            if (clockwise > 0) {
                matrix.preRotate(clockwise);
            }
            // A new bitmap is created only when scaling or rotation is needed; otherwise the
            // decoded bitmap is returned as it is.
            if (bitmap.getWidth() > maxWidth || clockwise > 0) {
                return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
            }
            return bitmap;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return null;
        }
    }

    /**
     * Chooses the orientation before calculateRange so the frame layout matches the new bitmap,
     * then hands over to the inherited load step.
     */
    @Override
    public void loadBitmapResult() {
        mOptionType = 1;
        //根据图片宽高确定裁剪框方向
        if(mBitmap != null){
            // Sides within 4 pixels of each other count as square. For a wider image,
            // horizontalScale drops to the image's own ratio when that is lower, so the frame is
            // never proportionally wider than the image; a 1200x900 bitmap lowers it to 1.333 and
            // the frame to 972 by 729. The value is never raised again.
            int deltaWidth = mBitmap.getWidth() - mBitmap.getHeight();
            if (deltaWidth > -5 && deltaWidth < 5) {
                orientation = SQUARE;
            } else if (deltaWidth >= 5) {
                float scaleWH = (float) mBitmap.getWidth() / mBitmap.getHeight();
                if (scaleWH < horizontalScale) {
                    horizontalScale = scaleWH;
                }
                orientation = HORIZONTAL;
            } else {
                orientation = VERTICAL;
            }
        }

        calculateRange();
        super.loadBitmapResult();
    }

    // 裁剪框拖动点
    public class Point {
        /**
         * Hit bounds from the last drawPoint call; before the first draw they are all 0, so no
         * touch can fall inside.
         */
        float pointLeft;
        float pointRight;
        float pointTop;
        float pointBottom;
        Paint pointPaint, rectPaint;
        /**
         * Result of the latest hit test, written by checkTouchPointIsInCropRectPoint.
         */
        boolean isTouch;

        /**
         * pointPaint colours the dot, and setPaintColor replaces its colour.
         */
        Point() {
            pointPaint = new Paint();
            pointPaint.setColor(Color.WHITE);
            rectPaint = new Paint();
            rectPaint.setColor(Color.RED);
        }

        void setPaintColor(int color) {
            pointPaint.setColor(color);
        }

        /**
         * Stores the given square as the hit area but draws only a 4dp dot at its centre, so the
         * touch target is much larger than the visible dot.
         */
        void drawPoint(Canvas canvas, float pointLeft, float pointTop, float pointRight, float pointBottom) {
            this.pointLeft = pointLeft;
            this.pointBottom = pointBottom;
            this.pointRight = pointRight;
            this.pointTop = pointTop;

            canvas.drawCircle((pointRight - pointLeft) / 2 + pointLeft, (pointBottom - pointTop) / 2 + pointTop, UiUtils.dip2px(getContext(), 4.0f), pointPaint);
        }

        float getPointLeft() {
            return pointLeft;
        }

        float getPointRight() {
            return pointRight;
        }

        float getPointTop() {
            return pointTop;
        }

        float getPointBottom() {
            return pointBottom;
        }

        void setTouch(boolean isTouch) {
            this.isTouch = isTouch;
        }

        boolean isTouch() {
            return isTouch;
        }
    }

    /**
     * 检查点击的点是否在裁剪框的点的范围内
     */
    private boolean checkTouchPointIsInCropRectPoint(Point point, float touchX, float touchY) {
        // Strict comparisons exclude touches exactly on the boundary; the result is also saved on
        // the point for onTouchEvent to read.
        point.setTouch(touchX > point.getPointLeft() && touchX < point.getPointRight()
                && touchY < point.getPointBottom() && touchY > point.getPointTop());
        return point.isTouch();
    }


    /**
     * Reads the file's EXIF orientation tag. A read failure, like a missing tag, gives
     * ORIENTATION_UNDEFINED, which getCropBitmapFromOriginalPath treats as unrotated.
     */
    protected int getImageOrientation(String path) {
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            return exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ExifInterface.ORIENTATION_UNDEFINED;
    }
}
