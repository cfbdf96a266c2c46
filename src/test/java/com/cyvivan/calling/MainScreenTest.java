/*
 * Robolectric tests open MainActivity and TransactionResponseActivity, signed in against the
 * backend that StartHelper.startHosts brings up, and check what the screens show from its replies.
 * setUp stores the preferences that sign-in would leave. The screens' own requests then fill the
 * toolbar balance, the bundle pager and the offers dialog, so tests poll with StartHelper.waitFor
 * until the replies have landed. Tab and button clicks are followed by idling the main looper, so
 * posted fragment transactions and listeners have run before the assertions.
 */
package com.cyvivan.calling;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cyvivan.calling.common.api.preferences.AppPreferences;
import com.cyvivan.calling.fragments.AccountsFragmentNewDesign;
import com.cyvivan.calling.fragments.ContactsFragment;
import com.cyvivan.calling.fragments.DialFragment;
import com.cyvivan.calling.fragments.RatesFragment;
import com.cyvivan.calling.fragments.RecentTabsFragment;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: toolbar balance, the purchased-bundle pager, the offers and the tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        // The values asserted below, such as £12.50 and the single UK 100 bundle, come from this
        // backend's replies.
        StartHelper.startHosts();
        // What sign-in stores (PinNumberActivity); the access token is fetched by the screen's own retry.
        AppPreferences p = AppPreferences.instance();
        p.setIsLoginSucess(true);
        p.setAccountId("100234");
        p.setMobileNumber("447700900123");
        // The symbol is the one the expected texts carry, as in the £12.50 toolbar balance.
        p.setCurrencySymbol("£");
    }

    @Test
    public void showsTheBalanceTheBundlesAndEachTab() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // All three must be ready: the balance text, the pager's adapter and a laid-out bundle
        // page. Checking the adapter alone could pass before the page's views exist, and then the
        // findViewById calls below would return null.
        StartHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "£12.50".equals(((TextView) main.findViewById(R.id.current_bal)).getText().toString())
                        && pager.getAdapter() != null && pager.findViewById(R.id.bundle_desc) != null;
            }
        }, 20000);
        // The backend's reply holds one purchased bundle, so the pager has one page.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("UK 100", ((TextView) pager.findViewById(R.id.bundle_name)).getText().toString());
        assertEquals("64 min", ((TextView) pager.findViewById(R.id.bundle_desc)).getText().toString());

        TabLayout tabs = (TabLayout) main.findViewById(R.id.main_tab_layout);
        Class<?>[] hosted = {ContactsFragment.class, RecentTabsFragment.class, DialFragment.class, RatesFragment.class,
                AccountsFragmentNewDesign.class};
        String[] titles = {"Contacts", "Recents", "Keypad", "Rates", "Account"};
        // Index i pairs the i-th tab view with hosted[i] and titles[i]; the loop runs from Account
        // back to Contacts, so each click moves away from a different tab than the one before.
        for (int i = hosted.length - 1; i >= 0; i--) {
            ((ViewGroup) tabs.getChildAt(0)).getChildAt(i).performClick();
            // Idling runs the fragment transaction the click posted, so findFragmentById sees the
            // newly hosted fragment and the toolbar title has been updated.
            shadowOf(Looper.getMainLooper()).idle();
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
            assertEquals(hosted[i], shown.getClass());
            assertEquals(titles[i], ((TextView) main.findViewById(R.id.title)).getText().toString());
        }
    }

    @Test
    public void offerIdShowsTheOffersAndTopUpOpensAddCredit() throws Exception {
        // The offer_id extra is what makes the screen fetch and show the offers dialog.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("offer_id", "7")).setup().get();
        StartHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                // Requiring main_offers_list makes sure the latest dialog is the offers one and
                // not some earlier dialog.
                return d != null && d.isShowing() && d.findViewById(R.id.main_offers_list) != null;
            }
        }, 20000);
        Dialog offers = ShadowDialog.getLatestDialog();
        assertEquals("Welcome offer", ((TextView) offers.findViewById(R.id.main_offer_header1)).getText().toString());
        RecyclerView list = (RecyclerView) offers.findViewById(R.id.main_offers_list);
        // The reply holds one offer, so the list's adapter has one item.
        assertEquals(1, list.getAdapter().getItemCount());
        // The positive button is the top-up; after idling, the dialog is gone and
        // AddCreditActivity is the next started activity.
        offers.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!offers.isShowing());
        assertEquals(AddCreditActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void transactionResultDoneGoesBackAndLiveChatRegisters() {
        // The result extra is compared with the app's success string, so the test reads it from
        // resources rather than hard-coding it.
        Intent paid = new Intent().putExtra("result", RuntimeEnvironment.getApplication().getString(R.string.success))
                .putExtra("transaction_msg", "£10.00 added").putExtra("transaction_code", "REF-1");
        TransactionResponseActivity success = Robolectric.buildActivity(TransactionResponseActivity.class, paid).setup().get();
        assertEquals(View.VISIBLE, success.findViewById(R.id.transaction_success_layout).getVisibility());
        assertEquals("REF-1", ((TextView) success.findViewById(R.id.trans_id)).getText().toString());
        // Done finishes the success screen.
        success.findViewById(R.id.trans_done).performClick();
        assertTrue(success.isFinishing());

        // A result that isn't the success string, here Declined, shows the declined layout with
        // transaction_msg as its text.
        Intent declined = new Intent().putExtra("result", "Declined").putExtra("transaction_msg", "Payment declined");
        TransactionResponseActivity failure = Robolectric.buildActivity(TransactionResponseActivity.class, declined).setup().get();
        assertEquals(View.VISIBLE, failure.findViewById(R.id.transaction_declined_layout).getVisibility());
        assertEquals("Payment declined", ((TextView) failure.findViewById(R.id.transaction_declined_tv)).getText().toString());
        // Live chat both starts the registration screen and finishes this one.
        failure.findViewById(R.id.live_chat).performClick();
        assertEquals(LiveChatRegistrationActivity.class.getName(),
                shadowOf(failure).getNextStartedActivity().getComponent().getClassName());
        assertTrue(failure.isFinishing());
    }
}
