/*
 * Runs a sticky Android service that drives the shared SolralixXMPP connection. runService starts
 * it with host and resource extras. onStartCommand publishes the instance, registers the stop
 * receiver and, when SolralixXMPP.XMPPServiceTaskRemoved is true, queues a connect. start, stop
 * and onDisonnect each post one task to a static single-thread executor, so connection calls run
 * in the order they were submitted. Stopping goes through a local broadcast that the receiver
 * turns into stopSelf, and onTaskRemoved and onDestroy reset the flag to false. setWakeupAlarm
 * asks the system to start the service again a minute later.
 */
package com.solralix.chat.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solralix.chat.SolralixXMPP;
import com.solralix.chat.receiver.SolralixStates;
import com.solralix.chat.receiver.SendBroadcast;
import com.solralix.sip.Account;
import com.solralix.sip.SipPreference;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Started (not bound) service that owns the process-wide SolralixXMPP instance. All connect and
 * disconnect work runs on one background thread.
 */
public class XMPPService extends Service {
    private static final String TAG = XMPPService.class.getSimpleName();
    /**
     * Assigned on every onStartCommand and not cleared in onDestroy, so getXMPPService keeps
     * returning the last instance after the service stops.
     */
    private static XMPPService xmppService;
    private static SolralixXMPP solralixXmppConfig;
    /**
     * Static, so one worker thread is shared by every service instance and outlives each of them;
     * tasks queued by start, stop and onDisonnect run strictly first in, first out.
     */
    private static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Registered with LocalBroadcastManager in onStartCommand and unregistered in onDestroy, so it
     * only hears "stop_xmpp_service" while the service is running.
     */
    private final BroadcastReceiver mStopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopSelf();
        }
    };
    private PowerManager.WakeLock mWakeLock = null;

    /**
     * Carries no hostName or resName extras, so a start command fired from setWakeupAlarm has
     * neither.
     */
    private static Intent getStartIntent(Context context) {
        return new Intent(context, XMPPService.class);
    }

    public static XMPPService getXMPPService() {
        // Fails until onStartCommand has run at least once in this process.
        if (xmppService == null)
            throw new NullPointerException("XMPPService not intialized");
        return xmppService;
    }

    /**
     * Lazily creates one shared SolralixXMPP. onDestroy does not clear the static field, so the same
     * instance outlives the service.
     */
    public static synchronized SolralixXMPP getSolralixXmppConfig() {
        if (solralixXmppConfig == null) {
            solralixXmppConfig = new SolralixXMPP();
        }
        return solralixXmppConfig;
    }

    /**
     * The extras are read back in onStartCommand only while SolralixXMPP.XMPPServiceTaskRemoved is
     * true.
     */
    public static void runService(Context context, String hostName, String resName) {
        Intent startIntent = new Intent(context, XMPPService.class);
        startIntent.putExtra("hostName", hostName);
        startIntent.putExtra("resName", resName);
        context.startService(startIntent);
    }

    public static void stopService(Context context) {
        // Sent as a local broadcast rather than a stopService call, so it has no effect unless the
        // service has already registered mStopReceiver.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("stop_xmpp_service"));
    }

    public static void setWakeupAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier wake-up intent from this
        // method, and FLAG_ONE_SHOT lets it fire only once.
        PendingIntent pendingIntent = PendingIntent.getService(context.getApplicationContext(), 0, XMPPService.getStartIntent(context),
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        // 1000 * 60 = 60000 ms past the current elapsed time since boot; the WAKEUP type wakes the
        // device if it is asleep.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + (1000 * 60), pendingIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "SDK SolralixXMPP Service Intialized");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // When the flag is false, the command only publishes the instance and registers the
        // receiver, and no connection is started.
        if (SolralixXMPP.XMPPServiceTaskRemoved) {
            start(intent.getStringExtra("hostName"), intent.getStringExtra("resName"));
        }
        xmppService = this;
        LocalBroadcastManager.getInstance(this).registerReceiver(mStopReceiver, new IntentFilter("stop_xmpp_service"));
        Log.d(TAG, "SDK SolralixXMPP Service Intialized called on start command Xmppservice" + SolralixXMPP.XMPPServiceTaskRemoved);
        // START_STICKY asks the system to recreate the service if it kills it.
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Stops the service when the app's task is removed from recents; onDestroy then
        // unregisters the receiver.
        stopSelf();
        SolralixXMPP.XMPPServiceTaskRemoved = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "SDK SolralixXMPP Service Intialized on destroyed");
        SolralixXMPP.XMPPServiceTaskRemoved = false;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mStopReceiver);
    }

    private void connect(String host, String resName) {
        Log.d(TAG, "SDK SolralixXMPP Service Intialized Service connect() function called.");
        solralixXmppConfig = getSolralixXmppConfig();
        // With no connection, it applies host and resource, then connects. With a connection, it
        // only re-sends available presence and, if already authenticated, broadcasts AUTHENTICATED
        // again.
        if (!solralixXmppConfig.isConnected()) {
            solralixXmppConfig.configXMPP(host, resName);
            solralixXmppConfig.connect();
            Log.d(TAG, "SDK SolralixXMPP Service Intialized Service going for connection.");
        } else {
            Log.d(TAG, "SDK SolralixXMPP Service Intialized Service going for authentication.");
            solralixXmppConfig.availablePresence();
            if (solralixXmppConfig.isAuthenticated()) {
                Log.d(TAG, "SDK SolralixXMPP Service Intialized Service authenticated going for authentication.");
                SendBroadcast.sendConnectionState(SolralixStates.ConnectionState.AUTHENTICATED);
            }
        }
    }

    public void start(String host, String resName) {
        Log.d(TAG, "on connected event SDK SolralixXMPP Service Intialized Service Start() function called.");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The account is read on the executor thread, so preference access stays off the
                // caller's thread; the connection is skipped unless both the chat user and the
                // chat password are non-empty.
                Account account = new SipPreference(XMPPService.this).getAccount();
                if (account != null && !TextUtils.isEmpty(account.getChatUser()) && !TextUtils.isEmpty(account.getChatPwd())) {
                    connect(host, resName);
                }
            }
        });
    }

    public void stop() {
        Log.d(TAG, "SDK SolralixXMPP Service Intialized Service Stop() function called.");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The null check covers a stop queued before getSolralixXmppConfig has ever
                // created the shared instance.
                if (solralixXmppConfig != null)
                    solralixXmppConfig.disconnect();
            }
        });
    }

    /**
     * Forwards a lost-network event to SolralixXMPP on the same executor, keeping it ordered with
     * start and stop.
     */
    public void onDisonnect() {
        Log.d(TAG, "SDK SolralixXMPP Service Intialized Service Stop() function called.");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (solralixXmppConfig != null)
                    solralixXmppConfig.onNetworkDisconnect();
            }
        });
    }
}
