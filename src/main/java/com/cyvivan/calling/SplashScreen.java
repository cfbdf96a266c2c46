/*
 * Decides where a fresh launch goes: it checks connectivity, fetches an access token, fetches the
 * latest app version and force-upgrade flag, and then opens the main screen, the login screen or
 * the store listing. The callbacks chain in order: accesstoken leads to ParseResponseAcessToken,
 * then getPlayStoreVersion, then checkIsAppUpToDate, then navigateBasedonLogin or
 * checkAppForProperVersion. Offline users who have logged in skip every network step; offline
 * users who have not see a dialog, and the screen closes after five seconds. In parallel, onStart
 * records referral ids from Branch and Firebase Dynamic Links into AppPreferences.
 */
package com.cyvivan.calling;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;
import com.cyvivan.calling.common.api.API_Request;
import com.cyvivan.calling.common.api.API_Response;
import com.cyvivan.calling.common.api.Logger;
import com.cyvivan.calling.common.api.preferences.AppPreferences;
import com.cyvivan.calling.sync.SyncUtils;
import com.cyvivan.calling.utils.NetworkDetailsProvider;
import com.facebook.FacebookSdk;
import com.facebook.applinks.AppLinkData;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loading Splash Screen
 */
public class SplashScreen extends Activity implements API_Constant {
    public static final int NUM_BASE64_CHAR = 11;
    public static final int NUM_HASHED_BYTES = 9;
    static int errorCode;
    private String TAG = SplashScreen.class.getSimpleName();
    private AlertDialog.Builder alertDialogBuilder;
    private AlertDialog alertDialog;
    /**
     * Static nested class, so this listener holds no reference to the activity; onDestroy drops
     * it.
     */
    private OnBranchInitializedHandler mOnBranchInitializedHandler = new OnBranchInitializedHandler();
    /**
     * Set only once the version response has been parsed, so onRestart re-runs the version check
     * only after the store may have been opened.
     */
    private boolean versionCheckReached;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Status bar colouring needs API 21 or later; older devices keep the theme default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
        setContentView(R.layout.activity_splash);
        // Opening the app clears the launcher badge and resets the stored unread count to zero,
        // keeping the two in step.
        ShortcutBadger.removeCount(SplashScreen.this);
        AppPreferences.instance().saveNotificationCount(0);

