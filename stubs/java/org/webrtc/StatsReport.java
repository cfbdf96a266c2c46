// A small stand-in for the WebRTC API (no media engine), with only the members this app calls.
package org.webrtc;

/** One statistics report (this stand-in has no media, so getStats hands over none). */
public class StatsReport {
    StatsReport() {
    }
}
