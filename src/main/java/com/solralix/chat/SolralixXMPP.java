/*
 * Builds and owns one static XMPP-over-TCP connection from the chat credentials of the saved SIP
 * account, and reports each state change as a broadcast. configXMPP creates the connection with
 * TLS required, fixed-delay automatic reconnection, alarm-driven server pings and a vCard parser,
 * then creates the chat and contact helpers. connect opens it, and the connection listener logs in
 * on connect and sends available presence once authenticated. The connection and helpers are
 * static, so reset (reached from disconnect, onNetworkDisconnect or configXMPP) clears them for
 * every caller. configXMPP must run before connect, availablePresence or getXmpptcpConnection are
 * used.
 */
package com.solralix.chat;

import android.util.Log;

import com.solralix.SolralixRTCApp;
import com.solralix.chat.receiver.SolralixStates;
import com.solralix.chat.receiver.SendBroadcast;
import com.solralix.sip.Account;
import com.solralix.sip.SipPreference;

import java.io.IOException;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.ping.android.ServerPingWithAlarmManager;
import org.jivesoftware.smackx.vcardtemp.provider.VCardProvider;

/**
 * Class to connect with XMPP server
 */
public class SolralixXMPP {

    private static final String TAG = "SolralixXMPP";
    /**
     * XMPP Host
     */
    public static final String XMPP_HOST = "xmpp-main.example";
    public static final String RESOURCE = "chillitalksdk_android";
    public static boolean XMPPServiceTaskRemoved = false;
    public static final String XMPP_HOST_GROUP_CHAT = "conference.xmpp-group.example";
    public static final String APP_2_APP_CHAT_XMPP_HOST = "xmpp-app.example";

    private static XMPPChat xmppChat;
    private static XMPPContacts xmppContacts;
    private static XMPPGroupChat xmppGroupChat;

    /**
     * Shared by all instances; null before configXMPP and after reset.
     */
    private static XMPPTCPConnection xmpptcpConnection;


    /**
     * Joins name and host, e.g. "alice" with XMPP_HOST gives "alice@xmpp-main.example"; nothing is
     * escaped, and a null name becomes "null@...".
     */
    public static String getJID(final String userName, final String host) {
        return userName + "@" + host;
    }

    public static String getGroupJID(final String userName) {
        return userName + "@" + XMPP_HOST_GROUP_CHAT;
    }

    /**
     * Returns null before initEngine and after reset.
     */
    public static XMPPChat getXMPPChat() {
        return xmppChat;
    }

    public static XMPPContacts getXMPPContacts() {
        return xmppContacts;
    }

    /**
     * Not created in this class; it is only assigned through setXMPPGroupChat and cleared by
     * reset.
     */
    public static XMPPGroupChat getXmppGroupChat() {
        return xmppGroupChat;
    }

    /**
     * Initialize XMPP chat
     */
    public static void initEngine() {
        // Each configXMPP call replaces both helpers; xmppGroupChat is left as it was.
        xmppChat = new XMPPChat();
        xmppContacts = new XMPPContacts();
    }

    public static void setXMPPGroupChat(XMPPGroupChat xmppGroupChat) {
        SolralixXMPP.xmppGroupChat = xmppGroupChat;
    }

    /**
     * Instance getter for the static field, so every instance returns the same connection.
     */
    public XMPPTCPConnection getXmpptcpConnection() {
        return xmpptcpConnection;
    }

