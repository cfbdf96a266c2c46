// A small stand-in for the WebRTC API (no media engine), with only the members this app calls.
package org.webrtc;

/** The shared EGL context that renderers and hardware codecs would draw with (no EGL is opened). */
public class EglBase {

    /** The context handed to renderers and to the factory. */
    public interface Context {
    }

    private Context context = new Context() {
    };

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }

    public void release() {
        context = null;
    }
}
