/*
 * A frame layout with a draggable thumb that scrubs through a video. Dragging the thumb sideways
 * maps its position to a time between startTime and endTime, then seeks a MediaPlayer that draws
 * into the small TextureView inside the thumb. initMedia must run first: it stores the range and
 * path, crops the texture to the video's aspect ratio, and gets the player created once the
 * surface texture exists. surfaceCreated and surfaceDestroyed own the player and its Surface, and
 * mediaInit holds back seeking until preparation finishes.
 */
package com.brimetia.live.liveshow.view.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.brimetia.live.liveshow.R;
import com.brimetia.live.liveshow.util.UiUtils;

import java.io.IOException;

public class SlideVideoLayout extends FrameLayout implements View.OnTouchListener{

    RelativeLayout surfaceViewLayout;
    TextureView smallTextureView;
    float startTouchX;
    float startX;
    /**
     * Set true in onPrepared and cleared in surfaceDestroyed; onMove seeks only while it is true.
     */
    boolean mediaInit;
    MediaPlayer selectCoverMediaPlayer;
    int startTime;
    int endTime;
    int currentTime;
    protected SlideVideoMediaCallback callback;
    String path;
    Surface coverSurface;

    public SlideVideoLayout(Context context) {
        super(context);
        initView();
    }

    public SlideVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SlideVideoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void initView(){
        LayoutInflater.from(getContext()).inflate(R.layout.layout_live_slide_video, this);
        surfaceViewLayout = findViewById(R.id.surface_view_layout);
        surfaceViewLayout.setOnTouchListener(this);
        smallTextureView = findViewById(R.id.smallTextureView);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen X stays steady while the thumb moves under the finger; combined with
                // the thumb's X at touch-down, this gives an absolute target position.
                startTouchX = event.getRawX();
                startX = surfaceViewLayout.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                onMove(event);
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        // Returning true claims the whole gesture, so MOVE events keep arriving here.
        return true;
    }

    protected void onMove(MotionEvent event){
        float x = event.getRawX() - startTouchX + startX;
        // keep the thumb inside the padded track
        if(x>0 && x + surfaceViewLayout.getWidth()<getWidth()-getPaddingRight()-getPaddingLeft()){

        }else if(x<=0){
            x = 0;
        }else if(x + surfaceViewLayout.getWidth()>=getWidth()-getPaddingRight()-getPaddingLeft()){
            // Pins the thumb's right edge to the inner track width.
            x = getWidth()-getPaddingRight()-surfaceViewLayout.getWidth()-getPaddingLeft();
        }
        if(mediaInit){
            // map the thumb position onto the [startTime, endTime] range
            float progress = x / (getWidth() - getPaddingLeft() - getPaddingRight() - surfaceViewLayout.getWidth());
            // Example: free span 200 px, x = 50 gives progress 0.25; with startTime 1000 and
            // endTime 5000, currentTime = 4000 * 0.25 + 1000 = 2000.
            currentTime = (int)( (endTime-startTime)*progress + startTime );
            // SEEK_CLOSEST exists from API 26 and lands on the exact frame; the plain seekTo used
            // on older versions may land on a nearby sync frame.
            if(Build.VERSION.SDK_INT>=26){
                selectCoverMediaPlayer.seekTo(currentTime, MediaPlayer.SEEK_CLOSEST);
            }else{
                selectCoverMediaPlayer.seekTo(currentTime);
            }
            if(callback!=null){
                callback.seekTo(currentTime);
            }
        }
        surfaceViewLayout.setX(x);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        Log.i("SLIDE_VIDEO_TOUCH", "-----------");
        return super.onTouchEvent(event);
    }

    public void setCallback(SlideVideoMediaCallback callback){
        this.callback = callback;
    }

