// A small stand-in for the WebRTC API (no media engine), with only the members this app calls.
package org.webrtc;

import android.util.Log;

/** WebRTC's log, written to android.util.Log. */
public class Logging {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
