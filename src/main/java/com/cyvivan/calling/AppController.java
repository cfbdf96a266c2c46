package com.cyvivan.calling;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.cyvivan.calling.common.api.FlagsUtils;
import com.cyvivan.calling.common.api.model.FlagModel;
import com.cyvivan.calling.common.api.preferences.AppPreferences;
import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.solralix.SolralixRTCApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.branch.referral.Branch;

/**
 * The application (the manifest's android:name). It serves as the app-wide Context, owns the
 * Volley request queue behind API_Request, holds the country list read by the dial pad and the
 * country pickers, and starts the outside SDKs the screens use.
 */
public class AppController extends SolralixRTCApp {
    public static final String TAG = AppController.class.getSimpleName();

    /**
     * Placeholder Firebase project values. The push and dynamic-link services are not reached with
     * them; they only let FirebaseApp start so that its users find a default app.
     */
    private static final String FIREBASE_APPLICATION_ID = "1:000000000000:android:0000000000000000";
    private static final String FIREBASE_API_KEY = "placeholder-api-key";
    private static final String FIREBASE_PROJECT_ID = "calling-placeholder";

    private static AppController mInstance;

    private RequestQueue mRequestQueue;
    private List<FlagModel> mCountryList;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        startFirebase();
        startFacebook();
        startBranch();
    }

    /**
     * All of the app's screens are hidden: offer notifications count on the launcher badge from
     * now on (SIPManager.NotifyOfferMessages), until the main screen shows again.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            AppPreferences.instance().setIsInBackground(true);
        }
    }

    /**
     * Null until onCreate has run.
     */
    public static synchronized AppController getInstance() {
        return mInstance;
    }

    // ---------------------------------------------------------------- outside SDKs
    // Each start-up is guarded: a failing SDK is logged and the app carries on without it.

    private void startFirebase() {
        try {
            if (FirebaseApp.getApps(this).isEmpty()) {
                FirebaseOptions options = new FirebaseOptions.Builder()
                        .setApplicationId(FIREBASE_APPLICATION_ID)
                        .setApiKey(FIREBASE_API_KEY)
                        .setProjectId(FIREBASE_PROJECT_ID)
                        .build();
                FirebaseApp.initializeApp(this, options);
            }
        } catch (Throwable t) {
            Log.e(TAG, "Firebase not started", t);
        }
    }

    /**
     * SplashScreen publishes the install and asks for deferred app links on every start, which
     * needs an initialised SDK. The application id comes from the manifest's
     * com.facebook.sdk.ApplicationId meta-data.
     */
    @SuppressWarnings("deprecation")
    private void startFacebook() {
        try {
            FacebookSdk.sdkInitialize(getApplicationContext());
        } catch (Throwable t) {
            Log.e(TAG, "Facebook SDK not started", t);
        }
    }

    /**
     * SplashScreen uses Branch.getInstance(), which only answers after this.
     */
    private void startBranch() {
        try {
            Branch.getAutoInstance(this);
        } catch (Throwable t) {
            Log.e(TAG, "Branch not started", t);
        }
    }

    // ---------------------------------------------------------------- Volley

    /**
     * The one queue all requests go through, created on first use.
     */
    public synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    /**
     * Queues the request under the given tag (the caller's class name), or under this class's
     * tag when none is given.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    /**
     * Requests to the chat registration host. They share the same queue; only the tag tells them
     * apart.
     */
    public <T> void addToEjabberdRequestQueue(Request<T> req, String tag) {
        addToRequestQueue(req, tag);
    }

    // ---------------------------------------------------------------- headers

    /**
     * Headers of the JSON calls. Volley adds the Content-Type from getBodyContentType itself, so
     * only the expected reply type is set here.
     */
    public static Map<String, String> GetHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", "application/json");
        return headers;
    }

    /**
     * Headers of the token request. The token is not known yet, so they are the plain headers.
     */
    public static Map<String, String> GetHeadersAcessToken() {
        return GetHeaders();
    }

    /**
     * Headers of the form-encoded bundle-country request; the same plain headers.
     */
    public static Map<String, String> GetChilliHeaders() {
        return GetHeaders();
    }

    /**
     * Headers of the form-encoded store-locator request; the same plain headers. The request code
     * is only logged.
     */
    public static Map<String, String> GetHeaders_VECTONE(int requestCode) {
        Log.d(TAG, "store headers for request " + requestCode);
        return GetHeaders();
    }

    // ---------------------------------------------------------------- countries

    /**
     * The app-wide country list, read once from R.array.country and then shared. The dial pad
     * scans it on every key press, so it is not copied; callers only read it.
     */
    public synchronized List<FlagModel> getCountryList() {
        if (mCountryList == null) {
            mCountryList = FlagsUtils.getAllCountryList(this);
        }
        return mCountryList;
    }

    /**
     * The same countries in the same order, as a new list the caller may change (the login
     * screen removes entries from its copy).
     */
    public List<FlagModel> getAllCountryList() {
        return new ArrayList<FlagModel>(getCountryList());
    }
}
