/*
 * Camera identifiers kept as strings: "0" for the back camera, "1" for the front.
 */
package com.solralix.media;

public class CameraParameter {
    public static String CAMERA_BACK="0";
    public static String CAMERA_FRONT="1";

}
