/*
 * Lets the user send part of their account balance to one phone number. onCreate fills the number
 * from the "contactNumber" intent extra, shows the stored balance, and shapes the amount field
 * into a two-decimal value while typing. Unless the "isfromDelight" extra is true, it also shows a
 * DelightContactsFragment. Tapping proceed checks connectivity, the number's length, the amount
 * and the balance, then shows the progress dialog and asks for an access token. A zero errcode
 * stores the token and calls loginVerification, which normalizes the number and calls the share
 * API; ParseResponse handles that reply, and the progress field is shared by all these callbacks.
 */
package com.cyvivan.calling;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.cyvivan.calling.common.api.API_Request;
import com.cyvivan.calling.common.api.API_Response;
import com.cyvivan.calling.common.api.Logger;
import com.cyvivan.calling.common.api.preferences.AppPreferences;
import com.cyvivan.calling.common.api.views.TextView_Lota_Regular;
import com.cyvivan.calling.fragments.DelightContactsFragment;
import com.cyvivan.calling.utils.NetworkDetailsProvider;
import com.cyvivan.calling.utils.RobotoBoldTextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that onClick receives taps on the proceed button registered in
 * onCreate.
 */
public class ShareBalanceActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Replaced by the "contactNumber" extra in onCreate and filtered there; the chooser dialog
     * indexes this filtered list by position.
     */
    ArrayList<String> mPhoneNumbers = new ArrayList<>();
    FrameLayout mFrameLayout;
    /**
     * Set to this in onCreate and cleared in onDestroy.
     */
    public ShareBalanceActivity mInstance;

    /**
     * Created once in onCreate and reused by ShowReqDialog, so each validation message overwrites
     * the previous title, message and button.
     */
    private AlertDialog mBuilder;

    private TextView_Lota_Regular mPhoneNumber;
    private EditText mSharingAmount;
    private String TAG = ShareBalanceActivity.class.getSimpleName();
    private ProgressDialog progress;
    /**
     * Chooses between the two layouts: false shows the contacts fragment with the title "Eligible
     * Contacts", true hides the container and uses "Share Balance".
     */
    private boolean isfromDelight = false;
    /**
     * Holds the current element while onCreate filters mPhoneNumbers.
     */
    private String numberphone;
    private String numberAfterplus = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {   //set status bar color
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        //inflate the view
        setContentView(R.layout.activity_share_balance_app);

        mPhoneNumber = findViewById(R.id.number_contact);

        TextView currencySymbool = findViewById(R.id.msymboleCountrycode);
        currencySymbool.setText(AppPreferences.instance().getCurrencySymbol());

        mBuilder = new AlertDialog.Builder(ShareBalanceActivity.this).create();


        // These account-id bytes are Base64-encoded further down and stored with setRefEnc.
        byte[] fmnetworkmac = AppPreferences.instance().getAccountId().getBytes();

        mInstance = this;

        try {
            // getExtras() returns null when the intent has no extras; the resulting
            // NullPointerException goes to the catch below, leaving the number and name fields
            // empty.
            mPhoneNumbers = getIntent().getExtras().getStringArrayList("contactNumber");
            Logger.debug(TAG, "numbers " + mPhoneNumbers);

            if (mPhoneNumbers != null) {
                // A single number is shown without checking the Delight list. With several
                // numbers, only those whose getNumber form appears in the stored Delight string
                // are kept; if none are kept, the field stays blank.
                if (mPhoneNumbers.size() == 1) {

                    Logger.debug(TAG, "numbers1 " + mPhoneNumbers);
                    mPhoneNumber.setText(getNumber(mPhoneNumbers.get(0)));
                } else {

                    Logger.debug(TAG, "numbers2 " + AppPreferences.instance().getDelightNumbersString());
                    // keep only the numbers that are registered Delight numbers
                    Iterator<String> it = mPhoneNumbers.iterator();
                    while (it.hasNext()) {
                        numberphone = it.next();
                        // contains is a substring test on the whole stored string, so a number is
                        // kept when its normalized form appears anywhere in that string.
                        if (!AppPreferences.instance().getDelightNumbersString().contains(getNumber(numberphone))) {
                            it.remove();
                        }

                    }
                    // If exactly one number is left, it fills the field directly. If more are left,
                    // the user must pick from a list that cannot be cancelled.
                    if (mPhoneNumbers.size() == 1) {
                        Logger.debug(TAG, "numbers3 " + mPhoneNumbers);
                        mPhoneNumber.setText(getNumber(mPhoneNumbers.get(0)));
                    } else if (mPhoneNumbers.size() > 1) {
                        Logger.debug(TAG, "numbers4 " + mPhoneNumbers);


                        AlertDialog.Builder builder = new AlertDialog.Builder(ShareBalanceActivity.this);
                        builder.setTitle("Choose a contact");
                        builder.setCancelable(false);
                        // which is the tapped position in an array built from mPhoneNumbers in
                        // order, so it indexes the filtered list directly.
                        builder.setItems(mPhoneNumbers.toArray(new String[mPhoneNumbers.size()]), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                                mPhoneNumber.setText(getNumber(mPhoneNumbers.get(which)));
                            }
                        });
                        // create and show the alert dialog
                        AlertDialog dialog = builder.create();
                        dialog.show();

                    }

                }


            }


            TextView_Lota_Regular mContactName = findViewById(R.id.name_contact);

            // The contact name is shown only when the "contactName" extra is present.
            if (getIntent().getExtras().getString("contactName") != null) {
                mContactName.setText(getIntent().getExtras().getString("contactName"));
            }


        } catch (Exception e) {

            e.printStackTrace();
        }

        Logger.debug(TAG, " mPhoneNumber" + mPhoneNumber.getText().toString());

        String referenceid = Base64.encodeToString(fmnetworkmac, Base64.DEFAULT);

        AppPreferences.instance().setRefEnc(referenceid);

        Logger.debug(TAG, "free credit refencodeid " + referenceid);


        ///get edittext by id
        mSharingAmount = findViewById(R.id.text_share_amount);


        //handle click event on done action button in keypad
        mSharingAmount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Reacts both to a hardware Enter key, when event is non-null, and to the
                // keyboard's Done action, when event can be null.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {

                    Log.i(TAG, "Enter pressed");

                    // The watcher may have locked the limit to the current length; resetting it to
                    // 6 first keeps the appended ".00" from being cut off by the filter.
                    setEditTextMaxLength(6);  //set edittext length 6

                    //if edittext  content lenth is < 4
                    if (mSharingAmount.getText().length() < 4) {
                        if (!mSharingAmount.getText().toString().contains(".")) {
                            mSharingAmount.append(".00");//append decimal logic
                        }
                    }


                    //if edittext has dicimal value then
                    if (mSharingAmount.getText().toString().contains(".")) {
                        // A text that doesn't parse leaves number at 0, so the field becomes
                        // "0.00".
                        double number = 0;
                        try {
                            number = Double.parseDouble(mSharingAmount.getText().toString());
                        } catch (Exception e) {

                        }
                        // Locale.UK makes '.' the decimal separator whatever the device locale is,
                        // so Double.parseDouble can read the value back later.
                        String mNumber = String.format(Locale.UK, "%.2f", number);
                        mSharingAmount.setText(mNumber);

                    }


                    mSharingAmount.setSelection(mSharingAmount.getText().length());//cursor focus end of the editext


                }
                // Returning false leaves the action unconsumed, so the keyboard's default handling
                // still runs.
                return false;
            }
        });


        //handle change event on edittext
        mSharingAmount.addTextChangedListener(new TextWatcher() {

            // Runs before each edit with the current text. When exactly one character follows the
            // point, the limit is frozen at the current length, so text can only be deleted.
            // Example: "12.5" has length 4 and its point at index 2, so the limit becomes 4.
            // Otherwise the limit is 6.
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                //call the method for validate
                boolean isPoint = validateEditTextDecimalValue(mSharingAmount.getText().toString());

                //if ispoint return true
                if (isPoint) {

                    Log.d("sharebala", "editext inex " + isPoint);
                    setEditTextMaxLength(mSharingAmount.getText().length());//take the edittext length

                } else {

                    setEditTextMaxLength(6);   //set length 6 in edittext
                }
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void afterTextChanged(Editable s) {


                // Typing a fourth character with no point in the text gives "1234", which becomes
                // "123.4". The insert fires this watcher again, but the text now contains a point,
                // so it doesn't repeat. The insert fits because beforeTextChanged saw no point and
                // allowed 6.
                if (mSharingAmount.getText().length() == 4 && !mSharingAmount.getText().toString().contains(".")) {

                    mSharingAmount.getText().insert(3, ".");//insert the point after the third digit
                }

            }
        });


        RobotoBoldTextView mRate = findViewById(R.id.gocheap_text);
        // Loads this font from the app's assets and applies it to the balance view.
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/texgyreadventor-regular.otf");
        mRate.setTypeface(typeFace);

        // Shows the raw stored balance first; the block below replaces it with a rounded value
        // when the balance string is non-empty.
        mRate.setText(String.format("%s%s", AppPreferences.instance().getCurrencySymbol(), AppPreferences.instance().getBalanceInfo()));


        String strDoctorName = AppPreferences.instance().getBalanceInfo();


        if (!TextUtils.isEmpty(strDoctorName)) {

            Logger.debug(TAG, " Master Balance " + strDoctorName);


            try {
                // setScale(2, ROUND_HALF_UP) rounds, for example "12.345" to "12.35". A
                // non-numeric string makes the BigDecimal constructor throw, so the catch shows
                // the raw text instead, without the space after the symbol.
                mRate.setText(String.format("%s %s", AppPreferences.instance().getCurrencySymbol(), new BigDecimal(strDoctorName).setScale(2, BigDecimal.ROUND_HALF_UP)));
            } catch (Exception e) {
                e.printStackTrace();

                mRate.setText(String.format("%s%s", AppPreferences.instance().getCurrencySymbol(), strDoctorName));

            }

        }

        try {

            if (getIntent().getExtras() != null) {
                // Missing extra defaults to false, which selects the fragment layout.
                isfromDelight = getIntent().getExtras().getBoolean("isfromDelight", false);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }


        //find the view and set clicklistener on proceed share btn
        Button mBtnShareNow = findViewById(R.id.btn_proceed);
        mBtnShareNow.setOnClickListener(this);


        mFrameLayout = findViewById(R.id.countries_fragment_container);


        if (!isfromDelight) {

            Bundle bundle = new Bundle();
            // "hideRates" is passed to the fragment as an argument; its effect depends on
            // DelightContactsFragment.
            bundle.putBoolean("hideRates", true);
            Fragment delightFragments = new DelightContactsFragment();
            delightFragments.setArguments(bundle);

            // The fragment is tagged with its simple class name and added to the back stack under
            // that same name.
            getSupportFragmentManager().beginTransaction().
                    replace(R.id.countries_fragment_container, delightFragments, delightFragments.getClass().getSimpleName()).
                    addToBackStack(delightFragments.getClass().getSimpleName()).
                    commit();

            mFrameLayout.setVisibility(View.VISIBLE);
        } else {
            mFrameLayout.setVisibility(View.GONE);
        }


        Toolbar toolbar = findViewById(R.id.toolbar);

        //replace title in custom view
        setSupportActionBar(toolbar);
        TextView mTitle = toolbar.findViewById(R.id.toolbar_title);
        mTitle.setVisibility(View.VISIBLE);

        if (getSupportActionBar() != null) {

            if (isfromDelight) {
                mTitle.setText("Share Balance");
            } else {
                mTitle.setText("Eligible Contacts");
            }
        }

        //set back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        Log.d(TAG, "device id " + android_id);

        // The dialog cannot be dismissed by the user. Only the share response, a share error, a
        // failed token request, or the OK on a token error closes it.
        progress = new ProgressDialog(this);
        // The dialog is only configured here; onClick shows it just before the token request.
        progress.setMessage("Validating...");
        progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
        progress.setCanceledOnTouchOutside(false);


    }

    /**
     * Normalizes a number for display and for Delight matching. "0044..." becomes "+44...". A
     * leading single "0" is replaced by the stored country code, so "07700900123" becomes the code
     * followed by "7700900123". Other numbers without "+" get the code prefixed, and numbers
     * starting with "+" are returned unchanged.
     */
    private String getNumber(String numberphone) {
        String number = numberphone;
        if (numberphone.startsWith("00")) {
            number = "+" + numberphone.substring(2, numberphone.length());
        } else if (!numberphone.startsWith("+")) {
            if (numberphone.startsWith("0")) {
                number = AppPreferences.instance().getCountryCode() + numberphone.substring(1, numberphone.length());
            } else {
                number = AppPreferences.instance().getCountryCode() + numberphone;
            }

        }
        Logger.debug(TAG, "number " + number);
        return number;
    }


    //method for seteditext length
    public void setEditTextMaxLength(int length) {

        //get the filter class and length
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(length);
        mSharingAmount.setFilters(FilterArray);
    }


    //method for valiadte decimal
    private boolean validateEditTextDecimalValue(String s) {
        if (s.contains(".")) {
            Log.d("sharebala", "editext inex " + s.length() + "index " + s.indexOf("."));

            //if s.length -s.indexof(.) not equeal two return false
            if (s.length() - s.indexOf(".") == 2) {
                return true;
            }
        }
        return false;
    }


    /**
     * Back is consumed; other keys get the default handling. Back also finishes the screen and
     * then tidies the amount the same way as the Done action.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // finish() only asks for the activity to close, so the amount formatting below still runs
        // during this call.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {

            finish();
            Logger.debug("share balance", "back button closed");

            setEditTextMaxLength(6);
            //if edittext is < 4
            if (mSharingAmount.getText().length() < 4) {

                if (!mSharingAmount.getText().toString().contains(".")) {
                    mSharingAmount.append(".00");
                }
            }


            //if edittext has decimal then
            if (mSharingAmount.getText().toString().contains(".")) {
                double number = 0;
                try {
                    number = Double.parseDouble(mSharingAmount.getText().toString());

                } catch (Exception e) {

                }
                String mNumber = String.format(Locale.UK, "%.2f", number);
                mSharingAmount.setText(mNumber);


            }
            mSharingAmount.setSelection(mSharingAmount.getText().length());


        }

        // Returning true for Back consumes the key; other keys get the default handling from
        // super.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }


    public void finishMyActivity() {
        finish();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's Up arrow closes the screen in the same way as finishMyActivity.
                finishMyActivity();
                break;
            default:
                break;
        }

        // Returns true for any item, so every menu selection counts as handled here.
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_proceed:

                Logger.debug(TAG, "mCountryCode   ");

                try {
                    NetworkDetailsProvider networkDetails = new NetworkDetailsProvider();

                    // Offline taps only show Logger.NoInternet; none of the checks below run.
                    if (networkDetails.isConnectingToInternet()) {

                        // The number must be 6 to 14 characters long, counting digits and "+" only: it
                        // is shown as the address book holds it, spaces included.
                        if (Logger.removeSpecialChars(mPhoneNumber.getText().toString()).length() >= 6 && Logger.removeSpecialChars(mPhoneNumber.getText().toString()).length() < 15) {

                            // The amount must be at least 4 characters and parse to a value above
                            // zero. "0.00" fails, "1.00" passes, and a bare "5" fails unless Done
                            // has already formatted it.
                            if (mSharingAmount.getText().length() >= 4 && validateamount(mSharingAmount.getText().toString())) {

                                // A stored balance that doesn't parse throws here. The outer catch
                                // only prints it, so the tap shows nothing.
                                double bal_amount = Double.parseDouble(AppPreferences.instance().getBalanceInfo());
                                // An amount equal to the balance is allowed; only a larger one is
                                // refused.
                                if (Double.parseDouble(mSharingAmount.getText().toString().trim()) > bal_amount) {

                                    Logger.showDialog(this, "Share Balance", "Oops!  \n" +
                                                    "You don\u2019t have enough balance to make this transfer. Please top up and try again"
                                            , "Top Up", "OK", new Logger.OnOptionClickListener() {
                                                @Override
                                                public void onPositiveSelected() {
                                                    // Top Up opens AddCreditActivity and closes this
                                                    // screen, while OK only dismisses the dialog.
                                                    Intent i = new Intent(ShareBalanceActivity.this, AddCreditActivity.class);
                                                    startActivity(i);
                                                    finish();

                                                }

                                                @Override
                                                public void onNegativeSelected() {

                                                }
                                            });

                                    // Returns before the progress dialog is shown, so there is
                                    // nothing to dismiss.
                                    return;

                                }

                                try {
                                    // The isShowing check stops repeated taps from calling show()
                                    // again while a request is in progress.
                                    if (progress != null &&
                                            !progress.isShowing()) {
                                        progress.show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Starts the chain: token request, then loginVerification, then
                                // the share call.
                                getAppVerificationToken();

                            } else {

                                ShowReqDialog("Please enter valid amount.");
                            }

                        } else {
                            ShowReqDialog("Please enter valid number");

                        }


                    } else {
                        Logger.NoInternet(this);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


                break;

        }

    }


    @Override
    protected void onPause() {
        super.onPause();
        InputMethodManager keyboard = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
    }


    private boolean validateamount(String s) {

        double number = 0;
        try {
            number = Double.parseDouble(s);

        } catch (Exception e) {

        }

        if (number > 0) {
            return true;
        }
        return false;
    }


    /**
     * Both error paths dismiss the progress dialog before showing the Volley error; a success
     * reply goes to ParseResponseAcessToken.
     */
    private void getAppVerificationToken() {


        API_Request.instance().getAccessTokenID(new API_Response() {
            @Override
            public void HandleResponseArray(int iOriginator, JSONArray oArray) {


            }

            @Override
            public void HandleResponse(int iOriginator, JSONObject oMessage) {
                Logger.debug(TAG, "Response code 1       " + iOriginator);
                ParseResponseAcessToken(iOriginator, oMessage);
            }

            @Override
            public void ErrorResponse(int iOriginator, VolleyError oError) {
                progress.dismiss();

                Logger.displayVolleyError(oError, ShareBalanceActivity.this);
            }
        });

    }

    /**
     * Acts only on a non-empty message with originator 1. Errcode 0 stores tokenlist.AccessTokenID
     * and continues to loginVerification. Any other code shows errmsg in a dialog whose OK
     * dismisses the progress dialog.
     */
    public void ParseResponseAcessToken(int iOriginator, JSONObject oMessage) {
        try {
            if (oMessage != null && oMessage.toString().length() != 0) {
                if (iOriginator == 1) {

                    if (oMessage.getInt("errcode") == 0) {
                        JSONObject list = oMessage.getJSONObject("tokenlist");
                        AppPreferences.instance().setAccessToken(list.getString("AccessTokenID"));

                        loginVerification();


                    } else {
                        Logger.debug(TAG, "NO ACCESSTOKEN   ");

                        alertBoxPermissionCancel(oMessage.getString("errmsg"));
                    }
                }


            }

        } catch (JSONException e) {
            // Parsing failures are only logged here; no dialog is shown and the progress dialog is
            // not dismissed at this point.
            Logger.Print(TAG, e.getMessage());
        } catch (NullPointerException e) {
            Logger.Print(TAG, e.getMessage());
        } catch (Exception e) {
            Logger.Print(TAG, e.getMessage());
        }

    }


    /**
     * Builds the number for the API from the shown number's digits and "+". It strips "00" and then
     * one leading "0". Ten remaining digits
     * get the country code, and any leading '+' is removed. Example: "+447700900123" becomes
     * "447700900123".
     */
    public void loginVerification() {
        // Trace: "00447700900123" loses "00" and is left with 12 digits, so no code is added.
        // "07700900123" becomes "7700900123", which has 10 digits and gets the country code; a "+"
        // at the front of that code is then stripped.
        String number = Logger.removeSpecialChars(mPhoneNumber.getText().toString());

        if (number.startsWith("00")) {
            number = number.substring(2);
        }
        if (number.startsWith("0")) {
            number = number.substring(1);
        }

        if (number.length() == 10) {

            number = AppPreferences.instance().getCountryCode() + number;

        }

        if (number.startsWith("+")) {
            number = number.substring(1, number.length());
        }

        Logger.debug(TAG, "Number " + number);


        // The amount is sent exactly as the field shows it. The reply arrives as an array, so
        // HandleResponse is left empty.
        API_Request.instance().shareBalanceApi("", number, mSharingAmount.getText().toString(), new API_Response() {
            @Override
            public void HandleResponseArray(int iOriginator, JSONArray oArray) {
                Logger.debug(TAG, "Share Balance respose  " + oArray);
                ParseResponse(iOriginator, oArray);
            }

            @Override
            public void HandleResponse(int iOriginator, JSONObject oMessage) {
            }

            @Override
            public void ErrorResponse(int iOriginator, VolleyError oError) {
                Logger.debug(TAG, "share Balance error    " + oError);

                progress.dismiss();

                Logger.displayVolleyError(oError, ShareBalanceActivity.this);
            }
        });
    }

    /**
     * Dismisses the progress dialog before anything else, then handles only originator 19. Errcode
     * is read as a string and parsed to an int, and a non-numeric value ends in the catch's toast.
     * Both branches show errmsg through alertBox, whose OK closes the screen with RESULT_OK either
     * way.
     */
    public void ParseResponse(int iOriginator, JSONArray oArray) {
        Log.d(TAG, "response 1 " + oArray);
        try {
            progress.dismiss();

            if (iOriginator == 19) {
                if (oArray != null && oArray.length() != 0) {
                    JSONObject oJsonobj = oArray.getJSONObject(0);
                    if (Integer.parseInt(oJsonobj.getString("errcode")) == 0) {
                        // The fields are cleared on the UI thread because this callback's thread
                        // isn't fixed by the code shown here.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mSharingAmount.setText("");
                                mPhoneNumber.setText("");
                            }
                        });
                        alertBox(oJsonobj.getString("errmsg"));

                    } else {
                        alertBox(oJsonobj.getString("errmsg"));
                    }

                } else {
                    Log.d(TAG, "No response from Server. ");

                    // An empty or null array shows a toast; the screen stays open, and the
                    // progress dialog was already dismissed above.
                    Toast.makeText(this, "Sorry, Network Error. Please try again after sometime.", Toast.LENGTH_SHORT).show();


                }
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception thrown: ");
            e.printStackTrace();
            Toast.makeText(this, "Sorry, Network Error. Please try again after sometime.", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Used for a failed token reply. Its OK also dismisses the progress dialog, which stays
     * visible until the user taps.
     */
    public void alertBoxPermissionCancel(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog,
                                         final int id) {
                        dialog.cancel();
                        progress.dismiss();

                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Shows field validation messages through the shared mBuilder. Setting the button and show
     * listener again on each call replaces the earlier ones rather than adding to them.
     */
    private void ShowReqDialog(String msg) {

        mBuilder.setTitle("Alert!");

        // Setting Dialog Message
        mBuilder.setMessage(msg);

        mBuilder.setButton(AlertDialog.BUTTON_POSITIVE, "Ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });


        mBuilder.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface arg0) {
                mBuilder.getButton(AlertDialog.BUTTON_NEGATIVE)
                        .setTextColor(getResources().getColor(R.color.negati_btn_clr));

            }
        });

        // Showing Alert Message
        mBuilder.show();
    }


    /**
     * Cannot be cancelled; OK sets RESULT_OK and finishes, so the caller receives a result after
     * any share reply.
     */
    public void alertBox(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog,
                                        final int id) {
                        dialog.cancel();

                        setResult(RESULT_OK);
                        finish();

                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the self-reference set in onCreate once the activity is destroyed.
        mInstance = null;
    }
}
