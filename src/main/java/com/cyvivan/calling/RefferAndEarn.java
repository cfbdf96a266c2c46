/*
 * Lets the user enter or pick a phone number and send a referral invitation for it. onCreate
 * normalises an optional "contactNumber" extra and guesses its country from the first two digits.
 * It also stores a Base64 form of the account id, requests runtime permissions and binds the views
 * through init. Pressing proceed checks the number, fetches an access token, then calls the
 * referral endpoint with the validated number, and each server reply ends in a dialog. Both
 * startup and the country picker go through Initial_SetCountryFlag, which keeps the shared index
 * pos in step with the flag, name and code views.
 */
package com.cyvivan.calling;

import android.Manifest;
import android.annotation.TargetApi;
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
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.cyvivan.calling.adapter.CountryAdapter;
import com.cyvivan.calling.common.api.API_Request;
import com.cyvivan.calling.common.api.API_Response;
import com.cyvivan.calling.common.api.DeviceInfoProvider;
import com.cyvivan.calling.common.api.FlagsUtils;
import com.cyvivan.calling.common.api.Logger;
import com.cyvivan.calling.common.api.NumberValidationLogic;
import com.cyvivan.calling.common.api.model.FlagModel;
import com.cyvivan.calling.common.api.preferences.AppPreferences;
import com.cyvivan.calling.common.api.stickylist.StickyListHeadersListView;
import com.cyvivan.calling.common.api.views.TextView_Lota_Regular;
import com.cyvivan.calling.fragments.AllContactsFragment;
import com.cyvivan.calling.utils.NetworkDetailsProvider;
import com.cyvivan.calling.utils.RobotoBoldTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the TextWatcher that enables proceed by typed length and as the click listener for the
 * country row and the proceed button.
 */
public class RefferAndEarn extends AppCompatActivity implements TextWatcher, View.OnClickListener, View.OnTouchListener, API_Constant {
    private TextView mCountryName, mCountryCode;
    private String TAG = RefferAndEarn.class.getSimpleName();
    private EditText mPhoneNumber;
    private String mValidatedNumber, mEnteredNumber;
    private LinearLayout mCountryLinearLayout;
    private Button mProceed;
    private AlertDialog mBuilder;
    private ProgressDialog progress;
    private JSONObject mDeviceDetails, jsonObject;
    private NetworkDetailsProvider mNetworkDetailsProvider;
    private ImageView mCountryFlag;
    private Dialog mCountryDialog;
    private StickyListHeadersListView mCountryList;
    private CountryAdapter mCountryAdapter;
    /**
     * Cleared before each token request; only onActivityResult with request code 1 and RESULT_OK
     * sets it to true.
     */
    private boolean pinNumberValidated = false;

    private List<FlagModel> mCountryNameList = null;
    /**
     * Index into mCountryNameList of the selected country, or -1 when none is chosen. onClick and
     * Initial_SetCountryFlag both read the list through it, so it must be set before proceed is
     * pressed.
     */
    private int pos = -1;
    private String mCountry = "";
    private RobotoBoldTextView mGocheapTextview;
    Handler mHandler = new Handler();
    private final int REQUEST_READ_CONTACTS = 0;
    private float smsRate = 0;
    String smsrate = "0.0";
    String callrate_sym = "";
    /**
     * List index that init passes to Initial_SetCountryFlag. It is replaced by the
     * FlagsUtils.getArrayIndex result when the contact number parses.
     */
    int countryCodeDefault = 216;
    /**
     * numberphone holds the extra after prefix stripping. mCountrycoude becomes the marker
     * "Delight" only when that parsing succeeds, which later tells Initial_SetCountryFlag to
     * prefill the number field.
     */
    String numberphone, mCountrycoude;
    /**
     * Request codes for the one-at-a-time permission chain handled in onRequestPermissionsResult.
     * They are distinct from REQUEST_READ_CONTACTS (0), which mayRequestContacts uses.
     */
    public static final int RequestPermissionCode = 1;
    public static final int RequestAudioRecordPermissionCode = 2;
    public static final int RequestPhoneCallPermissionCode = 3;
    private TextView_Lota_Regular mCountryText;

