/*
 * Robolectric test of the access-token retry: it stores a stale token and an account id, starts
 * FreeRoamingActivity, and waits up to 20 seconds for the balance "12.50" to appear in
 * AppPreferences. It then checks that the stored token was replaced and that the access-number
 * cost "2.00" was saved. The hosts are started before each test, so the activity's requests have
 * servers to reach.
 */
package com.cyvivan.calling;

import com.cyvivan.calling.common.api.preferences.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** API_Request's token rule: a stale token is refused, a new one is fetched and the call repeated. */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test; CallsTest keeps the value this returns as its backend.
        StartHelper.startHosts();
    }

    @Test
    public void staleTokenIsRefusedAndTheCallerRepeatsAfterGetAccessToken() throws Exception {
        AppPreferences.instance().setAccessToken("stale-token");
        AppPreferences.instance().setAccountId("100234");
        Robolectric.buildActivity(FreeRoamingActivity.class).setup();
        StartHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The balance is the signal to stop waiting, so the asserts below run only after a
                // request has got through with a usable token.
                return "12.50".equals(AppPreferences.instance().getBalanceInfo());
            }
        }, 20000);
        assertFalse("stale-token".equals(AppPreferences.instance().getAccessToken()));
        assertEquals("2.00", AppPreferences.instance().getAccessNumberCost());
    }
}
