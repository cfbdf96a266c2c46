// A small stand-in for the WebRTC API (no media engine), with only the members this app calls.
package org.webrtc;

/** Receives the reports asked for with PeerConnection.getStats. */
public interface StatsObserver {
    void onComplete(StatsReport[] reports);
}
