/*
 * Drives the account tab, and the screens reached from it, under Robolectric against a backend
 * that is started before each test and whose balance a test may set or read, or which it may stop.
 * Each test builds MainActivity, taps a tile and follows the intent recorded by the activity's
 * shadow into the next screen. It then waits on the screen's text, its dialogs, the stored
 * preferences or the backend's balance, because the screens' requests answer in the background.
 * Private helpers find views by text, scroll lists until a row is laid out, tap list rows and
 * dialog items, and type keys one at a time.
 */
package com.cyvivan.calling;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvivan.calling.common.api.FlagsUtils;
import com.cyvivan.calling.common.api.GetAccessToken;
import com.cyvivan.calling.common.api.IAccessToken;
import com.cyvivan.calling.common.api.model.FlagModel;
import com.cyvivan.calling.common.api.preferences.AppPreferences;
import com.cyvivan.calling.sync.SyncUtils;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The account tab and the screens its tiles open: bundles, numbers, top-ups, sharing, caller id, referral, profile. */
@RunWith(RobolectricTestRunner.class)
public class AccountServicesTest {

    /**
     * Reassigned before each test by signedIn. Tests set its balance before opening a screen so
     * that screen's first request sees the new value, and read it back to learn what a purchase
     * cost.
     */
    private BackendStandIn backend;