    public void configXMPP(final String serverHost, final String displayName) {
        Log.d(TAG, "configXMPP");
        // Only a connection that is no longer connected is torn down here; a connected one is not
        // disconnected before the field is reassigned below.
        if (xmpptcpConnection != null && !xmpptcpConnection.isConnected()) reset();
        final Account account = new SipPreference(SolralixRTCApp.getAppContext()).getAccount();

        final XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration.builder();
        // Resource is set for every host except the app-to-app chat host
        if (!serverHost.equals(APP_2_APP_CHAT_XMPP_HOST)) {
            builder.setResource(RESOURCE);
        }
        // Service name and host are both serverHost, so the XMPP domain is also the TCP host; 5222
        // is the standard XMPP client port.
        builder.setServiceName(serverHost);
        builder.setHost(serverHost);
        builder.setPort(5222);

        builder.setUsernameAndPassword(account.getChatUser(), account.getChatPwd());
        // With required, the connection fails instead of continuing without TLS.
        builder.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
        // 60 * 1000 = 60000 ms, one minute for the socket connect.
        builder.setConnectTimeout(60 * 1000);

        Log.d(TAG, "solralix xmpp server " + account.getChatUser());
        xmpptcpConnection = new XMPPTCPConnection(builder.build());
        // Replies to stanzas, such as the login result, are awaited for up to 30000 ms before
        // timing out.
        xmpptcpConnection.setPacketReplyTimeout(30000);
        // The listener starts the login and sends the state broadcasts, so it is attached before
        // connect is ever called.
        xmpptcpConnection.addConnectionListener(xmpptcpConnectionListener);


        /**
         * Reconnect XMPP service after 5 seconds if connection disconnected
         */

        XMPPTCPConnection.setUseStreamManagementResumptionDefault(true);
        // These are process-wide static defaults; disconnect and onNetworkDisconnect set the delay
        // to 0, and each configXMPP call sets it back to 5.
        ReconnectionManager.setEnabledPerDefault(true);
        ReconnectionManager.setDefaultFixedDelay(5);
        // Gives the ping manager the app context before the per-connection instance is fetched;
        // reset pairs this with onDestroy.
        ServerPingWithAlarmManager.onCreate(SolralixRTCApp.getAppContext());

        final ServerPingWithAlarmManager instanceFor = ServerPingWithAlarmManager.getInstanceFor(xmpptcpConnection);
        instanceFor.setEnabled(true);

        // Registers a global parser for vcard-temp IQs whose element is vCard, again on every
        // configXMPP call.
        ProviderManager.addIQProvider("vCard", "vcard-temp", new VCardProvider());

        initEngine();
    }

    /**
     * Per instance, unlike the static connection; while null, connect skips the notification.
     */
    private IConnectedEvent iConnectedEvent;

    public interface IConnectedEvent {
        void onConnected();
    }

    public void callSolralixConnected() {
        if (iConnectedEvent != null) iConnectedEvent.onConnected();
    }

    public void setIConnectedListener(IConnectedEvent iConnectedEvent) {
        this.iConnectedEvent = iConnectedEvent;
    }

    /**
     * If configXMPP has not run, the null field makes isConnected throw, and the last catch turns
     * that into a DISCONNECTED broadcast.
     */
    public void connect() {
        try {
            if (!xmpptcpConnection.isConnected()) {
                // DISCONNECTED is broadcast before the blocking connect; onConnected fires only if
                // connect returns without throwing.
                SendBroadcast.sendConnectionState(SolralixStates.ConnectionState.DISCONNECTED);
                xmpptcpConnection.connect();
                callSolralixConnected();
            } else {
                // When already connected, it resends available presence and rebroadcasts CONNECTED
                // without logging in again.
                availablePresence();
                SendBroadcast.sendConnectionState(SolralixStates.ConnectionState.CONNECTED);
                Log.d(TAG, "already connected");
            }
        } catch (SmackException | IOException | XMPPException e) {
            SendBroadcast.sendConnectionState(SolralixStates.ConnectionState.DISCONNECTED);
            e.printStackTrace();
        } catch (Exception e) {
            SendBroadcast.sendConnectionState(SolralixStates.ConnectionState.DISCONNECTED);
            e.printStackTrace();
        }
    }

    /**
     * Both state checks return false instead of throwing when no connection exists.
     */
    public boolean isConnected() {
        if (xmpptcpConnection != null) {
            return xmpptcpConnection.isConnected();
        }
        return false;
    }

    public boolean isAuthenticated() {
        if (xmpptcpConnection != null)
            return xmpptcpConnection.isAuthenticated();
        return false;
    }

    /**
     * Sends unavailable presence while the connection still exists, then disables automatic
     * reconnection for it before tearing it down.
     */
    public void disconnect() {
        if (xmpptcpConnection != null) {
            unavailablePresence();
            // Affects the static default for all later connections until configXMPP sets it again.
            ReconnectionManager.setDefaultFixedDelay(0);
            ReconnectionManager.getInstanceFor(xmpptcpConnection).disableAutomaticReconnection();
            reset();
        }
    }

    /**
     * Same teardown as disconnect, except that no unavailable presence is sent.
     */
    public void onNetworkDisconnect() {
        if (xmpptcpConnection != null) {
            ReconnectionManager.setDefaultFixedDelay(0);
            ReconnectionManager.getInstanceFor(xmpptcpConnection).disableAutomaticReconnection();
            reset();
        }
    }

