/*
 * Runs the app under Robolectric against a live XMPP server and the backend, and checks chat end
 * to end: sending, receiving, the conversation list, media, the support live chat and the message
 * store's rules. Every test starts from signedIn, which seeds AppPreferences with a signed-in
 * account, builds MainActivity and waits until the app's XMPP connection is authenticated and the
 * SIP service has been started. Robolectric does not run started services by itself, so waitUntil
 * calls runServices on every poll, and a service the app starts mid-test is created or restarted
 * before the condition is checked. A second XMPPTCPConnection in other plays the remote party;
 * checks read the screens' adapters and views and query the message content provider through
 * count.
 */
package com.cyvivan.calling;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cyvivan.calling.common.api.preferences.AppPreferences;
import com.cyvivan.calling.common.api.stickylist.StickyListHeadersListView;
import com.cyvivan.calling.database.DataBaseHelper;
import com.cyvivan.calling.database.DelightContentProvider;
import com.cyvivan.calling.database.Message;
import com.cyvivan.calling.database.MessageType;
import com.google.android.material.tabs.TabLayout;
import com.solralix.chat.SolralixXMPP;
import com.solralix.chat.service.XMPPService;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Chat: app-to-app messages, the conversation list, media, and the live chat with support, against the XMPP
 * server that stubs/xmpp/start-prosody.sh starts (run before the tests, as .ci/run does) and the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * The signed-in number; it is the local part of the app's JID when the remote party sends, and
     * the sender passed to insertMessage.
     */
    private static final String ME = "447700900123";
    /**
     * The main peer number; message rows of its conversation carry it in _to whichever way they
     * went, which is what count selects on.
     */
    private static final String BOB = "447700900456";
    /**
     * A second peer, used to show that unread counts, deletes and hides stay within one
     * conversation.
     */
    private static final String CAROL = "447700900321";

    /**
     * Keyed by service class name, so a later start intent for the same class reaches the running
     * instance instead of creating another; signedIn waits for the SIP service's key to appear
     * here.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * The remote party's own connection; null until a test calls login, which is why disconnect
     * checks it.
     */
    private XMPPTCPConnection other;
    private MainActivity main;

    /** Signed in as the backend stand-in's account, as PinNumberActivity leaves it; the main screen is up and chat connected. */
    @Before
    public void signedIn() throws Exception {
        StartHelper.startHosts();
        AppPreferences p = AppPreferences.instance();
        // Both sign-in flags and the account fields are set before MainActivity is built on the
        // next line, so the screen starts as already signed in.
        p.setIsLoginSucess(true);
        p.setIsLogin(true);
        p.setAccountId("100234");
        p.setSipPassword("s1p-7c4e91");
        p.setMobileNumber(ME);
        p.setCurrencySymbol("£");
        main = StartHelper.foreground(Robolectric.buildActivity(MainActivity.class).setup().get());
        // Polled through waitUntil so the services MainActivity asks for are started while
        // waiting; later tests need both the XMPP login and the SIP service.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The SIP check only passes after runServices has recorded that service under its
                // class name in services.
                return XMPPService.getSolralixXmppConfig().isAuthenticated()
                        && services.containsKey(com.cyvivan.calling.common.api.Service.SIPService.class.getName());
            }
        });
    }

    @After
    public void disconnect() {
        // The app's connection is closed after every test; the remote party's only when the test
        // opened one.
        XMPPService.getSolralixXmppConfig().disconnect();
        if (other != null) {
            other.disconnect();
        }
    }

    /** Starts the services the app asked for, as the system does (a running one gets the new start). */
    private void runServices() throws Exception {
        // getNextStartedService pops the next intent the app passed to startService, so the loop
        // drains the queue and handles each start once.
        Intent svc = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        for (; svc != null; svc = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) {
            // An intent without an explicit component cannot be mapped to a class, so it is
            // skipped rather than failing Class.forName.
            if (svc.getComponent() == null) {
                continue;
            }
            String name = svc.getComponent().getClassName();
            ServiceController<? extends Service> running = services.get(name);
            // The first start of a class builds the service with its intent and runs onCreate;
            // later starts only swap in the new intent, as the system gives a running service
            // another onStartCommand without a second onCreate.
            if (running == null) {
                running = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), svc).create();
                services.put(name, running);
            } else {
                running.withIntent(svc);
            }
            // Every start is delivered with flags 0 and start id 1.
            running.startCommand(0, 1);
        }
    }

    /**
     * Wraps the condition so services are pumped before each check, with a 20000 ms limit handed
     * to StartHelper.waitFor.
     */
    private void waitUntil(final Callable<Boolean> condition) throws Exception {
        StartHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Services go first so that work begun since the last poll has its service running
                // before the condition looks.
                runServices();
                return condition.call();
            }
        }, 20000);
    }

    /** The other side of a conversation: a client of its own on the server; what it receives goes to inbox. */
    private XMPPTCPConnection login(String user, String password, String host, final List<String> inbox) throws Exception {
        // Service name and host are both the given host, on the standard client port 5222, with
        // TLS required.
        XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setServiceName(host).setHost(host).setPort(5222)
                .setUsernameAndPassword(user, password)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required).build());
        // login needs the open connection, so connect must come first.
        c.connect();
        c.login();
        // The listener sees chats the server opens and chats made locally by send, so replies in
        // either end up in inbox.
        ChatManager.getInstanceFor(c).addChatListener(new ChatManagerListener() {
            @Override
            public void chatCreated(Chat chat, boolean createdLocally) {
                chat.addMessageListener(new ChatMessageListener() {
                    @Override
                    public void processMessage(Chat chat, org.jivesoftware.smack.packet.Message message) {
                        // Messages without a body carry no text, so they are left out of inbox.
                        if (message.getBody() != null) {
                            inbox.add(message.getBody());
                        }
                    }
                });
            }
        });
        // The caller keeps this connection in other so send and disconnect can reach it.
        return c;
    }

    /**
     * Needs other to be logged in first; a new chat to the address is made on each call.
     */
    private void send(String to, String text) throws Exception {
        ChatManager.getInstanceFor(other).createChat(to).sendMessage(text);
    }

    /**
     * Joins each item's text with a trailing '|', so messages "a" and "b" give "a|b|"; each item
     * must be a Message or the cast fails.
     */
    private static String texts(ListAdapter adapter) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            sb.append(((Message) adapter.getItem(i)).getText()).append('|');
        }
        return sb.toString();
    }

    /**
     * Looks the list up again on every call, so the result can be polled; the match is a substring
     * of the joined texts, so "Hi" also matches "Hi Bob|".
     */
    private static Callable<Boolean> shows(final Activity screen, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                StickyListHeadersListView list = (StickyListHeadersListView) screen.findViewById(R.id.messageListView);
                return texts(list.getAdapter()).contains(text);
            }
        };
    }

    /** The conversation as the conversation list's row (or the chat notification) opens it. */
    private App2AppChatActivity conversation(String name, String number) {
        // The extras are the same ones conversationList finds on the intent that a row of the list
        // starts: the number, the name and from set to "recents".
        Intent open = new Intent(main, App2AppChatActivity.class)
                .putExtra("ContactName", name).putExtra("from", "recents").putExtra("ContactNo", number);
        return StartHelper.foreground(Robolectric.buildActivity(App2AppChatActivity.class, open).setup().get());
    }

    /** Types the text and lifts the finger off the send button, as a person does. */
    private static void typeAndSend(Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.editTextMessage)).setText(text);
        // The send is taken from ACTION_UP on this layout, not from a click; the event has down
        // time, event time, x, y and meta state all 0.
        screen.findViewById(R.id.activity_messenger_remove_relative_layout_inside)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** Recents tab, Messages page: the conversation list. */
    private RecyclerView messagesPage() throws Exception {
        ((TabLayout) main.findViewById(R.id.main_tab_layout)).getTabAt(1).select();
        // The tab is selected first, then page 1 of the pager, which holds the conversation list,
        // with a wait after each step.
        StartHelper.idle(300);
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        StartHelper.idle(500);
        // The returned list is looked up after both waits, so it reflects the selected page.
        return (RecyclerView) main.findViewById(R.id.fragment_message_list_recycler_view);
    }

    /**
     * Only rows currently attached to the RecyclerView are searched, so a row scrolled off screen
     * also reads as null; null is how conversationList tells that a row is gone.
     */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.adapter_message_list_item_name)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Counts rows of the message URI for a selection with ? arguments; the cursor is closed before
     * the count is returned.
     */
    private static int count(String selection, String... args) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(DelightContentProvider.CONTENT_MESSAGEURI, null, selection, args, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /** Job 1: a new message from the conversation list to an app user is sent, stored and shown. */
    @Test
    public void sendMessageToAnAppUser() throws Exception {
        // The Messages page is opened first so the new message button is on screen.
        messagesPage();
        main.findViewById(R.id.new_message).performClick();
        AllContactsActivity picker = StartHelper.startNext(main, AllContactsActivity.class);
        final StickyListHeadersListView contacts = (StickyListHeadersListView) picker.findViewById(R.id.fragment_all_contacts_sticky_list);
        // An array holds the index because the anonymous class cannot assign a local; -1 means not
        // found, and if the name appears twice the last index wins.
        final int[] bob = {-1};
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < contacts.getAdapter().getCount(); i++) {
                    // A null convertView makes the adapter build a fresh row for each position, so
                    // rows not on screen are read too.
                    View v = contacts.getAdapter().getView(i, null, contacts);
                    if (rowText(v, R.id.list_item_fragment_all_contacts_name).equals("Bob Jones")) {
                        bob[0] = i;
                    }
                }
                return bob[0] >= 0;
            }
        });
        // The click goes to the list's first child, cast to ListView, with the found index as both
        // position and id.
        android.widget.ListView inner = (android.widget.ListView) contacts.getChildAt(0);
        inner.performItemClick(inner.getAdapter().getView(bob[0], null, inner), bob[0], bob[0]);
        final App2AppChatActivity chat = StartHelper.startNext(picker, App2AppChatActivity.class);
        typeAndSend(chat, "Hi Bob");
        waitUntil(shows(chat, "Hi Bob"));
        // Status "0" marks a sent row; receiveMessage checks 1 for received ones.
        assertEquals(1, count("_to = ? AND _status = ? AND _message = ?", BOB, "0", "Hi Bob"));
        // An empty input after the send shows the text was taken.
        assertEquals("", ((EditText) chat.findViewById(R.id.editTextMessage)).getText().toString());
    }

    /** A send that fails (the backend unreachable) leaves the send button working: the next send goes out. */
    @Test
    public void sendWorksAgainAfterAFailedSend() throws Exception {
        App2AppChatActivity chat = conversation("Bob Jones", BOB);
        // The backend is started then stopped, so the first send goes out with nothing to answer
        // it.
        BackendStandIn.start().stop();
        typeAndSend(chat, "Hi Bob");
        // The failing send gets 3 s to finish; it must not leave a stored row behind.
        StartHelper.idle(3000);
        assertEquals(0, count("_to = ? AND _message = ?", BOB, "Hi Bob"));
        // With the backend back, a second send must show up, proving the failure did not leave the
        // button stuck.
        BackendStandIn.start();
        typeAndSend(chat, "Hi Bob");
        waitUntil(shows(chat, "Hi Bob"));
    }

    /**
     * Job 2: a message from the other side shows in its open conversation. With another conversation open, it is
     * stored unread, notified, counted on the conversation list, and the notification opens its conversation.
     */
    @Test
    public void receiveMessage() throws Exception {
        // The remote party signs in under the main peer's number; its inbox is not read in this
        // test.
        other = login(BOB, "other-side", "chat.example", new CopyOnWriteArrayList<String>());
        App2AppChatActivity bob = conversation("Bob Jones", BOB);
        send(ME + "@" + SolralixXMPP.APP_2_APP_CHAT_XMPP_HOST, "Hello Alice");
        waitUntil(shows(bob, "Hello Alice"));
        // Status 1 marks the row as received from that number.
        assertEquals(1, count("_to = ? AND _status = 1 AND _message = ?", BOB, "Hello Alice"));

        // Opening the second conversation makes it the one in front, so the next message arrives
        // for a conversation that is not open.
        App2AppChatActivity carol = conversation("Carol White", CAROL);
        send(ME + "@" + SolralixXMPP.APP_2_APP_CHAT_XMPP_HOST, "Are you there?");
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polled because delivery is asynchronous; _redstatus 0 is the unread state.
                return count("_to = ? AND _status = 1 AND _redstatus = 0 AND _message = ?", BOB, "Are you there?") == 1;
            }
        });
        // Checked once, not polled: the message must not appear in the open, unrelated
        // conversation.
        assertFalse(shows(carol, "Are you there?").call());
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        // The intent saved in the newest notification's content PendingIntent is what a tap would
        // start.
        Intent tap = shadowOf(posted.get(posted.size() - 1).contentIntent).getSavedIntent();
        assertEquals(App2AppChatActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(BOB, tap.getStringExtra("ContactNo"));
        assertEquals("recents", tap.getStringExtra("from"));
        // The unread count is "1" although two messages came: the first arrived while its
        // conversation was open, so only the second counts.
        View row = row(messagesPage(), "Bob Jones");
        assertEquals("Are you there?", rowText(row, R.id.adapter_message_list_item_message));
        assertEquals("1", rowText(row, R.id.message_unread_count));
    }

    /**
     * Job 3: the Messages page lists each conversation with its last message and its own unread count; a row opens
     * its conversation; Hide takes the row off the list; Delete removes the conversation and its messages.
     */
    @Test
    public void conversationList() throws Exception {
        // Stores one received, unread message for each number, as the count of "1" on each row
        // below shows.
        com.cyvivan.calling.common.api.Service.SIPManager.prepareNotificationStoreInDb(null, BOB, "Lunch?", true, BOB);
        com.cyvivan.calling.common.api.Service.SIPManager.prepareNotificationStoreInDb(null, CAROL, "See you", true, CAROL);
        RecyclerView list = messagesPage();
        View bob = row(list, "Bob Jones");
        assertEquals("Lunch?", rowText(bob, R.id.adapter_message_list_item_message));
        assertEquals("1", rowText(bob, R.id.message_unread_count));
        assertEquals("1", rowText(row(list, "Carol White"), R.id.message_unread_count));

        ((com.daimajia.swipe.SwipeLayout) bob.findViewById(R.id.swipe)).getSurfaceView().performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(App2AppChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(BOB, open.getStringExtra("ContactNo"));
        assertEquals("recents", open.getStringExtra("from"));

        // Delete drops the row and every message of that number (0 left), leaving the other
        // conversation's message (1).
        row(list, "Carol White").findViewById(R.id.adapter_message_list_Delete).performClick();
        StartHelper.idle(500);
        assertEquals(null, row(list, "Carol White"));
        assertEquals(0, count("_to = ?", CAROL));
        assertEquals(1, count("_to = ?", BOB));

        // Hide records the conversation as hidden but keeps its message; with no conversation left
        // to show, the list is no longer shown.
        row(list, "Bob Jones").findViewById(R.id.adapter_message_list_hide).performClick();
        StartHelper.idle(500);
        assertEquals(1, DataBaseHelper.getInstanceUsingDoubleLocking().GetHideChatListCount(main));
        assertFalse(list.isShown());
        assertEquals(1, count("_to = ?", BOB));
    }

    /** Job 4: a photo taken with the camera is stored as a media message of the conversation and shown in it. */
    @Test
    public void sendPicture() throws Exception {
        App2AppChatActivity chat = conversation("Bob Jones", BOB);
        // The View argument is not needed to start the camera, so null is passed.
        chat.attachPhoto(null);
        ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The test acts as the camera: it writes an 8x8 JPEG at quality 90 to the path the app
        // asked for in EXTRA_OUTPUT.
        File photo = new File(((android.net.Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        FileOutputStream out = new FileOutputStream(photo);
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The result carries RESULT_OK and an empty data intent, so the app must use the output
        // path it chose itself.
        shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        // The message shows the photo's absolute path as its text, and the stored row has the same
        // path in _imagelocalpath.
        waitUntil(shows(chat, photo.getAbsolutePath()));
        assertEquals(1, count("_to = ? AND _imagelocalpath = ?", BOB, photo.getAbsolutePath()));
    }

    /** A picture picked from the gallery is sent as the app's own copy: deleting the message leaves the picked file. */
    @Test
    public void deletingAPickedPictureKeepsTheOriginal() throws Exception {
        // External storage is marked mounted so the app can write its copy of the picked file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        App2AppChatActivity chat = conversation("Bob Jones", BOB);
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "holiday.jpg");
        FileOutputStream out = new FileOutputStream(picked);
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        chat.SelectedGalleryItems(1, Collections.singletonList(picked.getAbsolutePath()), "");
        // The one row of this number with a non-empty _imagelocalpath is the picture message; its
        // path is the app's copy.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(DelightContentProvider.CONTENT_MESSAGEURI,
                null, "_to = ? AND _imagelocalpath != ''", new String[]{BOB}, null);
        assertTrue(c.moveToFirst());
        String id = c.getString(c.getColumnIndex("_id"));
        final File sent = new File(c.getString(c.getColumnIndex("_imagelocalpath")));
        c.close();
        assertTrue(sent.exists());

        // Deleting by row id removes the copy; the wait is polled because the file goes after the
        // row, and the picked file must still exist afterwards.
        DataBaseHelper.getInstanceUsingDoubleLocking().DeleteMessageWithRowId(new String[]{id});
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !sent.exists();
            }
        });
        assertTrue(picked.exists());
    }

    /** The live chat's play button on a voice message plays it and resets the row's progress bar. */
    @Test
    public void playVoiceMessageInLiveChat() throws Exception {
        LiveChatMessengerActivity chat = StartHelper.foreground(
                Robolectric.buildActivity(LiveChatMessengerActivity.class).setup().get());
        String voice = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.mp3").getAbsolutePath();
        // Registers the path with the media player shadow: 1000 ms long, no preparation delay; no
        // real file is written.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(1000, 0));
        chat.SendMedia(voice, null);
        StickyListHeadersListView list = (StickyListHeadersListView) chat.findViewById(R.id.messageListView);
        com.cyvivan.calling.adapter.MessageAdapterLiveChat adapter = (com.cyvivan.calling.adapter.MessageAdapterLiveChat) list.getAdapter();
        // The last item is the voice message just sent; a fresh view is built for it.
        View row = adapter.getView(adapter.getCount() - 1, null, list);
        row.findViewById(R.id.voice_message_play).performClick();
        android.widget.SeekBar progress = (android.widget.SeekBar) row.findViewById(R.id.voice_message_seekbar);
        // After play the bar runs 0 to 100 and starts at 0.
        assertEquals(100, progress.getMax());
        assertEquals(0, progress.getProgress());
    }

    /**
     * Job 5: Account, Support, live chat: the registration goes to the backend, the app logs in to the live chat
     * server, and the support agent's messages show; what the user wrote before the agent came is sent to the
     * agent then, later messages at once. An emoji from the popup goes into the text.
     */
    @Test
    public void liveChatWithSupport() throws Exception {
        ((TabLayout) main.findViewById(R.id.main_tab_layout)).getTabAt(4).select();
        // Tab 4 is the Account tab, whose support entry leads to the live chat.
        StartHelper.idle(500);
        main.findViewById(R.id.layout_support).performClick();
        SupportScreenActivity support = StartHelper.startNext(main, SupportScreenActivity.class);
        support.findViewById(R.id.screens_support_live_chat).performClick();
        final LiveChatRegistrationActivity registration = StartHelper.startNext(support, LiveChatRegistrationActivity.class);
        ((EditText) registration.findViewById(R.id.livechat_regiter_name)).setText("Alice");
        ((EditText) registration.findViewById(R.id.livechat_regiter_email)).setText("alice@mail.test");
        registration.findViewById(R.id.btn_startchat).performClick();
        // Three things must hold: registration has started its next screen, and the app's
        // connection is authenticated on the live chat domain rather than the app-to-app host.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                XMPPTCPConnection c = XMPPService.getSolralixXmppConfig().getXmpptcpConnection();
                return shadowOf(registration).peekNextStartedActivity() != null && c != null && c.isAuthenticated()
                        && "im04.chat-server.example".equals(c.getServiceName());
            }
        });
        // startNext takes the screen the registration started, which the wait above checked was
        // queued.
        LiveChatMessengerActivity chat = StartHelper.startNext(registration, LiveChatMessengerActivity.class);
        typeAndSend(chat, "I need help");
        // The first message shows locally even though no agent has written yet.
        waitUntil(shows(chat, "I need help"));

        // A copy-on-write list because Smack's listener threads add to it while the test thread
        // reads it.
        final List<String> agentInbox = new CopyOnWriteArrayList<String>();
        // The agent signs in on the live chat domain and writes to the app's JID there.
        other = login("7001", "agent-7001", "im04.chat-server.example", agentInbox);
        send(ME + "@im04.chat-server.example", "Hello, this is support");
        waitUntil(shows(chat, "Hello, this is support"));
        typeAndSend(chat, "My top-up failed");
        // Both must reach the agent: the first was held until the agent wrote, the second went out
        // at once.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return agentInbox.contains("I need help") && agentInbox.contains("My top-up failed");
            }
        });

        // Opens the emoji popup; the wait lets it be shown before its content is read.
        chat.findViewById(R.id.activity_messenger_layout_emotions).performClick();
        StartHelper.idle(600);
        // The grid is the popup content's child at index 1.
        GridView emoji = (GridView) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView()).getChildAt(1);
        // Position 0 with a null view and id 0 picks the first emoji.
        emoji.performItemClick(null, 0, 0);
        // The field must hold exactly that one code point; Character.toChars builds the surrogate
        // pair it needs.
        assertEquals(new String(Character.toChars(0x1F600)), ((EditText) chat.findViewById(R.id.editTextMessage)).getText().toString());
    }

    /**
     * The message store's rules: one conversation row per number carrying the last message, found by a part of
     * the number; the unread counts (messages, and conversations); opening marks only received messages read;
     * deleting a conversation removes its messages.
     */
    @Test
    public void messageStoreRules() {
        // Three received, unread rows (two from the main peer, one from the second) and one sent
        // row to the main peer with read status 0.
        DataBaseHelper db = DataBaseHelper.getInstanceUsingDoubleLocking();
        com.cyvivan.calling.common.api.Service.SIPManager.prepareNotificationStoreInDb(null, BOB, "one", true, BOB);
        com.cyvivan.calling.common.api.Service.SIPManager.prepareNotificationStoreInDb(null, BOB, "two", true, BOB);
        com.cyvivan.calling.common.api.Service.SIPManager.prepareNotificationStoreInDb(null, CAROL, "three", true, CAROL);
        db.insertMessage(new Message.MessageBuilder(MessageType.MESSAGE_TYPE_SENT).date(new Date()).text("four")
                .delivaryStatus(0).readStatus(0).build(), BOB, BOB, MessageType.MESSAGE_TYPE_SENT.toInt(), ME);

        // A lookup by the middle digits "900456" of the main peer's number finds its conversation;
        // two entries come back, the second being the number.
        List<String> bob = db.GetChatListWithNumber("900456", "");
        assertEquals(2, bob.size());
        assertEquals(BOB, bob.get(1));
        // Total unread is 3, counting only the received rows even though the sent row also has
        // read status 0; 2 conversations have unread messages.
        assertEquals(3, db.getMessageUnReadTotlaCount());
        assertEquals(2, db.getMessageUnReadCountUser());

        // Marking the conversation read changes 2 rows, the received ones; the sent row keeps
        // _redstatus 0, so 1 unread sent row remains, and totals drop to 1 message and 1
        // conversation.
        assertEquals(2, db.updateMessageReadStatusWithNumber(new String[]{BOB}));
        assertEquals(1, db.getMessageUnReadTotlaCount());
        assertEquals(1, db.getMessageUnReadCountUser());
        assertEquals(1, count("_to = ? AND _status = 0 AND _redstatus = 0", BOB));

        // Deleting by number removes all of its rows and its list entry, and leaves the second
        // peer's message.
        db.DeleteMessageListWithNumber(new String[]{BOB});
        assertEquals(0, count("_to = ?", BOB));
        assertTrue(db.GetChatListWithNumber(BOB, BOB).isEmpty());
        assertEquals(1, count("_to = ?", CAROL));
    }

    // ------------------------------------------------------------------ the older chat screen (MessengerActivity)

    /** The older chat screen as an intent opens it: the contact's name and number. */
    private Intent messengerIntent(String name, String number) {
        // Unlike the newer screen's intent, no from extra is set.
        return new Intent(main, MessengerActivity.class).putExtra("ContactName", name).putExtra("ContactNo", number);
    }

    /**
     * The wait after setup lets the screen finish its startup work before the test acts.
     */
    private MessengerActivity messenger(String name, String number) throws Exception {
        MessengerActivity chat = StartHelper.foreground(Robolectric.buildActivity(MessengerActivity.class,
                messengerIntent(name, number)).setup().get());
        StartHelper.idle(500);
        return chat;
    }

    /** A stored message hands over to the conversation screen. */
    private static Callable<Boolean> opensConversation(final Activity screen) {
        // Peeking leaves the intent queued, so repeated polls keep seeing it.
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next = shadowOf(screen).peekNextStartedActivity();
                return next != null && App2AppChatActivity.class.getName().equals(next.getComponent().getClassName());
            }
        };
    }

    /** A send the backend cannot take (it is gone once the token has come) leaves the send button working. */
    @Test
    public void messengerSendWorksAgainAfterAFailedSend() throws Exception {
        // A positive balance lets the send pass the balance check.
        MessengerActivity chat = messenger("Bob Jones", BOB);
        AppPreferences.instance().setBalanceInfo("5.00");
        typeAndSend(chat, "Hi Bob");
        // The main looper stands still: the token's answer waits for it, and the send then finds no backend.
        Thread.sleep(3000);
        // The backend goes down after the token answer was queued; the wait lets that answer run
        // into the stopped backend.
        BackendStandIn.start().stop();
        StartHelper.idle(3000);
        // No conversation screen opened, so the failed send stored nothing to hand over.
        assertNull(shadowOf(chat).peekNextStartedActivity());
        BackendStandIn.start();
        // The balance is set again so the retry passes the balance check too.
        AppPreferences.instance().setBalanceInfo("5.00");
        typeAndSend(chat, "Hi Bob");
        waitUntil(opensConversation(chat));
    }

    /** A send stopped by a negative balance leaves the send button working once there is balance. */
    @Test
    public void messengerSendWorksAgainAfterNoBalance() throws Exception {
        MessengerActivity chat = messenger("Bob Jones", BOB);
        // A negative balance stops the send with a "No Balance" alert.
        AppPreferences.instance().setBalanceInfo("-1.00");
        typeAndSend(chat, "Hi Bob");
        assertEquals("No Balance", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        AppPreferences.instance().setBalanceInfo("5.00");
        typeAndSend(chat, "Hi Bob");
        waitUntil(opensConversation(chat));
    }

    /** Several shared files are each stored, and the conversation screen opens once. */
    @Test
    public void messengerSharedFilesOpenTheConversationOnce() throws Exception {
        // Opened as a share of two file paths; tage is empty.
        Intent open = messengerIntent("Bob Jones", BOB).putExtra("share", true).putExtra("tage", "")
                .putStringArrayListExtra("SelectedFiles", new ArrayList<String>(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg")));
        // Only create() runs: the shared files are handled while the screen is created.
        MessengerActivity chat = Robolectric.buildActivity(MessengerActivity.class, open).create().get();
        assertEquals(App2AppChatActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        // A second poll finds nothing, so the conversation screen was started exactly once for the
        // two files.
        assertNull(shadowOf(chat).getNextStartedActivity());
        // Each shared path is stored once as a message text of the conversation.
        assertEquals(1, count("_to = ? AND _message = ?", BOB, "/sdcard/a.jpg"));
        assertEquals(1, count("_to = ? AND _message = ?", BOB, "/sdcard/b.jpg"));
    }

    /** Audio and Contact of the attach panel open their pickers and close the panel. */
    @Test
    public void messengerAttachAudioAndContact() throws Exception {
        MessengerActivity chat = messenger("Bob Jones", BOB);
        chat.attachAudio(null);
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(chat).getNextStartedActivityForResult().intent.getAction());
        chat.shareContact(null);
        assertEquals(Intent.ACTION_PICK, shadowOf(chat).getNextStartedActivityForResult().intent.getAction());
        // After both pickers the attach panel is gone.
        assertEquals(View.GONE, chat.findViewById(R.id.activity_messenger_attach).getVisibility());
    }

    /** A sent message updates the conversation's row, found by the number; no row is made under the name. */
    @Test
    public void messengerSendUpdatesTheConversationRow() throws Exception {
        // A conversation row for the number already exists before the send.
        com.cyvivan.calling.common.api.Service.SIPManager.prepareNotificationStoreInDb(null, BOB, "Lunch?", true, BOB);
        MessengerActivity chat = messenger("Bob Jones", BOB);
        AppPreferences.instance().setBalanceInfo("5.00");
        typeAndSend(chat, "Hi Bob");
        waitUntil(opensConversation(chat));
        DataBaseHelper db = DataBaseHelper.getInstanceUsingDoubleLocking();
        // Nothing is listed under the contact's name; the number still gives two entries, so no
        // second row was made.
        assertTrue(db.GetChatListWithNumber("Bob Jones", "").isEmpty());
        assertEquals(2, db.GetChatListWithNumber(BOB, "").size());
        // The hide URI holds the conversation rows; exactly one of them now carries the sent text.
        Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(
                DelightContentProvider.CONTENT_MESSAGEHIDEURI, null, "_to = ? AND _message = ?", new String[]{BOB, "Hi Bob"}, null);
        assertEquals(1, row.getCount());
        row.close();
    }

    /** Opened without a number, the screen closes its spinner and finishes instead of staying blocked. */
    @Test
    public void messengerWithoutANumberFinishes() throws Exception {
        // No ContactNo extra is given.
        Intent open = new Intent(main, MessengerActivity.class).putExtra("ContactName", "Bob Jones");
        // Built with create() only; the screen must already be finishing by then.
        MessengerActivity chat = Robolectric.buildActivity(MessengerActivity.class, open).create().get();
        assertTrue(chat.isFinishing());
        // The newest dialog, the spinner, is no longer showing, so the screen does not stay
        // blocked behind it.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