        NetworkDetailsProvider networkDetailsProvider = new NetworkDetailsProvider();
        // Online: every navigation waits for the token and version calls. Offline: a saved login
        // goes straight to the main flow.
        if (networkDetailsProvider.isConnectingToInternet()) {
            accesstoken();
        } else if (AppPreferences.instance().getIsLoginSucess()) {
            navigateToMainActivity();
        } else {
            // Neither online nor logged in, so the login screen could not work. Show a blocking
            // dialog and close the activity.
            try {
                alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setTitle("Alert!");
                // set dialog message

                alertDialogBuilder.setMessage("No Internet Connection. Try Again Later!");
                alertDialogBuilder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        finish();
                    }
                });

                alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The activity closes after 5000 ms even if the user never taps Ok.
            Handler handler = new Handler();
            handler.postDelayed(finishRunnable, 5000);
        }
    }

    /**
     * Dismisses the dialog first if it is still showing, then finishes the activity.
     */
    Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {

            if (alertDialog != null) {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
            finish();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Referral tracking runs only when online, because each SDK below needs a network round
        // trip.
        if (NetworkDetailsProvider.instance().isConnectingToInternet()) {
            Branch branch = Branch.getInstance();
            // Passes the launch intent's data URI so Branch can match a link click. The result
            // arrives in OnBranchInitializedHandler.
            branch.initSession(mOnBranchInitializedHandler, this.getIntent().getData(), this);

            Branch.getInstance().getLatestReferringParams();

            Branch.getInstance().getFirstReferringParams();

            FacebookSdk.publishInstallAsync(getApplicationContext(), "com.cyvivan.calling");

            AppLinkData.fetchDeferredAppLinkData(getApplicationContext(), new AppLinkData.CompletionHandler() {
                @Override
                public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                }
            });

            // For a dynamic link, the last path segment of the link is saved as the referral id.
            // If the Branch callback also sets it, whichever finishes last wins.
            FirebaseDynamicLinks.getInstance()
                    .getDynamicLink(getIntent())
                    .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                        @Override
                        public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                            // The result is null when the app was not opened from a dynamic link;
                            // nothing is stored then.
                            if (pendingDynamicLinkData != null) {
                                Uri deepLink = pendingDynamicLinkData.getLink();
                                Logger.debug(TAG, "url when opened..." + deepLink.toString());
                                Logger.debug(TAG, "url when opened last segment..." + deepLink.getLastPathSegment());
                                AppPreferences.instance().setRefId(deepLink.getLastPathSegment());
                            }
                        }
                    })
                    .addOnFailureListener(this, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.w(TAG, "getDynamicLink:onFailure", e);
                        }
                    });

        }

    }

    @Override
    public void onNewIntent(Intent intent) {
        // Replaces the stored intent so that later getIntent calls in onStart read the newest link
        // data rather than the first launch's.
        this.setIntent(intent);
    }

    /**
     * Starts the launch chain. On a network error, the activity closes once the user dismisses the
     * error dialog that Logger shows.
     */
    public void accesstoken() {
        API_Request.instance().getAccessTokenID(new API_Response() {

            @Override
            public void ErrorResponse(int responseCode, VolleyError volleyError) {
                Logger.displayVolleyError(volleyError, SplashScreen.this).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Logger.debug(TAG, "dismiss called");
                        SplashScreen.this.finish();
                    }
                });
            }

            @Override
            public void HandleResponse(int responseCode, JSONObject jsonRootObject) {
                Log.d(TAG, "Response code access token version       " + jsonRootObject);
                ParseResponseAcessToken(responseCode, jsonRootObject);
            }

            @Override
            public void HandleResponseArray(int responseCode, JSONArray jsonRootObject) {

            }
        });
    }

    /**
     * Acts only when responseCode is 1 and a body is present; any other response leaves the splash
     * in place with no navigation. A non-zero errcode, a missing key or a parse failure falls back
     * to login-based navigation without storing a token.
     */
    public void ParseResponseAcessToken(int responseCode, JSONObject jsonRootObject) {
        if (jsonRootObject != null && responseCode == 1) {
            try {
                int code = jsonRootObject.getInt("errcode");

                if (code == 0) {
                    Logger.debug(TAG, " token api Server success  ");
                    JSONObject jsonObject = jsonRootObject.getJSONObject("tokenlist");
                    AppPreferences.instance().setAccessToken(jsonObject.getString("AccessTokenID"));
                    // The version check starts only after the token has been saved, presumably
                    // because that request uses it.
                    getPlayStoreVersion();

                } else {
                    Logger.debug(TAG, " token api Server error  ");
                    navigateBasedonLogin();
                }
            } catch (Exception e) {
                Logger.Print(TAG, e.getMessage());
                navigateBasedonLogin();
            }
        }
    }


    /**
     * Compares the server's saved version with the hard-coded installed version "5.6". Example:
     * saved "5.6" moves on; saved "5.7" with force_upgrade "1" opens the store; saved "5.7" with
     * "0" moves on.
     */
    public void checkIsAppUpToDate() {
        Logger.debug(TAG, " checkIsAppUpToDate called ");
        String appCurrent = AppPreferences.instance().getAppCurrentVersion();
        String forceUpgrade = AppPreferences.instance().getForceUpgrade();
        Logger.debug(TAG, " installed version 5.6");
        Logger.debug(TAG, " app version " + appCurrent);
        // The third clause compares two fixed literals and evaluates to false, so only the version
        // match and the force flag decide.
        if (appCurrent.equals("5.6") || forceUpgrade.equals("0") || "release".startsWith("fabric")) {
            Logger.debug(TAG, " navigateBasedonLogin called");
            navigateBasedonLogin();
        } else {
            Logger.debug(TAG, " checkAppForProperVersion called");
            checkAppForProperVersion();
        }
    }

    /**
     * A saved login starts a sync refresh and opens the main flow; otherwise LoginActivity opens.
     * Either way the splash finishes so Back does not return to it.
     */
    private void navigateBasedonLogin() {
        if (AppPreferences.instance().getIsLoginSucess()) {
            SyncUtils.TriggerRefresh();
            Logger.debug(TAG, " navigateToMainActivity called");
            navigateToMainActivity();
        } else {
            Logger.debug(TAG, " navigateToLoginActivity called");
            Intent intent = new Intent(SplashScreen.this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Returning from the store listing lands here. The check reads the saved version again, so the
     * user is sent back to the store until the versions match.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (versionCheckReached) {
            checkIsAppUpToDate();
        }
    }

    /**
     * Tries the Play Store app first. If no activity handles the market scheme, it falls back to
     * the web listing. The splash is not finished, so onRestart can check again.
     */
    public void checkAppForProperVersion() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.cyvivan.calling")));

        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.cyvivan.calling")));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * An ongoing video call takes priority: the user returns to VideoCallActivity instead of
     * MainActivity.
     */
    private void navigateToMainActivity() {
        if (VideoCallActivity._isConnected) {
            Intent prevIntent = new Intent(this, VideoCallActivity.class);
            startActivity(prevIntent);
            finish();
        } else {
            Intent intentCallBack = new Intent(this, MainActivity.class);
            startActivity(intentCallBack);
            finish();
        }
    }

    /**
     * Only logs the list when the first element's errcode is 0; nothing is stored or returned. An
     * empty array throws JSONException, which is caught and printed.
     */
    public void getLocalAccessNumbersAvailability() {
        API_Request.instance().getLocalAccessnumberDisplay(new API_Response() {
            @Override
            public void ErrorResponse(int responseCode, VolleyError volleyError) {
                Logger.debug("LocalAccessnumber Error", "" + volleyError.getMessage());
            }

            @Override
            public void HandleResponse(int responseCode, JSONObject jsonRootObject) {

            }

            @Override
            public void HandleResponseArray(int responseCode, JSONArray jsonArray) {
                try {
                    JSONObject jsonRootObject = jsonArray.getJSONObject(0);
                    int code = jsonRootObject.getInt("errcode");

                    if (code == 0) {
                        Logger.debug(TAG, " LocalAccessNumbers " + jsonArray);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the listener reference when the activity is destroyed.
        mOnBranchInitializedHandler = null;
    }

    /**
     * Only the array callback parses a result. The object callback just logs, so a JSON-object
     * reply never moves the flow on.
     */
    private void getPlayStoreVersion() {
        API_Request.instance().versionCode(new API_Response() {
            @Override
            public void ErrorResponse(int responseCode, VolleyError volleyError) {
                Logger.debug(TAG, "app version api Error       " + volleyError.getMessage());
                navigateBasedonLogin();
            }

            @Override
            public void HandleResponse(int responseCode, JSONObject jsonRootObject) {
                Logger.debug(TAG, "app version Response code  JSONObject     " + jsonRootObject);
            }

            @Override
            public void HandleResponseArray(int responseCode, JSONArray jsonArray) {
                Logger.debug(TAG, "app version Response code  JSONArray     " + jsonArray);
                try {
                    // A null or empty array only logs, so navigation never happens on that path.
                    if (jsonArray != null && jsonArray.length() != 0) {
                        JSONObject jsonRootObject = jsonArray.getJSONObject(0);
                        Log.d(TAG, "version name and details " + jsonRootObject);
                        int code = jsonRootObject.getInt("errcode");
                        if (code == 0) {
                            String appVersion = jsonRootObject.getString("app_version");
                            String forceUpgrade = jsonRootObject.getString("force_upgrade");
                            AppPreferences.instance().saveAppCurrentVersion(appVersion);
                            AppPreferences.instance().saveForceUpgrade(forceUpgrade);
                            Logger.debug(TAG, "response splash force upgrade ParseResponse " + jsonRootObject.getString("errmsg") + " appVersion " + appVersion + " forceUpgrade " + forceUpgrade);
                        } else {
                            Logger.debug(TAG, "No response from Server. ");
                        }
                        // Set even when errcode is non-zero, in which case checkIsAppUpToDate
                        // compares against whatever values were saved on an earlier launch.
                        versionCheckReached = true;
                        checkIsAppUpToDate();
                    } else {
                        Log.d(TAG, "No response from Server. ");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure, such as a missing app_version key, skips the version gate
                    // and navigates by login state.
                    navigateBasedonLogin();
                }
            }
        });
    }

    /**
     * Listener that handles the result from the Branch SDK
     */
    private static class OnBranchInitializedHandler implements Branch.BranchReferralInitListener {

        /**
         * Stores the referral id and type from the Branch SDK result.
         */
        @Override
        public void onInitFinished(JSONObject referringParams, BranchError error) {
            // On success both referral fields are stored; on an error only a log line is written.
            if (error == null) {
                Log.d("BRANCH SDK", "Sam, Branch Referral:" + referringParams.toString());
                try {
                    // Reads the two keys from a copy of referringParams. If either key is missing,
                    // getString throws before any setter runs, so neither the id nor the type is
                    // saved and the exception is swallowed.
                    JSONObject jsonObject = new JSONObject(referringParams.toString());
                    String canonicalIdentifier = jsonObject.getString("$canonical_identifier");
                    String channel = jsonObject.getString("~channel");

                    AppPreferences.instance().setRefId(canonicalIdentifier);
                    AppPreferences.instance().setRefType(channel);

                } catch (JSONException e) {
                    e.getLocalizedMessage();
                }

            } else {
                Log.d("BRANCH SDK", "Sam, Branch Referral Error:" + error.getMessage());
            }

        }
    }
}
