/*
 * Two SDP media transport profile names for secure RTP feedback, without and with the UDP/TLS
 * prefix.
 */
package com.solralix.media;

public class RTPProfile {
    public static String RTP_SAVPF= "RTP/SAVPF";
    public static String UDP_TLS_RTP_SAVPF= "UDP/TLS/RTP/SAVPF";
}
