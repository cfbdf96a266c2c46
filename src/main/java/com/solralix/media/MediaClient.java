/*
 * Runs one WebRTC audio or video call for SIP signaling, and rewrites each SDP it exchanges. The
 * constructor picks the video codec, the TURN server and the constraints, then calls init, which
 * creates the factory and the local stream and constructs SofiaPeer, which owns the
 * PeerConnection. An outgoing call goes callToNumber or reInvite, then createOffer, then
 * onCreateSuccess, then onIceGatheringChange, which sends the rewritten offer through the SIP
 * layer; onHandshakeCall applies the answer. An incoming call goes answerCall, then
 * sendCallAcceptance (or IncomingReInvite), which waits for observer callbacks to set shared flags
 * before sending the answer. onDestroy releases everything, and the instance is not usable
 * afterwards.
 */
package com.solralix.media;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.solralix.sip.SipPreference;
import com.solralix.sip.SofiaCallback;
import com.solralix.util.Singleton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.webrtc.AudioSource;
import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.DataChannel;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;
import org.webrtc.voiceengine.WebRtcAudioUtils;

/**
 * Registered through SofiaCallback in callToNumber, so the remote answer to an outgoing offer
 * reaches onHandshakeCall.
 */
public class MediaClient implements SofiaCallback.HandshakingCallbackListener {
    private static final String TAG = "MediaClient";
    Activity context;
    /**
     * A single thread, so camera start and stop and stats requests run one at a time, in the order
     * they were submitted.
     */
    private final ScheduledExecutorService executor;
    private PeerConnectionFactory factory;
    private PeerConnection pc;
    /**
     * Observer for both connection events and SDP create and set results; constructing it is what
     * creates pc.
     */
    SofiaPeer sofia;
    private PeerConnectionParameters pcParams;
    private MediaConstraints pcConstraints;
    /**
     * Once non-null, onCreateSuccess ignores any further description, so reInvite and
     * IncomingReInvite reset it to null before renegotiating.
     */
    private SessionDescription localSdp; // either offer or answer SDP
    private MediaStream localMS;
    private SessionDescription remoteSdp;
    private MediaListener mListener;
    /**
     * Set once the offer has been handed to the SIP layer after ICE gathering completes.
     */
    public boolean outgoingCallStarted = false;
    String toSIPNumbeer;
    /**
     * Holds exactly one TURN server, chosen in the constructor; SofiaPeer passes this list to the
     * RTC configuration.
     */
    private LinkedList<PeerConnection.IceServer> iceServers;
    /**
     * Despite its name, onIceCandidate fills this with locally gathered candidates while an
     * incoming call is being answered; IncomingReInvite removes them from pc.
     */
    private LinkedList<IceCandidate> queuedRemoteCandidates;
    private CameraVideoCapturer videoCapturer;
    private VideoSource videoSource;
    private EglBase rootEglBase;
    private AudioSource audioSource;
    private MediaConstraints audioConstraints;
    /**
     * Chooses between the "pstn" and "nopstn" SIP call paths and their domains in
     * onIceGatheringChange.
     */
    private boolean _isPstn = false;
    /**
     * Makes stopVideoSource and startVideoSource act only on a real change of state, so repeated
     * pause or resume calls do nothing.
     */
    private boolean videoCapturerStopped = false;
    /**
     * Set by create or set failures and by ICE FAILED; it ends the waiting loops in
     * sendCallAcceptance and IncomingReInvite, and makes getStats skip.
     */
    private boolean isError = false;
    /**
     * Counts retries in onSetFailure; after five retries the listener gets a setup error and the
     * counter returns to 0.
     */
    private int setFailureCount = 0;
    private int setCreateCount = 0;
    /**
     * Set by onHandshakeCall so that sendProperSDPtoCallee also forces a one-way direction line to
     * sendrecv; that method clears it after the first rewrite.
     */
    private boolean is200OKByB = false;
    private boolean isCallActive = false;
    String audioIP;
    /**
     * Index of the m=video line from the last sendProperSDPtoCallee parse that found one; the
     * rewrite of the video section only runs when it is above 0.
     */
    int mVideoIndex = -1;
    String mediaAudio = "m=audio ";
    String mediaVideo = "m=video ";
    String audioPort;
    String iceCandidate = "a=candidate:";
    String rtcpLine="a=rtcp:";
    /**
     * Scratch field that the SDP helpers overwrite on every loop step; it carries no meaning
     * between calls.
     */
    String line;
    private boolean reInvite_incoming = false;
    /**
     * Implement this interface to be notified of events.
     */
    public interface MediaListener {
        /**
         * Called at the end of setCamera with the local stream, which holds at least the audio
         * track.
         */
        void onLocalStream(MediaStream localStream);

        /**
         * Receives "CONNECTING" when SofiaPeer is built and "DISCONNECTED" when ICE disconnects.
         */
        void onStatusChanged(String newStatus);

        void onAddRemoteStream(MediaStream remoteStream);

        void onRemoveRemoteStream();

        /**
         * Called with true only after create or set retries are exhausted.
         */
        void onCallSetupError(Boolean error);

        /**
         * Called on each transition to ICE CONNECTED, after stats may have been scheduled.
         */
        void onIceCandidateConnected();
    }

    /**
     * Static, so it is shared by every instance; it routes the gathered offer to reInvite instead
     * of call, and it is cleared on ICE CONNECTED and in onDestroy.
     */
    public static boolean isReInvite = false;
    public static boolean incomingCall = false;
    /**
     * The values passed to sendCallAcceptance; any value other than AUDIO_ONLY is treated as a
     * video answer.
     */
    public static int AUDIO_ONLY = 0;
    public static int VIDEO_ONLY = 1;
    /**
     * Remembered from sendCallAcceptance so that IncomingReInvite answers with the same media
     * choice.
     */
    private int mediaStatusUpdate = AUDIO_ONLY;
    String videoInsertBefore = "a=ice-ufrag:";
    /**
     * Created once in the constructor; a cancelled Timer cannot schedule again, so stats stop for
     * good after onDestroy or enableStatsEvents(false).
     */
    Timer statsTimer;
    private boolean isStats = false;
    /**
     * Keeps stats scheduling to once per instance, even when ICE reconnects several times.
     */
    private boolean statsScheduled = false;
    IStats stateListener;
    /**
     * True from answerCall until sendCallAcceptance sends the answer; it selects the incoming
     * branches in onCreateSuccess, onIceCandidate and onIceCandidatesRemoved.
     */
    boolean incomingCallRecived = false;
    /**
     * True while an offer is in flight; onCreateFailure uses it to decide whether to retry
     * createOffer or createAnswer.
     */
    boolean isCallInitiated = false;
    /**
     * Written by onIceGatheringChange and onIceConnectionChange, and polled by the loop in
     * sendCallAcceptance.
     */
    boolean isIceGatheringStateCompleted = false;
    private boolean incomingReInvite = false;
    /**
     * Must be set with setReinviteremoteSdp before IncomingReInvite, which passes it to
     * answerCall.
     */
    private String ReinviteremoteSdp = null;
    VideoTrack videoTrack = null;
    public static boolean callConnecting = false;

