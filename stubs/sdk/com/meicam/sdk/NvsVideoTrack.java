// Stand-in for the Meishe video SDK (NvsVideoTrack): clips one after another on a timeline.
package com.meicam.sdk;

import java.util.ArrayList;
import java.util.List;

public class NvsVideoTrack {
    final List<NvsVideoClip> clips = new ArrayList<>();

    /** Null when the file can't be read. */
    public NvsVideoClip appendClip(String filePath) {
        NvsAVFileInfo info = NvsAVFileInfo.read(filePath);
        if (info == null) return null;
        NvsVideoClip clip = new NvsVideoClip(filePath, info.getDuration());
        clips.add(clip);
        return clip;
    }

    public int getClipCount() {
        return clips.size();
    }

    public NvsVideoClip getClipByIndex(int index) {
        return index >= 0 && index < clips.size() ? clips.get(index) : null;
    }

    public void setBuiltinTransition(int srcClipIndex, String transitionName) {
    }

    long getDuration() {
        long total = 0;
        for (NvsVideoClip clip : clips) total += clip.duration;
        return total;
    }

    /** The clip playing at the given time, and the time within it, or null past the end. */
    Object[] clipAt(long timestamp) {
        long start = 0;
        for (NvsVideoClip clip : clips) {
            if (timestamp < start + clip.duration) return new Object[]{clip, timestamp - start};
            start += clip.duration;
        }
        return null;
    }
}
