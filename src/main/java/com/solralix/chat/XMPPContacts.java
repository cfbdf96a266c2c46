/*
 * Manages the contact list (roster) of the shared XMPP connection. The constructor sets the roster
 * to accept every subscription. It registers a roster listener that reports presence changes as
 * "Online" or "Not Available" to the chat listeners. It also adds an async listener that answers
 * subscription stanzas. getContacts, requestFriend and removeFriend all work on the roster field
 * that the constructor assigns, so they depend on construction having completed.
 */
package com.solralix.chat;

import android.util.Log;

import com.solralix.chat.base.SolralixBase;

import java.util.Collection;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.RosterListener;

public class XMPPContacts extends SolralixBase {
    private final String TAG = XMPPContacts.class.getSimpleName();
    /**
     * For a subscribe from a sender with no roster entry, a subscribe is sent back first so the
     * subscription runs both ways, then subscribed is sent. A subscribed stanza gets a subscribed
     * echo. Any exception, including a failed send, is swallowed.
     */
    private final StanzaListener subscriptListener = new StanzaListener() {
        @Override
        public void processPacket(Stanza stanza) throws SmackException.NotConnectedException {
            Log.d(TAG, stanza.toString());
            try {
                // The Presence cast relies on the Presence-only type filter used when registering
                // this listener. The entry is looked up before the type check but is only read in
                // the subscribe branch.
                RosterEntry entry = roster.getEntry(((Presence) stanza).getFrom());
                if (((Presence) stanza).getType() == Presence.Type.subscribe) {
                    Log.d(TAG, "Subscribe Request From:" + stanza.getFrom());
                    if (entry == null) {
                        Presence presence1 = new Presence(Presence.Type.subscribe);
                        presence1.setTo(stanza.getFrom());
                        solralixXMPP.getXmpptcpConnection().sendStanza(presence1);
                    }
                    Presence presence = new Presence(Presence.Type.subscribed);
                    presence.setTo(stanza.getFrom());
                    solralixXMPP.getXmpptcpConnection().sendStanza(presence);
                } else if (((Presence) stanza).getType() == Presence.Type.subscribed) {
                    Log.d(TAG, "Subscribe Request From:Accepted Request From :" + stanza.getFrom() + " " + stanza.getTo() + " " + ((Presence) stanza).getType());
                    Presence presence = new Presence(Presence.Type.subscribed);
                    presence.setTo(stanza.getFrom());
                    solralixXMPP.getXmpptcpConnection().sendStanza(presence);
                }
            } catch (Exception e) {
            }
        }
    };
    /**
     * Assigned once in the constructor; subscriptListener, declared above, reads it only when a
     * stanza arrives.
     */
    private Roster roster;
    private final RosterListener rosterListener = new RosterListener() {
        @Override
        public void entriesAdded(Collection<String> collection) {
            Log.d(TAG, "inside entriesAdded");
        }

        @Override
        public void entriesUpdated(Collection<String> collection) {
            Log.d(TAG, "inside entriesUpdated");
        }

        @Override
        public void entriesDeleted(Collection<String> collection) {
            Log.d(TAG, "inside entriesDeleted");
        }

        @Override
        public void presenceChanged(Presence presence) {
            Log.d(TAG, "inside presenceChanged" + presence.getFrom() + " " + presence.isAvailable() + presence.getStatus());
            String strontheStatus;
            if (presence.isAvailable()) {
                strontheStatus = "Online";
            } else {
                strontheStatus = "Not Available";
            }
            // Uses the local part of the sender address, e.g. "alice@host/res" becomes "alice"; an
            // address without '@' is used whole.
            String userName = presence.getFrom().split("@")[0];
            // The chat-event listener is notified only when a callback is set; the contact-event
            // listener is checked and notified separately below.
            if (SolralixXMPP.getXMPPChat().isCallbackSet()) {
                SolralixXMPP.getXMPPChat().getIChatEventListener().onStatusChanged(userName, strontheStatus);
            }
            if (SolralixXMPP.getXMPPChat() != null) {
                Log.d(TAG, "inside presenceChanged called" + presence.getFrom() + " " + presence.isAvailable() + presence.getStatus());

                if (SolralixXMPP.getXMPPChat().getIContactEventListener() != null) {
                    SolralixXMPP.getXMPPChat().getIContactEventListener().onStatusChanged(userName, strontheStatus);
                }
            }
        }
    };

    public XMPPContacts() {
        Log.d(TAG, "XMPPContacts Initialize");
        roster = Roster.getInstanceFor(solralixXMPP.getXmpptcpConnection());
        // accept_all makes the roster approve incoming subscribe requests itself, alongside the
        // replies sent by subscriptListener.
        roster.setSubscriptionMode(Roster.SubscriptionMode.accept_all);
        roster.addRosterListener(rosterListener);
        // Every presence stanza reaches the listener, including plain availability updates, which
        // it ignores.
        solralixXMPP.getXmpptcpConnection().addAsyncStanzaListener(subscriptListener, new StanzaTypeFilter(Presence.class));
    }

    /**
     * Logs each entry, then returns the result of a second getEntries call.
     */
    public Collection<RosterEntry> getContacts() {
        for (RosterEntry eachEntry : roster.getEntries()) {
            Log.d(TAG, eachEntry.getUser() + " : " + eachEntry.toString());
        }
        return roster.getEntries();
    }

    public void requestFriend(String from, String to) {
        try {
            // Adds "from" to the roster with "to" as the entry's name and no groups.
            roster.createEntry(from, to, null);
            roster.setSubscriptionMode(Roster.SubscriptionMode.accept_all);
            // Pre-approves "from" by sending subscribed directly. The listed checked exceptions
            // are printed; any other exception is swallowed.
            Presence subscribe = new Presence(Presence.Type.subscribed);
            subscribe.setTo(from);
            solralixXMPP.getXmpptcpConnection().sendStanza(subscribe);
        } catch (SmackException.NotLoggedInException | SmackException.NoResponseException | XMPPException.XMPPErrorException | SmackException.NotConnectedException e) {
            e.printStackTrace();
        } catch (Exception e) {

        }
    }

    /**
     * Matches on the exact user string and removes each matching entry. If nothing matches,
     * nothing happens. A failed removal is printed and the loop continues.
     */
    public void removeFriend(String toRemove) {
        Collection<RosterEntry> lists = getContacts();
        for (RosterEntry eachEntry : lists) {
            if (eachEntry.getUser().equals(toRemove)) {
                try {
                    roster.removeEntry(eachEntry);
                } catch (SmackException.NotLoggedInException | SmackException.NoResponseException | XMPPException.XMPPErrorException | SmackException.NotConnectedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
