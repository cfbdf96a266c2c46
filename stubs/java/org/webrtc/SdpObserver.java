// A small stand-in for the WebRTC API (no media engine), with only the members this app calls.
package org.webrtc;

/** Told the outcome of createOffer/createAnswer and setLocalDescription/setRemoteDescription. */
public interface SdpObserver {
    void onCreateSuccess(SessionDescription sdp);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
