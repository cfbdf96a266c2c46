/*
 * Robolectric tests drive SplashScreen's start-up checks against the backend that
 * StartHelper.startHosts brings up before each test. offline() clears the shadow
 * ConnectivityManager's active network, dialogText() reads the message of the dialog showing last,
 * and next() names where the splash went: the started activity's class, or a view intent's action
 * and data. Tests build the activity, then advance or wait on the main looper before asserting.
 */
package com.cyvivan.calling;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.cyvivan.calling.common.api.preferences.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import backend.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher's checks in SplashScreen: network, saved sign-in, token and version. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /**
     * Kept so a test can stop it and make the token request fail.
     */
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = StartHelper.startHosts();
    }

    /**
     * Called before setup(), so the checks that setup() runs already see no connection.
     */
    private static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /**
     * Returns null when there is no dialog or the latest one is dismissed, which lets it serve as
     * a wait condition.
     */
    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? ((TextView) d.findViewById(android.R.id.message)).getText().toString() : null;
    }

    /**
     * getNextStartedActivity removes the intent from the shadow's queue, so each call reads a
     * newer start; an implicit intent such as the store link comes back as its action and data
     * joined by a space.
     */
    private static String next(SplashScreen splash) {
        Intent i = shadowOf(splash).getNextStartedActivity();
        return i.getComponent() != null ? i.getComponent().getClassName() : i.getAction() + " " + i.getData();
    }

    @Test
    public void offlineGoesToTheMainScreenOnlyWithASavedSignIn() {
        offline();
        ActivityController<SplashScreen> c = Robolectric.buildActivity(SplashScreen.class).setup();
        assertEquals("No Internet Connection. Try Again Later!", dialogText());
        assertFalse(c.get().isFinishing());
        // Five seconds of main-looper time lets the delayed close run; until then the activity is
        // still up behind the dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(c.get().isFinishing());

        // With the saved sign-in flag set, an offline start goes on to MainActivity instead of
        // closing.
        AppPreferences.instance().setIsLoginSucess(true);
        SplashScreen signedIn = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals(MainActivity.class.getName(), next(signedIn));
    }

    @Test
    public void versionDecidesBetweenGoingOnAndTheStore() {
        offline();
        AppPreferences.instance().setIsLoginSucess(true);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Drains the start that setup() made, so each case below reads only the intent that
        // checkIsAppUpToDate starts.
        next(splash);
        // Each case is saved version, force-upgrade flag and expected destination: 5.6 with flag 1
        // and 5.7 with flag 0 go on to MainActivity, and only 5.7 with flag 1 opens the store's
        // details page.
        String[][] cases = {{"5.6", "1", MainActivity.class.getName()}, {"5.7", "0", MainActivity.class.getName()},
                {"5.7", "1", Intent.ACTION_VIEW + " market://details?id=com.cyvivan.calling"}};
        for (String[] c : cases) {
            AppPreferences.instance().saveAppCurrentVersion(c[0]);
            AppPreferences.instance().saveForceUpgrade(c[1]);
            splash.checkIsAppUpToDate();
            // The assertion message names the pair, e.g. 5.7/1, so a failure shows which case went
            // wrong.
            assertEquals(c[0] + "/" + c[1], c[2], next(splash));
        }
    }

    @Test
    public void failedTokenCallShowsTheErrorAndCloses() throws Exception {
        // Stopping the backend before setup makes the token call fail.
        backend.stop();
        final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        StartHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dialogText() != null;
            }
        }, 20000);
        assertEquals("No Internet Connection. Please check your connection and try again.", dialogText());
        // button1 is the positive button; clicking it and then idling the looper runs its
        // listener, which finishes the splash without starting another screen.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }
}
