// A small stand-in for the WebRTC API (no media engine), with only the members this app calls.
package org.webrtc;

/** An audio track (no audio is captured or played). */
public class AudioTrack extends MediaStreamTrack {
    AudioTrack(String id) {
        super(id);
    }
}