    /** The state sign-in leaves (PinNumberActivity) for the stand-in's account, and a fresh access token. */
    @Before
    public void signedIn() throws Exception {
        // Started before the preferences and the token request, since the token request at the end
        // of this method expects an answer from it.
        backend = StartHelper.startHosts();
        AppPreferences p = AppPreferences.instance();
        // Both login flags are set here; the support test later asserts that logging out turns
        // getIsLoginSucess false again.
        p.setIsLoginSucess(true);
        p.setIsLogin(true);
        // The referral test expects this account id inside the invite link's data, and the support
        // test expects logout to clear it, so changing it means changing those assertions.
        p.setAccountId("100234");
        p.setMobileNumber("447700900123");
        p.setCurrencyCode("GBP");
        // Every balance assertion uses this symbol as its prefix; the account tab, for example,
        // must show it followed by backend.getBalance().
        p.setCurrencySymbol("£");
        p.setCountryCode("+44");
        // The referral test expects this value, with the currency symbol, in its headline text.
        p.setReferalCode("2.00");
        p.saveName("Alice");
        p.saveEmail("alice@example.com");
        // profile() waits for this landline to appear, and the caller id tests expect it among the
        // numbers offered.
        p.saveLandlineNumber("+442079460123");
        // A one-element array lets the anonymous callback set the flag, since a plain local
        // boolean could not be assigned from inside it.
        final boolean[] token = {false};
        GetAccessToken.getAccessToken(new IAccessToken() {
            @Override
            public void onTokenRecieved(String t) {
                token[0] = true;
            }
        });
        // Setup waits up to 15000 until the token callback has run, so no test starts before the
        // token has arrived.
        StartHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return token[0];
            }
        }, 15000);
    }

    @Test
    public void accountTabShowsBalanceAndOpensEachScreen() throws Exception {
        MainActivity main = accountTab();
        // The backend starts each test at 12.50, the figure the purchase tests subtract from.
        assertEquals("£12.50", ((TextView) main.findViewById(R.id.current_bal)).getText().toString());
        // tiles and screens are parallel arrays, so entry i of one must open entry i of the other,
        // and both must change together. Three tiles open AccessNumberActivity.
        int[] tiles = {R.id.layout_invite_earn, R.id.layout_add_balance, R.id.layout_free_roaming, R.id.layout_share_balance,
                R.id.layout_landline_number, R.id.layout_mobile_number, R.id.layout_buy_bundle, R.id.network_settings_layout,
                R.id.my_cards_layout, R.id.payments_layout, R.id.international_topup_layout, R.id.layout_support};
        Class<?>[] screens = {ReferalEarn.class, AddCreditActivity.class, FreeRoamingActivity.class, ShareBalanceActivity.class,
                AccessNumberActivity.class, AccessNumberActivity.class, BundlesActivity.class, NetworkSettings.class,
                SavedCardsActivity.class, PaymentHistoryActivity.class, AccessNumberActivity.class, SupportScreenActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            Intent next = click(main, tiles[i]);
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Each target is also built and set up from the recorded intent, so a screen that
            // crashes on the extras it receives fails this test.
            Robolectric.buildActivity(screens[i].asSubclass(Activity.class), next).setup();
        }
    }

    @Test
    public void buyBundlesFromBalanceWithRecipientValidation() throws Exception {
        BundlesActivity bundles = open(R.id.layout_buy_bundle, BundlesActivity.class);
        // A bundle for the caller's own minutes is bought after one confirmation.
        RecyclerView list = (RecyclerView) bundles.findViewById(R.id.bundles_recyclerview);
        // scrollTo returns the whole row, so the purchase button is looked up inside that bundle's
        // row and not anywhere in the list.
        scrollTo(list, "UK 100").findViewById(R.id.purchase_bundle_tv).performClick();
        waitText(bundles, "Proceed").performClick();
        // The balance goes from 12.50 to 7.50, so this bundle costs 5.00. The later purchase for
        // another number ends at 4.50, a further 3.00.
        waitBalance("7.50");
        waitText(bundles, "OK").performClick();

        // A bundle for another number opens the validation: too short, a number the stand-in refuses, then one it takes.
        View row = scrollTo(list, "Sri Lanka Mobile 60");
        row.findViewById(R.id.purchase_bundle_tv).performClick();
        EditText number = (EditText) row.findViewById(R.id.recipient_contact_no);
        final View proceed = row.findViewById(R.id.proceedBtn);
        // Proceed starts hidden. The wait further down shows that only a validated number reveals
        // it.
        assertFalse(proceed.isShown());
        number.setText("12345");
        row.findViewById(R.id.validateBtn).performClick();
        waitText(bundles, "Enter valid Number");
        waitText(bundles, "OK").performClick();
        number.setText("447700900456");
        row.findViewById(R.id.validateBtn).performClick();
        // The twelve-digit number passes the length check but the backend refuses it, and the
        // message shows it with a plus sign added.
        waitText(bundles, "+447700900456 cannot receive Sri Lanka Mobile 60");
        waitText(bundles, "OK").performClick();

        // A number picked from the contacts: an international one is kept, a local one gets the bundle country's code.
        row.findViewById(R.id.contactbook_iv).performClick();
        // startNext gives the picker the bundles screen launched. Its result is then handed back
        // by hand through receiveResult, because Robolectric does not deliver results between
        // activities.
        AllContactsActivity picker = StartHelper.startNext(bundles, AllContactsActivity.class);
        // A local number is handed to getContacts directly. 0771234567 comes back as +94771234567:
        // the leading zero is replaced by the code of the bundle's country.
        picker.getContacts(new ArrayList<String>(Arrays.asList("0771234567")));
        Shadows.shadowOf(bundles).receiveResult(new Intent(bundles, AllContactsActivity.class),
                Shadows.shadowOf(picker).getResultCode(), Shadows.shadowOf(picker).getResultIntent());
        assertEquals("+94771234567", number.getText().toString());
        row.findViewById(R.id.contactbook_iv).performClick();
        picker = StartHelper.startNext(bundles, AllContactsActivity.class);
        clickRow(picker, "Dave Patel");
        Shadows.shadowOf(bundles).receiveResult(new Intent(bundles, AllContactsActivity.class),
                Shadows.shadowOf(picker).getResultCode(), Shadows.shadowOf(picker).getResultIntent());
        // A contact that already carries a plus and a country code is kept exactly as stored,
        // spaces included, so validation must accept a formatted number.
        assertEquals("+94 77 123 4567", number.getText().toString());
        row.findViewById(R.id.validateBtn).performClick();
        // Validation answers in the background, so proceed is clicked only once it is shown.
        StartHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return proceed.isShown();
            }
        }, 15000);
        proceed.performClick();
        waitText(bundles, "Proceed").performClick();
        waitBalance("4.50");
    }

    @Test
    public void bundleFromCountryRatesOffersTopUpWhenBalanceIsShort() throws Exception {
        // With only 1.00 the chosen bundle cannot be paid from the balance, so the screen offers a
        // top-up instead of buying.
        backend.setBalance("1.00");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.main_tab_layout)).getTabAt(3).select();
        StartHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.country_list) != null;
            }
        }, 10000);
        AdapterView<?> countries = listIn(main.findViewById(R.id.country_list));
        // Countries are matched by the FlagModel items' getCountryName, so the click position does
        // not depend on list order.
        for (int i = 0; i < countries.getCount(); i++) {
            if ("United Kingdom".equals(((FlagModel) countries.getItemAtPosition(i)).getCountryName())) {
                countries.performItemClick(null, i, i);
            }
        }
        RateListIndividualActivity rates = StartHelper.startNext(main, RateListIndividualActivity.class);
        scrollTo((RecyclerView) rates.findViewById(R.id.bundles_recyclerview), "100 mins")
                .findViewById(R.id.bundle_pay_button).performClick();
        waitText(rates, "OK").performClick();
        waitText(rates, "Top up").performClick();
        assertEquals(AddCreditActivity.class.getName(), nextStarted(rates).getComponent().getClassName());
        // The balance is still 1.00, so the refused purchase charged nothing.
        assertEquals("1.00", backend.getBalance());
    }

    @Test
    public void buyLandlineAndMobileNumbers() throws Exception {
        // 20.00 covers both numbers: 20.00 - 4.99 = 15.01 after the landline, then 15.01 - 7.99 =
        // 7.02 after the mobile.
        backend.setBalance("20.00");
        AccessNumberActivity intro = open(R.id.layout_landline_number, AccessNumberActivity.class);
        waitText(intro, "2");
        intro.findViewById(R.id.get_started_btn).performClick();
        PurchaseLandlineNumberActivity landline = StartHelper.startNext(intro, PurchaseLandlineNumberActivity.class);
        RecyclerView choices = (RecyclerView) landline.findViewById(R.id.recyclerview);
        // Country, then area, then number are chosen in the same RecyclerView, whose contents
        // change after each tap; scrollTo waits for each new row to appear.
        scrollTo(choices, "United Kingdom").performClick();
        scrollTo(choices, "London").performClick();
        scrollTo(choices, "442079460555").performClick();
        PurchaseScreenActivityConfirmation confirm = StartHelper.startNext(landline, PurchaseScreenActivityConfirmation.class);
        // The price shown on the confirmation is what the 15.01 balance below follows from.
        assertEquals("4.99", ((TextView) confirm.findViewById(R.id.amount_tv)).getText().toString());
        confirm.findViewById(R.id.confirm_btn).performClick();
        waitText(confirm, "OK").performClick();
        waitBalance("15.01");

        // open builds a fresh MainActivity, so the mobile flow starts from a new account tab.
        intro = open(R.id.layout_mobile_number, AccessNumberActivity.class);
        intro.findViewById(R.id.get_started_btn).performClick();
        PurchaseMobileNumberActivity mobile = StartHelper.startNext(intro, PurchaseMobileNumberActivity.class);
        choices = (RecyclerView) mobile.findViewById(R.id.recyclerview);
        scrollTo(choices, "United Kingdom").performClick();
        scrollTo(choices, "447700900888").performClick();
        confirm = StartHelper.startNext(mobile, PurchaseScreenActivityConfirmation.class);
        confirm.findViewById(R.id.confirm_btn).performClick();
        waitText(confirm, "OK").performClick();
        waitBalance("7.02");
    }

    @Test
    public void numberAndTopUpIntrosGateOnTheBalance() throws Exception {
        // 1.50 is below the landline's 4.99 price, so Get started leads to the Top Up dialog
        // instead of the purchase.
        backend.setBalance("1.50");
        AccessNumberActivity intro = open(R.id.layout_landline_number, AccessNumberActivity.class);
        waitText(intro, "2");
        intro.findViewById(R.id.get_started_btn).performClick();
        waitText(intro, "Top Up").performClick();
        assertEquals(AddCreditActivity.class.getName(), nextStarted(intro).getComponent().getClassName());
        // Choosing Top Up both starts AddCreditActivity and finishes the intro.
        assertTrue(intro.isFinishing());

        // International top-up has no cost to compare: 1.50 is enough, but below 1 every intro refuses.
        intro = open(R.id.international_topup_layout, AccessNumberActivity.class);
        assertEquals(InternationalTopUpActivity.class.getName(), click(intro, R.id.get_started_btn).getComponent().getClassName());
        // 0.50 falls below 1, the floor that applies even to the top-up intro.
        backend.setBalance("0.50");
        intro = open(R.id.international_topup_layout, AccessNumberActivity.class);
        intro.findViewById(R.id.get_started_btn).performClick();
        waitText(intro, "Top Up");
        // No activity was started: the dialog is the only outcome while the balance is below the
        // floor.
        assertNull(Shadows.shadowOf(intro).getNextStartedActivity());
    }

    /** Get started with the number's cost not known (its request failed) opens the purchase; the cost is compared once known. */
    @Test
    public void numberIntroWithoutAKnownCostOpensThePurchase() throws Exception {
        // The cost is cleared and a balance stored locally, and then the backend is stopped, so
        // the intro's own requests cannot refill the cost.
        AppPreferences.instance().setAccessNumberCost(null);
        AppPreferences.instance().setBalanceInfo("12.50");
        backend.stop();
        // The intro is built directly with the screen extra instead of through open, because open
        // waits for the toolbar to show the backend's balance.
        AccessNumberActivity intro = Robolectric.buildActivity(AccessNumberActivity.class,
                new Intent().putExtra("screen", "Landline Number")).setup().get();
        // Two seconds of idle time let the intro's failing requests settle before the tap.
        StartHelper.idle(2000);
        intro.findViewById(R.id.get_started_btn).performClick();
        assertEquals(PurchaseLandlineNumberActivity.class.getName(), nextStarted(intro).getComponent().getClassName());
    }

    @Test
    public void freeRoamingBuysALandlineOrAsksForTopUp() throws Exception {
        FreeRoamingActivity roaming = open(R.id.layout_free_roaming, FreeRoamingActivity.class);
        // The wait needs both the stored balance and a stored number cost, so the tap cannot run
        // before the screen has the values it compares.
        waitStoredBalance(backend.getBalance());
        roaming.findViewById(R.id.buy_landline_number).performClick();
        assertEquals(PurchaseLandlineNumberActivity.class.getName(), nextStarted(roaming).getComponent().getClassName());

        // The second screen must see 1.50, so the wait below is on that value and not on whatever
        // the first screen stored.
        backend.setBalance("1.50");
        roaming = open(R.id.layout_free_roaming, FreeRoamingActivity.class);
        waitStoredBalance("1.50");
        roaming.findViewById(R.id.buy_landline_number).performClick();
        waitText(roaming, "Top Up").performClick();
        assertEquals(AddCreditActivity.class.getName(), nextStarted(roaming).getComponent().getClassName());
    }

    @Test
    public void internationalTopUpToAChosenCountry() throws Exception {
        AccessNumberActivity intro = open(R.id.international_topup_layout, AccessNumberActivity.class);
        intro.findViewById(R.id.get_started_btn).performClick();
        InternationalTopUpActivity topUp = StartHelper.startNext(intro, InternationalTopUpActivity.class);
        topUp.findViewById(R.id.country_name_tv).performClick();
        ChooseCountryActivity choose = StartHelper.startNext(topUp, ChooseCountryActivity.class);
        // The test relies on getAllCountryList giving the same order as the shown list, so
        // Nigeria's index in one is its position in the other.
        List<FlagModel> shown = FlagsUtils.getAllCountryList(choose);
        for (int i = 0; i < shown.size(); i++) {
            if ("Nigeria".equals(shown.get(i).getCountryName())) {
                listIn(choose.findViewById(R.id.country_list_lv)).performItemClick(null, i, i);
            }
        }
        Shadows.shadowOf(topUp).receiveResult(new Intent(topUp, ChooseCountryActivity.class),
                Shadows.shadowOf(choose).getResultCode(), Shadows.shadowOf(choose).getResultIntent());
        assertEquals("+234", ((TextView) topUp.findViewById(R.id.country_code_tv)).getText().toString());
        ((EditText) topUp.findViewById(R.id.number_et)).setText("08031234567");
        topUp.findViewById(R.id.activity_continue_button).performClick();

        final InternationalTopUpDetailsActivity details = StartHelper.startNext(topUp, InternationalTopUpDetailsActivity.class);
        // The number typed with its leading zero is shown without it after the code: 08031234567
        // becomes +234 8031234567.
        assertEquals("+234 8031234567", ((TextView) details.findViewById(R.id.numberTv)).getText().toString());
        waitText(details, "NGN 1000 for £2.00");
        details.findViewById(R.id.activity_continue_button).performClick();
        // The test waits for the details screen to finish before looking for the result screen it
        // started.
        StartHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return details.isFinishing();
            }
        }, 15000);
        InternationalTopResponseActivity result = StartHelper.startNext(details, InternationalTopResponseActivity.class);
        // 12.50 minus the 2.00 charged gives the 10.50 in the message.
        assertEquals("NGN 1000 for £2.00 has been sent to +2348031234567. Your balance is now £10.50",
                ((TextView) result.findViewById(R.id.trans_successfull_tv)).getText().toString());
        Intent main = click(result, R.id.trans_done);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // CLEAR_TOP with SINGLE_TOP returns to the existing main screen and closes the screens
        // above it, instead of stacking a second one.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, main.getFlags());
    }

    /** A contact's number, local or with the country's code, fills the user's country and the number without its prefix. */
    @Test
    public void internationalTopUpTakesAPickedContactsNumber() throws Exception {
        AccessNumberActivity intro = open(R.id.international_topup_layout, AccessNumberActivity.class);
        intro.findViewById(R.id.get_started_btn).performClick();
        InternationalTopUpActivity topUp = StartHelper.startNext(intro, InternationalTopUpActivity.class);
        for (String picked : new String[]{"07700900456", "447700900456"}) {
            topUp.findViewById(R.id.choose_contact).performClick();
            // The launched request is taken from the shadow so that the result can be fed back
            // against it, with contactList holding the one picked number.
            Intent request = Shadows.shadowOf(topUp).getNextStartedActivity();
            Shadows.shadowOf(topUp).receiveResult(request, 456,
                    new Intent().putStringArrayListExtra("contactList", new ArrayList<String>(Arrays.asList(picked))));
            assertEquals("United Kingdom", ((TextView) topUp.findViewById(R.id.country_name_tv)).getText().toString());
            assertEquals("+44", ((TextView) topUp.findViewById(R.id.country_code_tv)).getText().toString());
            // picked is the assertion message, so a failure names the input that broke. Both
            // 07700900456 and 447700900456 must end as 7700900456.
            assertEquals(picked, "7700900456", ((EditText) topUp.findViewById(R.id.number_et)).getText().toString());
        }
    }

    @Test
    public void shareBalanceWithAnAppUserAndItsAmountRules() throws Exception {
        // Sign-in leaves a contacts sync that finds the app users among the contacts.
        SyncUtils.CreateSyncAccount(RuntimeEnvironment.getApplication());
        SyncUtils.TriggerRefresh();
        StartHelper.runRequestedSync(30000);
        ShareBalanceActivity eligible = open(R.id.layout_share_balance, ShareBalanceActivity.class);
        clickRow(eligible, "Bob Jones");
        final ShareBalanceActivity share = StartHelper.startNext(eligible, ShareBalanceActivity.class);
        assertEquals("+44 7700 900456", ((TextView) share.findViewById(R.id.number_contact)).getText().toString());
        EditText amount = (EditText) share.findViewById(R.id.text_share_amount);

        // Typed key by key: a fourth digit gets a point before it, and at most two decimals are taken.
        keys(amount, "1234");
        assertEquals("123.4", amount.getText().toString());
        amount.setText("");
        keys(amount, "1.259");
        assertEquals("1.25", amount.getText().toString());
        // Fewer than four characters are refused until Done pads them.
        amount.setText("");
        keys(amount, "12");
        share.findViewById(R.id.btn_proceed).performClick();
        waitText(share, "Please enter valid amount.");
        waitText(share, "Ok").performClick();
        // Done pads 12 to 12.00, which then meets the four-character minimum.
        amount.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("12.00", amount.getText().toString());
        // More than the balance offers a top-up and sends nothing.
        amount.setText("20.00");
        share.findViewById(R.id.btn_proceed).performClick();
        waitText(share, "Top Up");
        waitText(share, "OK").performClick();

        amount.setText("2.50");
        share.findViewById(R.id.btn_proceed).performClick();
        // 12.50 - 2.50 = 10.00. The number appears here without the spaces the contact screen
        // shows.
        waitText(share, "£2.50 has been shared with +447700900456. Your balance is now £10.00");
        waitText(share, "OK").performClick();
        StartHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return share.isFinishing();
            }
        }, 15000);
        // The finished share screen leaves RESULT_OK for the screen that opened it.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(share).getResultCode());
    }

    @Test
    public void setCallerIdFromTheNumbersNotExpired() throws Exception {
        NetworkSettings settings = open(R.id.network_settings_layout, NetworkSettings.class);
        settings.findViewById(R.id.set_caller_id_outer_layout).performClick();
        SetCallerIdActivity callerId = StartHelper.startNext(settings, SetCallerIdActivity.class);
        callerId.findViewById(R.id.all_contacts_layout).performClick();
        final RecyclerView numbers = (RecyclerView) callerId.findViewById(R.id.access_numbers_recyclerview);
        // The adapter is set only when the numbers arrive, so its presence marks the end of the
        // load.
        StartHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return numbers.getAdapter() != null;
            }
        }, 15000);
        // The own mobile number first, then the landline valid until 2030; the mobile number that expired in 2024 is left out.
        assertEquals(2, numbers.getAdapter().getItemCount());
        // This scrollTo only checks that the own mobile number is listed.
        scrollTo(numbers, "+447700900123");
        scrollTo(numbers, "+442079460123").performClick();
        waitText(callerId, "+442079460123 is now your caller ID for all contacts");
        waitText(callerId, "OK").performClick();

        // For one contact: picked from the contacts, then a number from the sheet.
        callerId.findViewById(R.id.individual_contact_layout).performClick();
        clickRow(callerId, "Bob Jones");
        View sheetRow = waitText(callerId, "+447700900123");
        // The test assumes the text view sits directly inside a row that is a direct child of the
        // sheet's RecyclerView. The sheet offers the same two numbers as the list.
        assertEquals(2, ((RecyclerView) sheetRow.getParent().getParent()).getAdapter().getItemCount());
        // rowOf climbs to the row, so the tap reaches the item's own click listener and not just
        // the text view.
        rowOf(sheetRow).performClick();
        waitText(callerId, "+447700900123 is now your caller ID for Bob Jones");
    }

    @Test
    public void referAFriendSharesTheInviteLink() throws Exception {
        final ReferalEarn refer = open(R.id.layout_invite_earn, ReferalEarn.class);
        // The headline takes the referral value stored in signedIn, with the currency symbol.
        assertEquals("Earn up to £2.00 credit for every friend you refer",
                ((TextView) refer.findViewById(R.id.refer_earn_freecredit_text)).getText().toString());
        final TextView link = (TextView) refer.findViewById(R.id.link_text_display);
        // The link is filled in the background, so any text at all marks it ready.
        StartHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return link.getText().length() > 0;
            }
        }, 15000);
        // No Branch service answers here, so Branch hands back its long link; it carries the account id as the referral id.
        Uri uri = Uri.parse(link.getText().toString());
        // The data query parameter is Base64-encoded JSON, and its canonical identifier must equal
        // the account id set in signedIn.
        String data = new String(Base64.getDecoder().decode(uri.getQueryParameter("data")), "UTF-8");
        assertEquals("100234", new JSONObject(data).getString("$canonical_identifier"));
        assertEquals("referral", uri.getQueryParameter("channel"));
        // The share button's intent wraps the actual send intent in EXTRA_INTENT. Its text is the
        // invite string, a newline and a space, then the link.
        Intent sent = click(refer, R.id.btn_share_applink).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(refer.getString(R.string.invite_content) + "\n " + link.getText(), sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void profileShowsAndSavesNameEmailAndNumbers() throws Exception {
        ProfileActivity profile = profile();
        final EditText name = (EditText) profile.findViewById(R.id.profile_name_et);
        final EditText email = (EditText) profile.findViewById(R.id.profile_email_et);
        // Waiting on the email text covers the profile load, and the name is checked only after
        // it.
        waitText(profile, "alice@example.com");
        assertEquals("Alice", name.getText().toString());
        View landline = scrollTo((RecyclerView) profile.findViewById(R.id.landline_numbers_recyclerview), "+442079460123");
        // The validity is shown as the stored year-month-day string for the number.
        assertEquals("2030-03-31", ((TextView) landline.findViewById(R.id.access_number_validity)).getText().toString());
        scrollTo((RecyclerView) profile.findViewById(R.id.delight_numbers_recyclerview), "+447700900777");

        // Edit: a wrong email is refused on the screen, a right one is saved by the stand-in.
        profile.findViewById(R.id.edit).performClick();
        name.setText("Alicia");
        email.setText("alicia.mail.example");
        profile.findViewById(R.id.done).performClick();
        // The address without an @ is refused on the screen with an error set on the field.
        assertEquals("Enter Valid E-mail", email.getError().toString());
        email.setText("alicia@example.com");
        profile.findViewById(R.id.done).performClick();
        // The wait needs both the stored name and a disabled field, so it proves the save answered
        // and the screen left edit mode.
        StartHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Alicia".equals(AppPreferences.instance().getName()) && !name.isEnabled();
            }
        }, 15000);

        // A top-level domain longer than four letters is valid too.
        profile.findViewById(R.id.edit).performClick();
        email.setText("alicia@mail.example");
        profile.findViewById(R.id.done).performClick();
        // A five-letter top-level domain passes, leaving no error on the field.
        assertNull(email.getError());
        StartHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "alicia@mail.example".equals(AppPreferences.instance().getEmail()) && !email.isEnabled();
            }
        }, 15000);
    }

    @Test
    public void profilePhotoFromGalleryOrCameraAndRemoved() throws Exception {
        final ProfileActivity profile = profile();
        // The app's own drawable serves as the picture for both the gallery and the camera
        // results.
        File picture = new File("src/main/res/drawable/gb.png").getAbsoluteFile();
        profile.findViewById(R.id.edit).performClick();
        profile.findViewById(R.id.edit_profile_iv).performClick();
        dialogItem("Choose from Library");
        ShadowActivity.IntentForResult gallery = Shadows.shadowOf(profile).getNextStartedActivityForResult();
        Shadows.shadowOf(profile).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The picture is loaded by Glide in the background; the screen keeps it once it is there.
        final Field picked = ProfileActivity.class.getDeclaredField("mIsCapturedImage");
        picked.setAccessible(true);
        StartHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return picked.getBoolean(profile);
            }
        }, 15000);
        profile.findViewById(R.id.done).performClick();
        // The stored profile url differs for each upload, so waiting on the expected one proves
        // this save reached the backend.
        waitProfileUrl("https://app-api.example/profile-images/100234/1");

        // The camera writes its picture to the file the app names.
        profile.findViewById(R.id.edit).performClick();
        profile.findViewById(R.id.edit_profile_iv).performClick();
        dialogItem("Take Photo");
        ShadowActivity.IntentForResult camera = Shadows.shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The picture is copied to the file the app named before the result arrives, since the
        // camera result intent carries no data.
        Files.copy(picture.toPath(), profile.getPhotoFileUri("PROFILE_IMAGE.jpg").toPath(), StandardCopyOption.REPLACE_EXISTING);
        final Field toSave = ProfileActivity.class.getDeclaredField("mBitmapToSave");
        toSave.setAccessible(true);
        Object fromGallery = toSave.get(profile);
        Shadows.shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        // assertNotSame shows that the camera result replaced the bitmap the gallery pick had set.
        assertNotSame(fromGallery, toSave.get(profile));
        profile.findViewById(R.id.done).performClick();
        waitProfileUrl("https://app-api.example/profile-images/100234/2");

        profile.findViewById(R.id.edit).performClick();
        profile.findViewById(R.id.edit_profile_iv).performClick();
        dialogItem("Remove Photo");
        DeleteProfileImageActivity remove = StartHelper.startNext(profile, DeleteProfileImageActivity.class);
        Shadows.shadowOf(profile).receiveResult(new Intent(profile, DeleteProfileImageActivity.class),
                Shadows.shadowOf(remove).getResultCode(), Shadows.shadowOf(remove).getResultIntent());
        profile.findViewById(R.id.done).performClick();
        waitProfileUrl("");
    }

    @Test
    public void supportOpensLiveChatAndLogsOut() throws Exception {
        SupportScreenActivity support = open(R.id.layout_support, SupportScreenActivity.class);
        assertEquals(LiveChatRegistrationActivity.class.getName(),
                click(support, R.id.screens_support_live_chat).getComponent().getClassName());
        support.findViewById(R.id.acct_support_log_out).performClick();
        Intent login = nextStarted(support);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // NEW_TASK with CLEAR_TASK leaves login as the only activity in its task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        // Logout clears the login flag and the account id that signedIn stored.
        assertFalse(AppPreferences.instance().getIsLoginSucess());
        assertNull(AppPreferences.instance().getAccountId());
    }

    /** The main screen on its account tab, once its toolbar shows the stand-in's balance. */
    private MainActivity accountTab() throws Exception {
        // The account icon switches to the account tab. The wait needs both the support tile to
        // exist and the balance text to match, so a tab showing an older balance is not enough.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.toolbar_account_icon).performClick();
        // Read from the backend on each call, so a test that changed the balance first waits for
        // the new value.
        final String balance = "£" + backend.getBalance();
        StartHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.layout_support) != null
                        && balance.equals(((TextView) main.findViewById(R.id.current_bal)).getText().toString());
            }
        }, 15000);
        return main;
    }

    /** The screen a tile of the account tab opens. */
    private <T extends Activity> T open(int tile, Class<T> screen) throws Exception {
        // Each call builds its own MainActivity, so a test opening two screens uses two main
        // screens.
        MainActivity main = accountTab();
        main.findViewById(tile).performClick();
        return StartHelper.startNext(main, screen);
    }

    /** The profile, opened from the signed-in header of the contacts tab. */
    private ProfileActivity profile() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StartHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The header row is looked for only after the contacts tab has had time to add it.
                return main.findViewById(R.id.logged_in_contact) != null;
            }
        }, 10000);
        main.findViewById(R.id.logged_in_contact).performClick();
        ProfileActivity profile = StartHelper.startNext(main, ProfileActivity.class);
        waitText(profile, "+442079460123");
        return profile;
    }

    private static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Returns the next recorded start, or null if the click started nothing. Reading it takes
        // it off the shadow's queue, so a later read will not return it again.
        return Shadows.shadowOf(a).getNextStartedActivity();
    }

    /** Waits for the activity that a (started, or about to start) to open next. */
    private static Intent nextStarted(final Activity a) throws Exception {
        final Intent[] next = new Intent[1];
        StartHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Read on every poll, because the start may come from a background callback some
                // time after the click.
                next[0] = Shadows.shadowOf(a).getNextStartedActivity();
                return next[0] != null;
            }
        }, 15000);
        return next[0];
    }

    private void waitBalance(final String balance) throws Exception {
        StartHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Compares the backend's balance, not the screen's, so it proves the charge was
                // made.
                return balance.equals(backend.getBalance());
            }
        }, 15000);
    }

    /** Waits until the screen's balance request has stored the balance and the number's cost. */
    private static void waitStoredBalance(final String balance) throws Exception {
        StartHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both values must be stored, since a screen compares the balance with the
                // number's cost.
                return balance.equals(AppPreferences.instance().getBalanceInfo())
                        && AppPreferences.instance().getAccessNumberCost() != null;
            }
        }, 15000);
    }

    private static void waitProfileUrl(final String url) throws Exception {
        StartHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return url.equals(AppPreferences.instance().getProfileUrl());
            }
        }, 15000);
    }

    /** Waits until a view showing text is on the screen or in its dialog, and returns it. */
    private static View waitText(final Activity a, final String text) throws Exception {
        final View[] found = new View[1];
        StartHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The latest dialog is searched first, because its views are not part of the
                // activity's window. The activity is searched only if the dialog has no match.
                Dialog d = ShadowDialog.getLatestDialog();
                if (d != null && d.isShowing()) {
                    found[0] = withText(d.getWindow().getDecorView(), text);
                }
                if (found[0] == null) {
                    found[0] = withText(a.getWindow().getDecorView(), text);
                }
                return found[0] != null;
            }
        }, 15000);
        return found[0];
    }

    /** The first shown view under root whose text is text. */
    private static View withText(View root, String text) {
        // Only shown views count, and the text is trimmed, so hidden duplicates and surrounding
        // spaces cannot give a false match.
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString().trim())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Scrolls the list until a row showing text is laid out, and returns that row. */
    private static View scrollTo(final RecyclerView list, final String text) throws Exception {
        final View[] row = new View[1];
        StartHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Stops at the first match. Each position is scrolled to, and the list is measured
                // and laid out at its current size, so the RecyclerView binds that row without a
                // real frame being drawn.
                for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount() && row[0] == null; i++) {
                    list.scrollToPosition(i);
                    list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
                    list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
                    View found = withText(list, text);
                    // The match is climbed to its row, so callers can find that row's own buttons.
                    row[0] = found == null ? null : rowOf(found);
                }
                return row[0] != null;
            }
        }, 15000);
        return row[0];
    }

    /** The row (child of a RecyclerView or list) that holds v. */
    private static View rowOf(View v) {
        // Stops at the first ancestor whose parent is a RecyclerView or an AdapterView.
        while (!(v.getParent() instanceof RecyclerView) && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Taps the row of the screen's list that shows text, scrolled to as a person would. */
    private static void clickRow(final Activity a, final String text) throws Exception {
        StartHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each row is built through the adapter's getView, so rows not on screen are
                // matched too.
                AdapterView<?> list = listIn(a.getWindow().getDecorView());
                for (int i = 0; list != null && i < list.getCount(); i++) {
                    View row = list.getAdapter().getView(i, null, list);
                    if (textIn(row, text)) {
                        // performItemClick with the built row and its item id fires the list's
                        // item listener, as a tap would.
                        list.performItemClick(row, i, list.getItemIdAtPosition(i));
                        return true;
                    }
                }
                return false;
            }
        }, 15000);
    }

    private static boolean textIn(View v, String text) {
        // Unlike withText, visibility is not checked, because rows built from getView are not
        // attached to the window.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (textIn(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static AdapterView<?> listIn(View v) {
        // The search is depth-first, so the first AdapterView found is returned and nested lists
        // further on are ignored.
        if (v instanceof AdapterView) {
            return (AdapterView<?>) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            AdapterView<?> found = listIn(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Picks the item showing text from the list of the dialog on the screen. */
    private static void dialogItem(String text) {
        AdapterView<?> items = listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        for (int i = 0; i < items.getCount(); i++) {
            // Items are matched by String.valueOf of each adapter item, so a label must equal what
            // the item's toString returns.
            if (text.equals(String.valueOf(items.getItemAtPosition(i)))) {
                items.performItemClick(null, i, i);
                return;
            }
        }
        // A missing label fails the test at once, with no waiting.
        throw new AssertionError("no item " + text);
    }

    /** Types text into the field one key at a time, as the keyboard does. */
    private static void keys(EditText field, String text) {
        for (char c : text.toCharArray()) {
            // Appending one char at a time fires the field's text watcher once per key, which is
            // what applies the point and decimal rules; setText would apply them only once.
            field.getText().append(c);
        }
    }
}
