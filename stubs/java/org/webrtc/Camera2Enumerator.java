// A small stand-in for the WebRTC API (no media engine), with only the members this app calls.
package org.webrtc;

import android.content.Context;

/** The cameras seen through android.hardware.camera2: one front camera, id "1", here. */
public class Camera2Enumerator implements CameraEnumerator {
    private static final String FRONT_CAMERA = "1";

    private final Context context;

    public Camera2Enumerator(Context context) {
        this.context = context;
    }

    /** camera2 is there from API 21 on. */
    public static boolean isSupported() {
        return android.os.Build.VERSION.SDK_INT >= 21;
    }

    @Override
    public String[] getDeviceNames() {
        return new String[]{FRONT_CAMERA};
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        return FRONT_CAMERA.equals(deviceName);
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        if (!FRONT_CAMERA.equals(deviceName)) {
            return null;
        }
        return new CameraVideoCapturer() {
            private boolean capturing;

            @Override
            public void startCapture(int width, int height, int framerate) {
                capturing = true;
            }

            @Override
            public void stopCapture() throws InterruptedException {
                capturing = false;
            }
        };
    }
}
