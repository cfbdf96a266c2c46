// A small stand-in for the WebRTC API (no media engine), with only the members this app calls.
package org.webrtc;

/** The source behind a video track, fed by a capturer (no frames are produced). */
public class VideoSource {
    private VideoCapturer capturer;

    VideoSource(VideoCapturer capturer) {
        this.capturer = capturer;
    }

    public void dispose() {
        capturer = null;
    }
}
