package com.solralix.chat.receiver;

import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solralix.SolralixRTCApp;

/**
 * Publishes the XMPP connection state inside the app as a local broadcast: action
 * ACTION_CONNECTION_STATE, extra EXTRA_STATE holding the ConnectionState name.
 */
public class SendBroadcast {
    public static final String ACTION_CONNECTION_STATE = "com.solralix.chat.CONNECTION_STATE";
    public static final String EXTRA_STATE = "state";

    public static void sendConnectionState(SolralixStates.ConnectionState state) {
        Log.d("SendBroadcast", "XMPP connection state " + state);
        Intent intent = new Intent(ACTION_CONNECTION_STATE);
        intent.putExtra(EXTRA_STATE, state.name());
        LocalBroadcastManager.getInstance(SolralixRTCApp.getAppContext()).sendBroadcast(intent);
    }
}
