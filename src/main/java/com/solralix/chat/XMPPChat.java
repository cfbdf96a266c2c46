package com.solralix.chat;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.solralix.chat.base.SolralixBase;
import com.solralix.chat.beans.ChilliMessage;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.chatstates.ChatStateListener;
import org.jivesoftware.smackx.chatstates.ChatStateManager;
import org.jivesoftware.smackx.delay.DelayInformationManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;
import org.jxmpp.util.XmppStringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * One-to-one chat on the connection SolralixXMPP holds: sends messages (with a delivery receipt
 * request) and chat states, and reports incoming messages, chat states, delivery receipts and
 * message errors to the IChatEvent listener. Listener calls are posted to the main thread.
 */
public class XMPPChat extends SolralixBase {
    private static final String TAG = "XMPPChat";

    /**
     * Chat events of the open conversation.
     */
    public interface IChatEvent {
        /**
         * state is "typing..." (composing), "online" (active) or "userpaused" (paused, inactive or
         * gone); participant is the user name of the other side.
         */
        void onStateChanged(String state, String participant);

        /**
         * from is the bare JID of the sender; offlineMessage is true for a message the server kept
         * while this user was offline.
         */
        void onIncomingMessage(String from, String message, boolean offlineMessage);

        /**
         * receiptId is the id sendMessage returned; read is false for a delivery receipt.
         */
        void onReceiptReceived(String from, String receiptId, boolean read);

        void onError(ChatErrorConstant error, String message, String stanzaId, String jid);

        /**
         * Presence of a roster contact: user name and "Online" or "Not Available".
         */
        void onStatusChanged(String user, String status);
    }

    /**
     * Presence changes of roster contacts, for a contacts screen.
     */
    public interface IContactEvent {
        void onStatusChanged(String user, String status);
    }

    private final XMPPTCPConnection connection;
    private final ChatManager chatManager;
    /**
     * Open chats by bare JID.
     */
    private final Map<String, Chat> chats = new HashMap<String, Chat>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile IChatEvent iChatEvent;
    private volatile IContactEvent iContactEvent;

