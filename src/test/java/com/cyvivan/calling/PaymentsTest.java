/*
 * Robolectric tests walk the app's payment screens end to end against the backend that
 * StartHelper.startHosts returns, asserting on screen texts and on the balance the backend
 * reports. setUp stores the preferences sign-in leaves and waits until GetAccessToken has fetched
 * a token, which the screens' requests use. Path helpers chain the screens the way a user does:
 * topUps picks a way to pay, savedCards an amount, newCardForm adds a card and proceed fills and
 * confirms it. next waits for each started activity and starts it. setPaid(true) switches the
 * backend from declining payments to crediting them.
 */
package com.cyvivan.calling;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.cyvivan.calling.common.api.API_Request;
import com.cyvivan.calling.common.api.API_Response;
import com.cyvivan.calling.common.api.GetAccessToken;
import com.cyvivan.calling.common.api.IAccessToken;
import com.cyvivan.calling.common.api.preferences.AppPreferences;
import com.cyvivan.calling.fragments.DeletecardActivity;
import com.cyvivan.calling.fragments.SavedCardsListFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.concurrent.Callable;

import backend.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Top-ups (card, saved card, PayPal, paysafecard, voucher, promo code), autopay, saved cards, payment history, settings. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {

    /**
     * Limit in milliseconds given to every StartHelper.waitFor in this class.
     */
    private static final long WAIT = 20000;
    /** This year: with month 12 an expiry the card form takes (it takes the years up to this one plus 20). */
    private static final String YEAR = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
    /**
     * Text of the declined layout for a card payment while the backend isn't set to paid; both
     * new-card and saved-card paths compare with it.
     */
    private static final String DECLINED = "Your card payment was declined (this stand-in takes no payments)";
    /**
     * Kept to switch payments on with setPaid and to read the balance, which is 12.50 while
     * nothing has been credited.
     */
    private BackendStandIn backend;

    /** The account as sign-in leaves it (PinNumberActivity stores these). */
    @Before
    public void setUp() throws Exception {
        backend = StartHelper.startHosts();
        AppPreferences p = AppPreferences.instance();
        p.setIsLoginSucess(true);
        p.setAccountId("100234");
        p.setMobileNumber("447700900123");
        // GBP is the code the amounts screen hands on with the amount, while the symbol prefixes
        // the amounts shown, as in £10.
        p.setCurrencyCode("GBP");
        p.setCurrencySymbol("£");
        p.setTopupsitecode("MCM");
        p.setTopupappcode("GCM");
        p.setCountryCode("+44");
        p.setTopupcountry("United Kingdom");
        p.setAccessNumber("+442079460018");
        // and the access token it keeps (GetAccessToken stores it)
        final boolean[] token = new boolean[1];
        GetAccessToken.getAccessToken(new IAccessToken() {
            @Override
            public void onTokenRecieved(String t) {
                token[0] = true;
            }
        });
        StartHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return token[0];
            }
        }, WAIT);
    }

    @Test
    public void newCardTopUpIsDeclinedUnpaid() throws Exception {
        // Row 0 of the amounts list is the £5 amount.
        PaymentMethodActivity form = newCardForm(0);
        // The amount and currency of the first row, as the saved-cards screen hands them on.
        assertEquals(5, form.getIntent().getIntExtra("extra_param_1", 0));
        assertEquals("GBP", form.getIntent().getStringExtra("currency"));
        // A Visa test number that passes the card-number check, expiring in December of this year,
        // which the expiry check still accepts.
        proceed(form, "4111111111111111", "12", YEAR, "123", "ann@mail.example");
        TransactionResponseActivity result = next(form, TransactionResponseActivity.class);
        assertEquals(View.VISIBLE, result.findViewById(R.id.transaction_declined_layout).getVisibility());
        assertEquals(DECLINED, text(result, R.id.transaction_declined_tv));
        // A declined payment leaves the balance unchanged.
        assertEquals("12.50", backend.getBalance());
    }

    @Test
    public void paidTopUpsCreditTheAmountChosenWithThePromoBonus() throws Exception {
        // With payments credited, a new-card charge goes through Payment_ThreeDSActivity before
        // the result screen.
        backend.setPaid(true);
        // New card, £5 with the promo code WELCOME10 (10%); the form's auto top-up switch stays on.
        PaymentMethodActivity form = newCardForm(0, "WELCOME10");
        proceed(form, "4111111111111111", "12", YEAR, "123", "ann@mail.example");
        Payment_ThreeDSActivity threeDs = next(form, Payment_ThreeDSActivity.class);
        TransactionResponseActivity result = next(threeDs, TransactionResponseActivity.class);
        assertEquals(View.VISIBLE, result.findViewById(R.id.transaction_success_layout).getVisibility());
        // £5 plus 10% is £5.50, and 12.50 + 5.50 gives the £18.00 balance.
        assertEquals("£5.50 has been added (with a 10% promo bonus). Your balance is now £18.00",
                text(result, R.id.trans_successfull_tv));
        // Only the transaction id's prefix is fixed, so only it is checked.
        assertTrue(text(result, R.id.trans_id).startsWith("MR"));
        // Status 1 with amount 5: the switch left on makes the amount just paid the auto top-up
        // amount.
        waitAutopay("1", "5");

        // Saved card, £10: the amount the saved-cards screen was handed is the one charged.
        SavedCardsActivity saved = savedCards(1);
        payWithSavedCard(saved, "123");
        result = next(saved, TransactionResponseActivity.class);
        // Row 1 is £10 and no promo code was applied this time, so 18.00 + 10.00 = 28.00.
        assertEquals("£10.00 has been added. Your balance is now £28.00", text(result, R.id.trans_successfull_tv));
        assertEquals("28.00", backend.getBalance());
    }

    @Test
    public void cardFormRefusesWhatItsChecksRefuse() throws Exception {
        PaymentMethodActivity form = newCardForm(0);
        Calendar now = Calendar.getInstance();
        // Last month of this year has ended; in January that is month 0, which the month check refuses first.
        int lastMonth = now.get(Calendar.MONTH);
        // Each case is number, month, year, CVV, email and expected message, and each changes one
        // field of a valid card. 4111 is too short, 4111111111111112 differs from the valid number
        // only in its last digit, and this year + 21 is one past the 20-year range. Calendar.MONTH
        // is zero-based, so in May it is 4, meaning April of this year, which has ended.
        String[][] cases = {
                {"4111", "12", YEAR, "123", "ann@mail.example", "Enter Valid Card Number"},
                {"4111111111111111", "13", YEAR, "123", "ann@mail.example", "Enter Valid Month"},
                {"4111111111111111", "12", String.valueOf(now.get(Calendar.YEAR) + 21), "123", "ann@mail.example", "Enter Valid Year"},
                {"4111111111111111", String.valueOf(lastMonth), YEAR, "123", "ann@mail.example",
                        lastMonth == 0 ? "Enter Valid Month" : "Enter Valid Card Expiry Date "},
                {"4111111111111111", "12", YEAR, "12", "ann@mail.example", "Enter Valid CVV Number"},
                {"4111111111111111", "12", YEAR, "123", "ann@mail", "Enter Valid Email Address"},
                {"4111111111111112", "12", YEAR, "123", "ann@mail.example", "Enter Valid Card Number"},
        };
        // The same form is refilled for each case, so a refusal's dialog is closed before the next
        // case.
        for (String[] c : cases) {
            proceed(form, c[0], c[1], c[2], c[3], c[4]);
            // The assertion message names the failing case's number and expiry.
            assertEquals(c[0] + " " + c[1] + "/" + c[2], c[5], message(ShadowDialog.getLatestDialog()));
            answer(DialogInterface.BUTTON_POSITIVE);
        }
        // No case may have started the payment; peek leaves the queue untouched.
        assertNull(Shadows.shadowOf(form).peekNextStartedActivity());
    }

    /** A card expiring in 2030 or later (five years on) is taken by the form and goes on to the payment. */
    @Test
    public void cardFormTakesACardExpiringIn2030OrLater() throws Exception {
        PaymentMethodActivity form = newCardForm(0);
        // Five years on lies within the form's twenty-year range, so the card passes the checks
        // and, with payments not credited, the charge ends declined.
        proceed(form, "4111111111111111", "12", String.valueOf(Integer.parseInt(YEAR) + 5), "123", "ann@mail.example");
        TransactionResponseActivity result = next(form, TransactionResponseActivity.class);
        assertEquals(DECLINED, text(result, R.id.transaction_declined_tv));
    }

    /** A saved-card charge the backend answers with an HTTP error (a token it does not know) leaves the screen open. */
    @Test
    public void savedCardChargeAnsweredWithAnHttpErrorLeavesTheScreenOpen() throws Exception {
        // Row 1 is the £10 amount.
        SavedCardsActivity saved = savedCards(1);
        Fragment list = saved.getSupportFragmentManager().findFragmentById(R.id.screens_fragment_container);
        // The private charge method is called directly by reflection with four strings, skipping
        // the card row's UI.
        Method charge = SavedCardsListFragment.class.getDeclaredMethod("makeSavedCardPayment",
                String.class, String.class, String.class, String.class);
        charge.setAccessible(true);
        AppPreferences.instance().setAccessToken("expired");
        charge.invoke(list, "431111", "202812", "Visa", "123");
        // Three seconds let the reply arrive and be handled before checking that the screen stays
        // open and starts nothing.
        StartHelper.idle(3000);
        assertFalse(saved.isFinishing());
        assertNull(Shadows.shadowOf(saved).peekNextStartedActivity());
    }

    /** The phone is turned while a saved card is charged: the answer reaches a detached list, and the app goes on. */
    @Test
    public void savedCardChargeAnsweredAfterTheScreenIsRecreated() throws Exception {
        backend.setPaid(true);
        // The extras the amounts screen hands on for the £10 amount; from_activity set to the
        // top-up screen's string opens the list in pay mode.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SavedCardsActivity.class)
                .putExtra("from_activity", RuntimeEnvironment.getApplication().getString(R.string.top_up_activity))
                .putExtra("extra_param_1", 10).putExtra("currency", "GBP").putExtra("product_id", 2);
        ActivityController<SavedCardsActivity> controller = Robolectric.buildActivity(SavedCardsActivity.class, intent).setup();
        payWithSavedCard(controller.get(), "123");
        // recreate() replaces the activity while the charge is still out, so its reply reaches the
        // list of the destroyed activity.
        controller.recreate();
        StartHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // 12.50 + 10.00 = 22.50: the charge went through even though its screen was
                // replaced.
                return "22.50".equals(backend.getBalance());
            }
        }, WAIT);
        // Extra idle time lets any work the late reply posts run before checking that the new
        // activity is still open.
        StartHelper.idle(2000);
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void savedCardTopUpIsDeclinedUnpaid() throws Exception {
        SavedCardsActivity saved = savedCards(1);
        // The £10 chosen on the amounts screen is what the saved-cards screen shows.
        assertEquals("£10", text(saved, R.id.amount));
        payWithSavedCard(saved, "123");
        TransactionResponseActivity result = next(saved, TransactionResponseActivity.class);
        assertEquals(DECLINED, text(result, R.id.transaction_declined_tv));
        assertEquals("12.50", backend.getBalance());
    }

    /** An amount tapped while the saved cards can't be fetched can be tapped again once they can. */
    @Test
    public void anAmountCanBeTappedAgainAfterTheSavedCardsRequestFails() throws Exception {
        TopUpsActivity topUps = topUps(R.id.creditcardtxt);
        // The working token is kept so it can be put back once the failure has been seen.
        String token = AppPreferences.instance().getAccessToken();
        AppPreferences.instance().setAccessToken("expired");
        // With the unknown token the saved-cards request fails, and no screen starts.
        clickRow(topUps, R.id.activity_money_list, 0);
        StartHelper.idle(3000);
        assertNull(Shadows.shadowOf(topUps).peekNextStartedActivity());
        AppPreferences.instance().setAccessToken(token);
        // This second tap on the same row has to reach SavedCardsActivity, which shows the failed
        // first tap left the row usable.
        clickRow(topUps, R.id.activity_money_list, 0);
        next(topUps, SavedCardsActivity.class);
    }

    @Test
    public void payPalTopUpEndsUnpaidOnBraintreesError() throws Exception {
        TopUpsActivity topUps = topUps(R.id.paypaltxt);
        clickRow(topUps, R.id.activity_money_list, 0);
        final PayPalActivity payPal = next(topUps, PayPalActivity.class);
        // ProgressDialog is a subclass of AlertDialog, so the instanceof AlertDialog check alone
        // would also match a progress dialog; the wait ends only on the AlertDialog that reports
        // the error.
        StartHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d instanceof android.app.AlertDialog && d.isShowing() && !(d instanceof android.app.ProgressDialog);
            }
        }, WAIT);
        // Confirming the error finishes the PayPal screen without starting a result screen, and
        // the balance stays 12.50.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(payPal.isFinishing());
        assertNull(Shadows.shadowOf(payPal).peekNextStartedActivity());
        assertEquals("12.50", backend.getBalance());
    }

    @Test
    public void paySafeTopUpIsDeclinedUnpaid() throws Exception {
        TopUpsActivity topUps = topUps(R.id.paysafetxt);
        // The amounts screen for paysafecard hides the promo-code field.
        assertEquals(View.INVISIBLE, topUps.findViewById(R.id.promo_layout).getVisibility());
        // Row 2 is the £20 amount, as the paysafecard screen's Amount text confirms.
        clickRow(topUps, R.id.activity_money_list, 2);
        PaySafeActivity paySafe = next(topUps, PaySafeActivity.class);
        assertEquals("Amount: £20", text(paySafe, R.id.screens_pay_safe_amount));
        type(paySafe, R.id.screens_pay_safe_pin, "1234567890123456");
        paySafe.findViewById(R.id.screens_pay_safe_pay).performClick();
        TransactionResponseActivity result = next(paySafe, TransactionResponseActivity.class);
        assertEquals("Your paysafecard payment was declined (this stand-in takes no payments)",
                text(result, R.id.transaction_declined_tv));
    }

    @Test
    public void voucherIsRedeemedOnceAndItsShopsAreListed() throws Exception {
        AddCreditActivity addCredit = Robolectric.buildActivity(AddCreditActivity.class).setup().get();
        addCredit.findViewById(R.id.add_voucher_btn).performClick();
        VoucherActivity voucher = next(addCredit, VoucherActivity.class);
        // The shops list is filled by a request after the screen opens, so its adapter is null
        // until the reply arrives.
        final ListView shops = (ListView) voucher.findViewById(R.id.screens_voucher_stores);
        StartHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shops.getAdapter() != null;
            }
        }, WAIT);
        assertEquals(2, shops.getAdapter().getCount());
        // Each item is a shop's name and address, on two lines.
        assertEquals("Corner Shop\n1 High Street, London E1 6AN", shops.getAdapter().getItem(0));

        // The same PIN twice: the first redeem credits £5 (12.50 + 5.00 = 17.50), the second is
        // refused as used, and the balance stays 17.50.
        String[][] tries = {
                {"123456789012", "£5.00 has been added. Your balance is now £17.50"},
                {"123456789012", "The voucher PIN is not valid or has been used"},
        };
        for (String[] t : tries) {
            type(voucher, R.id.screens_voucher_pin, t[0]);
            voucher.findViewById(R.id.screens_voucher_redeem).performClick();
            // waitDialog skips progress dialogs and other messages, so it returns only once the
            // dialog with this reply's message is up.
            assertEquals(t[1], message(waitDialog(t[1])));
            answer(DialogInterface.BUTTON_POSITIVE);
        }
        assertEquals("17.50", backend.getBalance());
    }

    @Test
    public void promoCodeIsCheckedForLengthThenByTheBackend() throws Exception {
        final TopUpsActivity topUps = topUps(R.id.creditcardtxt);
        // Three characters are refused straight away by the length check, so the dialog is there
        // with no wait.
        type(topUps, R.id.promo_code_et, "ab1");
        topUps.findViewById(R.id.apply_promo_button).performClick();
        assertEquals("Enter Valid Promo Code", message(ShadowDialog.getLatestDialog()));
        answer(DialogInterface.BUTTON_POSITIVE);

        // An unknown code and then a valid one; each reply's text shows in promodesc_txt, which
        // the wait polls.
        String[][] codes = {
                {"NOPE2024", "The promo code NOPE2024 is not valid"},
                {"WELCOME10", "10% of your top up amount will be added."},
        };
        for (final String[] c : codes) {
            type(topUps, R.id.promo_code_et, c[0]);
            topUps.findViewById(R.id.apply_promo_button).performClick();
            StartHelper.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return c[1].equals(text(topUps, R.id.promodesc_txt));
                }
            }, WAIT);
        }
        // Once accepted, the button reads Applied and the code is stored in the preferences.
        assertEquals("Applied", text(topUps, R.id.apply_promo_button));
        assertEquals("WELCOME10", AppPreferences.instance().getPromoCode());
    }

    @Test
    public void autopayIsTurnedOnWithACardAndAnAmountAndOffByThePaymentFormSwitch() throws Exception {
        AutopayActivity autopay = Robolectric.buildActivity(AutopayActivity.class).setup().get();
        final RecyclerView cards = (RecyclerView) autopay.findViewById(R.id.card_details);
        // Row 0 is the card ending 1111.
        final View card = row(cards, 0);
        assertEquals("XXXX XXXXXXXX 1111", ((TextView) card.findViewById(R.id.textView)).getText().toString());
        // The amounts arrive after the cards; a grid opened before them is empty, so it is closed and opened again.
        final Dialog[] opened = new Dialog[1];
        StartHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // On a retry the earlier, empty amount dialog is closed first, so the next tap
                // opens a fresh one.
                if (opened[0] != null) {
                    opened[0].findViewById(R.id.close_dig).performClick();
                }
                tap(cards, card);
                opened[0] = ShadowDialog.getLatestDialog();
                // Three amounts mean the amounts reply has arrived; the third, index 2, is £20.
                return ((GridView) opened[0].findViewById(R.id.denomination_list)).getCount() == 3;
            }
        }, WAIT);
        final Dialog amounts = opened[0];
        GridView grid = (GridView) amounts.findViewById(R.id.denomination_list);
        assertEquals("£ 20", ((TextView) grid.getChildAt(2).findViewById(R.id.amount_)).getText().toString());
        // Selects £20 in the grid before setamount sends it.
        grid.performItemClick(grid.getChildAt(2), 2, 0);
        StartHelper.idle(200);
        amounts.findViewById(R.id.setamount).performClick();
        // The wait ends when the amount dialog has closed after setamount.
        StartHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !amounts.isShowing();
            }
        }, WAIT);
        // Status 1 with amount 20: autopay is on with the chosen £20.
        waitAutopay("1", "20");

        backend.setPaid(true);
        PaymentMethodActivity form = newCardForm(0);
        ((SwitchCompat) form.findViewById(R.id.enable_auto_renew_toggle)).setChecked(false);
        // With the form's auto-renew switch turned off, a paid new-card top-up turns autopay off
        // and leaves its amount at 20.
        proceed(form, "4111111111111111", "12", YEAR, "123", "ann@mail.example");
        // The payment runs through the 3-D Secure screen to the result screen before the status is
        // checked.
        next(next(form, Payment_ThreeDSActivity.class), TransactionResponseActivity.class);
        waitAutopay("0", "20");
    }

    @Test
    public void savedCardsAreListedAndDeleted() throws Exception {
        // Account tab, My cards: the list without pay controls.
        SavedCardsActivity myCards = Robolectric.buildActivity(SavedCardsActivity.class).setup().get();
        // Opened with no extras, the screen lists the cards with delete controls and hides pay.
        RecyclerView list = (RecyclerView) myCards.findViewById(R.id.payment_card_details);
        assertEquals("XXXX XXXX XXXX  4444", ((TextView) row(list, 1).findViewById(R.id.textView)).getText().toString());
        assertEquals(View.GONE, myCards.findViewById(R.id.pay).getVisibility());
        assertEquals(View.VISIBLE, myCards.findViewById(R.id.delete_card).getVisibility());

        // Autopay: swipe the second card away.
        AutopayActivity autopay = Robolectric.buildActivity(AutopayActivity.class).setup().get();
        final RecyclerView cards = (RecyclerView) autopay.findViewById(R.id.card_details);
        // Swiping row 1 away deletes that card, leaving one in the list.
        swipeLeft(cards, row(cards, 1));
        StartHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cards.getAdapter().getItemCount() == 1;
            }
        }, WAIT);

        // Settings, Saved cards: delete the other one.
        NetworkSettings settings = Robolectric.buildActivity(NetworkSettings.class).setup().get();
        settings.findViewById(R.id.save_card_liner).performClick();
        final DeletecardActivity delete = next(settings, DeletecardActivity.class);
        RecyclerView left = (RecyclerView) delete.findViewById(R.id.screens_delete_card_list);
        // The delete button of the one remaining card asks for confirmation naming its last four
        // digits.
        row(left, 0).findViewById(R.id.screens_card_delete).performClick();
        // The row stays until the confirmation is answered.
        assertEquals(1, left.getAdapter().getItemCount());
        assertEquals("Delete the card ending 1111?", message(ShadowDialog.getLatestDialog()));
        answer(DialogInterface.BUTTON_POSITIVE);
        // Once the delete reply is in, the list is empty and its empty-state view shows.
        StartHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return delete.findViewById(R.id.screens_delete_card_empty).getVisibility() == View.VISIBLE;
            }
        }, WAIT);
    }

    @Test
    public void paymentHistoryListsTheBackendsPayments() throws Exception {
        NetworkSettings settings = Robolectric.buildActivity(NetworkSettings.class).setup().get();
        settings.findViewById(R.id.payments_layout).performClick();
        PaymentHistoryActivity history = next(settings, PaymentHistoryActivity.class);
        // Row 0 is the first payment the backend returns; the amount carries the stored currency
        // symbol.
        View payment = row((RecyclerView) history.findViewById(R.id.screens_payment_history_list), 0);
        assertEquals("Card", ((TextView) payment.findViewById(R.id.screens_payment_mode)).getText().toString());
        assertEquals("2025-01-05", ((TextView) payment.findViewById(R.id.screens_payment_date)).getText().toString());
        assertEquals("£10.00", ((TextView) payment.findViewById(R.id.screens_payment_amount)).getText().toString());
    }

    @Test
    public void settingsSwitchTheLocalAccessNumberAndOpenThePaymentScreens() throws Exception {
        NetworkSettings settings = Robolectric.buildActivity(NetworkSettings.class).setup().get();
        // The click makes the local access number switch visible.
        settings.findViewById(R.id.networking_setting).performClick();
        SwitchCompat local = (SwitchCompat) settings.findViewById(R.id.network_settings_switch_local_number);
        assertTrue(local.isShown());
        // The preference starts false and the switch's click sets it true.
        assertFalse(AppPreferences.instance().getLocalAcessNumber());
        local.performClick();
        assertTrue(AppPreferences.instance().getLocalAcessNumber());

        // Each pair is a settings row and the activity it starts; getNextStartedActivity consumes
        // each start, so every row's start is read fresh.
        Object[][] links = {
                {R.id.set_caller_id_outer_layout, SetCallerIdActivity.class},
                {R.id.payments_layout, PaymentHistoryActivity.class},
                {R.id.save_card_liner, DeletecardActivity.class},
                {R.id.Autopay, AutopayActivity.class},
        };
        for (Object[] link : links) {
            settings.findViewById((Integer) link[0]).performClick();
            assertEquals(((Class<?>) link[1]).getName(),
                    Shadows.shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }
    }

    // ------------------------------------------------------------------ the screens' paths

    /** Account tab, Add balance, then the given way to pay: the amounts screen. */
    private static TopUpsActivity topUps(int method) throws Exception {
        // method is the id of a payment-way button on AddCreditActivity, such as
        // R.id.creditcardtxt or R.id.paypaltxt.
        AddCreditActivity addCredit = Robolectric.buildActivity(AddCreditActivity.class).setup().get();
        addCredit.findViewById(method).performClick();
        return next(addCredit, TopUpsActivity.class);
    }

    /** Card, an amount (after applying a promo code, if given): the saved-cards screen in pay mode. */
    private static SavedCardsActivity savedCards(int amountRow, String... promo) throws Exception {
        final TopUpsActivity topUps = topUps(R.id.creditcardtxt);
        // The promo code is applied and confirmed by the button reading Applied before the amount
        // is tapped.
        if (promo.length > 0) {
            type(topUps, R.id.promo_code_et, promo[0]);
            topUps.findViewById(R.id.apply_promo_button).performClick();
            StartHelper.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return "Applied".equals(text(topUps, R.id.apply_promo_button));
                }
            }, WAIT);
        }
        clickRow(topUps, R.id.activity_money_list, amountRow);
        return next(topUps, SavedCardsActivity.class);
    }

    /** The saved-cards screen's "add a new card": the card form. */
    private static PaymentMethodActivity newCardForm(int amountRow, String... promo) throws Exception {
        SavedCardsActivity saved = savedCards(amountRow, promo);
        // addcard opens the new-card form for the amount chosen.
        saved.findViewById(R.id.addcard).performClick();
        return next(saved, PaymentMethodActivity.class);
    }

    /** Opens the first saved card, types its CVV and pays. */
    private static void payWithSavedCard(SavedCardsActivity saved, String cvv) throws Exception {
        // The card row is clicked first, then its own CVV field is filled and its pay button
        // pressed.
        View card = row((RecyclerView) saved.findViewById(R.id.payment_card_details), 0);
        card.findViewById(R.id.cardview).performClick();
        ((EditText) card.findViewById(R.id.cvvEdt)).setText(cvv);
        card.findViewById(R.id.pay_amout).performClick();
    }

    /** Fills the card form, taps Proceed and confirms. */
    private static void proceed(PaymentMethodActivity form, String number, String month, String year,
                                String cvv, String email) throws Exception {
        type(form, R.id.activity_payment_method_card, number);
        type(form, R.id.month_et, month);
        type(form, R.id.year_et, year);
        type(form, R.id.activity_payment_method_cvc, cvv);
        // Name, address, city and postcode are the same in every call; only the fields the checks
        // test are parameters.
        type(form, R.id.activity_payment_method_fname, "Ann Lee");
        type(form, R.id.activity_payment_method_email, email);
        type(form, R.id.activity_payment_method_address, "1 High Street");
        type(form, R.id.activity_payment_method_city, "London");
        type(form, R.id.activity_payment_method_zipy, "E1 6AN");
        form.findViewById(R.id.activity_payment_method_next).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    /** Waits until the backend's auto top-up (as getAutoTopUpStatus reads it) has this status and amount. */
    private static void waitAutopay(final String status, final String amount) throws Exception {
        // The last reply is kept between polls; each poll checks it first, then sends a new status
        // request and idles 300 ms so the reply can land in reply[0].
        final JSONObject[] reply = new JSONObject[1];
        StartHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                if (reply[0] != null && status.equals(reply[0].getString("status"))
                        && amount.equals(reply[0].getString("topup_amount"))) {
                    return true;
                }
                API_Request.instance().getAutoTopUpStatus(new API_Response() {
                    @Override
                    public void HandleResponse(int code, JSONObject response) {
                    }

                    @Override
                    public void HandleResponseArray(int code, JSONArray response) {
                        // The status is read from the first object of the returned array, so only
                        // this callback stores anything.
                        reply[0] = response.optJSONObject(0);
                    }

                    @Override
                    public void ErrorResponse(int code, VolleyError error) {
                    }
                });
                StartHelper.idle(300);
                return false;
            }
        }, WAIT);
    }

    // ------------------------------------------------------------------ helpers

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String message(Dialog d) {
        // Robolectric's AlertDialog shadow gives the message of framework AlertDialogs; other
        // dialogs, such as appcompat ones, are read from their android.R.id.message view.
        // String.valueOf turns a missing message into the text null.
        if (d instanceof android.app.AlertDialog) {
            return String.valueOf(Shadows.shadowOf((android.app.AlertDialog) d).getMessage());
        }
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** Waits until the dialog shown last carries this message. */
    private static Dialog waitDialog(final String text) throws Exception {
        StartHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && !(d instanceof android.app.ProgressDialog) && text.equals(message(d));
            }
        }, WAIT);
        // The latest dialog is read again; it is the one that matched unless another came up after
        // the wait.
        return ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the dialog shown last; its listener runs from the looper. */
    private static void answer(int which) throws Exception {
        Dialog d = ShadowDialog.getLatestDialog();
        // The appcompat and framework AlertDialog classes are unrelated, so each needs its own
        // cast to reach getButton.
        if (d instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) d).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) d).getButton(which).performClick();
        }
        // Idling 100 ms lets the button's listener and the dismissal run.
        StartHelper.idle(100);
    }

    /** The row at this position, once the list has laid it out. */
    private static View row(final RecyclerView list, final int position) throws Exception {
        // getChildAt indexes the laid-out children, so this waits until rows up to position have
        // been laid out.
        StartHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() > position;
            }
        }, WAIT);
        return list.getChildAt(position);
    }

    private static void clickRow(Activity a, int listId, int position) throws Exception {
        row((RecyclerView) a.findViewById(listId), position).performClick();
    }

    /** A finger's tap on the row: down and up through the list's touch handling. */
    private static void tap(RecyclerView list, View row) throws Exception {
        // getLeft and getTop are relative to the list, so this is the row's centre in the list's
        // coordinates, where the events are dispatched.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Both events share one down time and the up comes 50 ms later, which reads as a tap
        // rather than a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The 200 ms idle lets the click the tap produced run.
        StartHelper.idle(200);
    }

    /** A finger's swipe of the row to the left, across the list, through its touch handling. */
    private static void swipeLeft(RecyclerView list, View row) throws Exception {
        float y = row.getTop() + row.getHeight() / 2f;
        // The finger starts 10 px inside the row's right edge.
        float x = row.getRight() - 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of a tenth of the row width, 20 ms apart, carry the finger one row width to
        // the left; for a 1000 px row each step is 100 px. Since t has grown by 20 * i, t - 20 * i
        // stays the original down time.
        for (int i = 1; i <= 10; i++) {
            t += 20;
            list.dispatchTouchEvent(MotionEvent.obtain(t - 20 * i, t, MotionEvent.ACTION_MOVE, x - i * row.getWidth() / 10f, y, 0));
        }
        // The up event ends at x 0, the list's left edge.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 0, y, 0));
        // A full second lets the swipe's animation and callbacks run.
        StartHelper.idle(1000);
    }

    /** Waits until {@code from} starts an activity, then starts it as the system would. */
    private static <T extends Activity> T next(final Activity from, Class<T> expected) throws Exception {
        // peek rather than get leaves the intent in the shadow's queue, for startNext to take.
        StartHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Shadows.shadowOf(from).peekNextStartedActivity() != null;
            }
        }, WAIT);
        return StartHelper.startNext(from, expected);
    }
}
