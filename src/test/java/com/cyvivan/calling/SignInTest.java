/*
 * Drives sign-in end to end under Robolectric against the backend server, which setUp starts and
 * resets. Each screen is reached the same way: an activity is built, waitForStart waits until it
 * starts the next one, and StartHelper.startNext builds that next activity from the recorded
 * intent. toPinScreen chains SplashScreen, LoginActivity and PinNumberActivity in this way. Tests
 * type the code the backend made last, read with getLastVerifyCode, and then check AppPreferences.
 */
package com.cyvivan.calling;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvivan.calling.common.api.FlagsUtils;
import com.cyvivan.calling.common.api.preferences.AppPreferences;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import backend.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in: SplashScreen, LoginActivity and PinNumberActivity with the backend stand-in's code. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * The shared backend server. startHosts resets it, so getLastVerifyCode gives null until this
     * test requests a code.
     */
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        // Runs before any activity is built, so singletons are cleared and permissions granted by
        // the time the splash screen starts.
        backend = StartHelper.startHosts();
    }

    private static void waitForStart(final Activity from) throws Exception {
        StartHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek leaves the intent in place for startNext, which takes it. The 30-second
                // limit covers starts that wait on backend replies.
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        }, 30000);
    }

    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // null when no dialog has been shown or the last one is closed, so a test can check that
        // there is no dialog.
        return d != null && d.isShowing() ? ((TextView) d.findViewById(android.R.id.message)).getText().toString() : null;
    }

    /** Picks the country in the login screen's dialog list, as a person taps its row. */
    private static void chooseUnitedKingdom(LoginActivity login) {
        login.findViewById(R.id.activity_login_ll_country).performClick();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.country_list);
        // The list row of the "+44" entry; the same index is passed as the row id.
        int pos = FlagsUtils.getArrayIndex(login, "+44");
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
    }

    /** The launcher, the country and number typed, up to the code screen. */
    private PinNumberActivity toPinScreen(String number) throws Exception {
        // setup() takes the splash screen through create, start and resume.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        waitForStart(splash);
        LoginActivity login = StartHelper.startNext(splash, LoginActivity.class);
        chooseUnitedKingdom(login);
        ((EditText) login.findViewById(R.id.text_mobile_number)).setText(number);
        login.findViewById(R.id.btn_proceed).performClick();
        waitForStart(login);
        return StartHelper.startNext(login, PinNumberActivity.class);
    }

    @Test
    public void signsInWithTheSentCodeAndStartsAgainSignedIn() throws Exception {
        // A national number; with +44 chosen, the backend keys its code to 447700900123, as the
        // resend message shows.
        PinNumberActivity pin = toPinScreen("7700900123");
        ((EditText) pin.findViewById(R.id.activity_pin_number_edit_text)).setText(backend.getLastVerifyCode());
        // No button press: setting the text alone lets the pin screen go on.
        waitForStart(pin);
        final MainActivity main = StartHelper.startNext(pin, MainActivity.class);
        StartHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the balance reply has arrived and is shown with its currency symbol.
                return "£12.50".equals(((TextView) main.findViewById(R.id.current_bal)).getText().toString());
            }
        }, 20000);
        assertEquals("100234", AppPreferences.instance().getAccountId());
        // Branch, Firebase dynamic links and Facebook ran with placeholder ids and brought no referral.
        assertEquals("", AppPreferences.instance().getRefId());

        // A second launch after sign-in skips the login screen and opens MainActivity directly.
        SplashScreen again = Robolectric.buildActivity(SplashScreen.class).setup().get();
        waitForStart(again);
        StartHelper.startNext(again, MainActivity.class);
    }

    @Test
    public void wrongCodeIsRefusedAndResendSendsTheCodeAgain() throws Exception {
        final PinNumberActivity pin = toPinScreen("7700900123");
        String code = backend.getLastVerifyCode();
        EditText edit = (EditText) pin.findViewById(R.id.activity_pin_number_edit_text);
        // Any code other than the one sent: "0000", or "1111" when "0000" was sent. For example, a
        // sent "4821" gets "0000".
        edit.setText(code.equals("0000") ? "1111" : "0000");
        // The wrong-code dialog shows as soon as the text is set.
        assertEquals(pin.getString(R.string.activity_pin_number_text_wrong_pin_dialog), dialogText());
        // One second of real time for any late reply; after it there is still no sign-in and no
        // new screen.
        StartHelper.idle(1000);
        assertFalse(AppPreferences.instance().getIsLoginSucess());
        assertNull(shadowOf(pin).peekNextStartedActivity());
        // The dialog's negative button empties the code field once the looper has run.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", edit.getText().toString());

        // The resend button shows once the 60-second count-down ends.
        View resend = pin.findViewById(R.id.activity_pin_number_resend_button);
        assertEquals(View.INVISIBLE, resend.getVisibility());
        // Moves the looper clock on by 61 seconds without real waiting, past the 60-second
        // count-down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(View.VISIBLE, resend.getVisibility());
        resend.performClick();
        StartHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ("Your verification code has been sent again to +447700900123").equals(dialogText());
            }
        }, 20000);
        // A resend returns the same code, which the app stores as its OTP.
        assertEquals(code, AppPreferences.instance().getOtp());
        // The resend button hides again once it has been used.
        assertEquals(View.INVISIBLE, resend.getVisibility());
    }

    @Test
    public void smsRetrieverHandsTheCodeIn() throws Exception {
        PinNumberActivity pin = toPinScreen("7700900123");
        // A successful SMS Retriever broadcast whose message carries the code. Nothing is typed,
        // so the code can only come from this message.
        Intent sms = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> Your verification code : " + backend.getLastVerifyCode() + " FA+9qCX9VSu");
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        waitForStart(pin);
        StartHelper.startNext(pin, MainActivity.class);
        assertTrue(AppPreferences.instance().getIsLoginSucess());
    }

    @Test
    public void noCountryAndBadNumbersAreRefused() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        waitForStart(splash);
        LoginActivity login = StartHelper.startNext(splash, LoginActivity.class);
        View proceed = login.findViewById(R.id.btn_proceed);
        proceed.performClick();
        // Pressing proceed with no country picked shows this dialog.
        assertEquals("Please select the Country Again.", dialogText());
        ShadowDialog.getLatestDialog().dismiss();

        chooseUnitedKingdom(login);
        // An empty number, one too short, and one with a second country prefix.
        for (String number : new String[]{"", "12345", "+44+7700900123"}) {
            ((EditText) login.findViewById(R.id.text_mobile_number)).setText(number);
            proceed.performClick();
            // The number is the assert message, so a failure names the input that caused it.
            assertEquals(number, login.getString(R.string.invalid_number_message), dialogText());
            ShadowDialog.getLatestDialog().dismiss();
        }
        StartHelper.idle(1000);
        // The backend made no code, so none of the bad numbers reached it.
        assertNull(backend.getLastVerifyCode());
        assertNull(shadowOf(login).peekNextStartedActivity());
    }
}
