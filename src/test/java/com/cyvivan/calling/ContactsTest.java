/*
 * Runs the signed-in app under Robolectric and checks the Contacts tab: its all-contacts and
 * app-users list pages, per-page search, the contact screen opened from a row, the profile link,
 * and the dial pad's add-number action. setUp builds a fresh main screen for each test through
 * startSignedIn, which writes the sign-in preferences, waits for the rates table, runs the
 * launcher screen and builds the main screen from the intent the launcher started. Lists are read
 * through their adapters' cursors, not the rows laid out on screen, and the waits poll until the
 * expected names appear, because the lists load after the calls that trigger them return.
 * startSignedIn and page are static and package-visible, so other tests in the package can reuse
 * them.
 */
package com.cyvivan.calling;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyvivan.calling.common.api.GetAccessToken;
import com.cyvivan.calling.common.api.IAccessToken;
import com.cyvivan.calling.common.api.preferences.AppPreferences;
import com.cyvivan.calling.common.api.stickylist.StickyListHeadersListView;
import com.cyvivan.calling.common.api.utils.Utils;
import com.cyvivan.calling.database.DataBase;
import com.cyvivan.calling.fragments.AllContactsFragment;
import com.cyvivan.calling.fragments.ContactsFragment;
import com.cyvivan.calling.fragments.DelightContactsFragment;
import com.cyvivan.calling.sync.SyncUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Contacts tab: the phone's contacts and the app users among them (contacts stand-in, backend stand-in). */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /**
     * Controller for the main screen; open and back move it through pause/stop and restart/resume
     * around the screens started over it.
     */
    private ActivityController<MainActivity> mainScreen;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Built anew before every test, so no test sees another test's activities.
        mainScreen = startSignedIn();
        main = mainScreen.get();
    }

    /**
     * A user who signed in before opens the app: the state sign-in leaves (account, number, the sync account and
     * the rates table it fills), then the launcher screen, which requests the contacts sync and opens the main
     * screen.
     */
    static ActivityController<MainActivity> startSignedIn() throws Exception {
        StartHelper.startHosts();
        final Application app = RuntimeEnvironment.getApplication();
        // The sign-in results are written straight into the preferences, so the app starts as a
        // returning user without running the sign-in screens.
        AppPreferences.instance().setCountryCode("+44");
        AppPreferences.instance().setMobileNumber("447700900123");
        AppPreferences.instance().setAccountId("100234");
        AppPreferences.instance().setSipPassword("s1p-7c4e91");
        AppPreferences.instance().setIsLoginSucess(true);
        // The rates fetch is only started once a token arrives, and nothing here waits on it
        // directly; the poll below watches the database instead.
        SyncUtils.CreateSyncAccount(app);
        GetAccessToken.getAccessToken(new IAccessToken() {
            @Override
            public void onTokenRecieved(String token) {
                Utils.getInstance().getRates(app);
            }
        });
        // Polls for up to 20 seconds until at least one rate row exists; the first test reads
        // per-contact rates from this table.
        StartHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DataBase.getInstance(app).getRatesRecordsCount() > 0;
            }
        }, 20000);
        // setup() takes the launcher screen to resumed; it starts the main screen some time later,
        // so the started intent is polled for rather than read at once.
        final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        StartHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek leaves the intent queued, so getNextStartedActivity after the wait can
                // still take it.
                return shadowOf(splash).peekNextStartedActivity() != null;
            }
        }, 20000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The main screen is built from the launcher's own intent, so any extras it put there
        // reach the main screen.
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    @Test
    public void contactsTabListsThePhonesContactsWithTheirRates() throws Exception {
        AllContactsFragment all = page(main, AllContactsFragment.class);
        // Expected order is by display name, with the name that starts with a digit ahead of the
        // letters.
        waitForNames(all, "24h Taxi", "Bob Jones", "Carol White", "Dave Patel", "Diana Ross", "Mary Jones");
        View bob = row(all, "Bob Jones");
        // Two contacts show different rates, so the rate is chosen per contact and not shared by
        // the whole list.
        assertEquals("0.02", text(bob, R.id.list_item_fragment_all_contact_rate));
        assertEquals("0.09", text(row(all, "Dave Patel"), R.id.list_item_fragment_all_contact_rate));
        // textLetters holds the row's section letter, the first letter of its name.
        assertEquals("B", text(bob, R.id.textLetters));
    }

    @Test
    public void syncMarksTheAppUsersForTheAppUsersPage() throws Exception {
        // The result is asserted, so a start that requested no sync fails here rather than at the
        // set comparison below.
        assertTrue("the start requests a contacts sync", StartHelper.runRequestedSync(30000));
        // The sync stores contact-provider ids; contactId looks each up by display name, so the
        // expectation does not depend on the ids the provider assigned.
        assertEquals(new HashSet<String>(Arrays.asList(contactId("Bob Jones"), contactId("Carol White"))),
                AppPreferences.instance().getDelightContactIdSet());
        // The app-user check reads the marks the sync left on the contacts.
        assertTrue(Utils.isDelightContact("+447700900321", main));
        // A number that belongs to no marked contact reads as not an app user.
        assertFalse(Utils.isDelightContact("+94771234567", main));
        // The stored numbers keep the spacing the contact was saved with, while isDelightContact
        // above takes the bare +digits form.
        assertTrue(AppPreferences.instance().getDelightNumbersString().contains("+44 7700 900456"));
        // A Contacts tab opened after the sync lists only the app users on its second page.
        reopenContactsTab();
        waitForNames(page(main, DelightContactsFragment.class), "Bob Jones", "Carol White");
    }

    @Test
    public void searchFiltersEachList() throws Exception {
        // The result is not asserted here; the sync only needs to have run before the tab is
        // reopened.
        StartHelper.runRequestedSync(30000);
        reopenContactsTab();
        AllContactsFragment all = page(main, AllContactsFragment.class);
        DelightContactsFragment users = page(main, DelightContactsFragment.class);
        waitForNames(users, "Bob Jones", "Carol White");
        // Letters: a name, or a word of it, starting with them.
        type(all, "jo");
        // The query matches the start of a later word in the name, not only the first word.
        waitForNames(all, "Bob Jones", "Mary Jones");
        // Each page keeps its own search: typing on the all-contacts page leaves the app-users
        // page unfiltered.
        assertEquals(Arrays.asList("Bob Jones", "Carol White"), names(users));
        // Anything else goes to the provider's filter as it is: here a number.
        type(all, "+94");
        waitForNames(all, "Dave Patel");
        type(users, "car");
        waitForNames(users, "Carol White");
        // An empty query brings back the full, unfiltered list.
        type(all, "");
        waitForNames(all, "24h Taxi", "Bob Jones", "Carol White", "Dave Patel", "Diana Ross", "Mary Jones");
    }

    @Test
    public void tappingAContactOpensItsScreen() throws Exception {
        StartHelper.runRequestedSync(30000);
        reopenContactsTab();
        AllContactsFragment all = page(main, AllContactsFragment.class);
        waitForNames(all, "24h Taxi", "Bob Jones", "Carol White", "Dave Patel", "Diana Ross", "Mary Jones");

        tap(all, "Carol White");
        // open stops the main screen before the contact screen is built, as the system does when a
        // screen covers it.
        ContactActivity carol = open(ContactActivity.class);
        assertEquals("Carol White", ((TextView) carol.findViewById(R.id.screens_contact_name)).getText().toString());
        ViewGroup numbers = (ViewGroup) carol.findViewById(R.id.screens_contact_numbers);
        // One number row for each number saved for that contact.
        assertEquals(2, numbers.getChildCount());
        assertEquals("+44 7700 900321", text(numbers.getChildAt(0), R.id.screens_contact_number_tv));
        assertEquals(View.VISIBLE, carol.findViewById(R.id.screens_contact_share_balance).getVisibility());
        // The chat button passes the number without the spaces the row shows: the extra is the
        // bare +digits form.
        numbers.getChildAt(0).findViewById(R.id.screens_contact_chat_btn).performClick();
        Intent chat = shadowOf(carol).getNextStartedActivity();
        assertEquals(App2AppChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("+447700900321", chat.getStringExtra("ContactNo"));
        back();

        // Not an app user: no balance to share.
        tap(all, "Dave Patel");
        ContactActivity dave = open(ContactActivity.class);
        // The share-balance button is removed from the layout, not just hidden, for someone who is
        // not an app user.
        assertEquals(View.GONE, dave.findViewById(R.id.screens_contact_share_balance).getVisibility());
        back();

        // The app-users page opens the contact screen too.
        DelightContactsFragment users = page(main, DelightContactsFragment.class);
        waitForNames(users, "Bob Jones", "Carol White");
        tap(users, "Bob Jones");
        ContactActivity bob = open(ContactActivity.class);
        assertEquals("Bob Jones", ((TextView) bob.findViewById(R.id.screens_contact_name)).getText().toString());
        assertEquals(View.VISIBLE, bob.findViewById(R.id.screens_contact_share_balance).getVisibility());
        back();

        // The profile link sits on the all-contacts page; its start is read from the main screen's
        // queue because the page's activity is the main screen.
        all.getView().findViewById(R.id.logged_in_contact).performClick();
        assertEquals(ProfileActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theDialPadAddsANewNumberToTheContacts() throws Exception {
        // Tab index 2 is the dial pad; its views are found on the main screen, which hosts every
        // tab's fragment.
        selectTab(2);
        EditText number = (EditText) main.findViewById(R.id.fragment_dial_pad_edit_text);
        TextView add = (TextView) main.findViewById(R.id.add_number_tv);
        number.setText("+447700900999");
        // ACTION_INSERT with the raw-contacts type asks the system's contact editor for a new
        // contact, with the typed number prefilled.
        add.performClick();
        Intent insert = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(ContactsContract.RawContacts.CONTENT_TYPE, insert.getType());
        assertEquals("+447700900999", insert.getCharSequenceExtra(ContactsContract.Intents.Insert.PHONE).toString());

        // A number the contacts have already: its name is shown and nothing is added.
        number.setText("+447700900456");
        // The label changes without idling the looper, so it follows the text change directly.
        assertEquals("Bob Jones", add.getText().toString());
        add.performClick();
        // No activity is started; a dialog with the message below is shown instead.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("Number already exists in contacts", dialogMessage());
    }

    // ------------------------------------------------------------------ helpers

    /** The screen the main screen started, over it. */
    private <T extends android.app.Activity> T open(Class<T> cls) throws Exception {
        // The main screen must leave the resumed state first; StartHelper.startNext then returns
        // the screen of the given class.
        mainScreen.pause().stop();
        return StartHelper.startNext(main, cls);
    }

    /** Back from a screen over the main screen. */
    private void back() throws Exception {
        // restart then resume brings the main screen back to the front; the idle lets work queued
        // by resuming run before the next check.
        mainScreen.restart().resume();
        StartHelper.idle(300);
    }

    /** Another tab, then Contacts again: a new Contacts tab reads the contacts afresh. */
    private void reopenContactsTab() throws Exception {
        // The lists reload after the sync; they settle before the tab changes.
        StartHelper.idle(1000);
        // Index 1 is any tab other than Contacts, which is index 0.
        selectTab(1);
        selectTab(0);
    }

    /** Types into the page's search box, as a person does after tapping the search hint. */
    private static void type(Fragment page, String text) throws Exception {
        // Clicking the hint hides it, so on later calls for the same page the text is set straight
        // away.
        View hint = page.getView().findViewById(R.id.contact_search_hint_layout);
        if (hint.getVisibility() == View.VISIBLE) {
            hint.performClick();
        }
        ((EditText) page.getView().findViewById(R.id.searchView).findViewById(androidx.appcompat.R.id.search_src_text)).setText(text);
    }

    /** Taps the contact's row, as a touch does (the list reads the row's id first). */
    private static void tap(Fragment page, String name) throws Exception {
        // The adapter position is used, not a child index on screen, so the row need not be laid
        // out.
        int pos = names(page).indexOf(name);
        assertTrue("the list holds " + name, pos >= 0);
        // Child 0 of the sticky-headers view is the ListView inside it, whose performItemClick
        // dispatches to the item-click listener.
        ListView l = (ListView) list(page).getChildAt(0);
        l.performItemClick(row(page, name), pos, l.getItemIdAtPosition(pos));
        StartHelper.idle(200);
    }

    private static String dialogMessage() {
        // The latest dialog shown anywhere in the app; a null fails with a message rather than a
        // NullPointerException further on.
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull("a dialog is shown", d);
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private void selectTab(int position) throws Exception {
        ((com.google.android.material.tabs.TabLayout) main.findViewById(R.id.main_tab_layout)).getTabAt(position).select();
        StartHelper.idle(300);
    }

    private static String contactId(String name) {
        // Exact match on display name; if two contacts share a name, whichever the provider
        // returns first is taken.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID}, ContactsContract.Contacts.DISPLAY_NAME + " = ?",
                new String[]{name}, null);
        // moveToFirst is false when no contact has that name, and the name becomes the failure
        // message.
        assertTrue(name, c.moveToFirst());
        String id = c.getString(0);
        c.close();
        return id;
    }

    static <T extends Fragment> T page(MainActivity main, Class<T> cls) throws Exception {
        // The short idle lets pending fragment transactions finish before the managers are read.
        StartHelper.idle(200);
        Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        assertTrue("the Contacts tab is shown", tab instanceof ContactsFragment);
        // The pages are child fragments of the Contacts tab; the first one of the requested class
        // is returned.
        for (Fragment f : tab.getChildFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        throw new AssertionError("no " + cls.getSimpleName() + " page");
    }

    private static StickyListHeadersListView list(Fragment page) {
        // Both pages use this list id, so one lookup serves either page.
        return (StickyListHeadersListView) page.getView().findViewById(R.id.fragment_all_contacts_sticky_list);
    }

    /** The names the page's list holds, in order. */
    private static List<String> names(Fragment page) {
        List<String> names = new ArrayList<String>();
        StickyListHeadersListView l = list(page);
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            // Column 2 of each cursor row is read as the display name, so every name check depends
            // on that column's position.
            names.add(((Cursor) l.getAdapter().getItem(i)).getString(2));
        }
        return names;
    }

    private static void waitForNames(final Fragment page, String... expected) throws Exception {
        // Polls for up to 10 seconds; if waitFor throws AssertionError, the lists are compared
        // once more with assertEquals, whose message shows both, and a list that matched just
        // after the timeout still passes.
        final List<String> want = Arrays.asList(expected);
        try {
            StartHelper.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return want.equals(names(page));
                }
            }, 10000);
        } catch (AssertionError e) {
            assertEquals(want, names(page));
        }
    }

    /** The contact's row, as the list shows it when scrolled to it. */
    private static View row(Fragment page, String name) {
        int pos = names(page).indexOf(name);
        assertTrue("the list holds " + name, pos >= 0);
        StickyListHeadersListView l = list(page);
        // A null convertView makes the adapter build a fresh row, so the row need not be on
        // screen; child 0, the inner ListView, serves as its parent.
        return l.getAdapter().getView(pos, null, (ViewGroup) l.getChildAt(0));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
