package com.solralix.chat.beans;

/**
 * One outgoing chat message: the receiver's user name, the text, and the XMPP host the receiver's
 * address belongs to (the JID is to@host). groupMessage is kept as
 * given; the sending code does not read it.
 */
public class ChilliMessage {
    private final String to;
    private final String body;
    private final boolean groupMessage;
    private final String host;

    public ChilliMessage(String to, String body, boolean groupMessage, String host) {
        this.to = to;
        this.body = body;
        this.groupMessage = groupMessage;
        this.host = host;
    }

    public String getTo() {
        return to;
    }

    public String getBody() {
        return body;
    }

    public String getHost() {
        return host;
    }
}
