// Stand-in for Zego AVKit2's live callback interface (ZegoLiveCallback): part of the Zego live-streaming stand-in.
package com.zego.zegoavkit2.callback;

import android.graphics.Bitmap;

import com.zego.zegoavkit2.AuxData;
import com.zego.zegoavkit2.ZegoAVKitCommon;

import java.util.HashMap;

public interface ZegoLiveCallback {
    void onLoginChannel(String liveChannel, int retCode);

    void onPublishSucc(String streamId, String liveChannel, HashMap<String, Object> info);

    void onPublishStop(int retCode, String streamId, String liveChannel);

    void onPlaySucc(String streamId, String liveChannel);

    void onPlayStop(int retCode, String streamId, String liveChannel);

    void onVideoSizeChanged(String streamId, int width, int height);

    void onCaptureVideoSize(int width, int height);

    void onPlayQualityUpdate(String streamId, ZegoAVKitCommon.StreamQuality quality);

    void onPublishQualityUpdate(String streamId, ZegoAVKitCommon.StreamQuality quality);

    void onTakeRemoteViewSnapshot(Bitmap bitmap, ZegoAVKitCommon.ZegoRemoteViewIndex viewIndex);

    void onTakeLocalViewSnapshot(Bitmap bitmap);

    void onMixStreamConfigUpdate(int errorCode, String mixStreamId, HashMap<String, Object> info);

    AuxData onAuxCallback(int dataLength);
}
