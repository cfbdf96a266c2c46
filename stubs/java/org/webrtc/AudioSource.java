// A small stand-in for the WebRTC API (no media engine), with only the members this app calls.
package org.webrtc;

/** The source behind an audio track (no microphone is opened). */
public class AudioSource {
    AudioSource() {
    }
}
