package com.cyvivan.calling.common.api.Service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.solralix.sip.SipPreference;
import com.solralix.util.Singleton;

/**
 * Started service that registers the saved SIP account. onCreate builds the SIPManager, which
 * puts a new SofiaSigNDK into Singleton and takes the Sofia callbacks; every start request then
 * registers the account saved in SipPreference. SIPManager.onRegister stops the service when the
 * server has answered; the SIP stack it set up stays, and so does the instance that NetworkReceiver
 * and SIPManager.Fresh_SIP_Registeration use to register again.
 */
public class SIPService extends Service {
    private static final String TAG = "SIPService";
    /**
     * Notification id of the ongoing call notification.
     */
    public static final int CALL_NOTIFICATION_ID = 103;

    private static SIPService mInstance;
    private boolean mReady = false;

    /**
     * The service that set up the SIP stack, or null before it first ran.
     */
    public static SIPService getmInstance() {
        return mInstance;
    }

    /**
     * True once the service has set up the SIP stack.
     */
    public static boolean isReady() {
        return mInstance != null && mInstance.mReady;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        SIPManager.getInstance(getApplicationContext());
        mReady = true;
        Log.d(TAG, "SIP stack set up");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (new SipPreference(this).isAccountAvailable()) {
            Log.d(TAG, "registering the saved SIP account");
            Singleton.getInstance().getSipNDK().registerToSipServer();
        } else {
            Log.d(TAG, "no SIP account saved, nothing to register");
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    /**
     * Removes the ongoing call notification.
     */
    public void RemoveNotification_Call() {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(CALL_NOTIFICATION_ID);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
