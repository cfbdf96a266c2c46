/*
 * Runs the sign-in screen where the user picks a country and types a mobile number. On proceed,
 * the number is checked, turned into a full number using the selected country's dialing code, and
 * sent to the login API. If the reply's error code is zero, the returned verify code and the
 * number are saved in AppPreferences and PinNumberActivity is started. The selected country is
 * held only as the index pos into mCountryNameList; it is set from stored device details at
 * startup or from the country dialog, and falls back to the +44 entry. A progress dialog covers
 * the time from proceed until the API answers, and an auth failure triggers one token refresh and
 * one retry.
 */
package com.cyvivan.calling;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.cyvivan.calling.adapter.CountryAdapter;
import com.cyvivan.calling.common.api.API_Request;
import com.cyvivan.calling.common.api.API_Response;
import com.cyvivan.calling.common.api.DeviceInfoProvider;
import com.cyvivan.calling.common.api.GetAccessToken;
import com.cyvivan.calling.common.api.IAccessToken;
import com.cyvivan.calling.common.api.Logger;
import com.cyvivan.calling.common.api.NumberValidationLogic;
import com.cyvivan.calling.common.api.model.FlagModel;
import com.cyvivan.calling.common.api.preferences.AppPreferences;
import com.cyvivan.calling.utils.NetworkDetailsProvider;
import com.cyvivan.calling.utils.RobotoBoldTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener,
        API_Constant {
    /**
     * Request code for the single READ_CONTACTS request; onRequestPermissionsResult chains from it
     * to the audio request when granted.
     */
    public final int RequestPermissionCode = 1;
    public final int RequestAudioRecordPermissionCode = 2;
    public final int RequestPhoneCallPermissionCode = 3;
    public final int RequestPhoneStatePermissionCode = 4;
    /**
     * Request code used by the batch request in mayRequestContacts; onRequestPermissionsResult has
     * no case for 0, so the result of that batch is not acted on here.
     */
    private final int REQUEST_READ_CONTACTS = 0;
    private String TAG = LoginActivity.class.getSimpleName();
    private TextView mCountryName, mCountryCode;
    private EditText mPhoneNumber;
    private ImageView mCountryFlag;
    private Button mProceed;
    private NetworkDetailsProvider mNetworkDetailsProvider;
    private AlertDialog mBuilder;
    private String mValidatedNumber;
    private Dialog mCountryDialog;
    private JSONObject jsonObject;
    private ProgressDialog progress;
    /**
     * Country entries shown in the dialog; pos indexes into this list, so any removal from it must
     * happen before pos is chosen.
     */
    private List<FlagModel> mCountryNameList = null;
    private CountryAdapter mCountryAdapter;
    /**
     * Index of the selected country in mCountryNameList; -1 means none is selected, and proceed
     * refuses to continue in that state.
     */
    private int pos = -1;
    /**
     * Allows a single token refresh per proceed attempt; onClick resets it to false before each
     * loginVerification call, and the error handler sets it.
     */
    private boolean mTokenRetried;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Permissions are requested before init() runs, so the permission dialogs can appear over
        // the screen while the views are still being set up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mayRequestContacts();
        Typeface typeface = Typeface.createFromAsset(this.getAssets(),
                "fonts/texgyreadventor-regular.otf");
        ((RobotoBoldTextView) findViewById(R.id.gocheap_text))
                .setTypeface(typeface);
        // One progress dialog is reused for every login attempt; it cannot be cancelled, so only
        // the response handlers and startPinNumberActivity dismiss it.
        progress = new ProgressDialog(this);
        progress.setMessage("Validating...");
        progress.setCanceledOnTouchOutside(false);
        progress.setCancelable(false);
        init();
    }

    //######################### Initialize the Variables and UI ########################
    private void init() {
        mNetworkDetailsProvider = new NetworkDetailsProvider();
        mCountryName = ((TextView) findViewById(R.id.text_countryname));
        mCountryCode = ((TextView) findViewById(R.id.text_countrycode));
        mPhoneNumber = ((EditText) findViewById(R.id.text_mobile_number));
        // A single AlertDialog instance is created here and reused by ShowReqDialog, which resets
        // its title, message and button on each call.
        mBuilder = new AlertDialog.Builder(this).create();
        mCountryFlag = ((ImageView) findViewById(R.id.image_countryflag));
        mCountryCode = ((TextView) findViewById(R.id.text_countrycode));
        ((LinearLayout) findViewById(R.id.activity_login_ll_country)).setOnClickListener(this);
        mProceed = ((Button) findViewById(R.id.btn_proceed));
        mProceed.setOnClickListener(this);
        mProceed.setTextColor(Color.LTGRAY);
        // The adapter wraps this same list object, so the US/CA removal in Initial_SetCountryFlag
        // changes what the adapter sees as well.
        mCountryNameList = AppController.getInstance().getAllCountryList();
        mCountryAdapter = new CountryAdapter(this, mCountryNameList);
        Log.d(TAG, mCountryNameList.size() + " mCountryNameList size ");
        try {
            Logger.Print("~~~ Flags - - - DEVICE DETAILS ", AppPreferences.instance().getDeviceDetails());
            // Stored device details are a JSON string; an empty string skips the automatic pick,
            // which leaves pos at -1 until the user chooses a country.
            if (AppPreferences.instance().getDeviceDetails().length() != 0) {
                Logger.Print("~~~~", AppPreferences.instance().getDeviceDetails());
                Initial_SetCountryFlag(AppPreferences.instance().getDeviceDetails(), -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Uses the raw, untrimmed length, so "12345 " with a trailing space reaches 6 and
                // enables the button; the stricter trimmed check runs again in onClick.
                if (mPhoneNumber.getText().length() >= 6) {
                    mProceed.setEnabled(true);
                    setBackgroundDrawableForDifferentVersion(LoginActivity.this, R.drawable.signup_btn);
                    mProceed.setTextColor(Color.WHITE);
                } else {
                    mProceed.setEnabled(false);
                    setBackgroundDrawableForDifferentVersion(LoginActivity.this, R.drawable.signup_btn_disabled);
                    mProceed.setTextColor(Color.LTGRAY);
                }
            }
        });
    }

    /*#############################################################################
    ########################Implementation of onClick#############################
    #############################################################################*/

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.activity_login_ll_country:
                ShowCountryDialog();
                onResume();
                break;
            // Proceed runs its checks in order: country selected, READ_CONTACTS granted on API 23
            // and above, network available, number shape valid. Only then is the login request
            // sent.
            case R.id.btn_proceed:
                if (pos == -1) {
                    alertBoxPermissionCancel("Please select the Country Again.");
                    break;
                }
                try {
                    // Without READ_CONTACTS, the click only starts the permission request; the
                    // user must press proceed again after granting.
                    if (Build.VERSION.SDK_INT >= 23) {
                        int check1 = checkSelfPermission(Manifest.permission.READ_CONTACTS);
                        if (check1 != PackageManager.PERMISSION_GRANTED) {
                            EnableRuntimePermission();
                            break;
                        }
                    }
                    if (mNetworkDetailsProvider.isConnectingToInternet()) {
                        // Accepts a trimmed length of 6 to 14 characters with at most one '+'; for
                        // example "+447911123" has length 10 and one plus, so it passes, while
                        // "++4479111" fails.
                        if ((mPhoneNumber.getText().toString().trim().length() >= 6) && (mPhoneNumber.getText().toString().trim().length() < 15) && ValidateMatcher(mPhoneNumber.getText().toString()) <= 1) {

                            try {

                                // substring(1) drops the first character of the dialing code (for
                                // "+44" it passes "44"); the first character of the numValidation
                                // result is dropped too. Any exception here is caught below, and
                                // no request is sent.
                                mValidatedNumber = NumberValidationLogic.numValidation(mCountryNameList.get(pos).getCountryCode().substring(1), mPhoneNumber.getText().toString()).substring(1);

                                if (progress != null && progress.isShowing() == false) {
                                    progress.show();
                                }
                                Logger.debug(TAG, " mValidatedNumber " + mValidatedNumber);
                                // Resetting before each new attempt lets every proceed press get
                                // one token refresh of its own.
                                mTokenRetried = false;
                                loginVerification();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            ShowReqDialog();
                        }
                    } else {
                        Logger.NoInternet(LoginActivity.this);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
    }

    /*############################################################################
     ###############Implementation of onActivityResult###########################
     ############################################################################*/

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /*####################################################################
   ###########################Start the OTP Activity####################
   #####################################################################*/
    private void startPinNumberActivity() {
        // Saves the displayed country name as the top-up country before the network check, so it
        // is stored even when no connection is found.
        Logger.debug(TAG, "login Activity no mobile number   " + mValidatedNumber);
        Logger.debug(TAG, "login Activity no mobile number mCountryName.getText().toString().trim() " + mCountryName.getText().toString().trim());
        AppPreferences.instance().setTopupcountry(mCountryName.getText().toString().trim());

        if (new NetworkDetailsProvider().isConnectingToInternet()) {
            AppPreferences.instance().setCountryCode(mCountryCode.getText().toString().trim());
            Intent loginIntent = new Intent(LoginActivity.this,
                    PinNumberActivity.class);
            // Strips every non-digit; a result of 6 digits or fewer, for example "447911", shows
            // the invalid-number dialog and returns without starting the PIN screen.
            mValidatedNumber = mValidatedNumber.replaceAll("[^0-9]", "");
            if (mValidatedNumber.length() <= 6) {
                ShowReqDialog();
                return;
            }
            // The progress dialog is dismissed only on this successful path, just before the PIN
            // screen opens.
            progress.dismiss();
            loginIntent.putExtra("vmobilenumber", mValidatedNumber);
            loginIntent.putExtra("countryName", mCountryName.getText().toString().trim());
            Logger.debug(TAG, "login Activity no mobile number   " + mValidatedNumber);
            // Request code 1 is passed, but onActivityResult only delegates to the superclass, so
            // the result is not used here.
            startActivityForResult(loginIntent, 1);
        } else {
            Logger.NoInternet(LoginActivity.this);
        }
    }

    /*########################## LOGIN WITH EXISTING VERIFIED NUMBER #########################*/

    public void loginVerification() {
        // Sends mValidatedNumber to the login endpoint; an array reply is handled by
        // ParseResponse, an object reply is treated as invalid input, and an error may trigger one
        // token refresh before this method calls itself again.
        Log.d("new AlreadyRegisterUser", "loginAlreadyRegisterUser");
        API_Request.instance().loginAlreadyRegisterUser(mValidatedNumber,
                new API_Response() {
                    @Override
                    public void ErrorResponse(int requestID, VolleyError err) {
                        Logger.debug(TAG,
                                "Error code  01     " + err);

                        if (progress != null) {
                            if (progress.isShowing()) {
                                progress.dismiss();
                            }
                        }
                        // On the first AuthFailureError, a new access token is fetched and stored,
                        // then the same request is sent again; mTokenRetried stops a second
                        // failure from looping. The progress dialog was already dismissed above,
                        // so the retry runs without it.
                        if (err instanceof AuthFailureError && !mTokenRetried) {
                            mTokenRetried = true;
                            GetAccessToken.getAccessToken(new IAccessToken() {
                                @Override
                                public void onTokenRecieved(String token) {
                                    AppPreferences.instance().setAccessToken(token);
                                    loginVerification();
                                }
                            });
                        } else {
                            if (progress != null) {
                                if (progress.isShowing()) {
                                    progress.dismiss();
                                }
                            }
                            Logger.displayVolleyError(err, LoginActivity.this);
                        }

                    }

                    @Override
                    public void HandleResponse(int requestID, JSONObject response) {
                        // A reply that is a single JSON object, not an array, always ends in the
                        // "valid input" alert; no fields of it are read.
                        Log.d(TAG, "login error 01  ");
                        if (progress != null) {
                            if (progress.isShowing()) {
                                progress.dismiss();
                            }
                        }
                        LoginActivity.this
                                .alertBoxPermissionCancel("Please provide a valid input");
                    }

                    @Override
                    public void HandleResponseArray(int requestID, JSONArray response) {
                        Log.d(TAG,
                                "Response code 01     ");
                        // The request ID is passed through so that ParseResponse acts only on the
                        // login request.
                        ParseResponse(requestID, response);

                    }

                });
    }


    //##################################### Parse the Response ###########################
    public void ParseResponse(int requestId, JSONArray response) {

        try {

            // An empty or null array is ignored silently, which leaves the screen with no message.
            if (response != null && response.toString().length() != 0) {
                if (progress != null) {
                    if (progress.isShowing()) {
                        progress.dismiss();
                    }
                }
                // Only request ID 12 is handled; replies carrying any other ID are dropped after
                // the progress dialog is dismissed.
                if (requestId == 12) {
                    Log.d(TAG, "login sucess 1  ");
                    jsonObject = response.getJSONObject(0);
                    Log.d(TAG, "login sucess 2  ");
                    // errcode arrives as a string and is parsed; a non-numeric value throws
                    // NumberFormatException, which the last catch below logs.
                    if (Integer.parseInt(jsonObject.getString("errcode")) == 0) {
                        Log.d(TAG, "login sucess 3  "
                                + jsonObject.getString("errmsg"));
                        // The verify code from the server is stored before PinNumberActivity
                        // starts, so that screen can read it from AppPreferences.
                        AppPreferences.instance().setOtp(jsonObject.getString("verify_code"));
                        AppPreferences.instance().setMobileNumber(mValidatedNumber.trim());
                        Logger.Print(TAG, "Access Number " + AppPreferences.instance().getAccessNumber());
                        startPinNumberActivity();
                    } else {
                        Log.d(TAG, "login error   "
                                + jsonObject.getString("errmsg"));
                        alertBoxPermissionCancel(jsonObject.getString("errmsg"));
                    }
                }
            }
        } catch (JSONException exc) {
            // Every failure is only logged, so a malformed reply leaves the user on this screen
            // with no message.
            Logger.Print(TAG, exc.getMessage());
        } catch (NullPointerException exc) {
            Logger.Print(TAG, exc.getMessage());
        } catch (Exception exc) {
            Logger.Print(TAG, exc.getMessage());
        }
    }

    // ###################################### PermissionCancel Alertbox #################################

    public void alertBoxPermissionCancel(String msg) {
        // Builds a new non-cancelable dialog on each call whose only OK button closes it, so
        // several alerts can stack if they are raised in sequence.
        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    //################################## Invalid Number RequestInvite Dialog ########################
    private void ShowReqDialog() {
        // Reuses the single mBuilder dialog created in init, overwriting its title, message, OK
        // button and show listener each time it is shown.
        mBuilder.setTitle("Invite " + getResources().getString(R.string.invalid_number_title));
        mBuilder.setMessage(getResources().getString(R.string.invalid_number_message));
        mBuilder.setButton(AlertDialog.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }

        });
        // Recolors the negative button once the dialog is shown, because buttons are only
        // reachable through getButton after show().
        mBuilder.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface alertDialog) {
                Button nButton = mBuilder.getButton(AlertDialog.BUTTON_NEGATIVE);
                nButton.setTextColor(getResources().getColor(R.color.negati_btn_clr));
            }
        });
        mBuilder.show();
    }

    //################################## Country List Dialog  ########################
    private void ShowCountryDialog() {
        // A new Dialog is built on every tap, but it shares mCountryAdapter, so the list it shows
        // reflects any filtering already applied.
        mCountryDialog = new Dialog(LoginActivity.this,
                R.style.CountryDialogStyle);
        mCountryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mCountryDialog.setContentView(R.layout.dialog_country);
        // The window attributes are copied first and changed here, then applied after show() at
        // the end, so the dialog spans the full width and is centered.
        WindowManager.LayoutParams params1 = new WindowManager.LayoutParams();
        params1.copyFrom(mCountryDialog.getWindow().getAttributes());
        params1.width = WindowManager.LayoutParams.MATCH_PARENT;
        params1.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params1.gravity = Gravity.CENTER;
        ListView lv = ((ListView) mCountryDialog
                .findViewById(R.id.country_list));
        lv.setDivider(null);
        lv.setAdapter(mCountryAdapter);
        if (mCountryAdapter != null) {
            mCountryAdapter.notifyDataSetChanged();
        }
        lv.setFocusable(true);

        if (pos != -1) {
            lv.setSelection(pos);
        } else {
            lv.setSelection(pos);
        }
        // Tapping a row passes its position to Initial_SetCountryFlag, which stores it in pos and
        // updates the name, code and flag views before the dialog closes.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Initial_SetCountryFlag(null, position);
                mCountryDialog.dismiss();
            }
        });

        mCountryDialog.show();
        mCountryDialog.getWindow().setAttributes(params1);
        mCountryDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
    }

    //################################ SetCountry Flag ###################################

    private void Initial_SetCountryFlag(String designatedPlace, int tempPosition) {
        try {
            // A position of -1 means there is no explicit choice, so the device details are used
            // instead; a non-negative position comes from a tap in the country dialog.
            if (tempPosition != -1) {
                pos = tempPosition;

            } else {
                // With a null string and no position, pos keeps its current value, and only the
                // +44 fallback and the view update below run.
                if (designatedPlace != null) {
                    JSONObject object = new JSONObject(designatedPlace);
                    String country_code = "";
                    // optString returns "" when the country key is missing; that value is neither
                    // "US" nor "CA", so the US and CA entries are removed in that case too.
                    String device_country = object.optString(DeviceInfoProvider.KEY_COUNTRY);
                    Log.d("size================", "" + mCountryNameList.size());
                    // A stored country code takes priority over the device country; getString
                    // throws JSONException if the key is missing, and the catch at the end then
                    // skips the view update.
                    if (AppPreferences.instance().getCountryCode() != null) {
                        country_code = AppPreferences.instance().getCountryCode();
                    } else {
                        country_code = object.getString(DeviceInfoProvider.KEY_COUNTRY);
                    }
                    // US and Canada are only offered to devices located there
                    if (!device_country.equals("US") && !device_country.equals("CA")) {
                        // Iterates backwards so that removing an index does not shift entries that
                        // have not been checked yet.
                        for (int i = mCountryNameList.size() - 1; i >= 0; i--) {
                            if (mCountryNameList.get(i).getCountryCodeDigit().equals("US")) {
                                mCountryNameList.remove(i);
                            } else if (mCountryNameList.get(i).getCountryCodeDigit().equals("CA")) {
                                mCountryNameList.remove(i);
                            }
                        }
                    }

                    Log.d("size...", "" + mCountryNameList.size());

                    // A new adapter is built over the filtered list so that the dialog and pos
                    // agree on indices.
                    if (mCountryNameList != null && mCountryNameList.size() > 0) {
                        mCountryAdapter = new CountryAdapter(this,
                                mCountryNameList);
                    }

                    // Matches either the country identifier case-insensitively (for example a
                    // stored "gb" matches "GB") or the dialing code exactly (for example "+44");
                    // the first match wins.
                    for (int i = 0; i < mCountryNameList.size(); i++) {
                        if (mCountryNameList.get(i).getCountryCodeDigit()
                                .equalsIgnoreCase(country_code)
                                || mCountryNameList.get(i).getCountryCode().equals(country_code)) {
                            pos = i;
                            break;
                        }
                    }
                }
            }

            // Fall back to the +44 entry when no country was matched
            if (pos == -1) {
                // When neither a tap nor the device details yield a match, the entry whose dialing
                // code is "+44" becomes the selection; if none exists, pos stays -1.
                for (int i = 0; i < mCountryNameList.size(); i++) {
                    if (mCountryNameList.get(i).getCountryCode()
                            .equals("+44")) {
                        pos = i;
                        break;
                    }
                }
            }

            // The views are updated only when a country is selected, so a list with no match and
            // no +44 entry leaves the previous text and flag in place.
            if (pos != -1) {
                mCountryName.setText(mCountryNameList.get(pos)
                        .getCountryName());
                mCountryCode.setText(mCountryNameList.get(pos)
                        .getCountryCode());
                mCountryFlag.setImageResource(mCountryNameList
                        .get(pos).getCountryFlag());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //###################### Validate the Matched Numbers ####################################
    private int ValidateMatcher(String validate_str) {
        // Counts every '+' in the input; onClick accepts only counts of 0 or 1.
        int i = 0;
        Matcher matcher_no1 = Pattern.compile("[+]").matcher(validate_str);
        while (matcher_no1.find())
            i++;
        return i;
    }

    //###################### Enable the Runtime Permission ####################################
    public void EnableRuntimePermission() {
        // Shows an explanation with a positive option that re-requests READ_CONTACTS when the
        // system says a rationale is due; otherwise it requests the permission directly. Choosing
        // the negative option does nothing.
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                Manifest.permission.READ_CONTACTS)) {
            Logger.showAlertDialog(this,
                    "Alert",
                    "Contacts permission is required to use the application",
                    new Logger.OnOptionClickListener() {
                        @Override
                        public void onPositiveSelected() {
                            ActivityCompat.requestPermissions(LoginActivity.this,
                                    new String[]{Manifest.permission.READ_CONTACTS}, RequestPermissionCode);
                        }

                        @Override
                        public void onNegativeSelected() {
                        }
                    });
        } else {
            ActivityCompat.requestPermissions(LoginActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, RequestPermissionCode);
        }
    }

    //############################ Enable the Audio Record Permission#############################

    public void EnableRuntimeAudioRecordPermission() {
        // When a rationale is due for RECORD_AUDIO, this moves on to the phone-call request
        // instead of asking for audio again; otherwise it requests RECORD_AUDIO with code 2.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.RECORD_AUDIO)) {
            EnableRuntimePhoneCallPermission();
        } else {
            ActivityCompat.requestPermissions(LoginActivity.this, new String[]{
                    Manifest.permission.RECORD_AUDIO}, RequestAudioRecordPermissionCode);
        }
    }

    /*########################### Enable the PhoneCall Permission###############################*/

    public void EnableRuntimePhoneCallPermission() {
        // Requests CALL_PHONE only when no rationale is due; when one is due, the method returns
        // without a request.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.CALL_PHONE)) {
            ActivityCompat.requestPermissions(LoginActivity.this, new String[]{
                    Manifest.permission.CALL_PHONE}, RequestPhoneCallPermissionCode);
        }
    }

    /*############################### Permission Cancelled Alert Dialog #######################################*/

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        // Each denial shows a fixed alert; only a granted READ_CONTACTS (code 1) starts the next
        // request in the chain, the audio permission.
        switch (requestCode) {

            case RequestPermissionCode:

                // An empty grantResults array, which occurs when the request is interrupted, is
                // treated as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    EnableRuntimeAudioRecordPermission();
                } else {
                    alertBoxPermissionCancel("Permission Cancelled, Now your application cannot access CONTACTS.");

                }
                break;
            // Granting audio (code 2) ends the chain here; the phone-call request is reached only
            // through the rationale branch of EnableRuntimeAudioRecordPermission.
            case RequestAudioRecordPermissionCode:

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {

                    alertBoxPermissionCancel("Permission Cancelled, Now your application cannot have audio during call.");

                }
                break;
            case RequestPhoneCallPermissionCode:

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    alertBoxPermissionCancel("Permission Cancelled, Now your application cannot connect call.");
                }
                break;
            case RequestPhoneStatePermissionCode:

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    alertBoxPermissionCancel("Permission Cancelled, Now your application cannot connect call.");
                }
                break;
        }
    }

    //#############################  Implementation of MayRequestContacts ###############################

    private void mayRequestContacts() {
        // Below API 23, permissions are granted at install, so there is nothing to request.
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }

        String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // Seven permissions are checked, including WRITE_CONTACTS and RECEIVE_SMS; each one not
        // yet granted is added to listPermissionsNeeded in the order of the checks below.
        int recordAudio = checkSelfPermission(Manifest.permission.RECORD_AUDIO);
        int callPhone = checkSelfPermission(Manifest.permission.CALL_PHONE);
        int readContacts = checkSelfPermission(Manifest.permission.READ_CONTACTS);
        int readPhone = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
        int writeContacts = checkSelfPermission(Manifest.permission.WRITE_CONTACTS);
        int readSms = checkSelfPermission(Manifest.permission.RECEIVE_SMS);
        int readStorage = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        StringBuffer permission_list = new StringBuffer();

        final List<String> listPermissionsNeeded = new ArrayList<>();

        if (readPhone != PackageManager.PERMISSION_GRANTED) {
            permission_list.append("Read Phone State,");
            listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (readContacts != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_CONTACTS);
            permission_list.append("Read Contacts,");
        }
        if (writeContacts != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_CONTACTS);
            permission_list.append("Write Contacts,");
        }
        if (readSms != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.RECEIVE_SMS);
        }
        if (recordAudio != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.RECORD_AUDIO);
            permission_list.append("Record Audio,");
        }
        if (callPhone != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CALL_PHONE);
            permission_list.append("Call Phone,");
        }

        if (readStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permission_list.append("Store images,");
        }

        // Nothing happens when every checked permission is already granted.
        if (!listPermissionsNeeded.isEmpty()) {

            // Requests directly only when none of the six listed permissions needs a rationale; if
            // any one does, the explanation dialog is shown first. RECEIVE_SMS is not part of this
            // test.
            if (!shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO) && !shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE) && !shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS) && !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CONTACTS) && !shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE) && !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_READ_CONTACTS);
            } else {
                // Should we show an explanation?
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                builder.setTitle(getResources().getString(R.string.permission_rationale_title));
                builder.setMessage(getResources().getString(R.string.permission_rationale_contact));

                // The dialog cannot be cancelled, so its only button both closes it and sends the
                // same batch request with code 0.
                builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @TargetApi(23)
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        // The list is final, which lets this listener request the same missing
                        // permissions that were collected above.
                        requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_READ_CONTACTS);

                    }
                });
                builder.create().show();
            }

        }
    }

    /*############################### Destroy the Activity ########################################*/

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the dialogs here keeps them from outliving the activity's window; the
        // references are then cleared so they no longer point to a destroyed activity.
        if (mCountryDialog != null) {
            mCountryDialog.dismiss();
            mCountryDialog = null;
        }
        if (progress != null) {
            progress.dismiss();
        }
        mCountryNameList = null;
        mBuilder = null;
        // Only a suggestion to the runtime; collection timing stays up to the virtual machine.
        Runtime.getRuntime().gc();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setBackgroundDrawableForDifferentVersion(Context context, int drawableId) {
        final int sdk = android.os.Build.VERSION.SDK_INT;
    }
}
