/*
 * Holds one peer connection's media settings as plain public fields. The constructor copies each
 * of its eleven arguments into the field of the same name, in the same order, with no checks, so
 * zero sizes, rates or fps and a null codec name are stored exactly as given.
 */
package com.solralix.media;

/**
 * Settings of one peer connection, handed by the call screen to MediaClient. videoCodec stays
 * writable because MediaClient may replace it before the connection is built.
 */
public class PeerConnectionParameters {
    public final boolean videoCallEnabled;
    public final boolean loopback;
    public final int videoWidth;
    public final int videoHeight;
    public final int videoFps;
    public final int videoStartBitrate;
    public String videoCodec;
    public final boolean videoCodecHwAcceleration;
    public final int audioStartBitrate;
    public final String audioCodec;
    public final boolean cpuOveruseDetection;

    /**
     * Four adjacent parameters are ints (width, height, fps, start bitrate), so a caller that
     * swaps two of them still compiles. Only the order written here keeps each value in its field.
     */
    public PeerConnectionParameters(boolean videoCallEnabled, boolean loopback, int videoWidth, int videoHeight,
                                    int videoFps, int videoStartBitrate, String videoCodec,
                                    boolean videoCodecHwAcceleration, int audioStartBitrate, String audioCodec,
                                    boolean cpuOveruseDetection) {
        this.videoCallEnabled = videoCallEnabled;
        this.loopback = loopback;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.videoFps = videoFps;
        this.videoStartBitrate = videoStartBitrate;
        this.videoCodec = videoCodec;
        this.videoCodecHwAcceleration = videoCodecHwAcceleration;
        this.audioStartBitrate = audioStartBitrate;
        this.audioCodec = audioCodec;
        this.cpuOveruseDetection = cpuOveruseDetection;
    }
}
