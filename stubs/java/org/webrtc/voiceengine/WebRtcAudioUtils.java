// A small stand-in for the WebRTC API (no media engine), with only the members this app calls.
package org.webrtc.voiceengine;

/**
 * Which audio effects the media engine can use. This stand-in has no audio engine, so it uses none
 * of the platform's effects.
 */
public final class WebRtcAudioUtils {
    public static boolean isAutomaticGainControlSupported() {
        return false;
    }

    public static boolean isAcousticEchoCancelerSupported() {
        return false;
    }

    public static boolean isNoiseSuppressorSupported() {
        return false;
    }
}
