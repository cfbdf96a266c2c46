package com.solralix.chat;

/**
 * Group chat engine slot of SolralixXMPP (see setXMPPGroupChat). The app uses no group chat
 * operation, so the class carries none.
 */
public class XMPPGroupChat {
}
