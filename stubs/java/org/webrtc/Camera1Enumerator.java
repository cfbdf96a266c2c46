// A small stand-in for the WebRTC API (no media engine), with only the members this app calls.
package org.webrtc;

/** The cameras seen through the old android.hardware.Camera API: one front camera here. */
public class Camera1Enumerator implements CameraEnumerator {
    private static final String FRONT_CAMERA = "Camera 1, Facing front, Orientation 270";

    private final boolean captureToTexture;

    public Camera1Enumerator(boolean captureToTexture) {
        this.captureToTexture = captureToTexture;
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
