// A small stand-in for the WebRTC API (no media engine), with only the members this app calls.
package org.webrtc;

/** A frame source that can be started and stopped. */
public interface VideoCapturer {
    void startCapture(int width, int height, int framerate);

    void stopCapture() throws InterruptedException;

    /** Releases the capturer; it is not started again. */
    default void dispose() {
    }
}