    public void initMedia(String path, int width, int height, int startTime, int endTime, int currentTime) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.currentTime = currentTime;
        this.path = path;
        // The thumb's texture box is 41x55 dp, an aspect ratio of 0.75, which decides which branch
        // runs below.
        int smallTextureViewWidth  = UiUtils.dip2px(getContext(), 41);
        int smallTextureViewHeight  = UiUtils.dip2px(getContext(), 55);
        float scale = (float) width / (float) height;
        // A video taller than 0.75 keeps the box width and is stretched vertically past the box,
        // then centered, cropping top and bottom. Example at density 1: 720x1600 gives height
        // 41*1600/720 = 91, y-scale 91/55, shift (55-91)/2 = -18.
        if(scale<0.75f){
            int smallTextureViewHeightOk = smallTextureViewWidth*height/width;
            Matrix matrix = new Matrix();
            matrix.setScale(1.0f, (float)smallTextureViewHeightOk/(float)smallTextureViewHeight);
            matrix.postTranslate(0, (smallTextureViewHeight-smallTextureViewHeightOk)/2.0f);
            smallTextureView.setTransform(matrix);
        }else{
            // A wider video keeps the box height and overflows sideways. Example: 1280x720 gives
            // width 1280*55/720 = 97 (integer division), x-scale 97/41, shift -28.
            int smallTextureViewWidthOk = width*smallTextureViewHeight/height;
            Matrix matrix = new Matrix();
            matrix.setScale((float)smallTextureViewWidthOk / (float)smallTextureViewWidth, 1.0f);
            matrix.postTranslate((smallTextureViewWidth-smallTextureViewWidthOk)/2.0f, 0);
            smallTextureView.setTransform(matrix);
        }
        smallTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                surfaceCreated(surface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                surfaceDestroyed();
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        // An already available texture will not fire onSurfaceTextureAvailable again, so the old
        // player is released and a new one is built right away.
        if(smallTextureView.isAvailable()){
            surfaceDestroyed();
            surfaceCreated(smallTextureView.getSurfaceTexture());
        }
        surfaceViewLayout.setVisibility(View.VISIBLE);
        // Every new clip starts with the thumb at the left edge.
        surfaceViewLayout.setX(0);
    }

    public void surfaceCreated(SurfaceTexture surface) {
        Log.i("SLIDE_VIDEO_VIEW_TAG", "surfaceCreated" );
        selectCoverMediaPlayer = new MediaPlayer();
        Surface sur = new Surface(surface);
        coverSurface = sur;
        selectCoverMediaPlayer.setSurface(sur);
        try {
            selectCoverMediaPlayer.setDataSource(path);
            // prepareAsync returns at once; the player may be seeked only after onPrepared fires.
            selectCoverMediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
        selectCoverMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaInit = true;
                // Shows the frame at currentTime, either the initial value or the last dragged
                // position.
                mp.seekTo(currentTime);
                if(callback!=null){
                    callback.onPrepared();
                }
            }
        });
    }

    public void surfaceDestroyed() {
        // Cleared before release so a drag in progress stops seeking the player being torn down.
        mediaInit = false;
        if (selectCoverMediaPlayer != null) {
            selectCoverMediaPlayer.release();
            selectCoverMediaPlayer = null;
        }
        if (coverSurface != null) {
            coverSurface.release();
            coverSurface = null;
        }
    }

    /**
     * Pauses and seeks without checking mediaInit, and leaves both the thumb position and
     * currentTime unchanged.
     */
    public void seekTo(int value){
        if(selectCoverMediaPlayer!=null){
            selectCoverMediaPlayer.pause();
            selectCoverMediaPlayer.seekTo(value);
        }
    }

    /**
     * seekTo receives each time computed during a drag, and onPrepared fires once the player is
     * ready.
     */
    public interface SlideVideoMediaCallback{
        public void seekTo(int value);
        public void onPrepared();
    }

    public void hide(){
        smallTextureView.setVisibility(GONE);
        // INVISIBLE keeps this layout's space reserved, while the texture is removed with GONE.
        setVisibility(INVISIBLE);
    }
    public void show(){
        smallTextureView.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
    }
}
