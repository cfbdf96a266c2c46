// A small stand-in for the WebRTC API (no media engine), with only the members this app calls.
package org.webrtc;

import java.util.Locale;

/** An SDP text with its type (offer or answer). */
public class SessionDescription {

    public enum Type {
        OFFER, ANSWER;

        /** "offer" gives OFFER, "answer" gives ANSWER. */
        public static Type fromCanonicalForm(String canonical) {
            return valueOf(canonical.toUpperCase(Locale.US));
        }
    }

    public final Type type;
    public final String description;

    public SessionDescription(Type type, String description) {
        this.type = type;
        this.description = description;
    }
}
