/*
 * Callback contract for SIP events: registration and unregistration status codes, incoming calls
 * and messages with their SDP, and responses to outgoing calls.
 */
package com.cyvivan.calling.common.api.Service;

public interface SIPListenter {
    String getLocalSDP();

    void onRegister(int statusCode);

    void onUnRegister(int statusCode);

    void onHandshakeCall(String sdp);

    void onIncomingCall(String from, String deviceType, String sdp);

    void onIncomingMessage(String from, String message);

    void onOutgoingResponse(int statuscode);
}