    private final ChatStateListener chatListener = new ChatStateListener() {
        @Override
        public void stateChanged(Chat chat, ChatState state) {
            final String participant = XmppStringUtils.parseLocalpart(chat.getParticipant());
            final String text;
            if (state == ChatState.composing) {
                text = "typing...";
            } else if (state == ChatState.active) {
                text = "online";
            } else {
                text = "userpaused";
            }
            Log.d(TAG, "chat state of " + participant + ": " + state);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    IChatEvent listener = iChatEvent;
                    if (listener != null) {
                        listener.onStateChanged(text, participant);
                    }
                }
            });
        }

        @Override
        public void processMessage(Chat chat, Message message) {
            // Chat-state-only messages and receipts carry no body.
            final String body = message.getBody();
            if (body == null) {
                return;
            }
            final String from = XmppStringUtils.parseBareJid(message.getFrom());
            final boolean offline = DelayInformationManager.isDelayedStanza(message);
            Log.d(TAG, "message from " + from + (offline ? " (offline)" : ""));
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    IChatEvent listener = iChatEvent;
                    if (listener != null) {
                        listener.onIncomingMessage(from, body, offline);
                    }
                }
            });
        }
    };

    private final ChatManagerListener chatManagerListener = new ChatManagerListener() {
        @Override
        public void chatCreated(Chat chat, boolean createdLocally) {
            synchronized (chats) {
                chats.put(XmppStringUtils.parseBareJid(chat.getParticipant()), chat);
            }
            chat.addMessageListener(chatListener);
        }
    };

    private final ReceiptReceivedListener receiptListener = new ReceiptReceivedListener() {
        @Override
        public void onReceiptReceived(String fromJid, String toJid, final String receiptId, Stanza receipt) {
            final String from = XmppStringUtils.parseBareJid(fromJid);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    IChatEvent listener = iChatEvent;
                    if (listener != null) {
                        listener.onReceiptReceived(from, receiptId, false);
                    }
                }
            });
        }
    };

    private final StanzaListener errorListener = new StanzaListener() {
        @Override
        public void processPacket(Stanza stanza) {
            XMPPError error = stanza.getError();
            final String text = error != null ? String.valueOf(error.getCondition()) : "error";
            final String id = stanza.getStanzaId();
            final String jid = stanza.getFrom();
            Log.d(TAG, "message error " + text + " from " + jid);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    IChatEvent listener = iChatEvent;
                    if (listener != null) {
                        listener.onError(ChatErrorConstant.MESSAGE_ERROR, text, id, jid);
                    }
                }
            });
        }
    };

    public XMPPChat() {
        connection = solralixXMPP.getXmpptcpConnection();
        chatManager = ChatManager.getInstanceFor(connection);
        chatManager.addChatListener(chatManagerListener);
        ChatStateManager.getInstance(connection);
        DeliveryReceiptManager receiptManager = DeliveryReceiptManager.getInstanceFor(connection);
        receiptManager.setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);
        receiptManager.addReceiptReceivedListener(receiptListener);
        connection.addAsyncStanzaListener(errorListener, MessageTypeFilter.ERROR);
    }

    private Chat getChat(String jid) {
        synchronized (chats) {
            Chat chat = chats.get(jid);
            if (chat == null) {
                // chatCreated stores the new chat in the map.
                chat = chatManager.createChat(jid);
            }
            return chat;
        }
    }

    /**
     * Sends the text to to@host with a delivery receipt request and returns the message id, which
     * the receipt later carries. Without a receiver nothing is sent; the id is returned all the
     * same. A send on a lost connection is reported through onError (MESSAGE_EXCEPTION).
     */
    public String sendMessage(ChilliMessage chilliMessage) {
        final String jid = SolralixXMPP.getJID(chilliMessage.getTo(), chilliMessage.getHost());
        Message message = new Message(jid, Message.Type.chat);
        message.setBody(chilliMessage.getBody());
        final String receiptId = DeliveryReceiptRequest.addTo(message);
        if (chilliMessage.getTo() == null || chilliMessage.getTo().length() == 0) {
            Log.d(TAG, "no receiver, message not sent");
            return receiptId;
        }
        try {
            getChat(jid).sendMessage(message);
        } catch (final SmackException.NotConnectedException e) {
            Log.e(TAG, "message to " + jid + " not sent", e);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    IChatEvent listener = iChatEvent;
                    if (listener != null) {
                        listener.onError(ChatErrorConstant.MESSAGE_EXCEPTION, "not connected", receiptId, jid);
                    }
                }
            });
        }
        return receiptId;
    }

    /**
     * Sends the chat state to to@host: composing when composing is true, otherwise paused when
     * paused is true, otherwise active. A state equal to the last one sent in that chat is not
     * sent again.
     */
    public void sendComposing(String to, boolean composing, boolean paused, String host) {
        if (to == null || to.length() == 0) {
            return;
        }
        ChatState state = composing ? ChatState.composing : (paused ? ChatState.paused : ChatState.active);
        try {
            ChatStateManager.getInstance(connection).setCurrentState(state, getChat(SolralixXMPP.getJID(to, host)));
        } catch (SmackException.NotConnectedException e) {
            Log.d(TAG, "chat state " + state + " not sent: not connected");
        }
    }

    public void setIChatEventListener(IChatEvent iChatEvent) {
        this.iChatEvent = iChatEvent;
    }

    public IChatEvent getIChatEventListener() {
        return iChatEvent;
    }

    /**
     * True when a chat listener is set: XMPPContacts calls the listener when this returns true.
     */
    public boolean isCallbackSet() {
        return iChatEvent != null;
    }

    /**
     * The contact presence listener, or null when none is set.
     */
    public IContactEvent getIContactEventListener() {
        return iContactEvent;
    }
}