    FrameLayout mFrameLayout;
    /**
     * Static handle assigned in onCreate before the number parsing, because that parsing passes it
     * as the context to FlagsUtils.getArrayIndex.
     */
    public static RefferAndEarn mInstance;
    /**
     * Token from the last successful token reply, kept in this static field and also written to
     * AppPreferences.
     */
    public static String ACCESSTOKEN;
    private String refencodeid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_balance_app);
        // The account id bytes are read first and encoded only after the contact-number parsing
        // below has finished or failed.
        byte[] data = AppPreferences.instance().getAccountId().getBytes();
        mInstance = this;
        // Any exception here is caught, such as missing extras, a missing "contactNumber" or fewer
        // than two digits left after stripping. In that case countryCodeDefault keeps its value
        // and mCountrycoude stays null, so nothing is prefilled.
        try {
            numberphone = getIntent().getExtras().getString("contactNumber");
            Log.d("number ", "free number " + numberphone);
            String s = numberphone;
            // Strips one international prefix, trying "+", then "00", then a single "0". "00" must
            // be tested before "0", so "00447700900123" becomes "447700900123" and not
            // "0447700900123".
            if (numberphone.startsWith("+")) {
                s = numberphone.substring(1);
            } else if (numberphone.startsWith(("00"))) {
                s = numberphone.substring(2);
                Log.d("number ", "free number numberAfter00" + s);
            } else if (numberphone.startsWith(("0"))) {
                s = numberphone.substring(1);
                Log.d("number ", "free number numberAfter0" + s);
            }
            numberphone = s;
            // The country is guessed from exactly the first two digits: "447700900123" gives "44",
            // which is then looked up as "+44".
            String number = s.substring(0, 2);
            Log.d("number ", "free number numberAfterplus" + number);
            String numberfinal = number;
            Log.d("number", "free number numberfinal" + numberfinal);
            countryCodeDefault = FlagsUtils.getArrayIndex(RefferAndEarn.mInstance, "+" + numberfinal);
            // Marker read by Initial_SetCountryFlag to copy the parsed contact number into the
            // input field.
            mCountrycoude = "Delight";
         } catch (Exception e) {
            e.printStackTrace();
        }
         // Base64.DEFAULT adds line breaks, so the stored string ends with a newline; setRefEnc
         // saves it exactly as encoded.
         refencodeid = Base64.encodeToString(data, Base64.DEFAULT);
         AppPreferences.instance().setRefEnc(refencodeid);
         Log.d("freecredit ", "free credit fragment " + refencodeid);


          // Runs before the views are bound. On API 23+ it may show a rationale dialog or the
          // system prompt while the rest of onCreate continues.
          mayRequestContacts();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Invite & Earn");
            // Enabling Up / Back navigation
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mGocheapTextview=(RobotoBoldTextView)findViewById(R.id.gocheap_text);
        Typeface face = Typeface.createFromAsset(getAssets(),"fonts/texgyreadventor-regular.otf");
        mGocheapTextview.setTypeface(face);

        mFrameLayout=(FrameLayout)findViewById(R.id.countries_fragment_container);

        String device = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.d(TAG ,"device id "+device);
            mCountryText = (TextView_Lota_Regular)findViewById(R.id.text_countryname);
        progress = new ProgressDialog(this);
        progress.setMessage("Validating...");
        progress.setCanceledOnTouchOutside(false);
        progress.setCancelable(false);
        progress.setIndeterminate(true);
        // init must run before the listener below, because init registers this activity as
        // mPhoneNumber's touch listener. The later call replaces it, since a view keeps only one
        // touch listener.
        init();

        mPhoneNumber.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getCompoundDrawables returns left, top, right, bottom, so index 2 is the
                // right-hand drawable.
                final int DRAWABLE_RIGHT = 2;
                // Only the finger-up event is checked, so a press that starts elsewhere and lifts
                // over the icon still opens the list.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Tap on the right compound drawable opens the contact picker
                    if (event.getRawX() >= (mPhoneNumber.getRight() - mPhoneNumber.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {

                        // The contact list is shown inside this activity's own container under tag
                        // "100", not on a new screen. The "ShareBalance" argument goes to
                        // AllContactsFragment through its arguments bundle.
                        Bundle args = new Bundle();
                        args.putString("message","ShareBalance");
                        Fragment callCoin = new AllContactsFragment();
                        callCoin.setArguments(args);
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.countries_fragment_container, callCoin, String.valueOf(100)).commit();
                        mFrameLayout.setVisibility(View.VISIBLE);
                        return true;
                    }
                }
                // Returning false for other touches lets the EditText handle them normally, for
                // cursor placement and the keyboard.
                return false;
            }
        });


     }


    @Override
    public void onBackPressed() {
        // Back and the action-bar home button both simply finish this screen.
        finishMyActivity();
    }

    public void finishMyActivity() {
        this.finish();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //back presses on support actionbar
        if (item.getItemId() == android.R.id.home) {
            finishMyActivity();
        }
        // Returns true for every item, so no menu selection reaches the superclass.
        return true;
    }


    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Binds the views, listeners and the shared country list, then selects the initial country. It
     * runs once from onCreate before the custom touch handler is attached.
     */
    private void init() {
        mNetworkDetailsProvider = new NetworkDetailsProvider();
        mCountryName = (TextView) findViewById(R.id.text_countryname);
        mCountryCode = (TextView) findViewById(R.id.text_countrycode);
        mPhoneNumber = (EditText) findViewById(R.id.text_mobile_number);
        mPhoneNumber.addTextChangedListener(this);
        mPhoneNumber.setOnTouchListener(this);
        // One AlertDialog is created here and reused by ShowReqDialog for every invalid input.
        mBuilder = new AlertDialog.Builder(this).create();
        mPhoneNumber.setInputType(InputType.TYPE_CLASS_PHONE);
        //SET KEYBOARD VISIBILITY
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(mPhoneNumber, InputMethodManager.SHOW_IMPLICIT);
        mCountryFlag = (ImageView) findViewById(R.id.image_countryflag);
        mCountryCode = (TextView) findViewById(R.id.text_countrycode);
        mCountryLinearLayout = (LinearLayout) findViewById(R.id.activity_login_ll_country);
        mCountryLinearLayout.setOnClickListener(this);
        mProceed = (Button) findViewById(R.id.btn_proceed);
        mProceed.setOnClickListener(this);
        mProceed.setTextColor(Color.GRAY);
        // The list comes from AppController, and pos indexes into it everywhere in this class.
        mCountryNameList = AppController.getInstance().getAllCountryList();
        Log.d(TAG, mCountryNameList.size() + " " + "mCountryNameList size ");

        // No adapter is created when the list is empty, and ShowCountryDialog uses whatever
        // mCountryAdapter holds.
        if (mCountryNameList != null && mCountryNameList.size() > 0) {
            mCountryAdapter = new CountryAdapter(this, mCountryNameList);
        }
        try {

            Logger.Print("~~~ Flags - - - DEVICE DETAILS ", AppPreferences.instance().getDeviceDetails());
            // With null device details, Initial_SetCountryFlag uses countryCodeDefault directly.
            // Only an index of -1 would reach its fallback branches.
            Initial_SetCountryFlag(null,countryCodeDefault);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.activity_login_ll_country:
                ShowCountryDialog();
                onResume();
                break;

            case R.id.btn_proceed:

                try {

                    String fullNumber = mCountryCode.getText().toString() + " " + mPhoneNumber.getText().toString();
                    Log.d(TAG, "mCountryCode   " + mCountryCode.getText().toString());
                    if (mNetworkDetailsProvider.isConnectingToInternet()) {

                        // Accepts a trimmed length of 6 to 14 characters with at most one "+".
                        // "+4477" (5 characters) or "++447700900" (two plus signs) goes to
                        // ShowReqDialog.
                        if (mPhoneNumber.getText().toString().trim().length() >= 6 && mPhoneNumber.getText().toString().trim().length() < 15
                                && (ValidateMatcher(mPhoneNumber.getText().toString()) <= 1)) {
                            // The list code without its "+" (for example "44") and the raw input
                            // go to NumberValidationLogic.numValidation, and the first character
                            // of its result is dropped. This needs pos to be a valid index.
                            mValidatedNumber = NumberValidationLogic.numValidation(mCountryNameList.get(pos).getCountryCode().substring(1), mPhoneNumber.getText().toString()).substring(1);
                            // Splits the validated number after the country-code digits: if
                            // mValidatedNumber is "447700900123", peerNumber is "+44 7700900123".
                            String peerNumber = "+" + mValidatedNumber.substring(0, mCountryNameList.get(pos).getCountryCode().substring(1).length()) + " " + mValidatedNumber.substring(mCountryNameList.get(pos).getCountryCode().substring(1).length(), mValidatedNumber.length());
                            try {
                                // The spinner stays up until a token error, a referral error
                                // dialog's OK, or ParseResponse dismisses it.
                                if (progress != null && !progress.isShowing()) {
                                    progress.show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Log.d(TAG, "params  token mValidatedNumber mValidatedNumber" + mValidatedNumber);


                            // Reset so that only an onActivityResult arriving after this attempt
                            // can set it again.
                            pinNumberValidated = false;
                            getAppVerificationToken();

                        } else {
                            ShowReqDialog();
                        }
                    } else {
                        // No request is made while offline; Logger.NoInternet handles the notice.
                        Logger.NoInternet(RefferAndEarn.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }



    /**
     * First step of the two-call chain: a JSON-object reply goes to ParseResponseAcessToken, which
     * starts loginVerification on success. A network error only dismisses the spinner, and array
     * replies are ignored.
     */
    private void getAppVerificationToken() {

        API_Request.instance().getAccessTokenID(new API_Response() {

            @Override
            public void HandleResponse(int statusCode, JSONObject jsonObject) {
                Log.d(TAG, "Response code 1       " + jsonObject);
                ParseResponseAcessToken(statusCode, jsonObject);
            }

            @Override
            public void ErrorResponse(int statusCode, VolleyError volleyError) {
                progress.dismiss();
            }

            @Override
            public void HandleResponseArray(int statusCode, JSONArray jsonArray) {

            }


        });
    }
          /**
           * Continues only for statusCode 1 and an errcode that parses as 0; a non-numeric errcode
           * throws and is logged. The token is read from tokenlist.AccessTokenID, stored in
           * ACCESSTOKEN and AppPreferences, and then loginVerification is called. A non-zero
           * errcode shows errmsg in a dialog whose OK also dismisses the spinner.
           */
          public void ParseResponseAcessToken(int statusCode, JSONObject response) {
        try {
            if (response != null && response.toString().length() != 0) {
                if (statusCode == 1) {
                    // Keeps the reply in the jsonObject field, which shadows nothing here but is
                    // overwritten on every token reply.
                    jsonObject = response;
                    if (Integer.parseInt(jsonObject.getString("errcode")) == 0) {
                        JSONObject oj = jsonObject.getJSONObject("tokenlist");
                        ACCESSTOKEN = oj.getString("AccessTokenID");
                        AppPreferences.instance().setAccessToken(ACCESSTOKEN);


                        Log.d(TAG, "tokenId ACCESSTOKEN received");

                        loginVerification();

                    } else {
                        Log.d(TAG, "NO ACCESSTOKEN   ");
                        alertBoxPermissionCancel(jsonObject.getString("errmsg"));
                    }

                }


            }
        } catch (JSONException e) {
            Logger.Print(TAG, e.getMessage().toString());
        } catch (NullPointerException e) {
            Logger.Print(TAG, e.getMessage().toString());
        } catch (Exception e) {
            Logger.Print(TAG, e.getMessage().toString());
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK marks the pin as validated; any other result leaves
        // the flag as it was.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                pinNumberValidated = true;
            }
        }
    }




    /**
     * Second step: sends mValidatedNumber to Message_For_Referral. A JSON-array reply is handed to
     * ParseResponse. A single-object reply or a network error shows the generic "Please provide a
     * valid input" dialog.
     */
    public void loginVerification() {


        Log.d("new AlreadyRegisterUser", "loginAlreadyRegisterUser");
        API_Request.instance().Message_For_Referral(mValidatedNumber,  new API_Response() {

            @Override
            public void HandleResponse(int statusCode, JSONObject jsonObject) {
                Log.d(TAG, "login error 01  ");
                // On this path the spinner is dismissed only when the user taps OK in
                // alertBoxPermissionCancel.
                alertBoxPermissionCancel("Please provide a valid input");
            }
            @Override
            public void HandleResponseArray(int statusCode, JSONArray jsonArray) {
                Log.d(TAG, "Response code 01     " + jsonArray);
                ParseResponse(statusCode, jsonArray);
            }
            @Override
            public void ErrorResponse(int statusCode, VolleyError volleyError) {
                Log.d(TAG, "Error code  01     " + volleyError);
                alertBoxPermissionCancel("Please provide a valid input");
                progress.dismiss();

            }
        });

    }
    /**
     * Reads only the first array element. Whether errcode is 0 or not, it dismisses the spinner
     * and shows the server's errmsg. An empty array or a missing key throws, is logged under
     * "MessengerScreen" and resets smsRate to 0.
     */
    private void ParseResponse(int statusCode, JSONArray response) {
        try {
            JSONObject jsonObject = response.getJSONObject(0);
            if (Integer.parseInt(jsonObject.getString("errcode")) == 0) {
                progress.dismiss();

                AlertDialog(jsonObject.getString("errmsg"));

            } else {
                progress.dismiss();
                AlertDialog(jsonObject.getString("errmsg"));
            }

        } catch (JSONException e) {
            smsRate = 0;
            Logger.Print("MessengerScreen", e.getMessage());
        } catch (NullPointerException e) {
            smsRate = 0;
            Logger.Print("MessengerScreen", e.getMessage());
        } catch (Exception e) {
            smsRate = 0;
            Logger.Print("MessengerScreen", e.getMessage());
        }
    }
    /**
     * Platform-style dialog with a single OK button that only closes it. It is cancelable, which
     * is the builder default.
     */
    private void AlertDialog(String message) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(RefferAndEarn.this);
        builder.setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                    }
                });
        android.app.AlertDialog alert = builder.create();
        alert.show();

    }
    /**
     * Non-cancelable support dialog whose OK closes itself and also dismisses the spinner. This
     * makes it the way the spinner ends after token errors, referral errors and permission denials
     * routed here.
     */
    public void alertBoxPermissionCancel(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(RefferAndEarn.this);
        builder.setMessage(message).setCancelable(
                false).setPositiveButton(
                R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        progress.dismiss();
                    }
                });

        builder.create().show();
    }




    /**
     * Reuses mBuilder from init, so the title, message and listeners are overwritten on each call
     * rather than added.
     */
    private void ShowReqDialog() {
        mBuilder.setTitle("Invite " + getResources().getString(R.string.invalid_number_title));
        mBuilder.setMessage(getResources().getString(R.string.invalid_number_message));
        mBuilder.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        mBuilder.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                mBuilder.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(RefferAndEarn.this.getResources().getColor(R.color.negati_btn_clr));
            }
        });
        mBuilder.show();
    }

    /**
     * Builds a new Dialog on each open, sharing the adapter created in init. The list is scrolled
     * to the current pos before being shown.
     */
    private void ShowCountryDialog() {
        mCountryDialog = new Dialog(this, R.style.CountryDialogStyle);
        mCountryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mCountryDialog.setContentView(R.layout.dialog_country);
        mCountryDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mCountryList = (StickyListHeadersListView) mCountryDialog.findViewById(R.id.country_list);
        mCountryList.setDrawingListUnderStickyHeader(false);
        mCountryList.setAreHeadersSticky(false);
        mCountryList.setDivider(null);

        mCountryList.setAdapter(mCountryAdapter);
        mCountryAdapter.notifyDataSetChanged();
        mCountryList.setFocusable(true);

        if (pos != -1) {
            mCountryList.setSelection(pos);
        } else {
            mCountryList.setSelection(pos);
        }

        mCountryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row position is used as the index into mCountryNameList, matching the
                // adapter's order.
                Initial_SetCountryFlag(null, position);
                mCountryDialog.dismiss();
            }
        });

        mCountryDialog.show();
        mCountryDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

    }

    /**
     * Chooses pos in this order: the explicit position if it is not -1, then the entry whose digit
     * code matches KEY_COUNTRY in the deviceDetails JSON, then the "+44" entry. It then shows that
     * entry's name, code and flag. Example: position -1 with null details and no earlier selection
     * ends on the "+44" row.
     */
    private void Initial_SetCountryFlag(String deviceDetails, int position) {
        try {
            if (position != -1) {
                pos = position;
            } else if (deviceDetails != null) {
                mDeviceDetails = new JSONObject(deviceDetails);
                mCountry = mDeviceDetails.getString(DeviceInfoProvider.KEY_COUNTRY);
                for (int i = 0; i < mCountryNameList.size(); i++) {
                    if (mCountryNameList.get(i).getCountryCodeDigit().toString().equalsIgnoreCase(mCountry)) {
                        pos = i;
                        break;
                    }
                }
            }

            // Fall back to the UK entry when no country was selected
            if (pos == -1) {
                for (int i = 0; i < mCountryNameList.size(); i++) {
                    if (mCountryNameList.get(i).getCountryCode().toString().equals("+44")) {
                        pos = i;
                        break;
                    }
                }
            }

            // pos stays -1 only if the list has no "+44" entry, and then the views keep their
            // previous content.
            if (pos != -1) {
                mCountryName.setText(mCountryNameList.get(pos).getCountryName());
                mCountryCode.setText(mCountryNameList.get(pos).getCountryCode());
                mCountryFlag.setImageResource(mCountryNameList.get(pos).getCountryFlag());
                Log.d(TAG, "countryflagfinal" + mCountryNameList.get(pos).getCountryFlag());

                // When onCreate parsed a contact number, the field is refilled with that number
                // minus its first two digits, so "447700900123" shows "7700900123". This also runs
                // after every country-dialog pick, replacing what was typed.
                if ("Delight".equals(mCountrycoude)) {
                    mPhoneNumber.setText(numberphone.substring(2));
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts "+" characters anywhere in the string: "+44+1" returns 2 and an empty string returns
     * 0.
     */
    private int ValidateMatcher(String mMatcher) {
        int occurrences = 0;
        Pattern p = java.util.regex.Pattern.compile("[+]");
        Matcher m = p.matcher(mMatcher);
        while (m.find()) {
            occurrences++;
        }
        return occurrences;
    }

    /**
     * Only a raw length of at least 6 enables proceed. onClick re-checks the trimmed length and
     * the upper bound, so an enabled button can still lead to ShowReqDialog.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        mEnteredNumber = s.toString();
        if (mPhoneNumber.getText().length() >= 6) {
            mProceed.setEnabled(true);

            setBackgroundDrawableForDifferentVersion(RefferAndEarn.this, R.drawable.signup_btn);
            mProceed.setTextColor(Color.WHITE);

        } else {
            mProceed.setEnabled(false);

            setBackgroundDrawableForDifferentVersion(RefferAndEarn.this, R.drawable.signup_btn_disabled);
            mProceed.setTextColor(Color.GRAY);
        }
    }

    @TargetApi(16)
    public void setBackgroundDrawableForDifferentVersion(Context context, int id) {
        int sdk = Build.VERSION.SDK_INT;
    }


    /**
     * Starts the permission chain with READ_CONTACTS. If the system says a rationale should be
     * shown, it skips that request and moves on to RECORD_AUDIO; otherwise it requests contacts,
     * and a grant continues through onRequestPermissionsResult.
     */
    public void EnableRuntimePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(RefferAndEarn.this, Manifest.permission.READ_CONTACTS)) {
            EnableRuntimeAudioRecordPermission();
        } else {
            ActivityCompat.requestPermissions(RefferAndEarn.this, new String[]{
                    Manifest.permission.READ_CONTACTS}, RequestPermissionCode);
        }
    }

    /**
     * Same pattern for RECORD_AUDIO, passing on to CALL_PHONE when a rationale is due instead of
     * requesting.
     */
    public void EnableRuntimeAudioRecordPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(RefferAndEarn.this, Manifest.permission.RECORD_AUDIO)) {
            EnableRuntimePhoneCallPermission();
        } else {
            ActivityCompat.requestPermissions(RefferAndEarn.this, new String[]{
                    Manifest.permission.RECORD_AUDIO}, RequestAudioRecordPermissionCode);
        }
    }

    /**
     * Last link: CALL_PHONE is requested only when no rationale is due; otherwise nothing happens.
     */
    public void EnableRuntimePhoneCallPermission() {
        if (!ActivityCompat.shouldShowRequestPermissionRationale(RefferAndEarn.this, Manifest.permission.CALL_PHONE)) {
            ActivityCompat.requestPermissions(RefferAndEarn.this, new String[]{
                    Manifest.permission.CALL_PHONE}, RequestPhoneCallPermissionCode);
        }
    }

    /**
     * Handles only the three chain codes, so results of mayRequestContacts' request (code 0) match
     * no case. A denial shows alertBoxPermissionCancel. Only a contacts grant continues the chain;
     * audio and phone grants end it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case RequestPermissionCode:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    EnableRuntimeAudioRecordPermission();
                } else {
                    alertBoxPermissionCancel("Permission Cancelled, Now your application cannot access CONTACTS.");
                }
                break;
            case RequestAudioRecordPermissionCode:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    alertBoxPermissionCancel("Permission Cancelled, Now your application cannot have audio during call.");
                }
                break;
            case RequestPhoneCallPermissionCode:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    alertBoxPermissionCancel("Permission Cancelled, Now your application cannot connect call.");
                }
                break;
        }

    }

    private boolean mayRequestContacts() {
        // Before API 23 permissions are granted at install time, so nothing is requested and true
        // is returned.
        if(Build.VERSION.SDK_INT < 23) {
            return true;
        }

        String[] permissions = new String[]{
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_PHONE_STATE

        };

        int permissionRecordAudio = checkSelfPermission(Manifest.permission.RECORD_AUDIO);
        int permissionCallPhone = checkSelfPermission(Manifest.permission.CALL_PHONE);
        int permissionReadContacts = checkSelfPermission(Manifest.permission.READ_CONTACTS);
        int permissionReadPhone = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
        StringBuffer PermissionsMessage = new StringBuffer();
        List<String> listPermissionsNeeded = new ArrayList<>();
        // Missing permissions are collected in the order phone state, contacts, audio, call. Only
        // those not yet granted are requested, together in one prompt.
        if(permissionReadPhone != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
        }

        if(permissionReadContacts != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_CONTACTS);
            PermissionsMessage.append("Read Contacts,");
        }
        if(permissionRecordAudio != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.RECORD_AUDIO);
            PermissionsMessage.append("Record Audio,");
        }

        if(permissionCallPhone != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CALL_PHONE);
            PermissionsMessage.append("Call Phone,");
        }
        if (!listPermissionsNeeded.isEmpty()) {
            // If any of the four needs a rationale, a non-cancelable explanation dialog is shown
            // first, and its OK button, placed in the negative slot, issues the request. Otherwise
            // the request is made at once.
            if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO) || shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE) || shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS) || shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(RefferAndEarn.this);
                builder.setCancelable(false);
                builder.setTitle(getResources().getString(R.string.permission_rationale_title)).setMessage(getResources().getString(R.string.permission_rationale_contact));
                builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @TargetApi(23)
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_READ_CONTACTS);
                    }
                });
                builder.create().show();


            }
            else {
                requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_READ_CONTACTS);
            }
                // false means a request is now pending. true means all four permissions were
                // already granted.
                return false;
          }
        return true;
    }

}