    private String modifiedSDP;
    /**
     * Last offer SDP sent through the SIP layer after all rewrites; onDestroy sets it to "".
     */
    private String intialCallSDP;

    private LinkedList<IceCandidate> queuedLocalCandidates;

    /**
     * Create a client instance with special interface
     */
    public MediaClient(MediaListener mListener, PeerConnectionParameters pcParams, Activity context, boolean pstnCall,
            String mobileDevice) {
        // The executor and timer are created before init, because setCamera and later callbacks
        // may use them.
        executor = Executors.newSingleThreadScheduledExecutor();
        statsTimer = new Timer();
        iceServers = new LinkedList<>();
        queuedRemoteCandidates = new LinkedList<>();
        pcConstraints = new MediaConstraints();
        audioConstraints = new MediaConstraints();
        queuedLocalCandidates = new LinkedList<>();
        this.context = context;
        this.mListener = mListener;
        this.pcParams = pcParams;
        this._isPstn = pstnCall;
        rootEglBase = EglBase.create();
        // The returned flag reports H.264 support and decides which codec preferCodec moves to the
        // front of the video payload list.
        boolean supportedH264 = PeerConnectionFactory.initializeAndroidGlobals(mListener, true, true,
                pcParams.videoCodecHwAcceleration);
        if (supportedH264 == false) {
            this.pcParams.videoCodec = "VP8";
            Log.i(TAG, "NOT SUPPORTED H264, CHOOSEN VP8");
        } else {
            this.pcParams.videoCodec = "H264";
            Log.i(TAG, "SUPPORTED H264");

        }

        // PSTN calls, an unknown device and any device other than "IOS" use the TCP TURN
        // transport; only a non-PSTN call to "IOS" uses UDP.
        if (pstnCall) {
            iceServers.add(new PeerConnection.IceServer("turn:turn.example:3478?transport=tcp", "TURN_USERNAME", "TURN_PASSWORD"));
        } else {
            if (mobileDevice == null) {
                iceServers.add(new PeerConnection.IceServer("turn:turn.example:3478?transport=tcp", "TURN_USERNAME", "TURN_PASSWORD"));
            } else {
                if (mobileDevice.equals("IOS")) {
                    iceServers.add(new PeerConnection.IceServer("turn:turn.example:3478?transport=udp", "TURN_USERNAME", "TURN_PASSWORD"));
                    Log.d(TAG, " **** UDP *** ");
                } else {
                    iceServers.add(new PeerConnection.IceServer("turn:turn.example:3478?transport=tcp", "TURN_USERNAME", "TURN_PASSWORD"));
                    Log.d(TAG, " **** TCP *** ");
                }
            }
        }

        // These three checks only log whether platform audio effects are available; they change no
        // settings.
        if (WebRtcAudioUtils.isAutomaticGainControlSupported()){
            Log.d(TAG,"WebRtcBasedAutomaticGainControl Supported .....");
        }



        if(WebRtcAudioUtils.isAcousticEchoCancelerSupported()){
            Log.d(TAG,"AcousticEchoCanceler Supported ....");
        }



        if (WebRtcAudioUtils.isNoiseSuppressorSupported()){
            Log.d(TAG,"Noise Suppressor Supported ....");
        }



        // Must run before init, because setCamera builds the audio source from audioConstraints.
        createAudioConstraints();

        pcConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        // Whether the offer requests remote video follows videoCallEnabled, so an audio-only
        // client offers to receive audio only.
        if (this.pcParams.videoCallEnabled) {
            pcConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
        } else {
            pcConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "false"));
        }
        pcConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));
        // Runs last, because SofiaPeer reads iceServers and pcConstraints when it creates the
        // PeerConnection.
        init();
    }

    /**
     * Moves the payload type of the named codec to the first position in the first m= line of the
     * chosen kind. Example: "m=video 9 UDP/TLS/RTP/SAVPF 96 97 100" with "a=rtpmap:100 H264/90000"
     * becomes "m=video 9 UDP/TLS/RTP/SAVPF 100 96 97". The SDP comes back unchanged if either line
     * is missing.
     */
    private static String preferCodec(String sdp, String codec, boolean isAudio) {
        Log.v(TAG, "preferCodec : ");

        String[] lines = sdp.split("\r\n");
        int mLineIndex = -1;
        String codecRtpMap = null;
        // Matches "a=rtpmap:<pt> <codec>/<rate>" with one or more "/number" parts; group 1 is the
        // payload type.
        Pattern codecPattern = Pattern.compile("^a=rtpmap:(\\d+) " + codec + "(/\\d+)+[\r]?$");
        String mediaDescription = "m=video ";
        if (isAudio)
            mediaDescription = "m=audio ";

        // The scan stops once both the m= line and a matching rtpmap are found, so the payload
        // kept is the last match seen up to that point.
        for (int i = 0; (i < lines.length) && (mLineIndex == -1 || codecRtpMap == null); i++) {
            if (lines[i].startsWith(mediaDescription)) {
                mLineIndex = i;
                continue;
            }
            Matcher codecMatcher = codecPattern.matcher(lines[i]);
            if (codecMatcher.matches()) {
                codecRtpMap = codecMatcher.group(1);
            }
        }
        if (mLineIndex == -1) {
            Log.w(TAG, "No " + mediaDescription + " line, so can't prefer " + codec);
            return sdp;
        }
        if (codecRtpMap == null) {
            Log.w(TAG, "No rtpmap for " + codec);
            return sdp;
        }
        Log.d(TAG,
                "Found " + codec + " rtpmap " + codecRtpMap + ", prefer at " + lines[mLineIndex]);

        String[] origLineParts = lines[mLineIndex].split(" ");
        // Needs media, port, protocol and at least one payload; a shorter line is only logged and
        // left as it is.
        if (origLineParts.length > 3) {
            StringBuilder newMLine = new StringBuilder();
            int origPartIndex = 0;

            newMLine.append(origLineParts[origPartIndex++]).append(" ");
            newMLine.append(origLineParts[origPartIndex++]).append(" ");
            newMLine.append(origLineParts[origPartIndex++]).append(" ");

            // The preferred payload goes first, and the loop below skips its old position so it
            // appears only once.
            newMLine.append(codecRtpMap);
            for (; origPartIndex < origLineParts.length; origPartIndex++) {
                if (!origLineParts[origPartIndex].equals(codecRtpMap)) {
                    newMLine.append(" ").append(origLineParts[origPartIndex]);
                }
            }
            lines[mLineIndex] = newMLine.toString();
            Log.d(TAG, "Change media description: " + lines[mLineIndex]);
        } else {
            Log.e(TAG, "Wrong SDP media description format: " + lines[mLineIndex]);
        }
        // The result is rebuilt with "\r\n" after every line, including the last.
        StringBuilder newSdpDescription = new StringBuilder();
        for (String line : lines) {
            newSdpDescription.append(line).append("\r\n");
        }
        return newSdpDescription.toString();
    }

    public boolean IsPeerConnectionExist() {
        Log.i(TAG, "In IsPeerConnectionExist...");
        if (pc != null) {
            return true;
        }
        return false;
    }

    /**
     * Appends a second OfferToReceiveVideo entry; the one added in the constructor stays in the
     * list.
     */
    public void enableVideoAsAudioCall() {
        pcConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "false"));
    }

    /**
     * Needs pc from init, and the remote offer must be non-null, because preferCodec splits it.
     * The answer is created asynchronously, and onCreateSuccess stores it because
     * incomingCallRecived is set here.
     */
    public void answerCall(String remoteSDP) {
        Log.e(TAG, "Received SDP via Server 0001 :\n" + remoteSDP);
        incomingCall = true;
        String sdp = remoteSDP;

        if (pcParams.videoCallEnabled) {
            sdp = preferCodec(sdp, pcParams.videoCodec, false);
        }

        remoteSdp = new SessionDescription(SessionDescription.Type.OFFER, sdp);
        incomingCallRecived = true;
        // Always true here, since remoteSdp was just built above.
        if (remoteSdp != null) {
            pc.setRemoteDescription(sofia, remoteSdp);
            pc.createAnswer(sofia, pcConstraints);
        }
    }

    public void setReinviteremoteSdp(String reinvitemsg) {
        ReinviteremoteSdp = reinvitemsg;
    }

    /**
     * Sets the port of the first m=video line to 9. Example: "m=video 54321 UDP/TLS/RTP/SAVPF 100"
     * becomes "m=video 9 UDP/TLS/RTP/SAVPF 100". If the port is not all digits, videoPort stays
     * null, the replace finds nothing and the line is unchanged. Empty lines are dropped from the
     * output.
     */
    private String modifiyVideoLine(String sdpDescription) {
        Log.e("SofiaPeer", "SDP length After:" + sdpDescription);
        String videoPort = null;
        String[] lines = sdpDescription.split("\r\n");
        for (int i = 0; i < lines.length; i++) {
            line = lines[i];
            if (lines[i].startsWith(mediaVideo)) {
                String[] videoname = lines[i].split("\\s+");
                if (TextUtils.isDigitsOnly(videoname[1])) {
                    videoPort = videoname[1];
                }
            }
            if (videoPort != null) {
                Log.i("SofiaPeer", "VideoPort::::::::::" + videoPort);
            }

            if (line.startsWith(mediaVideo)) {
                line = line.replace(mediaVideo + videoPort, mediaVideo + "9");
                lines[i] = line;
                break;
            }
        }

        StringBuilder newSdpDescription = new StringBuilder();
        for (String sdpLine : lines) {
            line = sdpLine;
            if (!sdpLine.equals("")) {
                newSdpDescription.append(sdpLine).append("\r\n");
            }
        }
        Log.e("SofiaPeer", "SDP length After:" + newSdpDescription);
        return newSdpDescription.toString();
    }

    /**
     * Removes candidate lines that follow the m=audio line and do not contain the audio port as a
     * substring. Example: with audio port 50000, a candidate containing "50000" stays and the
     * others are blanked. Candidates before the m=audio line are not checked. Because it is a
     * substring test, the port can match digits anywhere in the line.
     */
    private String modifiyCandidate(String sdpDescription) {
        Log.e("SofiaPeer", "SDP length before removing multiple candidates::" + sdpDescription);
        String candidateAudioPort = null;
        String[] lines = sdpDescription.split("\r\n");

        Boolean Candidatefound = true;

        for (int i = 0; i < lines.length; i++) {

            line = lines[i];

            if (lines[i].startsWith(mediaAudio)) {
                String[] audioData = lines[i].split("\\s+");
                if (TextUtils.isDigitsOnly(audioData[1])) {
                    candidateAudioPort = audioData[1];
                }
                Log.i("SofiaPeer", "AudioPort retrieved: " + candidateAudioPort);
            }

            if (candidateAudioPort != null) {
                if (line.startsWith(iceCandidate)) {
                    // keep only candidates that belong to the audio port
                    Candidatefound = line.contains(candidateAudioPort);
                    if (Candidatefound) {
                        lines[i] = line;
                    } else {
                        Log.i("SofiaPeer", "Skipping the mismatch candidate: " + line);
                        lines[i] = "";
                    }
                }
            }
        }

        StringBuilder newSdpDescription = new StringBuilder();
        for (String sdpLine : lines) {
            line = sdpLine;
            if (!sdpLine.equals("")) {
                newSdpDescription.append(sdpLine).append("\r\n");
            }
        }
        Log.e("SofiaPeer", "SDP length After removing multiple candidates:" + newSdpDescription);
        return newSdpDescription.toString();
    }

    /**
     * Does nothing without pc. The order matters: isReInvite makes gathering completion call
     * reInvite instead of call; clearing localSdp lets onCreateSuccess accept the new offer;
     * clearing the gathering flag waits for a fresh COMPLETE.
     */
    public void reInvite() {
        Log.i(TAG, "In reInvite...");
        if (pc != null) {
            Log.i(TAG, "Calling reInvite from side A ...");
            isReInvite = true;
            localSdp = null;
            isIceGatheringStateCompleted = false;
            if (queuedLocalCandidates != null) {
                Log.i(TAG, "remove previously set local ice-candidate, and go for reinvite");
                IceCandidate[] candiateList = queuedLocalCandidates.toArray(new IceCandidate[queuedLocalCandidates.size()]);
                pc.removeIceCandidates(candiateList);
                queuedLocalCandidates.clear();
            }
            Log.i(TAG, "create offer for reinvite ...");
            // Each reInvite appends another IceRestart pair to the mandatory constraints.
            pcConstraints.mandatory.add(new MediaConstraints.KeyValuePair("IceRestart", "true"));
            restartCamera();
            Log.i(TAG, "*********** registerToSipServer  ********** ");
            // Re-registers with the SIP server before the new offer is created.
            Singleton.getInstance().getSipNDK().reregisterToServer();
            createOffer();
        }
    }

    /**
     * Blocks the calling thread until the new answer replaces the previous local description or
     * isError is set. It then sends it without waiting for ICE gathering, rewritten by the media
     * choice stored in mediaStatusUpdate.
     */
    public void IncomingReInvite() {
        Log.i(TAG, "IncomingReInvite:create answer for reinvite ...");
        reInvite_incoming = true;
        isReInvite = false;
        restartCamera();
        if (queuedRemoteCandidates != null) {
            Log.i(TAG, "remove previously set local ice-candidate, and go for reinvite");
            IceCandidate[] candiateList = queuedRemoteCandidates.toArray(new IceCandidate[queuedRemoteCandidates.size()]);
            pc.removeIceCandidates(candiateList);
        }
        // Keeps the previous answer's text so the loop below can tell when the new answer has been
        // applied.
        String previousAnswer = pc.getLocalDescription() != null ? pc.getLocalDescription().description : null;
        localSdp = null;
        answerCall(ReinviteremoteSdp);
        // wait until the new answer is the local description, or a failure
        while (!isError && (pc.getLocalDescription() == null || pc.getLocalDescription().description.equals(previousAnswer))) {
        }
        // Same audio or video rewrite as in sendCallAcceptance.
        if (mediaStatusUpdate == AUDIO_ONLY) {
            Log.e(TAG, "Accepted Audio Call");
            String modifiedSDP_Callee = removeVideoParameters(pc.getLocalDescription().description);
            Log.e("SofiaPeer", "Modified 200OK Accecpted Call SDP:\n" + modifiedSDP_Callee);
            Singleton.getInstance().getSipNDK().acceptSofiaCallFromJava(modifiedSDP_Callee);
        } else {
            Log.e(TAG, "Accepted Video Call");
            modifiedSDP = sendProperSDPtoCallee(pc.getLocalDescription().description);
            Log.e("SofiaPeer", "Modified 200OK Accecpted Call SDP:\n" + modifiedSDP);
            Singleton.getInstance().getSipNDK().acceptSofiaCallFromJava(modifiedSDP);
        }
        incomingCall = true;
    }

    public void setIncomingReinvite() {
        Log.i(TAG, "setIncomingReinvite() called");
        reInvite_incoming = true;
        Log.i(TAG, "calling setIncomingReinvite reinvite ....to MediaClient");
        IncomingReInvite();
    }

    public boolean getIncomingReinvite() {
        Log.i(TAG, "getIncomingReinvite() called");
        if (reInvite_incoming) {
            return true;
        }
        return false;
    }

    /**
     * Sets is200OKByB before the rewrite, so sendProperSDPtoCallee also turns a sendonly or
     * recvonly video direction into sendrecv. Any exception from applying the answer is printed
     * and not rethrown.
     */
    @Override
    public void onHandshakeCall(String remoteSdp) {
        is200OKByB = true;
        String modifiedSdp = sendProperSDPtoCallee(remoteSdp);
        Log.e(TAG, "Call Accepted SDP:\n" + modifiedSdp);
        this.remoteSdp = new SessionDescription(SessionDescription.Type.fromCanonicalForm("answer"), modifiedSdp);
        try {
            if (pc != null) {
                pc.setRemoteDescription(sofia, this.remoteSdp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isCallActive() {
        return isCallActive;
    }

    public void setCallActive(boolean callActive) {
        isCallActive = callActive;
    }

    /**
     * Needs pc. The number is stored for onIceGatheringChange, which places the SIP call only
     * after gathering completes.
     */
    public void callToNumber(String toSIPNumbeer) {
        this.toSIPNumbeer = toSIPNumbeer;
        isCallInitiated = true;
        pc.createOffer(sofia, pcConstraints);
        SofiaCallback.setHandshakingCallbackListener(this);
    }

    /**
     * Only acts while an incoming call is waiting; otherwise it just records mediaStatus. It spins
     * on the calling thread until gathering completes or isError is set. On error it returns
     * without answering and leaves incomingCallRecived set.
     */
    public void sendCallAcceptance(int mediaStatus) {
        this.mediaStatusUpdate = mediaStatus;
        if (incomingCallRecived) {
            // wait until ICE gathering completes or fails
            while (!isIceGatheringStateCompleted) {
                if (isError) {
                    break;
                }
            }
            if (isError) {
                Log.e(TAG, "Failed in ICE Gathering");
                return;
            } else {
                Log.e("SofiaPeer", "No Error ");
            }

            if (isIceGatheringStateCompleted) {
                // Audio-only answers go through removeVideoParameters; video answers go through
                // sendProperSDPtoCallee.
                if (mediaStatus == AUDIO_ONLY) {
                    Log.e(TAG, "Accepted Audio Call");
                    String modifiedSDP_Callee = removeVideoParameters(pc.getLocalDescription().description);
                    Log.e("SofiaPeer", "Modified 200OK Accecpted Call SDP:\n" + modifiedSDP_Callee);
                    Singleton.getInstance().getSipNDK().acceptSofiaCallFromJava(modifiedSDP_Callee);
                } else {
                    Log.e(TAG, "Accepted Video Call");
                    modifiedSDP = sendProperSDPtoCallee(pc.getLocalDescription().description);
                    Log.e("SofiaPeer", "Modified 200OK Accecpted Call SDP:\n" + modifiedSDP);
                    Singleton.getInstance().getSipNDK().acceptSofiaCallFromJava(modifiedSDP);
                }
                // Clearing this makes a second call to sendCallAcceptance do nothing for this
                // call.
                incomingCallRecived = false;
                incomingCall = true;
            }
        }
    }


    /**
     * Keeps the video section but marks it inactive. It cuts "a=group:BUNDLE audio video" down to
     * audio, adds "a=sendrecv" after each "c=" in the audio section and "a=inactive" after each
     * "c=" from the m=video line on. A session-level "c=" before any m= line gets nothing, and
     * direction lines already present stay.
     */
    private String removeVideoParameters(String offerSdpDescription) {
        String[] lines = offerSdpDescription.split("\r\n");
        StringBuilder newSdpDescription = new StringBuilder();
        boolean insertIsActive = false;
        boolean insertSendReceive = false;
        for (String line : lines) {
            // The whole line is replaced whenever it contains that text, so a longer group line
            // also becomes "a=group:BUNDLE audio".
            if (line.contains("a=group:BUNDLE audio video")) {
                line="a=group:BUNDLE audio";
            }
            if (line.startsWith(mediaAudio)) {
                insertSendReceive = true;
            }
            if (line.startsWith(mediaVideo)) {
                insertIsActive = true;
                insertSendReceive = false;
            }
            newSdpDescription.append(line).append("\r\n");
            if (line.startsWith("c=") && insertIsActive) {
                newSdpDescription.append("a=inactive");
                newSdpDescription.append("\r\n");
            }
            if (line.startsWith("c=") && insertSendReceive) {
                newSdpDescription.append("a=sendrecv");
                newSdpDescription.append("\r\n");
            }
        }
        return newSdpDescription.toString();

    }

    /**
     * First pass, up to the m=video line: records the last real connection address and the audio
     * port. Second pass, only for video calls: copies that address into video "c=" lines with
     * 0.0.0.0. Without is200OKByB it stops after the first such line; with it, it also makes the
     * first one-way direction line sendrecv.
     */
    private String sendProperSDPtoCallee(String offerSdpDescription) {
        Log.v(TAG, "sendProperSDPtoCallee : ");
        String[] lines = offerSdpDescription.split("\r\n");


        for (int i = 0; i < lines.length; i++) {
            line = lines[i];
            if (line.startsWith("c=") && !line.contains("0.0.0.0")) {
                String[] data = line.split("\\s+");
                // For "c=IN IP4 <addr>", split element 2 is the address.
                audioIP = data[2];
            }

            if (lines[i].startsWith(mediaAudio)) {
                String[] audioname = lines[i].split("\\s+");
                if (TextUtils.isDigitsOnly(audioname[1])) {
                    audioPort = audioname[1];
                }
            }

            if (lines[i].startsWith(mediaVideo)) {
                mVideoIndex = i;
                break;
            }
        }
        if ((mVideoIndex > 0) && pcParams.videoCallEnabled) {
            for (int i = mVideoIndex; i < lines.length; i++) {
                line = lines[i];
                if (line.startsWith("c=") && line.contains("0.0.0.0")) {
                    if (audioIP != null) {
                        lines[i] = line.replace("0.0.0.0", audioIP);
                    }

                    if (!is200OKByB) {
                        break;
                    }
                }

                // Only the first one-way direction line changes, because the flag is cleared right
                // after.
                if (is200OKByB && (line.startsWith("a=sendonly") || line.startsWith("a=recvonly"))) {
                    lines[i] = "a=sendrecv";
                    is200OKByB = false;
                }

            }
        }

        StringBuilder newSdpDescription = new StringBuilder();
        for (String sdpLine : lines) {
            line = sdpLine;
            if (!sdpLine.equals("")) {
                newSdpDescription.append(sdpLine).append("\r\n");
            }
        }

        // The rewritten SDP, with empty lines dropped, is filtered once more before it is
        // returned.
        String modifiedSdp = removeunwantedsdp(newSdpDescription.toString());
        return modifiedSdp;
    }

    /**
     * Drops every line that exactly equals an entry in the list; removeAll removes all copies of
     * it. A line that differs by any character stays. Empty lines are also dropped.
     */
    private String removeunwantedsdp(String offerSdpdescrption){
        String lines[] = offerSdpdescrption.split("\r\n");
        List<String> unwantedList= new ArrayList<String>();
        unwantedList.add("a=rtcp-fb:111 transport-cc");
        unwantedList.add("a=fmtp:111 minptime=10;useinbandfec=1");
        unwantedList.add("a=rtpmap:103 ISAC/16000");
        unwantedList.add("a=rtpmap:9 G722/8000");
        unwantedList.add("a=rtpmap:102 ILBC/8000");
        unwantedList.add("a=rtpmap:8 PCMA/8000");
        unwantedList.add("a=rtpmap:105 CN/16000");
        unwantedList.add("a=rtpmap:13 CN/8000");
        unwantedList.add("a=rtpmap:126 telephone-event/8000");
        unwantedList.add("a=ssrc:3999684560 cname:UkgBmm2aQnnt/rvw");
        unwantedList.add("a=ssrc:3999684560 msid:ARDAMS ARDAMSa0");
        unwantedList.add("a=ssrc:3999684560 mslabel:ARDAMS");
        unwantedList.add("a=ssrc:3999684560 label:ARDAMSa0");

        List<String> remainingList = new ArrayList<String>(Arrays.asList(lines));
        remainingList.removeAll(unwantedList);
        lines = remainingList.toArray(new String[remainingList.size()]);
        StringBuilder newSdpDescription = new StringBuilder();
        for (String line : lines) {
            if (!line.equals("")) {
                newSdpDescription.append(line).append("\r\n");
            }
        }
        Log.d("media client","media client modified sdp after modified remove " +
                "newSdpDescription\n"+newSdpDescription.toString());
        return newSdpDescription.toString();
    }
    /**
     * Create MediaConstraint object with parameters for audio call
     */
    void createAudioConstraints() {
        // Replaces any earlier constraints object, so setCamera always sees these four processing
        // settings turned on and levelControl off.
        audioConstraints = new MediaConstraints();
        // Create audio constraints.
        Log.d(TAG,"Enabling audio processing");
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googEchoCancellation", "true"));
        audioConstraints.mandatory.add( new MediaConstraints.KeyValuePair("googAutoGainControl", "true"));
        audioConstraints.mandatory.add( new MediaConstraints.KeyValuePair("googHighpassFilter", "true"));
        audioConstraints.mandatory.add( new MediaConstraints.KeyValuePair("googNoiseSuppression", "true"));
        audioConstraints.mandatory.add( new MediaConstraints.KeyValuePair("levelControl", "false"));
    }

    /**
     * Returns null after onDestroy has released rootEglBase.
     */
    public EglBase.Context getEglBaseContext() {
        if (rootEglBase != null) {
            return rootEglBase.getEglBaseContext();
        }
        return null;
    }

    /**
     * Call this method from Activity.onPause().
     */
    public void onPause() {
        // Only acts once setCamera has made a video source; the stop itself runs on the executor.
        if (videoSource != null)
            stopVideoSource();
    }

    /**
     * Call this method from Activity.onResume()
     */
    public void onResume() {
        if (videoSource != null)
            startVideoSource();
    }

    /**
     * Call this method from Activity.onDestroy(). This call will dispose all
     * WebRTC parts.
     */
    public void onDestroy() {
        // Must be called at most once, and only after init, since pc and factory are disposed and
        // set to null without checks. The static flags are reset here because they would otherwise
        // carry into the next instance.
        pc.dispose();
        pc = null;
        intialCallSDP = "";
        isReInvite = false;
        incomingCall = false;
        reInvite_incoming = false;
        outgoingCallStarted = false;
        ReinviteremoteSdp = null;
        isCallActive = false;
        // Stops future stats for good; the executor then rejects any new camera or stats tasks.
        statsTimer.cancel();
        executor.shutdown();
        // The capturer is stopped and disposed before its source and before the factory that
        // created them.
        if (videoCapturer != null) {
            try {
                videoCapturer.stopCapture();
            } catch (InterruptedException e) {
            }
            videoCapturer.dispose();
            videoCapturer = null;
        }
        if (videoSource != null) {
            videoSource.dispose();
            videoSource = null;
        }

        factory.dispose();
        factory = null;
        rootEglBase.release();
        rootEglBase = null;
        // Removes every server one at a time and logs each before the list is dropped.
        while (!iceServers.isEmpty()) {
            Log.d(TAG, "clearing data .....iceservers:" + iceServers.get(0));
            iceServers.removeFirst();
        }
        iceServers = null;
        if (queuedRemoteCandidates != null) {
            queuedRemoteCandidates.clear();
            queuedRemoteCandidates = null;
        }
        if (queuedLocalCandidates != null) {
            queuedLocalCandidates.clear();
            queuedLocalCandidates = null;
        }
        audioConstraints = null;
    }

    /**
     * networkIgnoreMask 0 leaves no network type excluded. The factory must exist before setCamera
     * builds the stream, and the stream must exist before SofiaPeer adds it to the new connection.
     */
    public void init(){
        Log.e("start-WebRTCClient", "worked");
        final PeerConnectionFactory.Options sOptions = new PeerConnectionFactory.Options();
        sOptions.networkIgnoreMask = 0;
        factory = new PeerConnectionFactory(sOptions);
        factory.setVideoHwAccelerationOptions( getEglBaseContext(),  getEglBaseContext());
        setCamera();
        sofia = new SofiaPeer();
    }

    /**
     * Call this method in order to send an offer
     */
    public void createOffer() {
        // Does nothing without pc. The offer arrives in onCreateSuccess, which only applies it
        // while isCallInitiated is true.
        if (pc != null) {
            isCallInitiated = true;
            pc.createOffer(sofia, pcConstraints);
        }
    }

    /**
     * call this method in order to create awnswer to caller request
     */
    public void createAnswer() {
        if (pc != null) {
            Log.d(TAG, "PC create ANSWER");
            isCallInitiated = false;
            // Each call appends another optional IceRestart pair before answering.
            pcConstraints.optional.add(new MediaConstraints.KeyValuePair("IceRestart", "true"));
            pc.createAnswer(sofia, pcConstraints);
        }
    }

    // interface Peer API
    private class SofiaPeer implements PeerConnection.Observer, SdpObserver {
        /**
         * Creates pc with relay-only ICE, so only TURN candidates are gathered. TCP candidates are
         * disabled and RTCP muxing is required. The local stream from setCamera is added straight
         * away.
         */
        SofiaPeer() {
            Log.e("SofiaPeer", "sofia peer worked");
            PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(iceServers);
            rtcConfig.iceTransportsType = PeerConnection.IceTransportsType.RELAY;
            rtcConfig.bundlePolicy = PeerConnection.BundlePolicy.BALANCED;
            rtcConfig.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
            rtcConfig.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED;
            pc = factory.createPeerConnection(rtcConfig, pcConstraints, this);
            pc.addStream(localMS);
            mListener.onStatusChanged("CONNECTING");
        }

        // PeerConnection.Observer methods
        @Override
        public void onSignalingChange(PeerConnection.SignalingState signalingState) {
            Log.e("SofiaPeer", "onSignalingChange State:" + signalingState.toString());
        }

        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
            // A disconnect also clears the gathering flag, so a later acceptance waits for a new
            // COMPLETE.
            if (iceConnectionState == PeerConnection.IceConnectionState.DISCONNECTED) {
                Log.e("SofiaPeer", "onIceConnectionChange Disconnected");
                callConnecting = false;
                mListener.onRemoveRemoteStream();
                mListener.onStatusChanged("DISCONNECTED");
                isIceGatheringStateCompleted = false;
            } else if (iceConnectionState == PeerConnection.IceConnectionState.CONNECTED) {
                Log.e("SofiaPeer", "onIceConnectionChange Connected");
                isReInvite = false;
                callConnecting = true;
                // Starts one-second stats polling the first time ICE connects, and only if
                // setIsStats(true) was called.
                if (isStats && !statsScheduled) {
                    statsScheduled = true;
                    enableStatsEvents(true, 1000);
                }
                mListener.onIceCandidateConnected();
            } else if (iceConnectionState == PeerConnection.IceConnectionState.FAILED) {
                Log.e("SofiaPeer", "onIceConnectionChange Failed");
                callConnecting = false;
                isIceGatheringStateCompleted=false;
                // Setting isError ends any acceptance loop still waiting on gathering.
                isError = true;
            } else {
                Log.e("SofiaPeer", "onIceConnectionChange " + iceConnectionState.toString());
            }
        }

        @Override
        public void onIceConnectionReceivingChange(boolean b) {
            Log.e("SofiaPeer", "onIceConnectionReceivingChange Worked" + b);
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
            Log.e("SofiaPeer", "onIceGatheringChange State:" + iceGatheringState.toString());
            // Candidates are never sent one by one; on COMPLETE the full local SDP, with its
            // candidates, goes out in one message. Every other gathering state clears the flag.
            if (iceGatheringState == PeerConnection.IceGatheringState.COMPLETE) {
                isIceGatheringStateCompleted = true;
                Log.e("SofiaPeer", "ICE Gatehring Completed\n" + pc.getLocalDescription().description);
                if (isCallInitiated) {
                    Log.e("SofiaPeer", "For Outgoing Calls");
                    Log.e("SofiaPeer", "Sending SDP:\n" + pc.getLocalDescription().description);
                    // Outgoing pipeline: set video port 9, drop candidates that don't match the
                    // audio port, fix video addresses and drop listed lines, then call or
                    // reInvite.
                    String modifiedSDP_Caller = modifiyVideoLine(pc.getLocalDescription().description);
                    modifiedSDP_Caller = modifiyCandidate(modifiedSDP_Caller);
                    intialCallSDP = sendProperSDPtoCallee(modifiedSDP_Caller);
                    boolean videoCall = pcParams.videoCallEnabled;
                    Singleton.getInstance().getSipNDK().videoCallEnabled(videoCall);
                    SipPreference sipPreference = new SipPreference(context);
                    if (!isReInvite) {
                        if (_isPstn) {
                            Singleton.getInstance().getSipNDK().call(toSIPNumbeer, intialCallSDP, "pstn", sipPreference.getPstnDomain());
                        } else {
                            Singleton.getInstance().getSipNDK().call(toSIPNumbeer, intialCallSDP, "nopstn", sipPreference.getAccount().getDynamicDomian());
                        }
                    } else {
                        Log.i("SofiaPeer", "Calling Singleton.getInstance().getSipNDK().reInvite(intialCallSDP) ....111111");
                        Singleton.getInstance().getSipNDK().reInvite(intialCallSDP);
                    }
                    isCallInitiated = false;
                    outgoingCallStarted = true;

                } else if (incomingCallRecived) {
                    incomingCall = true;
                    Log.e("SofiaPeer", "incomingCallRecived");
                }
            } else {
                isIceGatheringStateCompleted = false;
            }
        }

        @Override
        public void onIceCandidate(IceCandidate iceCandidate) {

            Log.e("SofiaPeer", "onIceCandidate--SDP" + iceCandidate.sdp);

            // Outgoing calls queue into queuedLocalCandidates and incoming calls into
            // queuedRemoteCandidates; reInvite and IncomingReInvite remove those queues from pc.
            if (!incomingCallRecived) {
                if (queuedLocalCandidates != null) {
                    queuedLocalCandidates.add(iceCandidate);
                }
            } else {
                if (queuedRemoteCandidates != null) {
                    queuedRemoteCandidates.add(iceCandidate);
                }
            }
        }


        @Override
        public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {
            Log.e("SofiaPeer", "onIceCandidatesRemoved");
            // Either branch clears the whole queue, not only the removed candidates.
            if (!incomingCallRecived) {
                if (iceCandidates != null) {
                    pc.removeIceCandidates(iceCandidates);
                }
                if (queuedLocalCandidates != null) {
                    queuedLocalCandidates.clear();
                }

            } else {
                if (pc == null) {
                    return;
                }
                if (queuedRemoteCandidates != null) {
                    queuedRemoteCandidates.clear();
                }
                pc.removeIceCandidates(iceCandidates);
            }
        }

        @Override
        public void onAddStream(MediaStream mediaStream) {
            Log.e("SofiaPeer", "onAddStream Worked");
            // The listener is notified before the pc check. The track-count test below only logs
            // and changes nothing.
            mListener.onAddRemoteStream(mediaStream);
            if (pc == null) {
                return;
            }
            if ((localMS.audioTracks.size() > 1) || (localMS.videoTracks.size() > 1)) {
                Log.e("SofiaPeer", "Weird-looking stream:" + localMS);
                return;
            }
        }

        @Override
        public void onRemoveStream(MediaStream mediaStream) {
            Log.e("SofiaPeer", "onRemoveStream Worked");
            mListener.onRemoveRemoteStream();
            // Drops this instance's own video track field when the remote stream is removed.
            videoTrack = null;
        }

        @Override
        public void onDataChannel(DataChannel dataChannel) {
            Log.e("SofiaPeer ", "onDataChannel Worked:" + dataChannel.label());
        }

        @Override
        public void onRenegotiationNeeded() {
            Log.e("SofiaPeer", "onRenegotiationNeeded Worked");
            // Re-adds the same local stream whenever renegotiation is requested.
            pc.addStream(localMS);
        }

        @Override
        public void onCreateSuccess(SessionDescription sessionDescription) {
            Log.e("SofiaPeer", "onCreateSuccess Worked " + sessionDescription.description.length() + "(SDP size)");
            if (toSIPNumbeer != null) {
                Log.e("SofiaPeer", "number-onCreateSuccess a" + toSIPNumbeer);
            }
            // Only the first description created after localSdp was cleared is used; later ones
            // are logged and dropped.
            if (localSdp != null) {
                Log.e("SofiaPeer", "Multiple SDP create.");
                return;
            }
            String sdp = sessionDescription.description;
            // The local description also gets the preferred video codec before it is applied.
            if (pcParams.videoCallEnabled) {
                sdp = preferCodec(sdp, pcParams.videoCodec, false);
            }
            SessionDescription descrption = new SessionDescription(sessionDescription.type, sdp);
            localSdp = descrption;
            // An outgoing offer is applied only while isCallInitiated is set, and an answer only
            // while incomingCallRecived is set; otherwise it is stored but not applied.
            if (isCallInitiated) {
                pc.setLocalDescription(this, localSdp);
                if (isIceGatheringStateCompleted) {
                    isCallInitiated = false;
                    outgoingCallStarted = true;
                }
            } else if (incomingCallRecived) {
                pc.setLocalDescription(this, localSdp);
                Log.e("SofiaPeer", "onCreateSuccess Worked ***Incoming call received******");
            }
        }

        @Override
        public void onSetSuccess() {
            Log.e("SofiaPeer", "onSetSuccess Worked");
            if (pc == null) {
                return;
            }
            // Only logs which side was set, judged by whether a remote or local description
            // already exists.
            if (isCallInitiated) {
                if (pc.getRemoteDescription() == null) {
                    Log.d(TAG, "Local SDP set succesfully");
                } else {
                    Log.d(TAG, "Remote SDP set succesfully");
                }
            } else {
                if (pc.getLocalDescription() != null) {
                    Log.d(TAG, "Local SDP set succesfully");
                } else {
                    Log.d(TAG, "Remote SDP set succesfully");
                }
            }
        }

        /**
         * Sets isError even when it retries, so waiting loops stop. Failures 1 to 5 retry the same
         * create; the sixth resets the counter and reports a setup error.
         */
        @Override
        public void onCreateFailure(String s) {
            Log.e("SofiaPeer", "onCreateFailure Worked" + s);
            isError = true;

            if (pc == null) {
                return;
            }
            if (setCreateCount < 5) {
                setCreateCount++;
                if (isCallInitiated) {
                    pc.createOffer(sofia, pcConstraints);
                } else {
                    pc.createAnswer(sofia, pcConstraints);
                }
            } else {
                setCreateCount = 0;
                mListener.onCallSetupError(true);
            }
        }

        /**
         * Every retry reapplies remoteSdp, even when the failed set was local. It follows the same
         * five-retry pattern as onCreateFailure.
         */
        @Override
        public void onSetFailure(String e) {
            Log.e("SofiaPeer", "onSetFailure Worked:" + e);
            isError = true;
            if (pc == null) {
                return;
            }
            if (setFailureCount < 5) {
                setFailureCount++;
                if (remoteSdp != null) {
                    pc.setRemoteDescription(sofia, remoteSdp);
                }
            } else {
                setFailureCount = 0;
                mListener.onCallSetupError(true);
            }
        }
    }

    /**
     * Runs on the executor; videoCapturerStopped makes a second stop a no-op until a start
     * succeeds.
     */
    private void stopVideoSource() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if ((videoCapturer != null) && !videoCapturerStopped) {
                    Log.d(TAG, "Stop video source.");
                    try {
                        videoCapturer.stopCapture();
                    } catch (InterruptedException e) {
                    }
                    videoCapturerStopped = true;
                }
            }
        });
    }

    private void startVideoSource() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Restarts capture only after a stop, with the resolution and frame rate from
                // pcParams.
                if ((videoCapturer != null) && videoCapturerStopped) {
                    Log.d(TAG, "Restart video source.");
                    videoCapturer.startCapture(pcParams.videoWidth, pcParams.videoHeight, pcParams.videoFps);
                    videoCapturerStopped = false;
                }
            }
        });
    }

    public void stopCamera() {
        stopVideoSource();
    }

    public void restartCamera() {

        startVideoSource();

    }

    /**
     * The stream is created once. The video branch runs only when video is enabled and a source or
     * camera exists; the else branch swaps in a new capturer, source and track. Each call adds one
     * more audio track to localMS.
     */
    public void setCamera() {
        if (localMS == null)
            localMS = factory.createLocalMediaStream("ARDAMS");
        if (pcParams.videoCallEnabled && (videoSource != null || getVideoCapturer() != null)) {
            if (videoSource == null) {
                // getVideoCapturer stores the capturer in videoCapturer, and startCapture on the
                // next line depends on that. With no camera, no video track is added.
                videoSource = factory.createVideoSource(videoCapturer);
                videoCapturer.startCapture(pcParams.videoWidth, pcParams.videoHeight, pcParams.videoFps);
                videoTrack = factory.createVideoTrack("ARDAMSv0", videoSource);
                videoTrack.setEnabled(true);
                localMS.addTrack(videoTrack);
            } else {
                videoSource.dispose();
                videoSource = factory.createVideoSource(getVideoCapturer());
                videoCapturer.startCapture(pcParams.videoWidth, pcParams.videoHeight, pcParams.videoFps);
                localMS.removeTrack(videoTrack);
                videoTrack = factory.createVideoTrack("ARDAMSv0", videoSource);
                videoTrack.setEnabled(true);
                localMS.addTrack(videoTrack);
            }

        }
        audioSource = factory.createAudioSource(audioConstraints);
        localMS.addTrack(factory.createAudioTrack("ARDAMSa0", audioSource));
        mListener.onLocalStream(localMS);
    }

    /**
     * Prefers Camera2 when supported, else Camera1 with texture capture. It tries front-facing
     * cameras first, then any other. The result is also stored in videoCapturer, and the method
     * returns null when no capturer can be created.
     */
    private CameraVideoCapturer getVideoCapturer() {
        CameraEnumerator enumerator;
        if (Camera2Enumerator.isSupported()) {
            enumerator = new Camera2Enumerator(context);
        } else {
            enumerator = new Camera1Enumerator(true);
        }
        final String[] deviceNames = enumerator.getDeviceNames();

        // First, try to find front facing camera
        Logging.d(TAG, "Looking for front facing cameras.");
        for (String deviceName : deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                Logging.d(TAG, "Creating front facing camera capturer.");
                videoCapturer = enumerator.createCapturer(deviceName, null);

                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        // Front facing camera not found, try something else
        Logging.d(TAG, "Looking for other cameras.");
        for (String deviceName : deviceNames) {
            if (!enumerator.isFrontFacing(deviceName)) {
                Logging.d(TAG, "Creating other camera capturer.");
                videoCapturer = enumerator.createCapturer(deviceName, null);

                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        return null;
    }

    /**
     * Sets the listener for statistics reports.
     */
    public void setStatsListener(IStats sL) {
        // Must be set before stats polling starts, because getStats calls it with no null check.
        stateListener = sL;
    }

    public void setIsStats(boolean isStats) {
        this.isStats = isStats;
    }

    /**
     * Enable statistics callback.
     */
    public void enableStatsEvents(boolean enable, int periodMs) {
        // The timer thread only posts work; getStats runs on the executor with the camera tasks.
        // Once the timer is cancelled, schedule throws, and the catch below only logs it.
        if (enable) {
            try {
                statsTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                getStats();
                            }
                        });
                    }
                }, 0, periodMs);
            } catch (Exception e) {
                Log.e(TAG, "Can not schedule statistics timer", e);
            }
        } else {
            statsTimer.cancel();
        }
    }

    /**
     * Receives peer connection statistics reports.
     */
    public interface IStats {
        /**
         * Called on a WebRTC callback thread with the reports from one poll.
         */
        void onPeerConnectionStatsReady(final StatsReport[] reports);
    }

    private void getStats() {
        // Skips polling once pc is gone or any setup error was flagged. The null second argument
        // requests stats for the whole connection, not for one track.
        if ((pc == null) || isError) {
            return;
        }
        boolean success = pc.getStats(new StatsObserver() {
            @Override
            public void onComplete(final StatsReport[] reports) {
                stateListener.onPeerConnectionStatsReady(reports);
            }
        }, null);
        if (!success) {
            Log.e(TAG, "getStats() returns false!");
        }
    }
}
