/*
 * Tests the Recents tab of a signed-in main activity under Robolectric. setUp writes four call
 * logs straight into RecentCallDatabase, and only then selects the tab, so the list is built from
 * them. Each test reads rows through the list's adapter. It then either taps a row and builds the
 * started CallLogDetailsActivity with StartHelper.startNext, or long-presses a row and answers the
 * delete dialog. recents() and calls() look the fragment and list up again on every call, so a
 * test always reads the views the tab holds at that moment.
 */
package com.cyvivan.calling;

import android.app.Dialog;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyvivan.calling.RecentCallLogs.RecentCallDatabase;
import com.cyvivan.calling.RecentCallLogs.RecentModel;
import com.cyvivan.calling.common.api.stickylist.StickyListHeadersAdapter;
import com.cyvivan.calling.common.api.stickylist.StickyListHeadersListView;
import com.cyvivan.calling.fragments.RecentCallsFragment;
import com.cyvivan.calling.fragments.RecentTabsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Recents tab: the calls the call screen logged, their details, and deleting them. */
@RunWith(RobolectricTestRunner.class)
public class RecentCallsTest {

    /**
     * The only number logCall stores with "true", and the one the list and details name as a saved
     * contact.
     */
    private static final String BOB = "+447700900456";
    /**
     * A number with no contact: the list shows it as it is, and its details offer adding and
     * inviting it.
     */
    private static final String UNKNOWN = "+442079460555";

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The signed-in app; the logs below are written after it started but before the Recents
        // tab is opened.
        main = ContactsTest.startSignedIn().get();
        // Calls as the call screen logs them (VideoCallActivity.CallLogs): Bob, an app user, three times over two
        // days, and a number the contacts do not have.
        logCall(BOB, "Outgoing Call", "2024/03/04 09:00:00");
        // BOB's three calls span two days, which callDetailsGroupTheCallsByDay needs to get two
        // day headers.
        logCall(BOB, "Missed Call", "2024/03/05 08:10:00");
        logCall(UNKNOWN, "Incoming Call", "2024/03/05 12:00:00");
        logCall(BOB, "Outgoing Call", "2024/03/05 18:30:00");
        ((com.google.android.material.tabs.TabLayout) main.findViewById(R.id.main_tab_layout)).getTabAt(1).select();
        // Half a second of real time, so the tab's page and list exist before a test reads them.
        StartHelper.idle(500);
    }

    private static void logCall(String number, String type, String time) {
        // Each call opens a database helper on the application and adds one row; the fifth
        // argument is "true" only for BOB.
        new RecentCallDatabase(RuntimeEnvironment.getApplication()).AddCallLog(new RecentModel("id", "", number, "",
                BOB.equals(number) ? "true" : "false", "", type, "audio", time, "01:05", 0, "WIFI"));
    }

    @Test
    public void recentsListTheCallsAndOpenTheirDetails() throws Exception {
        ListView calls = calls();
        // BOB's three logs fold into one row with their count. BOB comes first because his newest
        // call, 18:30 on 5 March, is later than the unknown number's call at 12:00 that day.
        assertEquals(Arrays.asList("Bob Jones (3)", UNKNOWN), rowTexts(calls, R.id.text_contact_name));
        // Each row shows the day of its number's newest call as dd/MM/yyyy, and both of those
        // calls fall on 5 March 2024.
        assertEquals(Arrays.asList("05/03/2024", "05/03/2024"), rowTexts(calls, R.id.text_time));

        tap(calls, 0);
        // startNext takes the intent the tap started, fails unless it names
        // CallLogDetailsActivity, and builds that activity from it.
        final CallLogDetailsActivity details = StartHelper.startNext(main, CallLogDetailsActivity.class);
        assertEquals("Bob Jones", ((TextView) details.findViewById(R.id.contacttextView)).getText().toString());
        assertEquals(BOB, ((TextView) details.findViewById(R.id.contact_no)).getText().toString());
        // The add-contact row, which the unknown number's test clicks, stays hidden for a saved
        // contact.
        assertEquals(View.GONE, details.findViewById(R.id.list_item_activity_contact_text2).getVisibility());
        // One entry per logged call to BOB: three.
        assertEquals(3, ((StickyListHeadersListView) details.findViewById(R.id.call_details_lv)).getCount());
        // The server says Bob uses the app: no invitation.
        StartHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return details.findViewById(R.id.invite_layout).getVisibility() == View.GONE;
            }
        }, 10000);

        details.findViewById(R.id.chat).performClick();
        // getNextStartedActivity removes the intent it returns, so the call intent below is read
        // on its own.
        Intent chat = shadowOf(details).getNextStartedActivity();
        assertEquals(App2AppChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(BOB, chat.getStringExtra("ContactNo"));

        details.findViewById(R.id.audiocall).performClick();
        Intent call = shadowOf(details).getNextStartedActivity();
        assertEquals(VideoCallActivity.class.getName(), call.getComponent().getClassName());
        // The call screen gets the number without its leading "+".
        assertEquals("447700900456", call.getStringExtra("to"));
        // Starting the call also closes the details screen.
        assertTrue(details.isFinishing());
    }

    @Test
    public void callDetailsOfAnUnknownNumberOfferToAddItAndToInvite() throws Exception {
        // Row 1 is the unknown number, which comes after BOB's row.
        tap(calls(), 1);
        final CallLogDetailsActivity details = StartHelper.startNext(main, CallLogDetailsActivity.class);
        assertEquals(UNKNOWN, ((TextView) details.findViewById(R.id.contact_no)).getText().toString());
        assertEquals(View.GONE, details.findViewById(R.id.contacttextView).getVisibility());
        // A fixed two seconds of real time, after which the invite row must be showing.
        StartHelper.idle(2000);
        assertEquals(View.VISIBLE, details.findViewById(R.id.invite_layout).getVisibility());

        details.findViewById(R.id.invite_layout).performClick();
        Intent invite = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, invite.getAction());
        // The chooser wraps the share intent as its EXTRA_INTENT.
        assertEquals(Intent.ACTION_SEND, ((Intent) invite.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        details.findViewById(R.id.list_item_activity_contact_text2).performClick();
        Intent insert = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        // Inserting a new raw contact, prefilled with the number.
        assertEquals(ContactsContract.RawContacts.CONTENT_TYPE, insert.getType());
        assertEquals(UNKNOWN, insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }

    @Test
    public void callDetailsGroupTheCallsByDay() throws Exception {
        tap(calls(), 0);
        CallLogDetailsActivity details = StartHelper.startNext(main, CallLogDetailsActivity.class);
        StickyListHeadersListView list = (StickyListHeadersListView) details.findViewById(R.id.call_details_lv);
        StickyListHeadersAdapter days = list.getAdapter();
        // Newest first: two calls on the 5th share a header, the call on the 4th starts another.
        assertEquals(days.getHeaderId(0), days.getHeaderId(1));
        assertNotEquals(days.getHeaderId(1), days.getHeaderId(2));
        // Headers spell out the weekday, the month name, a two-digit day and the year.
        assertEquals("Tuesday, March 05, 2024", headerText(days, 0, list));
        assertEquals("Monday, March 04, 2024", headerText(days, 2, list));
        // Within a day the newest call is also first: the outgoing call at 18:30, then the missed
        // call at 08:10.
        assertEquals("Outgoing Call", ((TextView) days.getView(0, null, list).findViewById(R.id.call_type)).getText().toString());
        assertEquals("Missed Call", ((TextView) days.getView(1, null, list).findViewById(R.id.call_type)).getText().toString());
    }

    @Test
    public void aLongPressDeletesTheNumbersCallsOrAll() throws Exception {
        ListView calls = calls();
        // Long press on row 1, the unknown number, with no view and with its position as the id.
        calls.getOnItemLongClickListener().onItemLongClick(calls, null, 1, 1);
        // OK deletes only that number's logs, so BOB's row stays and the database has no details
        // left for the number.
        clickDialogButton(android.R.string.ok);
        assertEquals(Arrays.asList("Bob Jones (3)"), rowTexts(calls(), R.id.text_contact_name));
        assertEquals(null, new RecentCallDatabase(main).GetCallDetails(UNKNOWN));

        // The list is looked up afresh after the first delete; row 0 is now BOB.
        calls().getOnItemLongClickListener().onItemLongClick(calls(), null, 0, 0);
        ((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.checkbox)).setChecked(true);
        clickDialogButton(android.R.string.ok);
        // With no logs left, the list is hidden, the empty image is shown and the database is
        // empty.
        assertEquals(View.GONE, calls().getVisibility());
        assertEquals(View.VISIBLE, recents().getView().findViewById(R.id.empty_image).getVisibility());
        assertTrue(new RecentCallDatabase(main).GetAllCallLogs().isEmpty());
    }

    // ------------------------------------------------------------------ helpers

    private RecentCallsFragment recents() {
        // The main container holds the Recents tabs fragment, and the calls page is one of its
        // child fragments.
        Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        assertTrue("the Recents tab is shown", tab instanceof RecentTabsFragment);
        for (Fragment f : tab.getChildFragmentManager().getFragments()) {
            if (f instanceof RecentCallsFragment) {
                return (RecentCallsFragment) f;
            }
        }
        throw new AssertionError("no calls page");
    }

    private ListView calls() {
        return (ListView) recents().getView().findViewById(R.id.recent_calls_list);
    }

    /** The text of the given view in each row, as the list shows the rows. */
    private static List<String> rowTexts(ListView list, int id) {
        List<String> texts = new ArrayList<String>();
        // getView with no view to reuse inflates each row afresh, so rows that are off screen are
        // read as well.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** A tap on the row. */
    private static void tap(ListView list, int position) throws Exception {
        // performItemClick needs a row view, so one is built here. The 200 ms idle lets work
        // posted by the click run before startNext looks for the intent.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        StartHelper.idle(200);
    }

    private static String headerText(StickyListHeadersAdapter adapter, int position, StickyListHeadersListView list) {
        return ((TextView) adapter.getHeaderView(position, null, list).findViewById(R.id.call_details_day_tv)).getText().toString();
    }

    private void clickDialogButton(int textId) throws Exception {
        Dialog d = ShadowDialog.getLatestDialog();
        String label = main.getString(textId);
        // button1 and button2 are the dialog's positive and negative buttons. Either may be
        // missing, hence the null check.
        for (int id : new int[]{android.R.id.button1, android.R.id.button2}) {
            TextView b = (TextView) d.findViewById(id);
            if (b != null && label.equals(b.getText().toString())) {
                b.performClick();
                StartHelper.idle(200);
                return;
            }
        }
        throw new AssertionError("no " + label + " button");
    }
}
