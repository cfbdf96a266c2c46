// A small stand-in for the WebRTC API (no media engine), with only the members this app calls.
package org.webrtc;

/** One ICE candidate: the media section it belongs to and its "candidate:..." text. */
public class IceCandidate {
    public final String sdpMid;
    public final int sdpMLineIndex;
    public final String sdp;

    public IceCandidate(String sdpMid, int sdpMLineIndex, String sdp) {
        this.sdpMid = sdpMid;
        this.sdpMLineIndex = sdpMLineIndex;
        this.sdp = sdp;
    }
}
