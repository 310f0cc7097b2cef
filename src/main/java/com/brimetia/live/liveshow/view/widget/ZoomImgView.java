package com.brimetia.live.liveshow.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;

/**
 * Shows a bitmap that one finger pans and two fingers zoom. The bitmap is drawn scaled by
 * mTotalScaleRadio and moved by mTotalTranslateX/Y; subclasses move those in onMove and onZoom.
 * mOptionType says what the next draw does: 1 lays the bitmap out afresh (initBitmap), 2 and 3
 * draw it where a move or zoom left it.
 */
public class ZoomImgView extends View {

    protected Context mContext;
    protected Bitmap mBitmap;
    protected String originalPath;
    protected final Matrix matrix = new Matrix();
    protected int width;
    protected int height;
    protected int mOptionType = 1;
    protected float mTotalScaleRadio = 1f;
    protected float mTotalTranslateX;
    protected float mTotalTranslateY;
    protected float mFirstTouchPositionX = -1;
    protected float mFirstTouchPositionY = -1;
    protected float mCurrentPositionX;
    protected float mCurrentPositionY;
    protected float mFirstPointDist;

    public ZoomImgView(Context context) {
        super(context);
        mContext = context;
    }

    public ZoomImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public ZoomImgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * Loads the image at path, turned upright as its EXIF orientation says and sampled down to
     * about the screen's size, then lays it out once the view has a size.
     */
    public void setImageFromPath(String path) {
        originalPath = path;
        if (path == null) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int maxSide = Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return;
        }
        int degrees = exifDegrees(path);
        if (degrees != 0) {
            Matrix rotate = new Matrix();
            rotate.postRotate(degrees);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotate, true);
        }
        mBitmap = bitmap;
        if (width > 0 && height > 0) {
            loadBitmapResult();
        } else {
            requestLayout();
        }
    }

    private int exifDegrees(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * The bitmap (or the view's size) changed: lay the bitmap out afresh on the next draw.
     */
    public void loadBitmapResult() {
        mOptionType = 1;
        initOnMoveParams();
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        boolean sizeChanged = width != getWidth() || height != getHeight();
        width = getWidth();
        height = getHeight();
        if (sizeChanged && mBitmap != null && width > 0 && height > 0) {
            loadBitmapResult();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null) {
            return;
        }
        if (mOptionType == 1) {
            initBitmap(canvas);
        } else {
            matrix.reset();
            matrix.postScale(mTotalScaleRadio, mTotalScaleRadio);
            matrix.postTranslate(mTotalTranslateX, mTotalTranslateY);
            canvas.drawBitmap(mBitmap, matrix, null);
        }
    }

    /**
     * Fits the whole bitmap into the view, centred.
     */
    protected void initBitmap(Canvas canvas) {
        if (mBitmap == null) {
            return;
        }
        matrix.reset();
        mTotalScaleRadio = Math.min((float) width / mBitmap.getWidth(), (float) height / mBitmap.getHeight());
        mTotalTranslateX = (width - mBitmap.getWidth() * mTotalScaleRadio) / 2;
        mTotalTranslateY = (height - mBitmap.getHeight() * mTotalScaleRadio) / 2;
        matrix.postScale(mTotalScaleRadio, mTotalScaleRadio);
        matrix.postTranslate(mTotalTranslateX, mTotalTranslateY);
        canvas.drawBitmap(mBitmap, matrix, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initOnMoveParams();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    mFirstPointDist = getDistBetweenFinger(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1) {
                    onMove(event.getX(), event.getY());
                } else if (event.getPointerCount() == 2 && mFirstPointDist > 0) {
                    onZoom(event);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                initOnMoveParams();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Forgets the gesture so far: the next move starts a new pan, the next two fingers a new zoom.
     */
    protected void initOnMoveParams() {
        mFirstTouchPositionX = -1;
        mFirstTouchPositionY = -1;
        mCurrentPositionX = 0;
        mCurrentPositionY = 0;
        mFirstPointDist = 0;
    }

    /**
     * Pans by the finger's movement since the last move.
     */
    protected void onMove(float currentX, float currentY) {
        mOptionType = 2;
        if (mFirstTouchPositionX == -1 && mFirstTouchPositionY == -1) {
            mFirstTouchPositionX = currentX;
            mFirstTouchPositionY = currentY;
        }
        mCurrentPositionX = currentX - mFirstTouchPositionX;
        mCurrentPositionY = currentY - mFirstTouchPositionY;
        mTotalTranslateX += mCurrentPositionX;
        mTotalTranslateY += mCurrentPositionY;
        mFirstTouchPositionX = currentX;
        mFirstTouchPositionY = currentY;
        invalidate();
    }

    /**
     * Zooms about the point between the two fingers by how far they moved apart.
     */
    protected void onZoom(MotionEvent event) {
        mOptionType = 3;
        float currentFingerDist = getDistBetweenFinger(event);
        float scale = currentFingerDist / mFirstPointDist;
        float centerX = (event.getX(0) + event.getX(1)) / 2;
        float centerY = (event.getY(0) + event.getY(1)) / 2;
        mTotalTranslateX = centerX - (centerX - mTotalTranslateX) * scale;
        mTotalTranslateY = centerY - (centerY - mTotalTranslateY) * scale;
        mTotalScaleRadio *= scale;
        mFirstPointDist = currentFingerDist;
        invalidate();
    }

    /**
     * The distance between the first two fingers.
     */
    protected float getDistBetweenFinger(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
