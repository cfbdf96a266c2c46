/*
 * Receives Firebase Cloud Messaging token refreshes and data pushes and routes them into the app's
 * preferences, SIP and notification code. onCreate registers a SIPReceiver for the BROADCAST
 * action and onDestroy unregisters the same instance, so the two must stay paired. A new token is
 * always stored in AppPreferences, and when the user is logged in it is also posted to the server
 * once an access token has been obtained. onMessageReceived dispatches on the text of the
 * "message" data field. app2appRegister builds a SIP Account from preferences, asks the server
 * whether to use TLS, then saves the account and registers.
 */
package com.cyvivan.calling.firebase;

import android.content.IntentFilter;
import android.os.PowerManager;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.volley.VolleyError;
import com.cyvivan.calling.AppController;
import com.cyvivan.calling.common.api.API_Request;
import com.cyvivan.calling.common.api.API_Response;
import com.cyvivan.calling.common.api.DeviceInfoProvider;
import com.cyvivan.calling.common.api.GetAccessToken;
import com.cyvivan.calling.common.api.IAccessToken;
import com.cyvivan.calling.common.api.Logger;
import com.cyvivan.calling.common.api.Service.SIPManager;
import com.cyvivan.calling.common.api.Service.SIPReceiver;
import com.cyvivan.calling.common.api.preferences.AppPreferences;
import com.cyvivan.calling.common.api.utils.Utils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.solralix.sip.Account;
import com.solralix.sip.SipPreference;
import com.solralix.sip.SofiaSigNDK;
import com.solralix.util.Singleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Uses the fully qualified class name as the log tag.
     */
    private String TAG = AppFirebaseMessagingService.class.getName();
    /**
     * Action string that the receiver registered in onCreate listens for.
     */
    public static final String BROADCAST = "com.solralix.vectone.android.action.sipbroadcast";
    public static PowerManager.WakeLock screenLock;
    /**
     * Keeps the exact instance registered in onCreate, because unregisterReceiver in onDestroy
     * needs that same object.
     */
    private SIPReceiver mReceivers;

    @Override
    public void onCreate() {
        super.onCreate();
        mReceivers = new SIPReceiver();
        IntentFilter filter = new IntentFilter(BROADCAST);
        registerReceiver(mReceivers, filter);
    }

    /**
     * Called when the token is refreshed.
     */
    @Override
    public void onNewToken(@NonNull String s) {
        super.onNewToken(s);
        String refreshedToken = s;

        Log.d(TAG, "Refreshed token: ");
        Log.d(TAG, "Refreshed token: " + refreshedToken + "  token ");

        // Logged-in users get the token saved and sent to the server; otherwise it is only saved,
        // for sending later.
        if (AppPreferences.instance().getIsLogin()) {
            sendRegistrationToServer(refreshedToken);
        } else {
            saveDeviceTokenInPref(refreshedToken);
        }
    }

    /**
     * Save Device Token In Preferences
     *
     * @param refreshedToken : Device Id
     */
    public static void saveDeviceTokenInPref(String refreshedToken) {
        AppPreferences.instance().setDeviceToken(refreshedToken);
    }

    /**
     * Resend the token to server, if the app is already login.
     *
     * @param refreshedToken : Device Id
     */
    public static void sendRegistrationToServer(final String refreshedToken) {
        // Saved before any network work, so preferences hold the newest token even if the request
        // fails or never returns.
        saveDeviceTokenInPref(refreshedToken);

        // The mobile number is read now, so the asynchronous callback uses the value current at
        // the time of the call.
        final String mnumber = AppPreferences.instance().getMobileNumber();

        // The device-token request is issued only inside the access-token callback, so it never
        // goes out before a token has been fetched.
        GetAccessToken.getAccessToken(new IAccessToken() {
            @Override
            public void onTokenRecieved(String accessToken) {
                // All three handlers are empty, so a failed upload is neither retried nor
                // recorded.
                API_Request.instance().Send_Fcm_Device_Token(mnumber, refreshedToken, new API_Response() {
                    @Override
                    public void HandleResponse(int index, JSONObject response) {

                    }

                    @Override
                    public void HandleResponseArray(int index, JSONArray response) {

                    }

                    @Override
                    public void ErrorResponse(int index, VolleyError error) {
                    }
                });
            }
        });
    }

    /**
     * Called when message is received.
     *
     * @param message remote push notification message.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {


        Logger.debug(TAG, "Refreshed token: message " + message);
        Logger.debug(TAG, "Refreshed token: message full data " + message.getData());
        Logger.debug(TAG, "notification " + message.getNotification());


        // Check if message contains a data payload.
        if (message.getData() != null) {

            // Data pushes without a "message" key are ignored entirely.
            if (message.getData().get("message") == null) {

                return;
            }

            // The second condition always holds after the return above. So any push with a message
            // but no "body" goes to the one-argument NotifyOfferMessages.
            if (message.getData().get("body") == null && message.getData().get("message") != null) {
                SIPManager.NotifyOfferMessages(AppController.getInstance(), message.getData().get("message").toString());

                if (message.getData().toString().contains("has transferred")) {

                }
            } else {
                Logger.debug(TAG, "Refreshed token: message " + message.getData().get("message").toString());
                // Each check is a case-insensitive substring match on the trimmed text, tried in
                // the order wakeup, offer, rate. For example, "Wakeup Offer" takes the wakeup
                // branch.
                if (message.getData().get("message").toString().trim().toLowerCase().contains("wakeup")) {

                    Logger.debug("inside.........", "1");

                    // The new NDK must be stored in Singleton before registerToSipServer, because
                    // registration is called on whatever getSipNDK returns. SIPManager is created
                    // between those two steps.
                    SofiaSigNDK sofiaSigNDK = new SofiaSigNDK(this);
                    Singleton.getInstance().setSipNDK(sofiaSigNDK);
                    Logger.debug(TAG, "Firebase msg service call");
                    SIPManager.getInstance(AppController.getAppContext());

                    Singleton.getInstance().getSipNDK().registerToSipServer();

                    // Records that SIP was started only after the registration call has been made.
                    AppPreferences.instance().setIsSIPStarted(true);

                } else if (message.getData().get("message").toString().trim().toLowerCase().contains("offer")) {
                    Logger.debug("inside.........", "2" + "  " + message.getData());
                    if (message.getData() != null) {
                        Logger.debug("title", message.getData().get("title"));
                        Logger.debug("subtitle", message.getData().get("subtitle"));
                        Logger.debug("offer_id", message.getData().get("offer_id"));

                        // Passes title, subtitle and offer_id exactly as found, any of which is
                        // null when absent, plus the normalised message text.
                        SIPManager.NotifyOfferMessages(AppController.getAppContext(), message.getData().get("title"), message.getData().get("subtitle"), message.getData().get("offer_id"), message.getData().get("message").toString().trim().toLowerCase());
                    }


                } else if (message.getData().get("message").toString().trim().toLowerCase().contains("rate")) {
                    Logger.debug(" Rates.........", " 3 ");

                    // Pushes mentioning "rate" trigger a rates fetch and show no notification.
                    Utils.getInstance().getRates(AppController.getAppContext());

                } else {
                    Logger.debug("inside.........", "4");
                    // Any other text is shown through the one-argument notification, the same as
                    // the no-body case.
                    SIPManager.NotifyOfferMessages(AppController.getAppContext(), message.getData().get("message").toString());
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors the registration in onCreate.
        unregisterReceiver(mReceivers);
    }


    public void app2appRegister() {
        try {

            // Credentials come from preferences, and the mobile number serves as both caller ID
            // and chat user.
            final Account account = new Account();
            account.setUsername(AppPreferences.instance().getAccountId());
            account.setPassword(AppPreferences.instance().getSipPassword());
            account.setCallerID(AppPreferences.instance().getMobileNumber());
            account.setChatUser(AppPreferences.instance().getMobileNumber());

            final SipPreference sipPreference = new SipPreference(getApplicationContext());
            // The IP-derived country is what the server uses to answer the TLS question.
            String ipAddress = DeviceInfoProvider.getIpAddressCountry(AppController.getAppContext());
            API_Request.instance().Get_Tls_or_Non_Tls(ipAddress, new API_Response() {
                @Override
                public void HandleResponse(int resultcode, JSONObject response) {
                }

                @Override
                public void HandleResponseArray(int resultcode, JSONArray response) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = response.getJSONObject(0);
                        // An errcode of "0" selects "tls" and anything else selects "notls". The
                        // domain is the same in every branch.
                        if (jsonObject.getString("errcode").equals("0")) {
                            account.setTlsOrNonTls("tls");
                            account.setDynamicDomian("sip.voiceapp.example");
                        } else {
                            account.setTlsOrNonTls("notls");
                            account.setDynamicDomian("sip.voiceapp.example");
                        }
                    } catch (JSONException e) {
                        account.setTlsOrNonTls("notls");
                        account.setDynamicDomian("sip.voiceapp.example");
                        e.printStackTrace();
                    } finally {
                        Logger.debug("TLS Api", "main activity finally");
                        sipPreference.saveAccount(account);
                        Singleton.getInstance().getSipNDK().registerToSipServer();
                    }
                }

                @Override
                public void ErrorResponse(int resultcode, VolleyError error) {
                    // On a network error it falls back to "notls", saves, registers and marks SIP
                    // as started.
                    account.setTlsOrNonTls("notls");
                    account.setDynamicDomian("sip.voiceapp.example");
                    sipPreference.saveAccount(account);
                    Singleton.getInstance().getSipNDK().registerToSipServer();
                    AppPreferences.instance().setIsSIPStarted(true);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
