/*
 * Drives AppFirebaseMessagingService directly under Robolectric with hand-built RemoteMessage data
 * maps, then checks what each message leaves behind: stored preferences, the badge count, posted
 * notifications and the requests the app's shared Volley queue finished. setUp signs a user in
 * through AppPreferences and waits for an access token. Only then does it register a
 * finished-request listener that records each request's last URL path segment into a synchronized
 * list, so tests can wait on endpoints by name. The listener sees only requests that finish after
 * it is added, so it has to be in place before any message is sent.
 */
package com.cyvivan.calling;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.cyvivan.calling.common.api.GetAccessToken;
import com.cyvivan.calling.common.api.IAccessToken;
import com.cyvivan.calling.common.api.preferences.AppPreferences;
import com.cyvivan.calling.firebase.AppFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push: AppFirebaseMessagingService's token hand-over and each message kind it handles. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Built fresh for each test with create(), so the service's onCreate has run before any
     * message reaches it.
     */
    private AppFirebaseMessagingService service;
    private NotificationManager notifications;
    /** The endpoints of the requests the app's own queue finished. */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        StartHelper.startHosts();
        AppPreferences p = AppPreferences.instance();
        p.setIsLoginSucess(true);
        p.setAccountId("100234");
        p.setMobileNumber("447700900123");
        p.setCurrencySymbol("£");
        // A one-element array lets the anonymous callback set a flag that the polling Callable
        // below can read, since captured locals must be effectively final.
        final boolean[] token = {false};
        GetAccessToken.getAccessToken(new IAccessToken() {
            @Override
            public void onTokenRecieved(String t) {
                token[0] = true;
            }
        });
        // Blocks setUp until the token callback has fired, so every test starts from a session
        // that already has a token.
        StartHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return token[0];
            }
        }, 20000);
        AppController.getInstance().getRequestQueue().addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                // Keeps only the text after the last '/', so a URL ending in "/gcsubscription" is
                // recorded as "gcsubscription". A URL with no '/' gives lastIndexOf -1 and is kept
                // whole.
                requests.add(request.getUrl().substring(request.getUrl().lastIndexOf('/') + 1));
            }
        });
        service = Robolectric.buildService(AppFirebaseMessagingService.class).create().get();
        notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Arguments alternate key, value, key, value. An odd count makes pairs[i + 1] run past the end
     * of the array.
     */
    private static RemoteMessage message(String... pairs) {
        RemoteMessage.Builder b = new RemoteMessage.Builder("app@fcm.googleapis.com");
        for (int i = 0; i < pairs.length; i += 2) {
            b.addData(pairs[i], pairs[i + 1]);
        }
        return b.build();
    }

    /**
     * Matches the recorded segment exactly, so the name must equal the text after the URL's last
     * '/', including case.
     */
    private void waitForRequest(final String endpoint) throws Exception {
        StartHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return requests.contains(endpoint);
            }
        }, 20000);
    }

    /**
     * Reads the Intent stored in the notification's PendingIntent, which shows where a tap would
     * lead without firing it.
     */
    private Intent tapOf(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void offerPushNotifiesAndItsTapShowsTheOffers() throws Exception {
        // The app's screens are hidden (the system tells the application), so the offer counts on the badge.
        RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        // The "message" text comes back lowercased as the tap's "type" extra: "Big OFFER this
        // week" becomes "big offer this week".
        RemoteMessage offer = message("message", "Big OFFER this week", "body", "offer", "title", "Welcome offer",
                "subtitle", "Top up and get £5", "offer_id", "7");
        service.onMessageReceived(offer);
        // The count is 1 because the UI-hidden trim above was delivered before the message
        // arrived.
        assertEquals(1, AppPreferences.instance().getNotificationCount());
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Welcome offer", shadowOf(shown.get(0)).getContentTitle().toString());
        Intent tap = tapOf(shown.get(0));
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("loadoffer", false));
        assertEquals("7", tap.getStringExtra("offer_id"));
        assertEquals("big offer this week", tap.getStringExtra("type"));

        // Launches MainActivity with the tap's Intent, then waits for a showing dialog that
        // contains the offer header view.
        Robolectric.buildActivity(MainActivity.class, tap).setup();
        StartHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(R.id.main_offer_header1) != null;
            }
        }, 20000);
        assertEquals("Welcome offer", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.main_offer_header1))
                .getText().toString());
        // The main screen shows: a further offer no longer counts.
        service.onMessageReceived(offer);
        // Same message again, but with MainActivity now set up the badge count stays at 1 instead
        // of rising to 2.
        assertEquals(1, AppPreferences.instance().getNotificationCount());
    }

    @Test
    public void newTokenGoesToTheStandInOnlyWhenSignedIn() throws Exception {
        // Signed out: the token is still stored, but no subscription request may follow.
        AppPreferences.instance().setIsLoginSucess(false);
        service.onNewToken("fcm-token-1");
        assertEquals("fcm-token-1", AppPreferences.instance().getDeviceToken());
        // Idles before checking that the request is absent, so a request that was going to happen
        // has had time to finish.
        StartHelper.idle(1000);
        assertFalse(requests.contains("gcsubscription"));

        // Signed back in, the next token both replaces the stored one and produces a
        // gcsubscription request.
        AppPreferences.instance().setIsLoginSucess(true);
        service.onNewToken("fcm-token-2");
        waitForRequest("gcsubscription");
        assertEquals("fcm-token-2", AppPreferences.instance().getDeviceToken());
    }

    @Test
    public void rateWakeupAndPlainMessagesDoWhatTheCodeSays() throws Exception {
        // A data map without a "message" key posts nothing.
        service.onMessageReceived(message("body", "no message key"));
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        // body "rate" starts a Gocheapratedetailsinfo request and still posts no notification.
        service.onMessageReceived(message("message", "New rates", "body", "rate"));
        waitForRequest("Gocheapratedetailsinfo");
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        // A "wakeup" message with body "call" sets the SIP-started preference.
        service.onMessageReceived(message("message", "wakeup", "body", "call"));
        assertTrue(AppPreferences.instance().getIsSIPStarted());

        // A message with no body is shown with its text as the content, and its tap still carries
        // loadoffer=true.
        service.onMessageReceived(message("message", "Your friend has transferred £2"));
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Your friend has transferred £2", shadowOf(shown.get(0)).getContentText().toString());
        assertTrue(tapOf(shown.get(0)).getBooleanExtra("loadoffer", false));
    }
}
