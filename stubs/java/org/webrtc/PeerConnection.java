// A small stand-in for the WebRTC API (no media engine), with only the members this app calls.
package org.webrtc;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A peer connection without media: it writes offers and answers as SDP text, keeps the local and
 * remote descriptions, and calls its observers back on the caller's thread. Setting a local
 * description gathers one host candidate on 127.0.0.1 per media section; once both descriptions
 * are there, ICE reports CONNECTED.
 */
public class PeerConnection {

    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }

        @Override
        public String toString() {
            return uri + " [" + username + ":" + password + "]";
        }
    }

    public enum IceTransportsType {
        ALL, RELAY
    }

    public enum BundlePolicy {
        BALANCED
    }

    public enum RtcpMuxPolicy {
        NEGOTIATE, REQUIRE
    }

    public enum TcpCandidatePolicy {
        ENABLED, DISABLED
    }

    public enum SignalingState {
        STABLE, HAVE_LOCAL_OFFER, HAVE_REMOTE_OFFER
    }

    public enum IceConnectionState {
        NEW, CHECKING, CONNECTED, FAILED, DISCONNECTED
    }

    public enum IceGatheringState {
        NEW, GATHERING, COMPLETE
    }

    public static class RTCConfiguration {
        public IceTransportsType iceTransportsType = IceTransportsType.ALL;
        public List<IceServer> iceServers;
        public BundlePolicy bundlePolicy = BundlePolicy.BALANCED;
        public RtcpMuxPolicy rtcpMuxPolicy = RtcpMuxPolicy.NEGOTIATE;
        public TcpCandidatePolicy tcpCandidatePolicy = TcpCandidatePolicy.ENABLED;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    /**
     * This stub never calls onIceConnectionReceivingChange, onIceCandidatesRemoved,
     * onRemoveStream, onDataChannel or onRenegotiationNeeded, so code in those methods never runs
     * against it, unlike the real WebRTC connection, which reports these events from its engine.
     */
    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();
    }

    private static final String PROTOCOL = "UDP/TLS/RTP/SAVPF";
    private static final String HOST = "127.0.0.1";
    private static final int FIRST_PORT = 50000;
    // the codecs this stand-in offers: payload type, rtpmap, fmtp (or null)
    private static final String[][] AUDIO_CODECS = {
            {"111", "opus/48000/2", "minptime=10;useinbandfec=1"},
            {"0", "PCMU/8000", null}};
    private static final String[][] VIDEO_CODECS = {
            {"96", "VP8/90000", null},
            {"100", "H264/90000", "level-asymmetry-allowed=1;packetization-mode=1;profile-level-id=42e01f"}};
    private static final SecureRandom RANDOM = new SecureRandom();

    private final RTCConfiguration config;
    private final Observer observer;
    private final List<MediaStream> localStreams = new ArrayList<MediaStream>();
    private final List<IceCandidate> remoteCandidates = new LinkedList<IceCandidate>();
    private final long sessionId = RANDOM.nextLong() & Long.MAX_VALUE;
    private int sessionVersion = 1;
    private String iceUfrag;
    private String icePwd;
    private String fingerprint;
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private String gatheredUfrag;
    private String connectedUfrags;
    private MediaStream remoteStream;
    private SignalingState signalingState = SignalingState.STABLE;
    private boolean disposed;

    PeerConnection(RTCConfiguration config, MediaConstraints constraints, Observer observer) {
        this.config = config;
        this.observer = observer;
    }

    /**
     * Adding a stream here only records it for later offers and answers. No onRenegotiationNeeded
     * follows, whereas the real connection signals that renegotiation is needed after a stream is
     * added.
     */
    public boolean addStream(MediaStream stream) {
        if (localStreams.contains(stream)) {
            return false;
        }
        localStreams.add(stream);
        return true;
    }

    public SessionDescription getLocalDescription() {
        return localDescription;
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    /**
     * An offer with an audio section when there is a local audio track or OfferToReceiveAudio is
     * true, and a video section when there is a local video track or OfferToReceiveVideo is true.
     * IceRestart=true makes new ICE credentials.
     */
    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (disposed) {
            sdpObserver.onCreateFailure("PeerConnection is closed.");
            return;
        }
        newCredentials("true".equals(find(constraints, "IceRestart")));
        StringBuilder media = new StringBuilder();
        List<String> mids = new ArrayList<String>();
        String[] kinds = {"audio", "video"};
        for (String kind : kinds) {
            String receiveWanted = find(constraints, "audio".equals(kind) ? "OfferToReceiveAudio" : "OfferToReceiveVideo");
            boolean send = localTrackId(kind) != null;
            boolean receive = receiveWanted != null ? "true".equals(receiveWanted) : send;
            if (!send && !receive) {
                continue;
            }
            String[][] codecs = "audio".equals(kind) ? AUDIO_CODECS : VIDEO_CODECS;
            List<String> payloads = new ArrayList<String>();
            List<String> attributes = new ArrayList<String>();
            for (String[] codec : codecs) {
                payloads.add(codec[0]);
                attributes.add("a=rtpmap:" + codec[0] + " " + codec[1]);
                if (codec[2] != null) {
                    attributes.add("a=fmtp:" + codec[0] + " " + codec[2]);
                }
            }
            appendSection(media, kind, kind, payloads, attributes, direction(send, receive), "actpass");
            mids.add(kind);
        }
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sessionText(mids, media)));
    }

    /**
     * An answer to the remote offer, section by section: audio is taken when a codec matches,
     * video when one matches and there is a local video track or OfferToReceiveVideo is true;
     * other sections are rejected (port 0).
     */
    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (disposed) {
            sdpObserver.onCreateFailure("PeerConnection is closed.");
            return;
        }
        if (remoteDescription == null || remoteDescription.type != SessionDescription.Type.OFFER) {
            sdpObserver.onCreateFailure("CreateAnswer can't be called before SetRemoteDescription.");
            return;
        }
        newCredentials("true".equals(find(constraints, "IceRestart")));
        boolean videoWanted = localTrackId("video") != null || "true".equals(find(constraints, "OfferToReceiveVideo"));
        StringBuilder media = new StringBuilder();
        List<String> mids = new ArrayList<String>();
        for (List<String> section : sections(remoteDescription.description)) {
            String[] mLine = section.get(0).substring(2).split(" ");
            String kind = mLine[0];
            String mid = attribute(section, "a=mid:");
            if (mid == null) {
                mid = kind;
            }
            String[][] codecs = "audio".equals(kind) ? AUDIO_CODECS : "video".equals(kind) ? VIDEO_CODECS : new String[0][];
            List<String> payloads = new ArrayList<String>();
            List<String> attributes = new ArrayList<String>();
            for (String line : section) {
                if (!line.startsWith("a=rtpmap:")) {
                    continue;
                }
                String payload = line.substring(9, line.indexOf(' '));
                String name = line.substring(line.indexOf(' ') + 1);
                for (String[] codec : codecs) {
                    if (codec[1].equalsIgnoreCase(name)) {
                        payloads.add(payload);
                        attributes.add(line);
                        String fmtp = attribute(section, "a=fmtp:" + payload + " ");
                        if (fmtp != null) {
                            attributes.add("a=fmtp:" + payload + " " + fmtp);
                        }
                    }
                }
            }
            boolean accepted = !"0".equals(mLine[1]) && !payloads.isEmpty() && ("audio".equals(kind) || videoWanted);
            if (!accepted) {
                media.append("m=").append(kind).append(" 0 ").append(mLine.length > 2 ? mLine[2] : PROTOCOL)
                        .append(" ").append(mLine.length > 3 ? mLine[3] : "0").append("\r\n");
                media.append("c=IN IP4 0.0.0.0\r\n");
                media.append("a=mid:").append(mid).append("\r\n");
                media.append("a=inactive\r\n");
                continue;
            }
            String remoteDirection = direction(section);
            boolean send = localTrackId(kind) != null
                    && ("sendrecv".equals(remoteDirection) || "recvonly".equals(remoteDirection));
            boolean receive = "sendrecv".equals(remoteDirection) || "sendonly".equals(remoteDirection);
            appendSection(media, kind, mid, payloads, attributes, direction(send, receive), "active");
            mids.add(mid);
        }
        if (attribute(lines(remoteDescription.description), "a=group:BUNDLE") == null) {
            mids.clear();
        }
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, sessionText(mids, media)));
    }

    /**
     * Keeps the description and calls onSetSuccess. With new ICE credentials it then gathers: the
     * observer gets GATHERING, one host candidate on 127.0.0.1 per media section, and COMPLETE; the
     * kept description then carries the candidates, as getLocalDescription shows.
     */
    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        if (disposed || sdp == null || sdp.description == null || !sdp.description.contains("m=")) {
            sdpObserver.onSetFailure("SessionDescription is NULL or has no media.");
            return;
        }
        List<IceCandidate> candidates = candidatesFor(sdp.description);
        localDescription = new SessionDescription(sdp.type, withCandidates(sdp.description, candidates));
        changeSignalingState(sdp.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.STABLE);
        sdpObserver.onSetSuccess();
        String ufrag = attribute(lines(sdp.description), "a=ice-ufrag:");
        if (ufrag != null && !ufrag.equals(gatheredUfrag)) {
            gatheredUfrag = ufrag;
            observer.onIceGatheringChange(IceGatheringState.GATHERING);
            for (IceCandidate candidate : candidates) {
                observer.onIceCandidate(candidate);
            }
            observer.onIceGatheringChange(IceGatheringState.COMPLETE);
        }
        connectIfReady();
    }

    /**
     * Keeps the description, reports the remote stream (one audio and/or video track for the
     * sections the remote side sends) the first time, then calls onSetSuccess.
     */
    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        if (disposed || sdp == null || sdp.description == null || !sdp.description.contains("m=")) {
            sdpObserver.onSetFailure("SessionDescription is NULL or has no media.");
            return;
        }
        remoteDescription = sdp;
        changeSignalingState(sdp.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.STABLE);
        if (remoteStream == null) {
            String label = attribute(lines(sdp.description), "a=msid-semantic: WMS ");
            MediaStream stream = new MediaStream(label == null || label.trim().isEmpty() ? "default" : label.trim());
            for (List<String> section : sections(sdp.description)) {
                String[] mLine = section.get(0).substring(2).split(" ");
                String remoteDirection = direction(section);
                if ("0".equals(mLine[1]) || "recvonly".equals(remoteDirection) || "inactive".equals(remoteDirection)) {
                    continue;
                }
                if ("audio".equals(mLine[0]) && stream.audioTracks.isEmpty()) {
                    stream.addTrack(new AudioTrack(stream.label + "a0"));
                } else if ("video".equals(mLine[0]) && stream.videoTracks.isEmpty()) {
                    stream.addTrack(new VideoTrack(stream.label + "v0"));
                }
            }
            if (!stream.audioTracks.isEmpty() || !stream.videoTracks.isEmpty()) {
                remoteStream = stream;
                observer.onAddStream(stream);
            }
        }
        sdpObserver.onSetSuccess();
        connectIfReady();
    }

    /**
     * The candidate is only stored, and it is never used for connecting. Nothing checks that a
     * remote description exists or that the candidate matches one of its media sections. The real
     * connection rejects a candidate that arrives before the remote description is set.
     */
    public boolean addIceCandidate(IceCandidate candidate) {
        if (disposed || candidate == null) {
            return false;
        }
        remoteCandidates.add(candidate);
        return true;
    }

    public boolean removeIceCandidates(IceCandidate[] candidates) {
        if (disposed || candidates == null) {
            return false;
        }
        for (IceCandidate candidate : candidates) {
            remoteCandidates.remove(candidate);
        }
        return true;
    }

    /** There is no media, so the observer gets an empty set of reports. */
    public boolean getStats(StatsObserver statsObserver, MediaStreamTrack track) {
        if (disposed) {
            return false;
        }
        statsObserver.onComplete(new StatsReport[0]);
        return true;
    }

    /**
     * This only flags the connection as closed and empties its lists, so the streams it held are
     * not disposed. The real dispose also closes the connection, disposes its local streams and
     * frees the native connection.
     */
    public void dispose() {
        disposed = true;
        localStreams.clear();
        remoteCandidates.clear();
        remoteStream = null;
    }

    // Once both sides' descriptions are there (and this pair of ICE credentials has not connected
    // yet), the checks succeed at once: this stand-in has no network to check.
    private void connectIfReady() {
        if (localDescription == null || remoteDescription == null || gatheredUfrag == null) {
            return;
        }
        String remoteUfrag = attribute(lines(remoteDescription.description), "a=ice-ufrag:");
        String pair = gatheredUfrag + "/" + remoteUfrag;
        if (pair.equals(connectedUfrags)) {
            return;
        }
        connectedUfrags = pair;
        observer.onIceConnectionChange(IceConnectionState.CHECKING);
        observer.onIceConnectionChange(IceConnectionState.CONNECTED);
    }

    private void changeSignalingState(SignalingState state) {
        if (state != signalingState) {
            signalingState = state;
            observer.onSignalingChange(state);
        }
    }

    private void newCredentials(boolean restart) {
        if (iceUfrag != null && !restart) {
            return;
        }
        iceUfrag = randomText(4);
        icePwd = randomText(24);
        if (fingerprint == null) {
            StringBuilder hex = new StringBuilder();
            for (int i = 0; i < 32; i++) {
                hex.append(i == 0 ? "" : ":").append(String.format("%02X", RANDOM.nextInt(256)));
            }
            fingerprint = hex.toString();
        }
    }

    private static String randomText(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return text.toString();
    }

    private String localTrackId(String kind) {
        for (MediaStream stream : localStreams) {
            if ("audio".equals(kind) && !stream.audioTracks.isEmpty()) {
                return stream.audioTracks.getFirst().id;
            }
            if ("video".equals(kind) && !stream.videoTracks.isEmpty()) {
                return stream.videoTracks.getFirst().id;
            }
        }
        return null;
    }

    private String localStreamLabel() {
        return localStreams.isEmpty() ? null : localStreams.get(0).label;
    }

    private static String direction(boolean send, boolean receive) {
        return send ? (receive ? "sendrecv" : "sendonly") : (receive ? "recvonly" : "inactive");
    }

    private static String direction(List<String> section) {
        String[] directions = {"sendrecv", "sendonly", "recvonly", "inactive"};
        for (String line : section) {
            for (String direction : directions) {
                if (line.equals("a=" + direction)) {
                    return direction;
                }
            }
        }
        return "sendrecv";
    }

    private void appendSection(StringBuilder media, String kind, String mid, List<String> payloads,
            List<String> attributes, String direction, String setup) {
        media.append("m=").append(kind).append(" 9 ").append(PROTOCOL);
        for (String payload : payloads) {
            media.append(" ").append(payload);
        }
        media.append("\r\n");
        media.append("c=IN IP4 0.0.0.0\r\n");
        media.append("a=rtcp:9 IN IP4 0.0.0.0\r\n");
        media.append("a=ice-ufrag:").append(iceUfrag).append("\r\n");
        media.append("a=ice-pwd:").append(icePwd).append("\r\n");
        media.append("a=fingerprint:sha-256 ").append(fingerprint).append("\r\n");
        media.append("a=setup:").append(setup).append("\r\n");
        media.append("a=mid:").append(mid).append("\r\n");
        media.append("a=").append(direction).append("\r\n");
        media.append("a=rtcp-mux\r\n");
        for (String attribute : attributes) {
            media.append(attribute).append("\r\n");
        }
        String trackId = localTrackId(kind);
        if (trackId != null && direction.startsWith("send")) {
            long ssrc = ("audio".equals(kind) ? sessionId : sessionId >>> 8) & 0xffffffffL;
            media.append("a=ssrc:").append(ssrc).append(" cname:").append(fingerprint.substring(0, 11).replace(":", ""))
                    .append("\r\n");
            media.append("a=ssrc:").append(ssrc).append(" msid:").append(localStreamLabel()).append(" ").append(trackId)
                    .append("\r\n");
        }
    }

    private String sessionText(List<String> bundleMids, StringBuilder media) {
        StringBuilder sdp = new StringBuilder();
        sdp.append("v=0\r\n");
        sdp.append("o=- ").append(sessionId).append(" ").append(sessionVersion++).append(" IN IP4 127.0.0.1\r\n");
        sdp.append("s=-\r\n");
        sdp.append("t=0 0\r\n");
        if (!bundleMids.isEmpty()) {
            sdp.append("a=group:BUNDLE");
            for (String mid : bundleMids) {
                sdp.append(" ").append(mid);
            }
            sdp.append("\r\n");
        }
        String label = localStreamLabel();
        sdp.append("a=msid-semantic: WMS").append(label != null ? " " + label : "").append("\r\n");
        sdp.append(media);
        return sdp.toString();
    }

    // one host candidate per media section that is not rejected, on consecutive even ports
    private static List<IceCandidate> candidatesFor(String description) {
        List<IceCandidate> candidates = new ArrayList<IceCandidate>();
        int index = 0;
        for (List<String> section : sections(description)) {
            String[] mLine = section.get(0).substring(2).split(" ");
            if (!"0".equals(mLine[1])) {
                String mid = attribute(section, "a=mid:");
                String ufrag = attribute(section, "a=ice-ufrag:");
                int port = FIRST_PORT + 2 * index;
                candidates.add(new IceCandidate(mid != null ? mid : mLine[0], index,
                        "candidate:1 1 udp 2122260223 " + HOST + " " + port + " typ host generation 0"
                                + (ufrag != null ? " ufrag " + ufrag : "")));
            }
            index++;
        }
        return candidates;
    }

    // the description as it reads after gathering: each section's port and address are those of
    // its candidate, and the candidate follows the c= line
    private static String withCandidates(String description, List<IceCandidate> candidates) {
        StringBuilder text = new StringBuilder();
        int index = -1;
        IceCandidate candidate = null;
        for (String line : lines(description)) {
            if (line.startsWith("m=")) {
                index++;
                candidate = null;
                for (IceCandidate c : candidates) {
                    if (c.sdpMLineIndex == index) {
                        candidate = c;
                    }
                }
                if (candidate != null) {
                    String[] parts = line.split(" ", 3);
                    line = parts[0] + " " + candidate.sdp.split(" ")[5] + " " + parts[2];
                }
            }
            if (candidate != null && line.startsWith("c=")) {
                text.append("c=IN IP4 ").append(HOST).append("\r\n");
                text.append("a=").append(candidate.sdp).append("\r\n");
                continue;
            }
            text.append(line).append("\r\n");
        }
        return text.toString();
    }

    private static List<String> lines(String description) {
        List<String> lines = new ArrayList<String>();
        for (String line : description.split("\r?\n")) {
            if (!line.isEmpty()) {
                lines.add(line);
            }
        }
        return lines;
    }

    // the media sections, each starting with its m= line
    private static List<List<String>> sections(String description) {
        List<List<String>> sections = new ArrayList<List<String>>();
        List<String> current = null;
        for (String line : lines(description)) {
            if (line.startsWith("m=")) {
                current = new ArrayList<String>();
                sections.add(current);
            }
            if (current != null) {
                current.add(line);
            }
        }
        return sections;
    }

    // the rest of the first line starting with prefix, or null
    private static String attribute(List<String> lines, String prefix) {
        for (String line : lines) {
            if (line.startsWith(prefix)) {
                return line.substring(prefix.length());
            }
        }
        return null;
    }

    private static String find(MediaConstraints constraints, String key) {
        if (constraints == null) {
            return null;
        }
        for (MediaConstraints.KeyValuePair pair : constraints.mandatory) {
            if (pair.getKey().equals(key)) {
                return pair.getValue();
            }
        }
        for (MediaConstraints.KeyValuePair pair : constraints.optional) {
            if (pair.getKey().equals(key)) {
                return pair.getValue();
            }
        }
        return null;
    }
}
