package com.cyvivan.calling.common.api.calling_support;

/**
 * Debug logging for the calling code; writes through android.util.Log.
 */
public class Log {
    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
