package com.cyvivan.calling;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.cyvivan.calling.common.api.API_Request;
import com.cyvivan.calling.common.api.preferences.AppPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import backend.BackendStandIn;

/** The host's part shared by the start and the tests: the stand-ins the app reaches, and the user's grants. */
public final class StartHelper {

    private StartHelper() {
    }

    /**
     * Starts the backend stand-in (reset to its data file) and grants the manifest's permissions, as a user who
     * accepts them would. Singletons that a previous test in this sandbox left tied to its application go.
     */
    public static BackendStandIn startHosts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        Shadows.shadowOf(app).grantPermissions(permissions);
        clearStatic(AppPreferences.class, "instance");
        clearStatic(API_Request.class, "mInstance");
        clearStatic(com.cyvivan.calling.utils.NetworkDetailsProvider.class, "sInstance");
        clearStatic(com.cyvivan.calling.common.api.Service.SIPService.class, "mInstance");
        // Branch keeps one instance per process, tied to the application that made it: this test's application
        // gets its own, as AppController.onCreate makes it.
        clearStatic(io.branch.referral.Branch.class, "branchReferral_");
        io.branch.referral.Branch.getAutoInstance(app);
        com.cyvivan.calling.database.DataBase.killInstance();
        // The phone's address book: a fresh contacts stand-in, seeded from its data file.
        Robolectric.setupContentProvider(contacts.ContactsStandIn.class, android.provider.ContactsContract.AUTHORITY);
        BackendStandIn backend = BackendStandIn.start();
        backend.reset();
        return backend;
    }

    private static void clearStatic(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Plays the system's sync manager: when the app has requested a sync of its sync account's contacts
     * (ContentResolver.requestSync), binds the app's sync service as the system does and starts the sync on the
     * adapter it hands out, which runs it on a thread of its own. Returns a latch that opens when the sync has
     * finished, or null when no sync was requested.
     */
    public static java.util.concurrent.CountDownLatch startRequestedSync() throws Exception {
        android.accounts.Account account = com.cyvivan.calling.sync.GenericAccountService.GetAccount();
        org.robolectric.shadows.ShadowContentResolver.Status status = org.robolectric.shadows.ShadowContentResolver
                .getStatus(account, android.provider.ContactsContract.AUTHORITY);
        if (status == null || status.syncRequests == 0) {
            return null;
        }
        status.syncRequests = 0;
        Intent bind = new Intent("android.content.SyncAdapter");
        android.os.IBinder binder = Robolectric.buildService(com.cyvivan.calling.sync.SyncService.class, bind)
                .create().get().onBind(bind);
        final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        // The adapter takes sync starts from the system only.
        org.robolectric.shadows.ShadowBinder.setCallingUid(android.os.Process.SYSTEM_UID);
        try {
            android.content.ISyncAdapter.Stub.asInterface(binder).startSync(new android.content.ISyncContext.Stub() {
                @Override
                public void sendHeartbeat() {
                }

                @Override
                public void onFinished(android.content.SyncResult result) {
                    done.countDown();
                }
            }, android.provider.ContactsContract.AUTHORITY, account, status.syncExtras);
        } finally {
            org.robolectric.shadows.ShadowBinder.reset();
        }
        return done;
    }

    /** Runs the sync the app requested, if any, to its end (see startRequestedSync). True when one ran. */
    public static boolean runRequestedSync(long timeoutMs) throws Exception {
        final java.util.concurrent.CountDownLatch done = startRequestedSync();
        if (done == null) {
            return false;
        }
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done.getCount() == 0;
            }
        }, timeoutMs);
        return true;
    }

    /** Runs the main looper (with its clock) until the condition holds, replies from the stand-ins included. */
    public static void waitFor(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + timeoutMs + " ms");
            }
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for a while in real time. */
    public static void idle(long ms) throws Exception {
        final long end = System.currentTimeMillis() + ms;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() >= end;
            }
        }, ms + 1000);
    }

    /** Starts the activity that {@code from} started last, as the system would, and checks its class. */
    public static <T extends Activity> T startNext(Activity from, Class<T> expected) {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        if (next == null || next.getComponent() == null
                || !expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next);
        }
        ActivityController<T> c = Robolectric.buildActivity(expected, next);
        return foreground(c.setup().get());
    }

    /** The system's part: the activity is the top of the app's task, as ActivityManager.getAppTasks reports it. */
    public static <T extends Activity> T foreground(T activity) {
        android.app.ActivityManager.RecentTaskInfo info = new android.app.ActivityManager.RecentTaskInfo();
        info.topActivity = activity.getComponentName();
        android.app.ActivityManager.AppTask task = org.robolectric.shadows.ShadowAppTask.newInstance();
        Shadows.shadowOf(task).setTaskInfo(info);
        Shadows.shadowOf((android.app.ActivityManager) activity.getApplication().getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .setAppTasks(java.util.Collections.singletonList(task));
        return activity;
    }

    /** The phone's connectivity: Wi-Fi connected or no network, and the system's CONNECTIVITY_CHANGE broadcast. */
    public static void setNetwork(boolean online) {
        Application app = RuntimeEnvironment.getApplication();
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(
                android.content.Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(!online ? null : org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * The SDP offer of a calling app as the SIP server hands it on (with its a=setup:passive and a blank line), for
     * SofiaCallback.onIncomingCallFromSofia: audio, or audio and video in one BUNDLE group.
     */
    public static String incomingOffer(boolean video) {
        return "v=0\r\no=- 42 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n\r\na=group:BUNDLE audio" + (video ? " video" : "")
                + "\r\nm=audio 9 UDP/TLS/RTP/SAVPF 111\r\nc=IN IP4 127.0.0.1\r\na=ice-ufrag:AbCd\r\na=setup:passive\r\n"
                + "a=mid:audio\r\na=sendrecv\r\na=rtpmap:111 opus/48000/2\r\n"
                + (video ? "m=video 9 UDP/TLS/RTP/SAVPF 96\r\nc=IN IP4 127.0.0.1\r\na=setup:passive\r\na=mid:video\r\n"
                + "a=sendrecv\r\na=rtpmap:96 VP8/90000\r\n" : "");
    }
}
