// Stand-in for the Meishe video SDK (NvsVideoClip): a media file placed on a track. The stand-in renders
// nothing, so the clip keeps its settings and effects without applying them. Packaged effects need an asset
// package installed under a valid licence, which can't happen here, so appendPackagedFx gives null.
package com.meicam.sdk;

import java.util.ArrayList;
import java.util.List;

public class NvsVideoClip {
    final String filePath;
    final long duration;
    private final List<NvsVideoFx> fxList = new ArrayList<>();
    private int extraVideoRotation;

    NvsVideoClip(String filePath, long duration) {
        this.filePath = filePath;
        this.duration = duration;
    }

    public void setImageMotionMode(int mode) {
    }

    public void setImageMotionAnimationEnabled(boolean enabled) {
    }

    public void setVolumeGain(float leftGain, float rightGain) {
    }

    public void setPanAndScan(float pan, float scan) {
    }

    public int getExtraVideoRotation() {
        return extraVideoRotation;
    }

    public void setExtraVideoRotation(int rotation) {
        extraVideoRotation = rotation;
    }

    public int getFxCount() {
        return fxList.size();
    }

    public NvsVideoFx getFxByIndex(int index) {
        return index >= 0 && index < fxList.size() ? fxList.get(index) : null;
    }

    public boolean removeFx(int index) {
        if (index < 0 || index >= fxList.size()) return false;
        fxList.remove(index);
        return true;
    }

    public boolean removeAllFx() {
        fxList.clear();
        return true;
    }

    public NvsVideoFx appendBuiltinFx(String fxName) {
        NvsVideoFx fx = new NvsVideoFx();
        fxList.add(fx);
        return fx;
    }

    public NvsVideoFx appendBeautyFx() {
        return appendBuiltinFx("Beauty");
    }

    public NvsVideoFx appendPackagedFx(String packageId) {
        return null;
    }
}
