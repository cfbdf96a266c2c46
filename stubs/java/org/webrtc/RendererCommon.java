// A small stand-in for the WebRTC API (no media engine), with only the members this app calls.
package org.webrtc;

/** Types shared by the renderers. */
public class RendererCommon {

    /** How a frame is fitted into its view. */
    public enum ScalingType {
        SCALE_ASPECT_FIT, SCALE_ASPECT_FILL
    }

    /** Told about rendered frames (this stand-in renders none). */
    public interface RendererEvents {
        void onFirstFrameRendered();

        void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation);
    }
}
