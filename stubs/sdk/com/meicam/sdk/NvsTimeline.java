// Stand-in for the Meishe video SDK (NvsTimeline): the tracks of an edit and its picture size.
package com.meicam.sdk;

import java.util.ArrayList;
import java.util.List;

public class NvsTimeline {
    private final NvsVideoResolution videoRes;
    private final List<NvsVideoTrack> videoTracks = new ArrayList<>();
    long currentPosition;

    NvsTimeline(NvsVideoResolution videoRes) {
        this.videoRes = videoRes;
    }

    public NvsVideoResolution getVideoRes() {
        return videoRes;
    }

    public NvsVideoTrack appendVideoTrack() {
        NvsVideoTrack track = new NvsVideoTrack();
        videoTracks.add(track);
        return track;
    }

    public int videoTrackCount() {
        return videoTracks.size();
    }

    public NvsVideoTrack getVideoTrackByIndex(int index) {
        return index >= 0 && index < videoTracks.size() ? videoTracks.get(index) : null;
    }

    public boolean removeVideoTrack(int index) {
        if (index < 0 || index >= videoTracks.size()) return false;
        videoTracks.remove(index);
        return true;
    }

    /** The stand-in's timelines hold no audio tracks. */
    public boolean removeAudioTrack(int index) {
        return false;
    }

    public long getDuration() {
        long duration = 0;
        for (NvsVideoTrack track : videoTracks) duration = Math.max(duration, track.getDuration());
        return duration;
    }
}
