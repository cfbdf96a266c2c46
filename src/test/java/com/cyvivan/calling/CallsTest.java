/*
 * Robolectric tests that drive the calling screens from the outside. Each test signs in through
 * AppPreferences, fetches an access token, and then opens MainActivity or another screen. It
 * dials, feeds in pushes or SofiaCallback offers, and checks dialogs, started intents, call-screen
 * text and the Recents list. The helpers share the application's shadow, whose queues of started
 * activities and services empty as they are read, and the opened list, which tearDown unwinds in
 * reverse. Tests that dial from MainActivity call startMain first, because it waits for SIP
 * registration (status 200) and a non-empty balance.
 */
package com.cyvivan.calling;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvivan.calling.common.api.GetAccessToken;
import com.cyvivan.calling.common.api.Service.SIPService;
import com.cyvivan.calling.common.api.preferences.AppPreferences;
import com.cyvivan.calling.firebase.AppFirebaseMessagingService;
import com.cyvivan.calling.utils.DialPadActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;
import com.solralix.media.MediaClient;
import com.solralix.sip.SofiaCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Calls: dial, ring, talk and hang up; no balance; the local access number; incoming calls; in-call controls. */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {

    /**
     * The number in national form. The offers below use "447700900456", the same number with the
     * country code 44 in place of the leading 0, and the tests expect both to show as "Bob Jones".
     */
    private static final String BOB = "07700900456";

    /**
     * Returned by StartHelper.startHosts; a test changes what it reports, as with setBalance("0").
     */
    private BackendStandIn backend;
    private Application app;
    /**
     * Every controller built through open, or added by hand, so that tearDown can destroy any
     * screen a test leaves open.
     */
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    /** Signed in as PinNumberActivity leaves it for the stand-in's account, with an access token. */
    @Before
    public void setUp() throws Exception {
        backend = StartHelper.startHosts();
        app = RuntimeEnvironment.getApplication();
        AppPreferences p = AppPreferences.instance();
        p.setCountryCode("+44");
        p.setMobileNumber("447700900123");
        p.setAccountId("100234");
        p.setSipPassword("s1p-7c4e91");
        p.setAccessNumber("+442079460018");
        p.setCurrencySymbol("£");
        p.setSwitchComapctWifi(true);
        p.setSwitchComapctMobileNetwork(true);
        p.setIsLoginSucess(true);
        p.setIsLogin(true);
        // With a null argument the fetch has nothing to report back to, and it completes
        // asynchronously, so the wait below polls for up to 10 seconds until a token is stored.
        GetAccessToken.getAccessToken(null);
        StartHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppPreferences.instance().getAccessToken() != null;
            }
        }, 10000);
    }

    /** The screens go as the system ends them; a call screen left open would keep its call. */
    @After
    public void tearDown() {
        // Walks backwards so that later screens go before the ones that started them; the
        // isDestroyed check skips controllers a test has already taken through destroy, as
        // callRingsConnectsHangsUpAndIsLogged does.
        for (int i = opened.size() - 1; i >= 0; i--) {
            if (!opened.get(i).get().isDestroyed()) {
                opened.get(i).pause().stop().destroy();
            }
        }
    }

    private <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start, postCreate, resume and visible in one
        // call.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        return c;
    }

    /**
     * The main screen, with the SIPService it starts run until the stand-in has answered the register (SIPManager
     * then stops the service, and the service goes as the system would end it).
     */
    private MainActivity startMain() throws Exception {
        MainActivity main = open(MainActivity.class, null).get();
        // Filled from inside the anonymous Callable, which cannot assign a local variable.
        final List<ServiceController<SIPService>> sip = new ArrayList<>();
        StartHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll takes at most one queued service start off the shadow; starts of other
                // services are read and dropped.
                Intent svc = shadowOf(app).getNextStartedService();
                if (svc != null && svc.getComponent() != null
                        && SIPService.class.getName().equals(svc.getComponent().getClassName())) {
                    // The started SIPService is run by hand with startId 1, because Robolectric
                    // does not run started services by itself.
                    sip.add(Robolectric.buildService(SIPService.class, svc).create().startCommand(0, 1));
                }
                // Both must hold: a registration answer of 200 and some balance text.
                return AppPreferences.instance().getSipStatus() == 200
                        && !AppPreferences.instance().getBalanceInfo().isEmpty();
            }
        }, 10000);
        // After registering, the app is expected to stop SIPService. sip.get(0) below needs at
        // least one SIPService start to have been seen during the wait.
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(SIPService.class.getName(), stopped.getComponent().getClassName());
        sip.get(0).destroy();
        return main;
    }

    /** The next activity the app starts, of the given class (other starts in between are passed over). */
    private Intent nextStarted(final String className) throws Exception {
        // A one-element array, so the Callable can hand the match back out.
        final Intent[] found = new Intent[1];
        StartHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Drains the started-activity queue until a match turns up. Intents read before
                // the match are lost, and reading stops at the match, so later starts stay queued
                // for the next call.
                for (Intent i = shadowOf(app).getNextStartedActivity(); i != null && found[0] == null;
                     i = shadowOf(app).getNextStartedActivity()) {
                    // Explicit intents are matched on their component's class and implicit ones on
                    // their action, which lets nextStarted(Intent.ACTION_CALL) find a dialer
                    // intent.
                    String target = i.getComponent() != null ? i.getComponent().getClassName() : i.getAction();
                    if (className.equals(target)) {
                        found[0] = i;
                    }
                }
                return found[0] != null;
            }
        }, 10000);
        return found[0];
    }

    private <T extends Activity> ActivityController<T> next(Class<T> cls) throws Exception {
        // Builds the screen from the very intent the app started, so its extras reach the
        // activity.
        return open(cls, nextStarted(cls.getName()));
    }

    private static void selectTab(MainActivity main, int index) {
        ((TabLayout) main.findViewById(R.id.main_tab_layout)).getTabAt(index).view.performClick();
        // Idling the main looper lets the tab switch and its fragment change finish before the
        // views are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the number on the keypad tab and presses call. */
    private static void dial(MainActivity main, String number) {
        // Tab index 2 is the keypad, and firstRecent uses index 1 for Recents.
        selectTab(main, 2);
        ((EditText) main.findViewById(R.id.fragment_dial_pad_edit_text)).setText(number);
        main.findViewById(R.id.fragment_dial_pad_call).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void waitText(final Activity a, final int id, final String part) throws Exception {
        StartHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Tests wait for ":" in a time field as the sign that a call is up; "Ringing..."
                // contains none.
                return text(a, id).contains(part);
            }
        }, 10000);
    }

    /**
     * Runs the main looper one task at a time until the text shows: a state that the next task may replace at
     * once (ringing, then answered) is seen even when both have come in together.
     */
    private static void waitTextStepwise(Activity a, int id, String part) throws Exception {
        // A 10-second deadline, checked on every pass.
        long end = System.currentTimeMillis() + 10000;
        while (!text(a, id).contains(part)) {
            // Fails with the text that was last seen, which makes a wrong state visible.
            assertTrue("no " + part + ", but " + text(a, id), System.currentTimeMillis() < end);
            // When the looper is idle, a short sleep gives background threads time to post.
            // Otherwise exactly one task runs, and the text is checked again before the next one.
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(10);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
    }

    private static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The latest dialog must exist and be showing; the message is read from the platform's
        // standard message view.
        assertTrue(d != null && d.isShowing());
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** The first row of the Recents tab: its name and call type. */
    private static String firstRecent(MainActivity main) {
        selectTab(main, 1);
        ListView list = (ListView) main.findViewById(R.id.recent_calls_list);
        // The row is built straight from the adapter, so it can be read whether or not the list
        // has laid out. The result looks like "Bob Jones / " followed by the call-type string.
        View row = list.getAdapter().getView(0, null, list);
        return ((TextView) row.findViewById(R.id.text_contact_name)).getText() + " / "
                + ((TextView) row.findViewById(R.id.call_type)).getText();
    }

    /** A "wakeup" push registers SIP; then the SIP server rings this phone from Bob's number. */
    private ActivityController<VideoCallActivity> ring(boolean video) throws Exception {
        // Resetting the status to 0 makes the wait below see the registration that this push
        // triggers, not an earlier 200.
        AppPreferences.instance().setSipStatus(0);
        // The messaging service is only created; onMessageReceived is called directly with a
        // "wakeup" payload.
        AppFirebaseMessagingService push = Robolectric.buildService(AppFirebaseMessagingService.class).create().get();
        push.onMessageReceived(new RemoteMessage.Builder("server@fcm.example").addData("message", "wakeup")
                .addData("body", "incoming call").build());
        StartHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppPreferences.instance().getSipStatus() == 200;
            }
        }, 10000);
        // The offer is handed to SofiaCallback as if from the SIP server; "ANDROID" becomes the
        // call's "devicetype" extra, as incomingOfferIsRewrittenAndItsMediaKindRead checks.
        new SofiaCallback().onIncomingCallFromSofia("447700900456", "ANDROID", StartHelper.incomingOffer(video));
        return next(VideoCallActivity.class);
    }

    @Test
    public void callRingsConnectsHangsUpAndIsLogged() throws Exception {
        MainActivity main = startMain();
        dial(main, BOB);
        // The intent is taken here rather than through next, so the screen can be created without
        // starting or resuming it.
        Intent placed = nextStarted(VideoCallActivity.class.getName());
        assertEquals("Bob Jones", placed.getStringExtra("contactName"));
        ActivityController<VideoCallActivity> c = Robolectric.buildActivity(VideoCallActivity.class, placed).create();
        opened.add(c);
        VideoCallActivity call = c.get();
        // Run stepwise before the screen resumes, so "Ringing..." is seen even if the answer
        // arrives right behind it.
        waitTextStepwise(call, R.id.activity_receiving_calls_time, "Ringing...");
        // Completes the lifecycle that setup() would have run.
        c.start().postCreate(null).resume().visible();
        waitText(call, R.id.activity_receiving_calls_time, ":");
        assertEquals("Bob Jones", text(call, R.id.activity_video_calls_name_in_call));

        call.findViewById(R.id.activity_vid_calls_hang_up_button).performClick();
        assertTrue(call.isFinishing());
        c.pause().stop().destroy();
        // The outgoing call-type string is the resource named outging.
        assertEquals("Bob Jones / " + main.getString(R.string.outging), firstRecent(main));
    }

    @Test
    public void noBalanceShowsInsufficientBalanceAndNoCallStarts() throws Exception {
        backend.setBalance("0");
        MainActivity main = startMain();
        dial(main, BOB);
        assertEquals("Insufficient Balance", dialogMessage());
        // The wait of 500 ms gives a wrongly started call time to reach the queue before it is
        // checked as empty.
        StartHelper.idle(500);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The dial pad opened before any balance has come in blocks the call as well. */
    @Test
    public void balanceCheckBlocksUntilABalanceIsKnown() throws Exception {
        // Without startMain no balance has been read, and the pad is opened on its own.
        DialPadActivity pad = open(DialPadActivity.class, null).get();
        ((EditText) pad.findViewById(R.id.fragment_dial_pad_edit_text)).setText(BOB);
        pad.findViewById(R.id.fragment_dial_pad_call).performClick();
        assertEquals("Insufficient Balance", dialogMessage());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void localAccessNumberCallGoesToTheDialerAndIsLogged() throws Exception {
        MainActivity main = startMain();
        ActivityController<NetworkSettings> settings = open(NetworkSettings.class, null);
        // Turns the local access number setting on; the settings screen is then closed before
        // dialing.
        settings.get().findViewById(R.id.network_settings_switch_local_number).performClick();
        settings.pause().stop().destroy();
        dial(main, BOB);
        LocalAccessNumberActivity local = next(LocalAccessNumberActivity.class).get();
        assertEquals("Bob Jones", text(local, R.id.access_number_name));
        // The access number arrives asynchronously; the wait ends once a showing dialog has a
        // message view.
        StartHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(android.R.id.message) != null;
            }
        }, 10000);
        // The message is the access number stored in setUp.
        assertEquals("+442079460018", dialogMessage());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button dials the access number through the system dialer.
        assertEquals("tel:+442079460018", nextStarted(Intent.ACTION_CALL).getData().toString());
        assertEquals("Bob Jones / " + main.getString(R.string.outging), firstRecent(main));
    }

    /** Back pressed before the access number comes in: the closed screen shows no dialog. */
    @Test
    public void localAccessNumberAnsweredAfterBackShowsNoDialog() throws Exception {
        MainActivity main = startMain();
        ActivityController<NetworkSettings> settings = open(NetworkSettings.class, null);
        settings.get().findViewById(R.id.network_settings_switch_local_number).performClick();
        settings.pause().stop().destroy();
        dial(main, BOB);
        final LocalAccessNumberActivity local = next(LocalAccessNumberActivity.class).get();
        // Kept so the check at the end can prove that no newer dialog was shown.
        Dialog before = ShadowDialog.getLatestDialog();
        local.onBackPressed();
        assertTrue(local.isFinishing());
        // The answer swaps the layouts just before it would show the dialog.
        StartHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The layout swap shows that the answer has been handled, so no dialog can still
                // be on its way.
                return local.findViewById(R.id.contact_layout_localnumber1).getVisibility() == View.VISIBLE;
            }
        }, 10000);
        assertTrue(ShadowDialog.getLatestDialog() == before);
    }

    /** Offline, the setting decides: the dialer through the access number, or a "no internet" message. */
    @Test
    public void offlineCallsGoThroughTheAccessNumberOnlyWithTheSettingOn() throws Exception {
        MainActivity main = startMain();
        // Network off makes dialing take the offline path.
        StartHelper.setNetwork(false);
        AppPreferences.instance().setLocalAcessNumber(true);
        dial(main, BOB);
        // Worked example: access number "+442079460018", then a comma, then Bob's number in
        // international form "447700900456", then "*".
        assertEquals("tel:+442079460018,447700900456*", nextStarted(Intent.ACTION_CALL).getData().toString());

        AppPreferences.instance().setLocalAcessNumber(false);
        dial(main, BOB);
        assertEquals("Please check your internet connection and try again.", dialogMessage());
        // The message appears and no dialer or call screen starts.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void incomingCallFromAWakeupPushIsAnsweredOrRejectedAndLogged() throws Exception {
        MainActivity main = startMain();
        ActivityController<VideoCallActivity> c = ring(false);
        VideoCallActivity call = c.get();
        assertEquals("Incoming call", text(call, R.id.activity_video_incoming_call));
        // Answers the ringing call; the time field then shows the running call.
        call.findViewById(R.id.activity_vid_calls_attend_up_button).performClick();
        waitText(call, R.id.activity_receiving_calls_time, ":");
        call.findViewById(R.id.activity_vid_calls_hang_up_button).performClick();
        c.pause().stop().destroy();
        assertEquals("Bob Jones / " + main.getString(R.string.incoming), firstRecent(main));

        // The second ring is rejected by hang-up before it is answered.
        c = ring(false);
        c.get().findViewById(R.id.activity_vid_calls_hang_up_button).performClick();
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
        // A second incoming call from the same number shows on the first row with the count "(2)"
        // after the name.
        assertEquals("Bob Jones (2) / " + main.getString(R.string.incoming), firstRecent(main));
    }

    /** SofiaCallback turns the server's passive setup into actpass and drops blank lines; BUNDLE tells video. */
    /** The other side sends a new offer on the answered call (a re-INVITE): a new answer is made, the call stays up. */
    @Test
    public void reInviteOnAnAnsweredCallGetsANewAnswer() throws Exception {
        startMain();
        VideoCallActivity call = ring(false).get();
        call.findViewById(R.id.activity_vid_calls_attend_up_button).performClick();
        waitText(call, R.id.activity_receiving_calls_time, ":");
        // Reflection reaches the private client of VideoCallActivity and the private pc of
        // MediaClient, to read the local description.
        Field client = VideoCallActivity.class.getDeclaredField("client");
        client.setAccessible(true);
        Field pc = MediaClient.class.getDeclaredField("pc");
        pc.setAccessible(true);
        org.webrtc.PeerConnection connection = (org.webrtc.PeerConnection) pc.get(client.get(call));
        // The answer made when the call was answered, kept for comparison.
        String answer = connection.getLocalDescription().description;
        // A second offer from the same caller on the answered call.
        new SofiaCallback().onIncomingCallFromSofia("447700900456", "ANDROID", StartHelper.incomingOffer(false));
        shadowOf(Looper.getMainLooper()).idle();
        // A changed local description shows that a new answer was made.
        assertFalse(answer.equals(connection.getLocalDescription().description));
        assertFalse(call.isFinishing());
    }

    @Test
    public void incomingOfferIsRewrittenAndItsMediaKindRead() throws Exception {
        // The service is only created, not started, before the offer arrives.
        Robolectric.buildService(SIPService.class).create();
        new SofiaCallback().onIncomingCallFromSofia("447700900456", "IOS", StartHelper.incomingOffer(true));
        Intent in = nextStarted(VideoCallActivity.class.getName());
        assertEquals("IN", in.getStringExtra("CALL_TYPE"));
        assertEquals("447700900456", in.getStringExtra("from"));
        assertEquals("IOS", in.getStringExtra("devicetype"));
        assertTrue(in.getBooleanExtra("video", false));
        // Worked example: the expected SDP is the offer with "a=setup:passive" turned into
        // "a=setup:actpass" and each "\r\n\r\n" collapsed to "\r\n".
        assertEquals(StartHelper.incomingOffer(true).replace("a=setup:passive", "a=setup:actpass").replace("\r\n\r\n", "\r\n"),
                in.getStringExtra("sdp"));

        new SofiaCallback().onIncomingCallFromSofia("447700900456", "ANDROID", StartHelper.incomingOffer(false));
        // The default is true, so a false result can only come from the intent's own extra.
        assertFalse(nextStarted(VideoCallActivity.class.getName()).getBooleanExtra("video", true));
    }

    @Test
    public void inCallControlsWorkAndSipReRegistersWhenTheNetworkComesBack() throws Exception {
        MainActivity main = startMain();
        dial(main, BOB);
        ActivityController<VideoCallActivity> c = next(VideoCallActivity.class);
        VideoCallActivity call = c.get();
        waitText(call, R.id.activity_receiving_calls_time, ":");
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

        // Mute is a toggle: the first click mutes the microphone and the second unmutes it.
        call.findViewById(R.id.activity_receiving_calls_mute).performClick();
        assertTrue(audio.isMicrophoneMute());
        call.findViewById(R.id.activity_receiving_calls_mute).performClick();
        assertFalse(audio.isMicrophoneMute());
        call.findViewById(R.id.activity_receiving_calls_speaker).performClick();
        assertTrue(audio.isSpeakerphoneOn());
        // A headset plugged in (state 1) turns the speakerphone off.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(audio.isSpeakerphoneOn());

        call.findViewById(R.id.activity_receiving_calls_dialpad).performClick();
        ViewGroup keypad = (ViewGroup) call.findViewById(R.id.content_dialpad_root);
        assertTrue(keypad.isShown());
        // Keys are found by their labels anywhere in the keypad's view tree.
        for (String digit : new String[]{"1", "#"}) {
            keyOf(keypad, digit).performClick();
        }
        assertEquals("1#", text(call, R.id.text_dialedNumber));

        // Losing the network shows "Reconnecting..." and clears the SIP status to 0. Restoring it
        // must bring registration back to 200 while the call screen stays open.
        StartHelper.setNetwork(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Reconnecting...", text(call, R.id.activity_receiving_calls_time));
        assertEquals(0, AppPreferences.instance().getSipStatus());
        StartHelper.setNetwork(true);
        StartHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppPreferences.instance().getSipStatus() == 200;
            }
        }, 10000);

        call.findViewById(R.id.activity_vid_calls_hang_up_button).performClick();
        assertTrue(call.isFinishing());
    }

    /** A video call (only incoming calls carry video here): the camera goes off and on again. */
    @Test
    public void videoCallCameraTurnsOffAndOn() throws Exception {
        startMain();
        // ring(true) passes a video offer.
        ActivityController<VideoCallActivity> c = ring(true);
        final VideoCallActivity call = c.get();
        // After this click the in-call time field starts showing a running time.
        call.findViewById(R.id.activity_video_calls_video_button1).performClick();
        waitText(call, R.id.activity_video_calls_time_in_call, ":");
        // Each click on the video button toggles camera capture; waitCamera checks the flag after
        // each click.
        call.findViewById(R.id.activity_video_calls_video).performClick();
        waitCamera(call, true);
        call.findViewById(R.id.activity_video_calls_video).performClick();
        waitCamera(call, false);
        call.findViewById(R.id.activity_video_calls_hang_up_button).performClick();
        assertTrue(call.isFinishing());
    }

    private static View keyOf(ViewGroup keypad, String label) {
        // Depth-first search: returns the first Button whose text equals the label, or null if no
        // button matches.
        for (int i = 0; i < keypad.getChildCount(); i++) {
            View v = keypad.getChildAt(i);
            if (v instanceof Button && label.equals(((Button) v).getText().toString())) {
                return v;
            }
            if (v instanceof ViewGroup) {
                View found = keyOf((ViewGroup) v, label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits until the call's camera capture is stopped (or running again). */
    private static void waitCamera(final VideoCallActivity call, final boolean stopped) throws Exception {
        StartHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The fields are looked up again on every poll, and the flag is read from the
                // activity's current client.
                Field client = VideoCallActivity.class.getDeclaredField("client");
                client.setAccessible(true);
                Field flag = MediaClient.class.getDeclaredField("videoCapturerStopped");
                flag.setAccessible(true);
                return flag.getBoolean(client.get(call)) == stopped;
            }
        }, 10000);
    }
}