    /**
     * Callers ensure the connection is non-null. Pings stop first, then a graceful disconnect,
     * then instantShutdown, then the static connection and helpers are dropped so the getters
     * return null.
     */
    private void reset() {
        Log.d(TAG, "RESET");
        ServerPingWithAlarmManager.onDestroy();
        xmpptcpConnection.disconnect();
        xmpptcpConnection.instantShutdown();
        xmpptcpConnection = null;
        xmppChat = null;
        xmppContacts = null;
        xmppGroupChat = null;
    }

    /**
     * Throws nothing: NotConnectedException, or a NullPointerException when the field is null, is
     * broadcast as DISCONNECTED.
     */
    public void availablePresence() {
        try {
            final Presence presence = new Presence(Presence.Type.available);
            xmpptcpConnection.sendStanza(presence);
        } catch (SmackException.NotConnectedException e) {
            SendBroadcast.sendConnectionState(SolralixStates.ConnectionState.DISCONNECTED);
            e.printStackTrace();
        } catch (Exception e) {
            SendBroadcast.sendConnectionState(SolralixStates.ConnectionState.DISCONNECTED);
            e.printStackTrace();
        }
    }

    private void unavailablePresence() {
        try {
            final Presence presence = new Presence(Presence.Type.unavailable);
            // Guarded here, unlike availablePresence, so a null field sends nothing and broadcasts
            // nothing.
            if (xmpptcpConnection != null)
                xmpptcpConnection.sendStanza(presence);
        } catch (SmackException.NotConnectedException e) {
            SendBroadcast.sendConnectionState(SolralixStates.ConnectionState.DISCONNECTED);
            e.printStackTrace();
        } catch (Exception e) {
            SendBroadcast.sendConnectionState(SolralixStates.ConnectionState.DISCONNECTED);
            e.printStackTrace();
        }

    }

    /**
     * One listener per instance, attached to each connection that this instance configures.
     */
    private ConnectionListener xmpptcpConnectionListener = new ConnectionListener() {
        @Override
        public void connected(XMPPConnection connection) {
            Log.d(TAG, "Connected");
            // After a fresh connect the client is not yet authenticated, so login starts here; an
            // already-authenticated connection only rebroadcasts CONNECTED.
            if (!connection.isAuthenticated()) {
                try {
                    Log.d(TAG, "solralix xmpp server started authenticated ");

                    // Logs in with the username and password that configXMPP put on the builder.
                    xmpptcpConnection.login();
                } catch (XMPPException | SmackException | IOException e) {
                    SendBroadcast.sendConnectionState(SolralixStates.ConnectionState.DISCONNECTED);
                    e.printStackTrace();
                } catch (Exception e) {
                }
            } else {
                SendBroadcast.sendConnectionState(SolralixStates.ConnectionState.CONNECTED);

            }
        }

        @Override
        public void authenticated(XMPPConnection connection, boolean resumed) {
            Log.d(TAG, "authenticated");
            SendBroadcast.sendConnectionState(SolralixStates.ConnectionState.AUTHENTICATED);
            Log.d(TAG, "inside presenceChanged offline messages loaded authenticated");
            availablePresence();
        }

        @Override
        public void connectionClosed() {
            Log.d(TAG, "connectionClosed");
            SendBroadcast.sendConnectionState(SolralixStates.ConnectionState.DISCONNECTED);
        }

        @Override
        public void connectionClosedOnError(Exception e) {
            Log.d(TAG, "connectionClosedOnError: " + e.getMessage());
            e.printStackTrace();
            SendBroadcast.sendConnectionState(SolralixStates.ConnectionState.DISCONNECTED);

        }

        @Override
        public void reconnectionSuccessful() {
            Log.d(TAG, "reconnectionSuccessful");
            // Reported as AUTHENTICATED, the same as a fresh login, followed by available
            // presence.
            SendBroadcast.sendConnectionState(SolralixStates.ConnectionState.AUTHENTICATED);
            Log.d(TAG, "inside presenceChanged offline messages loaded reconnectionSuccessful");
            availablePresence();
        }

        @Override
        public void reconnectingIn(int seconds) {
            Log.d(TAG, "reconnectingIn " + seconds);
            SendBroadcast.sendConnectionState(SolralixStates.ConnectionState.CONNECTING);
        }

        @Override
        public void reconnectionFailed(Exception e) {
            Log.d(TAG, "reconnectionFailed: " + e.getMessage());
            e.printStackTrace();
            SendBroadcast.sendConnectionState(SolralixStates.ConnectionState.DISCONNECTED);
        }
    };
}
