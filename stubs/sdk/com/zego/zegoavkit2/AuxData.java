// Stand-in for Zego AVKit2's auxiliary audio buffer (AuxData): part of the Zego live-streaming stand-in.
package com.zego.zegoavkit2;

public class AuxData {
    public byte[] data;
    public int dataLength;
}
