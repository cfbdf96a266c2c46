package com.solralix;

import android.app.Application;
import android.content.Context;

/**
 * Application base of the solralix SIP and chat layer. It keeps the application context so the
 * layer's classes can reach preferences and system services without being handed a Context.
 */
public class SolralixRTCApp extends Application {
    private static Context sAppContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sAppContext = getApplicationContext();
    }

    /**
     * Null until the application's onCreate has run.
     */
    public static Context getAppContext() {
        return sAppContext;
    }
}
