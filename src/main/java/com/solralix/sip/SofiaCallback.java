/*
 * Passes SIP events to Java listeners. Instance methods ending in FromSofia forward to listeners
 * kept in static fields, which the static setters fill, so every SofiaCallback instance reports to
 * the same listeners and a later setter replaces the earlier one. Incoming-call SDP is rewritten
 * before delivery, incoming messages are Base64-decoded, and getLocalSDP asks the main listener
 * for local SDP. Register, unregister, incoming-call, message and SDP callbacks do not null-check
 * their listener, so those listeners must be set before such events arrive.
 */
package com.solralix.sip;

import android.util.Base64;
import android.util.Log;

public class SofiaCallback {

    private static HandshakingCallbackListener handshakingCallbackListener;
    private static SofiaCallbackListener listenerG;
    private static CallStateListener callStateListener;
    private static DisconnectCallBackListener disconnectCallBackListener;
    private static MessageListener messageListener;

    public static void setHandshakingCallbackListener(HandshakingCallbackListener handshakingCallbackListener) {
        SofiaCallback.handshakingCallbackListener = handshakingCallbackListener;
    }

    public static void setSofiaCallbackListener(SofiaCallbackListener listener) {
        listenerG = listener;
    }

    public static void setDisconnectCallBackListener(DisconnectCallBackListener listener) {
        disconnectCallBackListener = listener;
    }

    public static void setCallStateListener(CallStateListener listener) {
        callStateListener = listener;
    }

    public static void setMessageListener(MessageListener listener) {
        messageListener = listener;
    }

    public void onRegisterCallbackFromSofia(int val) {
        // With listenerG unset, this call throws NullPointerException.
        listenerG.onRegister(val);
    }

    public void onUnRegisterCallbackFromSofia(int val) {
        listenerG.onUnRegister(val);
    }

    public void onIncomingCallFromSofia(String callId, String remoteParty, String sdp) {
        Log.e(" >>>> ", "Received SDP via Server:\n" + sdp);
        // Splits on CRLF. Any line containing "passive" has "a=setup:passive" replaced, so
        // "a=setup:passive" becomes "a=setup:actpass" and other text on that line is left alone.
        String[] sdp_parts = sdp.split("\r\n");
        for (int i = 0; i < sdp_parts.length; i++) {
            if (sdp_parts[i].contains("passive")) {
                sdp_parts[i] = sdp_parts[i].replace("a=setup:passive", "a=setup:actpass");
                continue;
            }

        }
        // rebuild the SDP without empty lines
        StringBuilder sdpBuilder = new StringBuilder();
        for (String line : sdp_parts) {
            if (line.equals("")) {
                continue;
            } else {
                // Each kept line gets CRLF appended again, so the delivered SDP always ends with
                // CRLF even if the input did not.
                sdpBuilder.append(line).append("\r\n");
            }
        }
        listenerG.onIncomingCall(callId, remoteParty, sdpBuilder.toString());
    }


    public void onCallStateActiveFromSofia() {
        // Call-state, outgoing-response, handshake and disconnect listeners are null-checked, so
        // they are optional.
        if (callStateListener != null) {
            callStateListener.onCallStateActive();
        }
    }

    public void onOutgoingResponseCallbackFromSofia(int val) {
        if (listenerG != null) {
            listenerG.onOutgoingResponse(val);
        }
    }

    public void onHandShakingCallFromSofia(String callId) {
        // A null call ID is dropped even when a handshake listener is set.
        if (callId != null) {
            if (handshakingCallbackListener != null)
                handshakingCallbackListener.onHandshakeCall(callId);
        }

    }

    public void onCallDisconnectFromSofia() {
        if (disconnectCallBackListener != null) {
            disconnectCallBackListener.onCallDisconnect();
        }
    }

    public void onMessageFromSofia(String from, String approxLayoutDirection, int _length) {
        Log.e("Message content", approxLayoutDirection);
        // the message arrives Base64-encoded; only decode it when it is complete
        if (approxLayoutDirection.length() == _length) {
            // Flag 0 equals Base64.DEFAULT; the decoded bytes become a String in the platform
            // default charset.
            byte[] data1 = Base64.decode(approxLayoutDirection, 0);
            messageListener.onIncomingMessage(from, new String(data1));
        }
    }

    // for get local sdp
    public String getLocalSDP(int i) {
        // The int argument is ignored; the SDP comes from listenerG.
        return listenerG.getLocalSDP();
    }


    public interface DisconnectCallBackListener {
        void onCallDisconnect();
    }


    public interface CallStateListener {
        void onCallStateActive();
    }

    public interface HandshakingCallbackListener {
        void onHandshakeCall(String callId);
    }

    public interface SofiaCallbackListener {
        void onRegister(int val);

        void onIncomingCall(String callId, String remoteUser, String remoteSDP);

        void onOutgoingResponse(int val);

        void onUnRegister(int val);

        String getLocalSDP();
    }

    public interface MessageListener {
        void onIncomingMessage(String from, String message);
    }
}
