/*
 * Checks, under Robolectric, two pieces of shared plumbing: how NetworkDetailsProvider reports
 * connectivity from the active network the ConnectivityManager gives, and Logger's helpers for
 * cleaning phone numbers, comparing a price with the stored balance and checking card numbers.
 * Each test sets the state it reads, the shadow's active network or the stored balance, just
 * before the assertions on it.
 */
package com.cyvivan.calling;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cyvivan.calling.common.api.Logger;
import com.cyvivan.calling.common.api.preferences.AppPreferences;
import com.cyvivan.calling.utils.NetworkDetailsProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules of the core plumbing that the screens decide on. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    @Before
    public void setUp() throws Exception {
        StartHelper.startHosts();
    }

    @Test
    public void networkDetailsAnswerWithAndWithoutANetwork() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // One instance is used across all four network changes, so it reads the active network on
        // each call rather than keeping the first answer.
        NetworkDetailsProvider net = NetworkDetailsProvider.instance();

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(net.isConnectingToInternet());
        assertEquals(NetworkDetailsProvider.TYPE_WIFI, net.getNetworkTypeVerbose());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(NetworkDetailsProvider.TYPE_MOBILE, net.getNetworkTypeVerbose());

        // A network that is present but disconnected counts as no internet, the same as no network
        // at all below.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(net.isConnectingToInternet());
        assertEquals("No Internet", net.getNetworkTypeVerbose());

        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(net.isConnectingToInternet());
        assertEquals("No Internet", net.getNetworkTypeVerbose());
    }

    @Test
    public void loggerDecidesNumbersBalanceAndCards() {
        // Spaces, brackets and dashes are dropped, and the leading plus is kept.
        assertEquals("+442079460018", Logger.removeSpecialChars("+44 (20) 7946-0018"));
        assertEquals("", Logger.removeSpecialChars(null));

        // The balance is compared as an amount: an equal price passes, a leading space is
        // tolerated, one cent more fails, and a null price fails.
        AppPreferences.instance().setBalanceInfo("12.50");
        assertTrue(Logger.hasEnoughBalance("12.50"));
        assertTrue(Logger.hasEnoughBalance(" 2.00"));
        assertFalse(Logger.hasEnoughBalance("12.51"));
        assertFalse(Logger.hasEnoughBalance(null));
        // With an empty stored balance even a price of zero fails.
        AppPreferences.instance().setBalanceInfo("");
        assertFalse(Logger.hasEnoughBalance("0"));

        // Two valid numbers pass; the same digits with the last one changed, a shorter number, or
        // dashes between the groups all fail, so only bare digits are accepted.
        assertTrue(Logger.performCardValidation("4111111111111111"));
        assertTrue(Logger.performCardValidation("5555555555554444"));
        assertFalse(Logger.performCardValidation("4111111111111112"));
        assertFalse(Logger.performCardValidation("411111111111"));
        assertFalse(Logger.performCardValidation("4111-1111-1111-1111"));
    }
}
