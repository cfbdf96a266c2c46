// A small stand-in for the WebRTC API (no media engine), with only the members this app calls.
package org.webrtc;

/** An audio or video track: an id and an enabled flag (no media flows). */
public class MediaStreamTrack {
    final String id;
    boolean enabled = true;

    MediaStreamTrack(String id) {
        this.id = id;
    }

    public boolean setEnabled(boolean enable) {
        enabled = enable;
        return true;
    }
}
