// A small stand-in for the WebRTC API (no media engine), with only the members this app calls.
package org.webrtc;

/** A data channel as reported by PeerConnection.Observer.onDataChannel (this stand-in opens none). */
public class DataChannel {
    private final String label;

    DataChannel(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }
}
