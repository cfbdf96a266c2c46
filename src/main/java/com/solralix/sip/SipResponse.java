/*
 * Named SIP status codes: ringing 180, ringing with SDP 183, busy 486, not found 404.
 */
package com.solralix.sip;

public class SipResponse {

    public static int RINGING = 180;
    public static int RINGING_SDP = 183;
    public static int USER_BUSY = 486;
    public static int NOT_AVAILABLE = 404;
}
