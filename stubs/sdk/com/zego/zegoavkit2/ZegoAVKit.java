// Stand-in for Zego AVKit2 (ZegoAVKit), the old Zego live-streaming SDK: a streaming service and camera device
// that can't be had here. It keeps the channel and stream state, shows no video and plays no sound, and
// reports success on the main thread for login, publish and play, as a reachable service would.
package com.zego.zegoavkit2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.zego.zegoavkit2.callback.ZegoLiveCallback;
import com.zego.zegoavkit2.entity.ZegoUser;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class ZegoAVKit {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ZegoLiveCallback callback;
    private boolean initialized;
    private String channel;
    private final Map<ZegoAVKitCommon.ZegoRemoteViewIndex, String> playing =
            new EnumMap<>(ZegoAVKitCommon.ZegoRemoteViewIndex.class);

    private interface Event {
        void send(ZegoLiveCallback callback);
    }

    /** Callbacks arrive later on the main thread, and go to the callback set by then. */
    private void report(final Event event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) event.send(callback);
            }
        });
    }

    public void setTestEnv(boolean useTestEnv) {
    }

    public boolean init(long appId, byte[] appSign, Context context) {
        initialized = true;
        return true;
    }

    public void unInit() {
        initialized = false;
        callback = null;
        handler.removeCallbacksAndMessages(null);
    }

    public void setZegoLiveCallback(ZegoLiveCallback callback) {
        this.callback = callback;
    }

    public boolean loginChannel(ZegoUser user, final String channelId) {
        if (!initialized) return false;
        channel = channelId;
        report(new Event() {
            public void send(ZegoLiveCallback c) {
                c.onLoginChannel(channelId, 0);
            }
        });
        return true;
    }

    public boolean logoutChannel() {
        channel = null;
        playing.clear();
        return true;
    }

    public void setAVConfig(ZegoAvConfig config) {
    }

    public void setLocalView(View view) {
    }

    public void setLocalViewMode(ZegoAVKitCommon.ZegoVideoViewMode mode) {
    }

    public boolean startPreview() {
        return initialized;
    }

    public boolean stopPreview() {
        return true;
    }

    public boolean enableBeautifying(int feature) {
        return true;
    }

    public boolean startPublish(String title, final String streamId) {
        if (channel == null) return false;
        final String channelId = channel;
        report(new Event() {
            public void send(ZegoLiveCallback c) {
                c.onPublishSucc(streamId, channelId, new HashMap<String, Object>());
            }
        });
        return true;
    }

    public boolean stopPublish() {
        return true;
    }

    public void setRemoteViewMode(ZegoAVKitCommon.ZegoRemoteViewIndex index, ZegoAVKitCommon.ZegoVideoViewMode mode) {
    }

    public void setRemoteView(ZegoAVKitCommon.ZegoRemoteViewIndex index, View view) {
    }

    public boolean startPlayStream(final String streamId, ZegoAVKitCommon.ZegoRemoteViewIndex index) {
        if (channel == null || streamId == null) return false;
        playing.put(index, streamId);
        final String channelId = channel;
        report(new Event() {
            public void send(ZegoLiveCallback c) {
                c.onPlaySucc(streamId, channelId);
            }
        });
        return true;
    }

    public boolean stopPlayStream(String streamId) {
        return playing.values().remove(streamId);
    }

    public void enableSpeaker(boolean enable) {
    }

    public void enableMic(boolean enable) {
    }

    public void setFrontCam(boolean front) {
    }

    public void enableCaptureMirror(boolean enable) {
    }

    public void enablePreviewMirror(boolean enable) {
    }
}
