// Stand-in for Zego AVKit2's shared types (ZegoAVKitCommon): part of the Zego live-streaming stand-in.
package com.zego.zegoavkit2;

public class ZegoAVKitCommon {
    public enum ZegoRemoteViewIndex { First, Second, Third }

    public enum ZegoVideoViewMode { ScaleAspectFit, ScaleAspectFill, ScaleToFill }

    /** Quality figures of a stream; the stand-in sends no quality updates. */
    public static class StreamQuality {
        public double fps;
        public double kbps;
        public int quality;
    }
}
