// A small stand-in for the WebRTC API (no media engine), with only the members this app calls.
package org.webrtc;

import java.util.LinkedList;

/** A video track; it keeps the renderers it is given (no frames are produced). */
public class VideoTrack extends MediaStreamTrack {
    private final LinkedList<VideoRenderer> renderers = new LinkedList<VideoRenderer>();

    VideoTrack(String id) {
        super(id);
    }

    public void addRenderer(VideoRenderer renderer) {
        renderers.add(renderer);
    }
}
