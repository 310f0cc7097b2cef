// Stand-in for the Meishe video SDK (NvsAudioResolution): the sound format of a timeline.
package com.meicam.sdk;

public class NvsAudioResolution {
    public int sampleRate;
    public int channelCount;
}
