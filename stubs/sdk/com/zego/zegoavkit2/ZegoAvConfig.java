// Stand-in for Zego AVKit2's video settings (ZegoAvConfig): part of the Zego live-streaming stand-in.
package com.zego.zegoavkit2;

public class ZegoAvConfig {
    public enum Level { VeryLow, Low, Generic, High, VeryHigh }

    private final Level level;

    public ZegoAvConfig(Level level) {
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }
}
