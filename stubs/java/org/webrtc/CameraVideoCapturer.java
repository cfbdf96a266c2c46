// A small stand-in for the WebRTC API (no media engine), with only the members this app calls.
package org.webrtc;

/** A capturer for one camera of a CameraEnumerator. */
public interface CameraVideoCapturer extends VideoCapturer {

    /** Camera events; passed (or null) to CameraEnumerator.createCapturer. */
    interface CameraEventsHandler {
    }
}
