package com.solralix.util;

import android.util.Log;

/**
 * Logging helper of the solralix layer.
 */
public class Util {

    public static void printError(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
