// A small stand-in for the WebRTC API (no media engine), with only the members this app calls.
package org.webrtc;

/** Connects a video track to the view that shows its frames. */
public class VideoRenderer {

    /** A place frames are drawn to, such as a SurfaceViewRenderer. */
    public interface Callbacks {
    }

    final Callbacks callbacks;

    public VideoRenderer(Callbacks callbacks) {
        this.callbacks = callbacks;
    }
}
