package com.solralix.chat.receiver;

/**
 * States the XMPP layer reports through SendBroadcast.
 */
public class SolralixStates {
    public enum ConnectionState {
        CONNECTING,
        CONNECTED,
        AUTHENTICATED,
        DISCONNECTED
    }
}
