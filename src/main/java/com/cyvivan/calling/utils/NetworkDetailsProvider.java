package com.cyvivan.calling.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cyvivan.calling.AppController;

/**
 * Answers whether the device is online and over which kind of network, from the
 * ConnectivityManager of the application context.
 */
public class NetworkDetailsProvider {
    /**
     * These texts are also written into the call log, where CallLogDetailsActivity compares them
     * again to pick the network icon.
     */
    public static String TYPE_WIFI = "WIFI";
    public static String TYPE_MOBILE = "MOBILE";
    /**
     * Set by NetworkReceiver on each connectivity broadcast that finds a connection.
     */
    public static boolean isWifi = false;

    private static final String NO_INTERNET = "No Internet";
    private static NetworkDetailsProvider sInstance;

    private final Context mContext;

    public NetworkDetailsProvider() {
        mContext = AppController.getInstance();
    }

    public static synchronized NetworkDetailsProvider instance() {
        if (sInstance == null) {
            sInstance = new NetworkDetailsProvider();
        }
        return sInstance;
    }

    private NetworkInfo getActiveNetworkInfo() {
        if (mContext == null) {
            return null;
        }
        ConnectivityManager connectivityManager =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return null;
        }
        return connectivityManager.getActiveNetworkInfo();
    }

    /**
     * True when the active network is connected, whatever its type.
     */
    public boolean isConnectingToInternet() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * TYPE_WIFI or TYPE_MOBILE for those networks, the system's type name (for example
     * "ETHERNET") for any other connected network, and "No Internet" when nothing is connected.
     */
    public String getNetworkTypeVerbose() {
        NetworkInfo info = getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NO_INTERNET;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return TYPE_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return TYPE_MOBILE;
            default:
                return info.getTypeName();
        }
    }
}
