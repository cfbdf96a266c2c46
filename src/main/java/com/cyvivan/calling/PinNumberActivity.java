/*
 * Runs the one-time PIN screen that follows phone-number entry. The user types four digits, or an
 * SMS caught by the SMS Retriever supplies them, and the code is checked locally against the OTP
 * held in AppPreferences. A match starts a chain of callbacks: the registration request,
 * ParseResponse storing the account data, getProfile storing profile data, SaveRatesInDb loading
 * rates on a background thread, and finally a HandlerRunnable posted five seconds later that opens
 * MainActivity. Each server call retries once after an AuthFailureError by fetching a fresh access
 * token, and each is guarded by its own retried flag. The progress dialog, the resend countdown
 * and the handler are shared by these steps and released in onDestroy.
 */
package com.cyvivan.calling;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.cyvivan.calling.common.api.API_Request;
import com.cyvivan.calling.common.api.API_Response;
import com.cyvivan.calling.common.api.GetAccessToken;
import com.cyvivan.calling.common.api.IAccessToken;
import com.cyvivan.calling.common.api.KeyboardUtils;
import com.cyvivan.calling.common.api.Logger;
import com.cyvivan.calling.common.api.preferences.AppPreferences;
import com.cyvivan.calling.common.api.utils.Utils;
import com.cyvivan.calling.sync.SyncUtils;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PinNumberActivity extends AppCompatActivity implements View.OnClickListener, API_Constant {


    private Button mResend;

    /**
     * Latest trimmed text of the PIN field. introducePIN reads its length to decide how many dots
     * to fill, so it must be assigned before that call.
     */
    private String mStr_Pin;

    private IntentFilter intentFilter;
    private PinNumberReceiver myBroadcastReceiver;

    /**
     * Phone number taken from the "vmobilenumber" extra. It is shown in the prompt with a leading
     * "+" and is sent with the login, register and resend requests.
     */
    private String phonenumber = "";

    /**
     * Country name taken from the "countryName" extra. It is saved as the login country and is
     * sent only with the new-number registration.
     */
    private String mCountry;
    /**
     * Keeps the wrong-PIN dialog so that onDestroy can dismiss it if it is still on screen.
     */
    private AlertDialog mAlertDialog;


    private EditText mEditPinNumber;
    private TextView mTextviewResendPinNumber;
    private CountDownTimer mCountDownTimer;
    private ImageView mImage1;
    private ImageView mImage2;
    private ImageView mImage3;
    private ImageView mImage4;
    /**
     * Gates every keyboard show made by the code and the enabling of the resend button. It starts
     * as true.
     */
    private boolean mHideKeyBoard = true;
    private Thread mDownloadImageThread;
    /**
     * Progress dialog shared by all requests. Responses, the error dialogs and HandlerRunnable
     * dismiss it. onDestroy sets it to null, which is why HandlerRunnable checks it before use.
     */
    private ProgressDialog progress;
    /**
     * Offer id read from the successful login response and passed to MainActivity as the
     * "offer_id" extra.
     */
    private String offerId;
    /**
     * Each flag allows one token refresh and retry for its own request after an AuthFailureError.
     * The flag is cleared before a fresh request starts, so a second auth failure in a row goes to
     * the error display instead of retrying again.
     */
    private boolean mLoginTokenRetried;
    private boolean mResendTokenRetried;
    private boolean mProfileTokenRetried;


    /**
     * Holds the pending navigation task. onDestroy removes it from mHandler and then nulls
     * mHandler, so a rates task that finishes late cannot open MainActivity.
     */
    private HandlerRunnable handlerRunnable = new HandlerRunnable();
    private Handler mHandler = new Handler();
    private String TAG = PinNumberActivity.class.getSimpleName();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver and filter are built here but registered only in onResume, and unregistered
        // in onDestroy.
        myBroadcastReceiver = new PinNumberReceiver();
        intentFilter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);

        // Tints the status bar with colorPrimary. These window calls need API 21, so older devices
        // keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }

        setContentView(R.layout.activity_pin_number);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Both extras must be present, because trim() is called on the result directly; if either
        // is missing, onCreate throws before the layout is filled.
        phonenumber = getIntent().getStringExtra("vmobilenumber").trim();
        mCountry = getIntent().getStringExtra("countryName").trim();


        Log.d(TAG, phonenumber + " : " + mCountry + " : " + AppPreferences.instance().getDeviceId());


        TextView mTextViewPinnNumber = findViewById(R.id.activity_pin_verification_message);
        mTextViewPinnNumber.setText(getResources().getString(R.string.activity_pin_number) + " +" + phonenumber);

        mEditPinNumber = findViewById(R.id.activity_pin_number_edit_text);
        mTextviewResendPinNumber = findViewById(R.id.activity_pin_number_resend_timmer);
        mResend = findViewById(R.id.activity_pin_number_resend_button);
        mResend.setOnClickListener(this);

        // Starts the 60-second lock on the resend button straight away, so the first SMS has time
        // to arrive before a resend can be asked for.
        countDownTimeForResend();

        mImage1 = findViewById(R.id.activity_pin_number_number_one);
        mImage2 = findViewById(R.id.activity_pin_number_number_two);
        mImage3 = findViewById(R.id.activity_pin_number_number_three);
        mImage4 = findViewById(R.id.activity_pin_number_number_four);

        // The dialog cannot be cancelled by back or by an outside touch, so only code can remove
        // it.
        progress = new ProgressDialog(this);
        progress.setMessage("Validating...");
        progress.setCancelable(false);
        progress.setCanceledOnTouchOutside(false);


        mEditPinNumber.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            // Runs on every edit, including the setText("") in wrongPIN, which resets all four
            // dots. At exactly four characters it hides the keyboard and checks the PIN; shorter
            // input only updates the dots.
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                mStr_Pin = mEditPinNumber.getText().toString().trim();
                introducePIN();

                if (mStr_Pin.length() == 4) {
                    KeyboardUtils.hideSoftKeyboard(getApplicationContext(), mEditPinNumber);
                    mStr_Pin = mEditPinNumber.getText().toString().trim();
                    ButtonVisibility(false);
                    // The check is local, so a wrong PIN sends no request to the server.
                    validatePinNumber(mStr_Pin);
                }
            }
        });

        // Tapping the row of dots reopens the keyboard for the PIN field behind it.
        LinearLayout mSendLinearLayout = findViewById(R.id.activity_pin_verification_input_lay);
        mSendLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHideKeyBoard) {
                    KeyboardUtils.showSoftKeyboard(PinNumberActivity.this, mEditPinNumber);
                }
            }
        });
    }

    /**
     * Compares the PIN with the OTP stored in AppPreferences. A match passes code "2", which
     * getAppVerificationToken sends to its default branch, afterSucessfulpin. Any other value,
     * including a shorter string, opens the wrong-PIN dialog.
     */
    private void validatePinNumber(String pin) {
        if (pin.equals(AppPreferences.instance().getOtp()))
            getAppVerificationToken("2");
        else wrongPIN();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes this screen and returns to the previous one.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Dismisses the progress dialog and shows a dialog that can only be closed with OK. OK
     * re-enables and clears the field; the clearing runs onTextChanged with length 0, which
     * empties the dots. The keyboard then reopens for a new attempt.
     */
    public void wrongPIN() {
        progress.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(PinNumberActivity.this);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.Alert));
        builder.setMessage(getString(R.string.activity_pin_number_text_wrong_pin_dialog));
        builder.setNegativeButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                mEditPinNumber.setEnabled(true);
                mEditPinNumber.setText("");
                displayNumberKeyboardOnlyAfter();
            }
        });

        mAlertDialog = builder.create();
        mAlertDialog.show();

    }


    /**
     * Acts only when flag is true and mHideKeyBoard is set, and in that case enables the resend
     * button. A false flag leaves the button unchanged.
     */
    private void ButtonVisibility(boolean flag) {
        if (flag) {
            if (mHideKeyBoard)
                mResend.setEnabled(flag);
        }
    }


    @Override
    public void onClick(View v) {
        // Only the resend button is routed here. It clears the stored PIN, resets the dots and
        // sends a resend request through code "3".
        int id = v.getId();
        if (id == R.id.activity_pin_number_resend_button) {
            // With no braces, the if covers only the assignment. introducePIN and the request run
            // in every case.
            if (phonenumber != null)
                mStr_Pin = "";
            introducePIN();
            getAppVerificationToken("3");
        }
    }

    public void displayNumberKeyboardOnlyAfter() {
        if (mHideKeyBoard)
            KeyboardUtils.showSoftKeyboard(PinNumberActivity.this, mEditPinNumber);
    }


    /**
     * A length from 0 to 4 fills that many dots from the left. For example, "12" fills the first
     * two dots and empties the last two. Other lengths leave the images as they are.
     */
    public void introducePIN() {
        switch (mStr_Pin.length()) {
            case 0:
                mImage1.setImageDrawable(ContextCompat.getDrawable(PinNumberActivity.this, R.drawable.ic_pin_empty));
                mImage2.setImageDrawable(ContextCompat.getDrawable(PinNumberActivity.this, R.drawable.ic_pin_empty));
                mImage3.setImageDrawable(ContextCompat.getDrawable(PinNumberActivity.this, R.drawable.ic_pin_empty));
                mImage4.setImageDrawable(ContextCompat.getDrawable(PinNumberActivity.this, R.drawable.ic_pin_empty));
                break;
            case 1:
                mImage1.setImageDrawable(ContextCompat.getDrawable(PinNumberActivity.this, R.drawable.ic_pin_point));
                mImage2.setImageDrawable(ContextCompat.getDrawable(PinNumberActivity.this, R.drawable.ic_pin_empty));
                mImage3.setImageDrawable(ContextCompat.getDrawable(PinNumberActivity.this, R.drawable.ic_pin_empty));
                mImage4.setImageDrawable(ContextCompat.getDrawable(PinNumberActivity.this, R.drawable.ic_pin_empty));
                break;
            case 2:
                mImage1.setImageDrawable(ContextCompat.getDrawable(PinNumberActivity.this, R.drawable.ic_pin_point));
                mImage2.setImageDrawable(ContextCompat.getDrawable(PinNumberActivity.this, R.drawable.ic_pin_point));
                mImage3.setImageDrawable(ContextCompat.getDrawable(PinNumberActivity.this, R.drawable.ic_pin_empty));
                mImage4.setImageDrawable(ContextCompat.getDrawable(PinNumberActivity.this, R.drawable.ic_pin_empty));
                break;
            case 3:
                mImage1.setImageDrawable(ContextCompat.getDrawable(PinNumberActivity.this, R.drawable.ic_pin_point));
                mImage2.setImageDrawable(ContextCompat.getDrawable(PinNumberActivity.this, R.drawable.ic_pin_point));
                mImage3.setImageDrawable(ContextCompat.getDrawable(PinNumberActivity.this, R.drawable.ic_pin_point));
                mImage4.setImageDrawable(ContextCompat.getDrawable(PinNumberActivity.this, R.drawable.ic_pin_empty));
                break;
            case 4:
                mImage1.setImageDrawable(ContextCompat.getDrawable(PinNumberActivity.this, R.drawable.ic_pin_point));
                mImage2.setImageDrawable(ContextCompat.getDrawable(PinNumberActivity.this, R.drawable.ic_pin_point));
                mImage3.setImageDrawable(ContextCompat.getDrawable(PinNumberActivity.this, R.drawable.ic_pin_point));
                mImage4.setImageDrawable(ContextCompat.getDrawable(PinNumberActivity.this, R.drawable.ic_pin_point));
                break;
        }

        TelephonyManager tMgr = (TelephonyManager) PinNumberActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
        ContextCompat.checkSelfPermission(PinNumberActivity.this, Manifest.permission.READ_PHONE_STATE);
    }

    @Override
    public void onResume() {
        // Each time the screen comes back, this registers the SMS receiver, turns on both
        // compact-network preference switches and starts a new SMS Retriever session.
        super.onResume();
        Log.d(TAG, "pin number activity on sms broadcast registered onresume");
        registerReceiver(myBroadcastReceiver, intentFilter);

        AppPreferences.instance().setSwitchComapctWifi(true);
        AppPreferences.instance().setSwitchComapctMobileNetwork(true);
        startSMSReceiver();

        // Opens the keyboard one second after resuming rather than during it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showSoftKeyboard(PinNumberActivity.this, mEditPinNumber);
            }
        }, 1000);

    }

    /**
     * Starts a retriever session. The matching SMS arrives as an SMS_RETRIEVED_ACTION broadcast to
     * PinNumberReceiver, not to these listeners, which only log whether the session started.
     */
    private void startSMSReceiver() {
        SmsRetrieverClient client = SmsRetriever.getClient(PinNumberActivity.this);
        Task<Void> task = client.startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Logger.debug(TAG, " task listener..success");
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Logger.debug(TAG, " task listener..failure");
            }
        });
    }


    @Override
    public void onPause() {
        // The receiver is not unregistered here, so an SMS that arrives while the screen is paused
        // still reaches PinNumberReceiver.
        super.onPause();
        Log.d(TAG, "pin number activity on sms broadcast registered onpause");

    }

    //sucesss fullllyuuu login
    public void afterSucessfulpin() {

        // Runs after a local PIN match. It saves the country and registers the number. Array
        // replies go to ParseResponse, where the response_code 11 branch stores the account.
        // Object replies are only logged, and errors show a generic alert.
        Log.d("new Registraion", "loginThroughMobile   " + mCountry);
        AppPreferences.instance().setLoginCountryName(mCountry);

        API_Request.instance().loginNewNumberRegisterUser(phonenumber, mCountry, new API_Response() {
            @Override
            public void HandleResponseArray(int response_code, JSONArray object) {
                Log.d(TAG, "Response code 123       " + object);
                ParseResponse(response_code, object);
            }

            @Override
            public void HandleResponse(int response_code, JSONObject object) {
                Log.d(TAG, "login response 123   " + object);
            }

            @Override
            public void ErrorResponse(int response_code, VolleyError error) {
                Log.d(TAG, "Error code 123      " + error);
                alertBoxPermissionCancel("Please provide a valid input");
            }

        });

    }

    /**
     * Reached through code "1". Array replies go to ParseResponse. An object reply is handled as a
     * failure: it dismisses the progress dialog and shows a generic alert.
     */
    public void loginVerification() {
        Log.d("new AlreadyRegisterUser", "loginAlreadyRegisterUser");


        API_Request.instance().loginAlreadyRegisterUser(phonenumber, new API_Response() {
            @Override
            public void HandleResponseArray(int response_code, JSONArray object) {
                Logger.debug(TAG, "Response code 01     " + object);
                ParseResponse(response_code, object);
            }

            @Override
            public void HandleResponse(int response_code, JSONObject object) {
                progress.dismiss();
                Logger.debug(TAG, "login error 01  ");
                alertBoxPermissionCancel("Please provide a valid input");
            }

            @Override
            public void ErrorResponse(int response_code, VolleyError error) {
                Logger.debug(TAG, "Error code  01     " + error);
                if (progress != null && progress.isShowing())
                    progress.dismiss();

                // Only the first AuthFailureError refreshes the token. The new token is saved
                // before loginVerification is called again, so the retry uses it. Every other
                // error, or a repeated auth failure, is shown by displayVolleyError.
                if (error instanceof AuthFailureError && !mLoginTokenRetried) {
                    mLoginTokenRetried = true;
                    GetAccessToken.getAccessToken(new IAccessToken() {
                        @Override
                        public void onTokenRecieved(String access_token) {
                            AppPreferences.instance().setAccessToken(access_token);
                            loginVerification();

                        }
                    });

                } else
                    Logger.displayVolleyError(error, PinNumberActivity.this);
            }
        });
    }

    /**
     * Shared by all three requests and branches on response_code. Only the first array element is
     * read, and a null or empty array is ignored. JSON, null and other exceptions are caught and
     * logged, so a malformed reply leaves the screen unchanged.
     */
    public void ParseResponse(int response_code, JSONArray object) {

        try {
            if (object != null && object.length() > 0) {
                System.out.println("Resend pin activiry:" + object.toString());
                // In this branch errcode is read as a string and parsed. A zero value saves the
                // phone number and dismisses the progress dialog; any other value shows the
                // server's errmsg.
                if (response_code == 12) {

                    JSONObject jsonobject = object.getJSONObject(0);
                    Integer errcode = Integer.parseInt(jsonobject.getString("errcode"));
                    if (errcode == 0) {
                        String mStr_Pin = jsonobject.getString("verify_code");
                        String mStr_Pinlogin = jsonobject.getString("errmsg");

                        Logger.debug(TAG, "login sucess 3  " + mStr_Pinlogin);
                        AppPreferences.instance().setMobileNumber(phonenumber);
                        progress.dismiss();

                    } else {
                        Log.d(TAG, "login error   " + jsonobject.getString("errmsg"));
                        progress.dismiss();
                        alertBoxPermissionCancel(jsonobject.getString("errmsg"));
                    }
                } else if (response_code == 17) {
                    // In this branch a zero errcode restarts the 60-second countdown, saves the
                    // number and still shows errmsg in a dialog. A non-zero errcode shows errmsg
                    // only.
                    JSONObject jsonobject = object.getJSONObject(0);
                    Integer errcode = Integer.parseInt(jsonobject.getString("errcode"));
                    if (errcode == 0) {
                        countDownTimeForResend();
                        String mStr_Pin = jsonobject.getString("current_password");

                        AppPreferences.instance().setMobileNumber(phonenumber);
                        progress.dismiss();
                        alertBoxPermissionCancel(jsonobject.getString("errmsg"));
                    } else {
                        Logger.debug(TAG, "login error resend  " + jsonobject.getString("errmsg"));
                        progress.dismiss();
                        alertBoxPermissionCancel(jsonobject.getString("errmsg"));
                    }

                } else {

                    // Here errcode is read with getInt. On zero, the sync account is created
                    // before any values are stored, and TriggerRefresh runs after they are
                    // written.
                    if (response_code == 11) {
                        JSONObject jsonObject = object.getJSONObject(0);

                        if (jsonObject.getInt("errcode") == 0) {
                            SyncUtils.CreateSyncAccount(this);

                            String mStr_balance = jsonObject.getString("balance");
                            String mStr_errormsg = jsonObject.getString("errmsg");
                            String mStr_accountid = jsonObject.getString("accountid").trim();
                            String mStrPassword = jsonObject.getString("password").trim();
                            String mStr_currency_symbol = jsonObject.getString("currency_symbol").trim();
                            String mStr_currency = jsonObject.getString("currency").trim();
                            String mSite_code = jsonObject.getString("sitecode").trim();

                            // The access number is stored only when it is non-empty, and it gets a
                            // "+" prefix: "123" becomes "+123". An empty value keeps the
                            // previously stored number.
                            if (jsonObject.getString("access_number").trim().length() != 0) {
                                String mStr_accessnumber = jsonObject.getString("access_number").trim();
                                AppPreferences.instance().setAccessNumber("+" + mStr_accessnumber);
                            }
                            Logger.debug(TAG, "login sucess 3 access number  " + AppPreferences.instance().getAccessNumber());
                            String mStr_refercode = jsonObject.getString("referal_bonus").trim();
                            AppPreferences.instance().setReferalCode(jsonObject.getString("referal_bonus").trim());

                            offerId = jsonObject.getString("offer_id").trim();

                            Logger.debug(TAG, "login sucess 3 referal_bonus  " + jsonObject.getString("referal_bonus").trim());
                            // appcode is read in its own try block, so a missing key is logged
                            // without skipping the stores and the getProfile call that follow.
                            try {

                                String appCode = jsonObject.getString("appcode").trim();
                                AppPreferences.instance().setTopupappcode(appCode);
                                Logger.debug(TAG, appCode + " appCodeappCode");
                            } catch (Exception e) {

                                e.printStackTrace();
                            }

                            AppPreferences.instance().setCurrencySymbol(mStr_currency_symbol);

                            Logger.debug(TAG, "login sucess through mobile  " + phonenumber + "  " + mStr_balance + "     " + mStr_errormsg + "  " + mStr_accountid + "  " +
                                    mStr_currency_symbol + " " + mStr_currency + " offerId  " + offerId);

                            // The logged-in flags and account data are written before getProfile,
                            // so they are already saved even if the profile request fails.
                            AppPreferences.instance().setIsLoginSucess(true);
                            AppPreferences.instance().setAccountId(mStr_accountid);
                            AppPreferences.instance().setSipPassword(mStrPassword);
                            AppPreferences.instance().setCurrencyCode(mStr_currency);
                            AppPreferences.instance().setTopupsitecode(mSite_code);
                            AppPreferences.instance().setMobileNumber(phonenumber);
                            AppPreferences.instance().setIsLogin(true);
                            SyncUtils.TriggerRefresh();

                            // Clears the profile retry flag so this new profile request gets its
                            // own single token retry.
                            mProfileTokenRetried = false;
                            getProfile();
                        } else {
                            // A non-zero errcode shows the server message and removes the progress
                            // dialog.
                            Log.d(TAG, "login error   " + jsonObject.getString("errmsg"));
                            alertBoxPermissionCancel(jsonObject.getString("errmsg"));
                            progress.dismiss();
                        }

                    }


                }
            }

        } catch (JSONException jsonException) {
            Logger.Print(TAG, jsonException.getMessage());
        } catch (NullPointerException nullPointerException) {
            Logger.Print(TAG, nullPointerException.getMessage());
        } catch (Exception e) {
            Logger.Print(TAG, e.getMessage());

        }

    }

    /**
     * Shows the message in a dialog that cannot be cancelled. Pressing OK also dismisses the
     * progress dialog, so the error paths that call this end without a spinner.
     */
    public void alertBoxPermissionCancel(String ErrorMessage) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        // Add the button
        builder.setMessage(ErrorMessage)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        progress.dismiss();
                    }
                });

        // Create the AlertDialog object and show it
        androidx.appcompat.app.AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Handles SMS Retriever broadcasts. On SUCCESS it takes the PIN out of the message text and
     * runs the same check as typed input. TIMEOUT and other status codes only log or do nothing.
     */
    private class PinNumberReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            Logger.debug(TAG, "  received");
            if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
                Logger.debug(TAG, "  inside");
                switch (status.getStatusCode()) {
                    case CommonStatusCodes.SUCCESS:
                        // Get SMS message contents
                        String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                        Logger.debug(TAG, " success");
                        Logger.debug(TAG, " message from server received");
                        // Example: "Code : 4821 valid" splits into ["Code", "4821 valid"], and the
                        // second split keeps "4821". A message without " : " gives one element, so
                        // pin stays empty when it is checked.
                        String[] splited = message.split(" : ");
                        String messageBody = splited[0];
                        String pin = "";
                        // The pin follows " : " and ends at the next space
                        if (splited.length > 1) {
                            pin = splited[1];
                            String pinNumber[] = pin.split(" ");
                            pin = pinNumber[0];
                        }

                        // All four dots are filled here directly, because the PIN never goes into
                        // the EditText and so the TextWatcher does not run.
                        mImage1.setImageDrawable(ContextCompat.getDrawable(PinNumberActivity.this, R.drawable.ic_pin_point));
                        mImage2.setImageDrawable(ContextCompat.getDrawable(PinNumberActivity.this, R.drawable.ic_pin_point));
                        mImage3.setImageDrawable(ContextCompat.getDrawable(PinNumberActivity.this, R.drawable.ic_pin_point));
                        mImage4.setImageDrawable(ContextCompat.getDrawable(PinNumberActivity.this, R.drawable.ic_pin_point));

                        KeyboardUtils.hideSoftKeyboard(getApplicationContext(), mEditPinNumber);
                        validatePinNumber(pin.trim());
                        break;
                    case CommonStatusCodes.TIMEOUT:
                        Logger.debug(TAG, "  failed");
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Shows the progress dialog, then routes by code. "1" logs in an existing user and "3" resends
     * the PIN; both clear their retry flag first. Any other value, such as the "2" from
     * validatePinNumber, goes to afterSucessfulpin. Placing default before "3" does not change
     * which label matches.
     */
    private void getAppVerificationToken(String mCode) {
        progress.show();
        switch (mCode) {
            case "1":
                mLoginTokenRetried = false;
                loginVerification();
                break;
            default:
                afterSucessfulpin();
                break;
            case "3":
                mResendTokenRetried = false;
                resendPinNumber();
                break;
        }
    }

    /**
     * Shows the progress dialog again, although getAppVerificationToken has already shown it.
     * Array replies go to ParseResponse, object replies are ignored, and errors follow the same
     * single token-retry rule as login.
     */
    public void resendPinNumber() {
        System.out.println("phonenumberphonenumber" + phonenumber);
        progress.show();
        API_Request.instance().resendPin(phonenumber, new API_Response() {
            @Override
            public void HandleResponseArray(int response_code, JSONArray object) {
                Log.d(TAG, "Response code 01  resendPinNumber   " + object);
                ParseResponse(response_code, object);
            }

            @Override
            public void HandleResponse(int response_code, JSONObject object) {
            }

            @Override
            public void ErrorResponse(int response_code, VolleyError error) {
                Log.d(TAG, "Error code  01 resendPinNumber    " + error);

                if (progress != null && progress.isShowing())
                    progress.dismiss();

                if (error instanceof AuthFailureError && !mResendTokenRetried) {
                    mResendTokenRetried = true;
                    GetAccessToken.getAccessToken(new IAccessToken() {
                        @Override
                        public void onTokenRecieved(String access_token) {
                            AppPreferences.instance().setAccessToken(access_token);
                            resendPinNumber();

                        }
                    });
                } else
                    Logger.displayVolleyError(error, PinNumberActivity.this);
            }
        });
    }

    /**
     * Each call builds and starts a new timer that ticks every second for 60 seconds. Each tick
     * hides the resend button and shows the whole seconds left; for example, 42700 ms shows " 42
     * SECONDS". When the timer finishes, the button is shown and the text is hidden.
     */
    public void countDownTimeForResend() {
        mCountDownTimer = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                mTextviewResendPinNumber.setVisibility(View.VISIBLE);
                mResend.setVisibility(View.INVISIBLE);

                mTextviewResendPinNumber.setText(String.format(Locale.UK, " %d SECONDS", millisUntilFinished / 1000));
            }

            public void onFinish() {
                mResend.setVisibility(View.VISIBLE);
                mTextviewResendPinNumber.setVisibility(View.GONE);
            }
        };
        mCountDownTimer.start();
    }

    /**
     * Reads the first array element, copies its errcode into SplashScreen.errorCode, stores the
     * email, decoded name, image name and latest landline, then navigates. A null or empty array
     * leads to nothing further. On error, an auth failure gets one token retry; any other failure
     * still navigates, so a failed profile request does not block login.
     */
    private void getProfile() {
        progress.show();
        API_Request.instance().getProfileDetails(new API_Response() {
            @Override
            public void HandleResponseArray(int response_code, JSONArray object) {
                if(object!=null && object.length()!=0){
                    try {
                        SplashScreen.errorCode = object.getJSONObject(0).getInt("errcode");
                        JSONObject jsonobject = object.getJSONObject(0);

                        String mEmail_Id = jsonobject.getString("email_id");
                        String profileName = getDecodedName(jsonobject.getString("first_name"));
                        String image_name = jsonobject.getString("image_name");
                        JSONArray local_landline_numbers = jsonobject.getJSONArray("Local_landline_numbers");
                        // The last entry of the landline list is used. With three entries, index 2
                        // supplies both the number (saved with a "+") and its valid_upto value.
                        if (local_landline_numbers.length() > 0) {
                            String landlineNumber = local_landline_numbers.getJSONObject(local_landline_numbers
                                    .length() - 1).getString("landline_number");
                            AppPreferences.instance().saveLandlineNumber("+"+landlineNumber);
                            String validUpto = local_landline_numbers.getJSONObject(local_landline_numbers
                                    .length() - 1).getString("valid_upto");
                            AppPreferences.instance().saveLandlineNumberExpiryDate(validUpto);
                        }
                        Logger.debug("Landline number=======:", AppPreferences.instance().getLandlineNumber());
                        AppPreferences.instance().saveEmail(mEmail_Id);
                        AppPreferences.instance().saveName(profileName);
                        AppPreferences.instance().saveProfileUrl(image_name);
                        navigateToMainActivity();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void HandleResponse(int response_code, JSONObject object) {

            }
            @Override
            public void ErrorResponse(int response_code, VolleyError error) {
                Logger.debug("profile err", error.getMessage());
                progress.dismiss();
                if (error instanceof AuthFailureError && !mProfileTokenRetried) {
                    mProfileTokenRetried = true;
                    GetAccessToken.getAccessToken(new IAccessToken() {
                        @Override
                        public void onTokenRecieved(String access_token) {
                            AppPreferences.instance().setAccessToken(access_token);
                            getProfile();
                        }
                    });
                } else
                    navigateToMainActivity();
            }
        });
    }

    /**
     * Loads rates on a background thread. On completion it posts HandlerRunnable five seconds
     * later. The null check covers a task that completes after onDestroy has cleared mHandler.
     */
    private void navigateToMainActivity(){
        new SaveRatesInDb(this, new AsyncCompletionListener() {
            @Override
            public void onComplete() {
                if (mHandler != null)
                    mHandler.postDelayed(handlerRunnable, 5000);
            }
        }).execute();
    }

    /**
     * Turns the characters back into ISO-8859-1 bytes and decodes them with the platform default
     * charset, which is UTF-8 on Android. This repairs UTF-8 text that was read as Latin-1: "Ã©"
     * becomes the bytes C3 A9 and then "é". A null or empty name returns "".
     */
    private String getDecodedName(String first_name) {
        try {
            byte[] firstNameBytes = null;
            if (!TextUtils.isEmpty(first_name)) {
                firstNameBytes = first_name.getBytes("ISO-8859-1");
                first_name = new String(firstNameBytes);
            } else {
                first_name = "";
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            first_name = "";
        }
        return first_name;
    }

    @Override
    protected void onDestroy() {
        // Releases what the earlier steps left behind. It unregisters the receiver registered in
        // onResume, nulls the progress dialog, cancels the current timer, dismisses the wrong-PIN
        // dialog, interrupts the image thread if it is set, and removes any pending navigation
        // before nulling the handler.
        super.onDestroy();
        Logger.debug(TAG, "ondestroy called");
        unregisterReceiver(myBroadcastReceiver);
        progress = null;


        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        mCountDownTimer = null;


        if (mAlertDialog != null) {
            if (mAlertDialog.isShowing())
                mAlertDialog.dismiss();
        }
        mAlertDialog = null;


        if (mDownloadImageThread != null && !mDownloadImageThread.isInterrupted()) {
            mDownloadImageThread.interrupt();
        }
        mDownloadImageThread = null;

        mHandler.removeCallbacks(handlerRunnable);
        mHandler = null;
    }

    /**
     * Dismisses the progress dialog if it still exists and opens MainActivity with the offer id.
     * The new, cleared task and the call to finish mean back cannot return to the PIN screen.
     */
    private class HandlerRunnable implements Runnable {
        @Override
        public void run() {
            if (progress != null)
                progress.dismiss();

            Intent mainIntent = new Intent(PinNumberActivity.this, MainActivity.class);
            mainIntent.putExtra("offer_id", offerId);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(mainIntent);
            finish();
        }
    }

    /**
     * Static nested task that holds the activity only through a WeakReference, so the pending task
     * keeps no strong reference to it. doInBackground loads rates with the application context off
     * the main thread. onPostExecute runs on the main thread, logs SplashScreen.errorCode and
     * calls the listener.
     */
    private static class SaveRatesInDb extends AsyncTask<String, Integer, String> {

        private WeakReference<PinNumberActivity> ref;
        private AsyncCompletionListener listener;

        private SaveRatesInDb(PinNumberActivity activitySplashScreen, AsyncCompletionListener listener) {
            this.ref = new WeakReference<>(activitySplashScreen);
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            Utils.getInstance().getRates(AppController.getAppContext());
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            Logger.debug("errorCode in Splash", "" + SplashScreen.errorCode);
            listener.onComplete();

        }
    }

    /*To Notify the async task is completed*/
    interface AsyncCompletionListener {
        /**
         * Called once on the main thread from onPostExecute, after the rates have been loaded.
         */
        public void onComplete();
    }


}
