// Stand-in for the Meishe video SDK (NvsStreamingContext): a renderer and camera device that can't be had here.
// It draws nothing and applies no effect, but it lets the capture and edit screens run through their steps:
// - licence: init() can verify no licence here, so it logs that and runs unlicensed; asset packages then fail to
//   install (see NvsAssetPackageManager), as with an invalid licence;
// - camera: two devices (0 back-facing, 1 front); the preview shows nothing; a recording writes one blank frame
//   at the preview's aspect to its file and reports its length as it runs;
// - timelines: playback and seeking move the position in real time and report it; compiling hands back the
//   first clip's file unchanged as the result, remembered with the compiled range's length and the timeline size;
//   grabbing a frame gives the clip's own picture at that time.
// Callbacks arrive on the main thread.
package com.meicam.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class NvsStreamingContext {
    private static final String TAG = "NvsStreamingContext";
    private static final int STREAMING_ENGINE_STATE_STOPPED = 0;
    private static final int STREAMING_ENGINE_STATE_CAPTUREPREVIEW = 1;
    private static final int STREAMING_ENGINE_STATE_CAPTURERECORDING = 2;
    private static final int STREAMING_ENGINE_STATE_PLAYBACK = 3;
    private static final int STREAMING_ENGINE_STATE_COMPILE = 5;
    private static final long TICK_MS = 40;

    public interface CaptureDeviceCallback {
        void onCaptureDeviceCapsReady(int captureDeviceIndex);

        void onCaptureDevicePreviewResolutionReady(int captureDeviceIndex);

        void onCaptureDevicePreviewStarted(int captureDeviceIndex);

        void onCaptureDeviceError(int captureDeviceIndex, int errorCode);

        void onCaptureDeviceStopped(int captureDeviceIndex);

        void onCaptureDeviceAutoFocusComplete(int captureDeviceIndex, boolean succeeded);

        void onCaptureRecordingFinished(int captureDeviceIndex);

        void onCaptureRecordingError(int captureDeviceIndex);
    }

    public interface CaptureRecordingDurationCallback {
        void onCaptureRecordingDuration(int captureDeviceIndex, long duration);
    }

    public interface CaptureRecordingStartedCallback {
        void onCaptureRecordingStarted(int captureDeviceIndex);
    }

    public interface PlaybackCallback {
        void onPlaybackPreloadingCompletion(NvsTimeline timeline);

        void onPlaybackStopped(NvsTimeline timeline);

        void onPlaybackEOF(NvsTimeline timeline);
    }

    public interface PlaybackCallback2 {
        void onPlaybackTimelinePosition(NvsTimeline timeline, long position);
    }

    public interface CompileCallback {
        void onCompileProgress(NvsTimeline timeline, int progress);

        void onCompileFinished(NvsTimeline timeline);

        void onCompileFailed(NvsTimeline timeline);
    }

    private static NvsStreamingContext instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final NvsAssetPackageManager assetPackageManager = new NvsAssetPackageManager();
    private final List<NvsCaptureVideoFx> captureFx = new ArrayList<>();
    private CaptureDeviceCallback captureDeviceCallback;
    private CaptureRecordingDurationCallback recordingDurationCallback;
    private CaptureRecordingStartedCallback recordingStartedCallback;
    private PlaybackCallback playbackCallback;
    private PlaybackCallback2 playbackCallback2;
    private CompileCallback compileCallback;

    private int state = STREAMING_ENGINE_STATE_STOPPED;
    private int deviceIndex;
    private NvsRational previewAspect = new NvsRational(9, 16);
    private boolean flashOn;
    private String recordingPath;
    private long recordingStartedAt;
    private NvsTimeline playingTimeline;
    private Runnable ticker;

    private NvsStreamingContext() {
    }

    public static synchronized NvsStreamingContext init(Context context, String licenseFilePath, int flags) {
        if (instance == null) {
            Log.w(TAG, "licence " + licenseFilePath + " can't be verified here; running unlicensed");
            instance = new NvsStreamingContext();
        }
        return instance;
    }

    public static synchronized NvsStreamingContext getInstance() {
        return instance;
    }

    public static synchronized void close() {
        if (instance != null) {
            instance.stop();
            instance = null;
        }
    }

    public NvsAssetPackageManager getAssetPackageManager() {
        return assetPackageManager;
    }

    public int getStreamingEngineState() {
        return state;
    }

    public void setCaptureDeviceCallback(CaptureDeviceCallback callback) {
        captureDeviceCallback = callback;
    }

    public void setCaptureRecordingDurationCallback(CaptureRecordingDurationCallback callback) {
        recordingDurationCallback = callback;
    }

    public void setCaptureRecordingStartedCallback(CaptureRecordingStartedCallback callback) {
        recordingStartedCallback = callback;
    }

    public void setPlaybackCallback(PlaybackCallback callback) {
        playbackCallback = callback;
    }

    public void setPlaybackCallback2(PlaybackCallback2 callback) {
        playbackCallback2 = callback;
    }

    public void setCompileCallback(CompileCallback callback) {
        compileCallback = callback;
    }

    /** Stops any preview, recording or playback. */
    public void stop() {
        if (state == STREAMING_ENGINE_STATE_CAPTURERECORDING) stopRecording();
        cancelTicker();
        NvsTimeline stopped = state == STREAMING_ENGINE_STATE_PLAYBACK ? playingTimeline : null;
        playingTimeline = null;
        state = STREAMING_ENGINE_STATE_STOPPED;
        if (stopped != null && playbackCallback != null) playbackCallback.onPlaybackStopped(stopped);
    }

    // Capture device

    public int getCaptureDeviceCount() {
        return 2;
    }

    public boolean isCaptureDeviceBackFacing(int captureDeviceIndex) {
        return captureDeviceIndex == 0;
    }

    public boolean connectCapturePreviewWithLiveWindow(NvsLiveWindow liveWindow) {
        return liveWindow != null;
    }

    public boolean startCapturePreview(final int captureDeviceIndex, int videoResGrade, int flags, NvsRational aspectRatio) {
        if (captureDeviceIndex < 0 || captureDeviceIndex >= getCaptureDeviceCount()) return false;
        stop();
        deviceIndex = captureDeviceIndex;
        if (aspectRatio != null && aspectRatio.num > 0 && aspectRatio.den > 0) previewAspect = aspectRatio;
        state = STREAMING_ENGINE_STATE_CAPTUREPREVIEW;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (captureDeviceCallback != null) captureDeviceCallback.onCaptureDevicePreviewStarted(captureDeviceIndex);
            }
        });
        return true;
    }

    public void setAutoExposureRect(RectF rect) {
    }

    /**
     * Focus always reports success and the rect is ignored, since no camera is driven; the SDK
     * reports whether the camera really focused.
     */
    public void startAutoFocus(RectF rect) {
        final int index = deviceIndex;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (captureDeviceCallback != null) captureDeviceCallback.onCaptureDeviceAutoFocusComplete(index, true);
            }
        });
    }

    public void toggleFlash(boolean on) {
        // Only the flag is kept: no light is switched, even on the front device.
        flashOn = on;
    }

    public boolean isFlashOn() {
        return flashOn;
    }

    /**
     * Ignored, since nothing is encoded.
     */
    public void setRecordVideoBitrateMultiplier(float multiplier) {
    }

    public boolean startRecording(String outputFilePath, int flags, Hashtable<String, Object> settings) {
        if (state != STREAMING_ENGINE_STATE_CAPTUREPREVIEW || outputFilePath == null) return false;
        int width = 720;
        // For example, the default 9:16 aspect gives 720 x 1280. Flags and settings are ignored,
        // and the file holds a PNG picture whatever its name. It is remembered as a video so that
        // getAVFileInfo does not take it for an image.
        int height = Math.max(2, width * previewAspect.den / previewAspect.num);
        if (!writeBlankFrame(outputFilePath, width, height)) return false;
        NvsAVFileInfo.remember(outputFilePath, new NvsAVFileInfo(width, height, 0, 0L, false));
        recordingPath = outputFilePath;
        recordingStartedAt = SystemClock.uptimeMillis();
        state = STREAMING_ENGINE_STATE_CAPTURERECORDING;
        final int index = deviceIndex;
        if (recordingStartedCallback != null) recordingStartedCallback.onCaptureRecordingStarted(index);
        ticker = new Runnable() {
            @Override
            public void run() {
                if (recordingDurationCallback != null) {
                    recordingDurationCallback.onCaptureRecordingDuration(index, recordedMicros());
                }
                if (ticker == this) handler.postDelayed(this, TICK_MS);
            }
        };
        handler.postDelayed(ticker, TICK_MS);
        return true;
    }

    public void stopRecording() {
        if (state != STREAMING_ENGINE_STATE_CAPTURERECORDING) return;
        cancelTicker();
        NvsAVFileInfo started = NvsAVFileInfo.read(recordingPath);
        if (started != null) {
            NvsSize size = started.getVideoStreamDimension(0);
            NvsAVFileInfo.remember(recordingPath, new NvsAVFileInfo(size.width, size.height, 0, recordedMicros(), false));
        }
        recordingPath = null;
        state = STREAMING_ENGINE_STATE_CAPTUREPREVIEW;
        if (captureDeviceCallback != null) captureDeviceCallback.onCaptureRecordingFinished(deviceIndex);
    }

    private long recordedMicros() {
        return (SystemClock.uptimeMillis() - recordingStartedAt) * 1000L;
    }

    public int getCaptureVideoFxCount() {
        return captureFx.size();
    }

    public NvsCaptureVideoFx getCaptureVideoFxByIndex(int index) {
        return index >= 0 && index < captureFx.size() ? captureFx.get(index) : null;
    }

    public boolean removeCaptureVideoFx(int index) {
        if (index < 0 || index >= captureFx.size()) return false;
        captureFx.remove(index);
        return true;
    }

    /**
     * The name is ignored: each call appends a new effect that changes nothing, whereas the SDK
     * applies the named built-in effect.
     */
    public NvsCaptureVideoFx appendBuiltinCaptureVideoFx(String fxName) {
        NvsCaptureVideoFx fx = new NvsCaptureVideoFx();
        captureFx.add(fx);
        return fx;
    }

    public NvsCaptureVideoFx appendBeautyCaptureVideoFx() {
        return appendBuiltinCaptureVideoFx("Beauty");
    }

    /** No asset package can be installed here (see NvsAssetPackageManager), so there is none to append. */
    public NvsCaptureVideoFx appendPackagedCaptureVideoFx(String packageId) {
        return null;
    }

    // Files and timelines

    public NvsAVFileInfo getAVFileInfo(String path) {
        return NvsAVFileInfo.read(path);
    }

    public NvsVideoFrameRetriever createVideoFrameRetriever(String path) {
        return path == null ? null : new NvsVideoFrameRetriever(path);
    }

    public NvsTimeline createTimeline(NvsVideoResolution videoEditRes, NvsRational videoFps, NvsAudioResolution audioEditRes) {
        return videoEditRes == null ? null : new NvsTimeline(videoEditRes);
    }

    public boolean removeTimeline(NvsTimeline timeline) {
        if (timeline == null) return false;
        if (timeline == playingTimeline) stop();
        return true;
    }

    public boolean connectTimelineWithLiveWindow(NvsTimeline timeline, NvsLiveWindow liveWindow) {
        return timeline != null && liveWindow != null;
    }

    public boolean connectTimelineWithLiveWindowExt(NvsTimeline timeline, NvsLiveWindowExt liveWindow) {
        return timeline != null && liveWindow != null;
    }

    public void clearCachedResources(boolean asynchronous) {
    }

    public long getTimelineCurrentPosition(NvsTimeline timeline) {
        return timeline == null ? 0L : timeline.currentPosition;
    }

    /**
     * videoSizeMode and flags are ignored and no frame is rendered; a seek during playback ends it
     * through stop(), which reports onPlaybackStopped.
     */
    public boolean seekTimeline(NvsTimeline timeline, long timestamp, int videoSizeMode, int flags) {
        if (timeline == null) return false;
        stop();
        timeline.currentPosition = Math.max(0L, Math.min(timestamp, timeline.getDuration()));
        return true;
    }

    /**
     * preload is ignored and onPlaybackPreloadingCompletion is never called, unlike in the SDK.
     * The position follows real time: a 40 ms tick moves it 40,000 µs, so a 2,000,000 µs range
     * ends with onPlaybackEOF after about 2 s.
     */
    public boolean playbackTimeline(final NvsTimeline timeline, long startTime, long endTime, int videoSizeMode,
                                    boolean preload, int flags) {
        if (timeline == null) return false;
        stop();
        final long start = Math.max(0L, startTime);
        final long end = endTime < 0 ? timeline.getDuration() : Math.min(endTime, timeline.getDuration());
        final long startedAt = SystemClock.uptimeMillis();
        timeline.currentPosition = start;
        playingTimeline = timeline;
        state = STREAMING_ENGINE_STATE_PLAYBACK;
        ticker = new Runnable() {
            @Override
            public void run() {
                if (ticker != this) return;
                long position = Math.min(end, start + (SystemClock.uptimeMillis() - startedAt) * 1000L);
                timeline.currentPosition = position;
                if (playbackCallback2 != null) playbackCallback2.onPlaybackTimelinePosition(timeline, position);
                if (position >= end) {
                    ticker = null;
                    playingTimeline = null;
                    state = STREAMING_ENGINE_STATE_STOPPED;
                    if (playbackCallback != null) playbackCallback.onPlaybackEOF(timeline);
                } else {
                    handler.postDelayed(this, TICK_MS);
                }
            }
        };
        handler.postDelayed(ticker, TICK_MS);
        return true;
    }

    /**
     * proxyScale is ignored: the picture comes at the clip file's own size rather than scaled down
     * as the SDK does.
     */
    public Bitmap grabImageFromTimeline(NvsTimeline timeline, long timestamp, NvsRational proxyScale) {
        NvsVideoTrack track = timeline == null ? null : timeline.getVideoTrackByIndex(0);
        Object[] at = track == null ? null : track.clipAt(Math.max(0L, timestamp));
        if (at == null) return null;
        return NvsAVFileInfo.frame(((NvsVideoClip) at[0]).filePath, (Long) at[1], 0);
    }

    /**
     * Ignored: the result is a copy of the clip, so its real height stays the clip's own, even
     * though it is remembered with the timeline size.
     */
    public void setCustomCompileVideoHeight(int videoHeight) {
    }

    public boolean compileTimeline(final NvsTimeline timeline, final long startTime, final long endTime,
                                   final String outputFilePath, int videoResolutionGrade, int videoBitrateGrade, int flags) {
        NvsVideoTrack track = timeline == null ? null : timeline.getVideoTrackByIndex(0);
        final NvsVideoClip clip = track == null ? null : track.getClipByIndex(0);
        if (clip == null || outputFilePath == null) return false;
        stop();
        state = STREAMING_ENGINE_STATE_COMPILE;
        // The copy runs on the main thread in this one posted task, so only progress 50 and 100
        // are reported and a large clip blocks the UI meanwhile. The whole file is copied whatever
        // the start and end times.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (compileCallback != null) compileCallback.onCompileProgress(timeline, 50);
                boolean copied = copy(clip.filePath, outputFilePath);
                state = STREAMING_ENGINE_STATE_STOPPED;
                if (!copied) {
                    if (compileCallback != null) compileCallback.onCompileFailed(timeline);
                    return;
                }
                NvsVideoResolution res = timeline.getVideoRes();
                long end = endTime < 0 ? timeline.getDuration() : Math.min(endTime, timeline.getDuration());
                NvsAVFileInfo.remember(outputFilePath, new NvsAVFileInfo(res.imageWidth, res.imageHeight, 0,
                        Math.max(0L, end - Math.max(0L, startTime)), false));
                if (compileCallback != null) {
                    compileCallback.onCompileProgress(timeline, 100);
                    compileCallback.onCompileFinished(timeline);
                }
            }
        });
        return true;
    }

    private void cancelTicker() {
        if (ticker != null) handler.removeCallbacks(ticker);
        ticker = null;
    }

    private static boolean writeBlankFrame(String path, int width, int height) {
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLACK);
        try (OutputStream out = new FileOutputStream(path)) {
            return frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.w(TAG, "can't write " + path, e);
            return false;
        } finally {
            frame.recycle();
        }
    }

    private static boolean copy(String from, String to) {
        File parent = new File(to).getParentFile();
        if (parent != null) parent.mkdirs();
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) > 0) out.write(buffer, 0, read);
            return true;
        } catch (IOException e) {
            Log.w(TAG, "can't compile " + from + " to " + to, e);
            return false;
        }
    }
}
