// A small stand-in for the WebRTC API (no media engine), with only the members this app calls.
package org.webrtc;

/** Makes peer connections, local streams, sources and tracks. */
public class PeerConnectionFactory {

    public static class Options {
        public int networkIgnoreMask;
    }

    private final Options options;
    private EglBase.Context localEglContext;
    private EglBase.Context remoteEglContext;

    /**
     * Sets up the Android side of the engine; true when it worked. The caller reads true as "H264
     * can be used", and the offers of this stand-in do list H264.
     */
    public static boolean initializeAndroidGlobals(Object context, boolean initializeAudio,
            boolean initializeVideo, boolean videoHwAcceleration) {
        return true;
    }

    public PeerConnectionFactory(Options options) {
        this.options = options;
    }

    public void setVideoHwAccelerationOptions(EglBase.Context localEglContext, EglBase.Context remoteEglContext) {
        this.localEglContext = localEglContext;
        this.remoteEglContext = remoteEglContext;
    }

    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration rtcConfig,
            MediaConstraints constraints, PeerConnection.Observer observer) {
        return new PeerConnection(rtcConfig, constraints, observer);
    }

    public MediaStream createLocalMediaStream(String label) {
        return new MediaStream(label);
    }

    public VideoSource createVideoSource(VideoCapturer capturer) {
        return new VideoSource(capturer);
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        return new VideoTrack(id);
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource();
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack(id);
    }

    public void dispose() {
        localEglContext = null;
        remoteEglContext = null;
    }
}
