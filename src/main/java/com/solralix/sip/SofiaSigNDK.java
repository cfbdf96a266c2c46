/*
 * Java side of a native SIP library. It loads one of two native libraries by API level, declares
 * the native register, call, messaging and control entry points, and wraps several of them in
 * checks against the account kept in SipPreference. registerToSipServer reads the saved account
 * and hands its fields to native register. sendMessage Base64-encodes the body before passing it
 * to native code.
 */
package com.solralix.sip;

import android.content.Context;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.solralix.util.Util;

public class SofiaSigNDK {
    public static String returnDomain = " ";
    public static int domainCount = 0;
    static String TAG = SofiaSigNDK.class.getSimpleName();
    Context context;
    SipPreference sipPreference;

    static {
        // Runs once, when the class loads and before any native method is called: API 20 and above
        // load "wrapper", and 19 or lower load "wrapperkitkat".
        if (Build.VERSION.SDK_INT > 19) {
            System.loadLibrary("wrapper");
        } else {
            System.loadLibrary("wrapperkitkat");
        }
    }

    public SofiaSigNDK(Context context) {
        this.context = context;
        sipPreference = new SipPreference(context);
    }

    private native int register(String callerID, String username, String password, String ip, String portno);

    public native void reregisterToServer();

    private native void reRegister();

    private native void unregister();

    public native void call(String pilot_phone_no, String user_callerid, String access_num, String callerprefix);

    public native void acceptSofiaCallFromJava(String callid);

    private native void disconnectCall();

    public native void appSleepModeEnabled(boolean isAppInSleepMode);

    public native void videoCallEnabled(boolean isVidoeCall);

    private native int isSIPAvaialble();


    public void sendMessage(String message, String message1) {
        // getBytes uses the platform default charset, and Base64.DEFAULT inserts line breaks into
        // longer encoded output.
        String encodedString = Base64.encodeToString(message1.getBytes(), Base64.DEFAULT);
        // Only the second argument is encoded; the first goes to the native with_sip_uri parameter
        // unchanged.
        this.sendMessageToC(message, encodedString);
    }

    private native void sendMessageToC(String with_sip_uri, String message);

    /**
     * Returns the saved-account flag from SipPreference and sets nothing up.
     */
    public boolean init() {
        boolean val = true;


        if (!sipPreference.isAccountAvailable()) {
            val = false;
            return val;
        }
        return val;
    }

    public boolean registerToSipServer() {
        if (!init()) {
            Util.printError(TAG, "a valid SIP account is not available");
            return false;
        }
        Account account = sipPreference.getAccount();
        // Caller IDs shorter than two characters are rejected; for example, "7" fails and "71"
        // passes.
        if (account.getCallerID().length() < 2) {
            Util.printError(TAG, "Please use a valid Caller ID");
            return false;
        }
        // The native availability result is only logged, and registration continues either way.
        if (isSIPAvaialble() == 0) {
            Log.e("SIP", "wcl1 is not available");

        }


        // Array order matches the native parameters, so the domain is sent as ip and the TLS
        // setting as portno.
        String[] regInfo = {account.getCallerID(), account.getUsername(), account.getPassword(), account.getDynamicDomian(), account.getTlsOrNonTls()};
        Log.d("SIP", "wcl1 is not available " + account.getCallerID() + " username " + account.getUsername());
        // The native result is discarded, and true only means the request was handed to native
        // code.
        register(regInfo[0], regInfo[1], regInfo[2], regInfo[3], regInfo[4]);
        return true;
    }

    public boolean reRegisterToSipServer() {
        if (!init()) {
            Util.printError(TAG, "a valid SIP account is not available");
            return false;
        }
        // Only the account flag is checked here, not the caller ID.
        reRegister();
        return true;
    }

    public void unRegisterToSipServer() {
        unregister();
    }

    public native void reInvite(String sdp);

    public void disConnectCall() {
        disconnectCall();
    }

    public boolean isSIPActive() {
        // True only when the native call returns exactly 1.
        boolean state = isSIPAvaialble() == 1;
        return state;
    }

}
