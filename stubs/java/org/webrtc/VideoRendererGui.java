// A small stand-in for the WebRTC API (no media engine), with only the members this app calls.
package org.webrtc;

/** Places a renderer inside the shared video view. */
public class VideoRendererGui {

    /**
     * Sets the renderer's position and size in percent of the view, its scaling and mirroring. A
     * SurfaceViewRenderer takes the scaling and mirroring; its place comes from its layout.
     */
    public static void update(VideoRenderer.Callbacks renderer, int x, int y, int width, int height,
            RendererCommon.ScalingType scalingType, boolean mirror) {
        if (renderer instanceof SurfaceViewRenderer) {
            ((SurfaceViewRenderer) renderer).setScalingType(scalingType);
            ((SurfaceViewRenderer) renderer).setMirror(mirror);
        }
    }
}
