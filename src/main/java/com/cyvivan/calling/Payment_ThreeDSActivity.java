/*
 * Runs the card payment flow around a 3-D Secure check and reports the outcome. onCreate reads the
 * payment data from the launching Intent. It then either calls step 3 (dotopupresbycard) at once
 * or loads the ACS page in a D3SView. When the view completes, the MD and PaRes are written into
 * the card-details JSON and sent as step 2. A step-2 reply with code 102 and errcode 0 leads to
 * step 3. A successful step 3 sets auto top-up from a stored preference, sends a confirmation
 * e-mail and opens TransactionResponseActivity. Failures open the same screen with a failure
 * result or show a dialog.
 */
package com.cyvivan.calling;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;
import com.cyvivan.calling.common.api.API_Request;
import com.cyvivan.calling.common.api.API_Response;
import com.cyvivan.calling.common.api.GetAccessToken;
import com.cyvivan.calling.common.api.IAccessToken;
import com.cyvivan.calling.common.api.Logger;
import com.cyvivan.calling.common.api.ThreeDsView.D3SSViewAuthorizationListener;
import com.cyvivan.calling.common.api.ThreeDsView.D3SView;
import com.cyvivan.calling.common.api.preferences.AppPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Payment_ThreeDSActivity extends AppCompatActivity implements API_Constant {
    /**
     * Response code that ParseResponse(int, String) treats as the payment step-2 reply.
     */
    private static final int PAYMENT_SUCESSRETURN = 102;
    /**
     * Response code that ParseResponse(int, String) treats as the reply to the post-payment e-mail
     * request.
     */
    private static final int SENDING_MAIL_AFTER_PAYMENT_TYPE = 14;
    private ImageView toolbar_account_icon;
    private int mAmount;
    private String mEmail;
    private String mLastName;
    private String mFirstName;
    private String m3Ds_MD;
    private String m3Ds_paRes;
    private String mProductID;
    private String mToken;
    private ProgressBar mProgressBar;
    private String mResp_MerchantRefCode;
    private String mResp_AcsURL;
    private String mResp_PaReq;
    private JSONObject mCardDetails;
    private ProgressDialog mProgress;
    private AlertDialog alertDialog;
    private JSONObject mJsonObject;
    /**
     * Holds the progress runnable posted most recently; each progress callback overwrites it, and
     * onDestroy removes this one from mHandler.
     */
    private Runnable mHandRunnable;
    /**
     * Starts as "1" and is replaced by the "amount" field of the carddetails extra. It is sent to
     * step 3 and to auto top-up, and parsed as an int for the e-mail.
     */
    String amount = "1";
    private String TAG = Payment_ThreeDSActivity.class.getSimpleName();
    private D3SView mView;
    /**
     * Overwritten in onCreate by the "currency" extra; in this class it is only written to the
     * log.
     */
    private String prodid = "2";
    /**
     * Bound to the thread that constructs the activity, so the progress runnables run on that
     * thread 100 ms after being posted.
     */
    private Handler mHandler = new Handler();
    private TextView mResultTextView;
    /**
     * Read from the "subscribtionId" extra and passed to both the step-2 request and the auto
     * top-up request.
     */
    private String mSubsrribtionId;


    /**
     * Closes the screen directly, the same way the toolbar icon and the home button do.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the last pending progress check so it cannot touch mProgressBar after the activity
        // is gone.
        mHandler.removeCallbacks(mHandRunnable);
        mHandRunnable = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window.setStatusBarColor exists only from API 21, so the status bar colour is set only
        // on those versions.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));

        }

        setContentView(R.layout.activity_payment__three_ds);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar_account_icon = (ImageView) findViewById(R.id.toolbar_account_icon);
        toolbar_account_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Payment_ThreeDSActivity.this.finish();
            }
        });
        setSupportActionBar(toolbar);
        toolbar_title.setVisibility(View.VISIBLE);
        toolbar_title.setText(getString(R.string.payment));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Non-cancelable dialog that the step-2 error path, ParseResponse(int, String) and the
        // step-3 reply dismiss.
        mProgress=new ProgressDialog(Payment_ThreeDSActivity.this);
        mProgress.setMessage("Loading...");
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);

        boolean callDcProcess = false;
        // Any exception stops the remaining reads and leaves those fields at their defaults. For
        // example, carddetails that do not parse as JSON leave amount at "1" and the subscription
        // id, names and e-mail null. callDcProcess is read first, so it survives such a failure.
        try {
            callDcProcess=getIntent().getBooleanExtra("calldcprocess",false);
            mProductID=getIntent().getStringExtra("product_id");
            mToken=getIntent().getStringExtra("token");
            mResp_MerchantRefCode=getIntent().getStringExtra("md");
            mResp_AcsURL=getIntent().getStringExtra("url");
            mResp_PaReq=getIntent().getStringExtra("pareg");
            mCardDetails= new JSONObject(getIntent().getStringExtra("carddetails"));
            amount= mCardDetails.getString("amount");
            prodid=getIntent().getStringExtra("currency");
           mSubsrribtionId =getIntent().getStringExtra("subscribtionId");
            Log.d(TAG,"mSubsrribtionId  mSubsrribtionId "+mSubsrribtionId+"    "+mProductID);
            mFirstName=getIntent().getStringExtra("firstName");
            mLastName=getIntent().getStringExtra("lastName");
            mEmail=getIntent().getStringExtra("email");
            // Integer.parseInt throws for a missing or non-numeric "amount" extra; this is the
            // last read, so the fields before it are already set.
            mAmount=Integer.parseInt(getIntent().getStringExtra("amount"));
            Log.d(TAG,"pares 1  "+mResp_PaReq);
            Log.d(TAG,amount+"\n"+prodid);

        } catch (Exception e) {
         e.printStackTrace();
        }

        // With the "calldcprocess" extra set to true, the 3-D Secure view is never set up and step
        // 3 runs right away with the carddetails amount and the "md" extra.
        if (callDcProcess) {
           dotopupresbycard(amount,mResp_MerchantRefCode);
        } else {


            // The views are looked up only in this branch, so mView, mResultTextView and
            // mProgressBar stay null when step 3 is called directly.
            mView = (D3SView) findViewById(R.id.authenticator);

            mResultTextView = (TextView)findViewById(R.id.activity_state_payment_text);

            mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

    /* Set the view to debug mode to see the log messages which are coming from the library */
            mView.setDebugMode(true);


    /* Start the 3-D Secure authorization with the ACS URL, the merchant reference code and the PaReq. */
            mView.authorize(mResp_AcsURL, mResp_MerchantRefCode, mResp_PaReq);


    /* The D3SView reports the outcome of the 3-D Secure authorization through this listener. */
            mView.setAuthorizationListener(new D3SSViewAuthorizationListener() {

                @Override
                public void onAuthorizationStarted(D3SView view) {
                }

                // Each progress report posts a check 100 ms later. The check hides the progress
                // bar once progress is 100 and the bar is still visible; for example, 45 is only
                // logged.
                @Override
                public void onAuthorizationWebPageLoadingProgressChanged(final int progress) {

                    Logger.debug(TAG, "..................2");

                    mHandRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (progress == 100 && mProgressBar.getVisibility() == View.VISIBLE) {
                                mProgressBar.setVisibility(View.GONE);
                            } else {
                                Logger.debug(TAG, "progress..."+progress);
                            }
                        }
                    };
                    mHandler.postDelayed(mHandRunnable, 100);
                }

                @Override
                public void onAuthorizationCompleted(final String md, final String paRes) {
        /* Called on success with the MD (merchant reference code) and the PaRes,
         * which are added to the card details for payment step 2.
         */
                    Logger.Print(TAG, "MD = = = > " + md + "---------------------" + "PaRes = = = > " + paRes);

                    // The completion work changes view visibility and starts step 2, so it runs
                    // through runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run () {
                            mView.setVisibility(View.INVISIBLE);
                            try {
                                if (mProgress != null && mProgress.isShowing()) {
                                    mProgress.show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            try {
                                m3Ds_MD = md;
                                m3Ds_paRes = paRes;
                                // MD and PaRes are added only when both are non-empty; otherwise
                                // the card details go to step 2 unchanged. A null md or paRes
                                // throws here, is caught below, and step 2 is still called.
                                if ((m3Ds_MD.length() != 0) && (m3Ds_paRes.length() != 0)) {
                                    // JSONObject.put replaces any earlier "merchantrefcode" or
                                    // "pares" value already in the card details.
                                    mCardDetails.put("merchantrefcode", m3Ds_MD);
                                    mCardDetails.put("pares", m3Ds_paRes);


                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Step 2 is called whether or not the two fields were added.
                            CallAPI(mCardDetails);
                        }
                    });
                }

                // A page-load error is only logged; the screen stays open and no result screen is
                // started.
                @Override
                public void onAuthorizationWebPageLoadingError(int errorCode, String description, String failingUrl) {
        /* Called when the page fails to load, with the error code, description and failing URL. */
                    Logger.Print(TAG, "ErrCODE = = = > " + errorCode + "------" + "Desc = = = > " + description + "FAILED URL = = = > " + failingUrl);
                }

                @Override
                public void onAuthorizationCompletedInStackedMode(String s) {

                }

                @Override
                public void onCustomErrorMessage(String message) {
        /* Called on a failed authorization; the message is shown on the transaction result screen. */
                    finish();
                    Intent mIntent = new Intent(Payment_ThreeDSActivity.this, TransactionResponseActivity.class);
                    mIntent.putExtra("result", getString(R.string.failure));
                    mIntent.putExtra("transaction_code", mResp_MerchantRefCode);
                    mIntent.putExtra("transaction_msg", message);
                    startActivity(mIntent);
                }
            });
        }
    }
    /**
     * Dismisses alertDialog only when it exists and is showing; the flag argument does not change
     * what happens.
     */
    public void AlertDialog(boolean flag){

        if(alertDialog != null && alertDialog.isShowing()){
            alertDialog.dismiss();
        }
    }

    /**
     * Fits a layout onClick handler. It sets MainActivity.mLoginSuccess only when
     * MainActivity.getInstance() returns an instance, and then closes this screen.
     */
    public void finishactivity(View v) {
        if (MainActivity.getInstance() != null) {
            MainActivity.mLoginSuccess = true;
        }
        finish();
    }

    /* --- PAYMENT STEP - 2 API --- */

    private void CallAPI(JSONObject m3DS_CardInfoData) {
        Log.d(TAG,"step 2 pYMENT mSubsrribtionId "+ mSubsrribtionId);
    API_Request.instance().PaymentProcess_Step_2(String.valueOf(m3DS_CardInfoData),mSubsrribtionId, new API_Response() {

            @Override
            public void ErrorResponse(int errorcode, VolleyError error) {
                Log.d(TAG,"ErrorResponse payment step2 "+error);

            if(mProgress != null){
                mProgress.dismiss();
            }
            Logger.displayVolleyError(error, Payment_ThreeDSActivity.this, new Logger.OnOptionClickListener() {
                @Override
                public void onPositiveSelected() {
                    finish();
                }

                @Override
                public void onNegativeSelected() {
                }
            });
        }

        @Override
        public void HandleResponseArray(int errorcode, JSONArray array) {
            Log.d(TAG,"HandleResponseArray payment step2 "+array);
        }

        @Override
        public void HandleResponse(int responceCode, JSONObject object) {
               Log.d(TAG,"HandleResponse payment step2 "+object);
            // String.valueOf turns a null reply into the text "null". That text is not a JSON
            // object, so ParseResponse ends in its catch branch and opens the failure screen.
            ParseResponse(responceCode,String.valueOf(object));
        }
    });


    }

    /**
     * Picks the branch by response code. 102 with errcode 0 goes to step 3, and 102 with any other
     * errcode opens the failure screen with errmsg and finishes. 14 with errcode 0 is only logged.
     * Other codes only dismiss the progress dialog.
     */
    public void ParseResponse(int responceCode, String object) {
        if (mProgress != null) {
            mProgress.dismiss();
        }
        Logger.Print(TAG," Step - RESPONSE 2 "+object.toString());
    Log.d(TAG,"marchant log mResp_MerchantRefCode "+mResp_MerchantRefCode);
    try {

        if (responceCode == PAYMENT_SUCESSRETURN) {
            if ((object != null) && (object.toString().length() != 0)) {
                mJsonObject = new JSONObject(object);
                // errcode arrives as a string and is parsed. For example, "0" goes on to step 3
                // and "3" opens the failure screen; a missing or non-numeric errcode falls to the
                // catch below.
                int errCode = Integer.parseInt(mJsonObject.getString("errcode"));
                if (errCode == 0) {
                    Log.d(TAG,"pay result   "+object);
                  dotopupresbycard(amount,mResp_MerchantRefCode);

                } else {
                    Intent mIntent = new Intent(Payment_ThreeDSActivity.this, TransactionResponseActivity.class);
                    mIntent.putExtra("result", getString(R.string.failure));
                    mIntent.putExtra("transaction_code", mResp_MerchantRefCode);
                    mIntent.putExtra("transaction_msg", mJsonObject.getString("errmsg"));
                    startActivity(mIntent);
                    finish();

                }
            }

        } else if (responceCode == SENDING_MAIL_AFTER_PAYMENT_TYPE){

            if ((object != null) && (object.toString().length() != 0)) {
                mJsonObject = new JSONObject(object);
                int errCode = Integer.parseInt(mJsonObject.getString("errcode"));
                if (errCode == 0) {
                    Log.d(TAG,"pay result SENDING_MAIL_AFTER_PAYMENT_TYPE  "+object);
                } else {
                    Intent mIntent = new Intent(Payment_ThreeDSActivity.this, TransactionResponseActivity.class);
                    mIntent.putExtra("result", getString(R.string.failure));
                    mIntent.putExtra("transaction_code", mResp_MerchantRefCode);
                    mIntent.putExtra("transaction_msg", mJsonObject.getString("errmsg"));
                    startActivity(mIntent);
                    finish();

                }
            }


        }
    } catch(Exception e){
        Logger.Print(TAG, e.getMessage());

        Intent mIntent = new Intent(Payment_ThreeDSActivity.this, TransactionResponseActivity.class);
        mIntent.putExtra("result", getString(R.string.failure));
        mIntent.putExtra("transaction_code", mResp_MerchantRefCode);

        startActivity(mIntent);

    }
}


    /**
     * Shows a non-cancelable message whose OK button only closes the dialog. It is shown only
     * while the activity is not finishing, so nothing appears once finish() has been called.
     */
    public void alertBox(String alertList){
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setMessage(alertList)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        androidx.appcompat.app.AlertDialog alert = builder.create();
        if (!isFinishing()) {
            alert.show();
        }
    }
    /**
     * Payment step 3 sends the amount, the reference code and mProductID. Only array replies are
     * acted on, and the errcode of the first element decides the outcome. An error reply shows the
     * generic "Error response" alert.
     */
    private void dotopupresbycard(final String amount, String refcode) {
        Log.d(mProductID,TAG+"   product id ");
        API_Request.instance().PaymentProcess_Step_3(amount,refcode,mProductID,new API_Response() {
            @Override
            public void HandleResponse(int responceCode, JSONObject object) {

            }

            @Override
            public void HandleResponseArray(int responceCode, JSONArray array) {

                Logger.Print(TAG, " RESPONSE " + array);


                try {
                        if (mProgress != null&&mProgress.isShowing()) {
                           mProgress.dismiss();
                        }
                } catch (Exception e) {
                   e.printStackTrace();
                }

                 try {
                                    // A null or empty array only dismisses the progress dialog; no
                                    // result screen is opened and the activity stays open.
                                    if (array != null && (array.length() != 0)) {
                                        JSONObject obj = array.getJSONObject(0);
                                        int ErrorCode = Integer.parseInt(obj.getString("errcode"));
                                        if (ErrorCode == 0) {
                                                Log.d(TAG,"after bal PaymentProcess_Step_3   "+obj);
                                                // The stored auto-renew preference picks the branch.
                                                // When it is set, a token is fetched and auto top-up
                                                // is enabled; when it is not, auto top-up is
                                                // disabled and that reply is ignored.
                                                if (AppPreferences.instance().getIsCheckboxAutorenewSucess()) {
                                                        getAccessTokenApi();
                                                }else {
                                                        API_Request.instance().disableAutoTopUp(new API_Response() {
                                                            @Override
                                                            public void HandleResponse(int responceCode, JSONObject object) {

                                                            }

                                                            @Override
                                                            public void HandleResponseArray(int responceCode, JSONArray array) {

                                                            }

                                                            @Override
                                                            public void ErrorResponse(int errorCode, VolleyError error) {

                                                            }
                                                        });
                                                }
                                                // The e-mail and auto top-up requests are only
                                                // started here, and finish() follows at once.
                                                // Replies that arrive after that reach ParseResponse
                                                // while the activity is finishing, where alertBox
                                                // and alertBoxErrorMessage show nothing.
                                                sendEmailAfterPayment();

                                            Intent mIntent = new Intent(Payment_ThreeDSActivity.this, TransactionResponseActivity.class);
                                            mIntent.putExtra("result", getString(R.string.success));
                                            mIntent.putExtra("amount", amount);
                                            mIntent.putExtra("transaction_code", mResp_MerchantRefCode);
                                            mIntent.putExtra("transaction_msg", obj.getString("errmsg"));
                                            startActivity(mIntent);
                                            finish();


                                        } else{

                                            Intent mIntent = new Intent(Payment_ThreeDSActivity.this, TransactionResponseActivity.class);
                                            mIntent.putExtra("result", getString(R.string.failure));
                                            mIntent.putExtra("amount", "");
                                            mIntent.putExtra("transaction_code", mResp_MerchantRefCode);
                                            mIntent.putExtra("transaction_msg", obj.getString("errmsg"));
                                            startActivity(mIntent);

                                        }
                                    }

                                    } catch (JSONException e) {
                                        Logger.Print(TAG, e.getMessage().toString());
                                    }
             }

            @Override
            public void ErrorResponse(int errorCode, VolleyError error) {

                alertBox("Error response");

            }
        });
    }

    /**
     * Payment step 4 sends the names, e-mail, amount and reference code. amount must be an integer
     * string: "10" is sent as 10, while "10.5" makes parseInt throw before any request is made.
     */
    public void sendEmailAfterPayment(){
        Log.d(TAG,"step 4 pYMENT sendEmailAfterPayment "+mResp_MerchantRefCode);
        API_Request.instance().sendingEmailAfterSucessfulPayment(mFirstName,mLastName,mEmail,Integer.parseInt(amount),mResp_MerchantRefCode, new API_Response() {

            @Override
            public void ErrorResponse(int errorcode, VolleyError error) {
                Log.d(TAG,"ErrorResponse payment sendEmailAfterPayment "+error);
            }

            @Override
            public void HandleResponseArray(int errorcode, JSONArray array) {
                Log.d(TAG,"HandleResponseArray payment sendEmailAfterPayment "+array);
            }

            @Override
            public void HandleResponse(int responceCode, JSONObject object) {
                Log.d(TAG,"HandleResponse payment sendEmailAfterPayment "+object);
                // The reply shares ParseResponse(int, String) with step 2; response code 14
                // selects the e-mail branch there.
                ParseResponse(responceCode,String.valueOf(object));
            }
        });

    }
    /**
     * Failure dialog whose OK button sets RESULT_OK with the launching Intent and then closes the
     * screen.
     */
    public void alertBoxErrorMessage(String alertList){
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle("Payment Failure");
        builder.setMessage(alertList)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent returnIntent = getIntent();
                        setResult(RESULT_OK, returnIntent);
                        finish();

                    }
                });

        androidx.appcompat.app.AlertDialog alert = builder.create();
        if (!isFinishing()) {
            alert.show();
        }
    }
    /**
     * The auto top-up request is sent only after GetAccessToken reports a token. It carries the
     * subscription id, amount, the stored currency code and product id, plus fixed "0" and
     * "Android" values.
     */
    public void getAccessTokenApi(){
        GetAccessToken.getAccessToken(new IAccessToken() {
            @Override
            public void onTokenRecieved(String token) {


                API_Request.instance().autoEnableCardPayment(mSubsrribtionId,amount,"", AppPreferences.instance().getCurrencyCode(),mProductID,"0","Android", new API_Response() {
                    @Override
                    public void ErrorResponse(int errorcode, VolleyError error) {
                        Log.d(TAG,"Response code autoEnableCardPayment error       "+error);
                            // Error replies show the payment-failure dialog; closing it finishes
                            // the activity.
                            alertBoxErrorMessage(error.getMessage());

                    }

                    @Override
                    public void HandleResponseArray(int responceCode, JSONArray array) {
                        Log.d(TAG,"Response code autoEnableCardPayment sucess  JSONArray     "+array);
                        // Array replies are handled by ParseResponse(int, JSONArray), which reads
                        // response codes 19 and 20.
                        ParseResponse(responceCode, array);
                    }

                    @Override
                    public void HandleResponse(int responceCode, JSONObject object) {
                        Log.d(TAG,"Response code autoEnableCardPayment sucess   JSONObject    "+object);
                    }
                });
            }
        });
    }

    /**
     * For response code 19, the errmsg of the first element is shown in alertBox whatever its
     * errcode. A null or empty array, or any exception, shows a network-error toast instead.
     * Response code 20 has no visible effect.
     */
    public void ParseResponse(int responceCode, JSONArray mAutoTopUp) {
        Log.d(TAG,"response 1 "+mAutoTopUp);
        try {
            if (responceCode == 19) {
                if (mAutoTopUp != null && (mAutoTopUp.length() != 0)) {
                    JSONObject obj = mAutoTopUp.getJSONObject(0);
                   int ErrorCode = Integer.parseInt(obj.getString("errcode"));
                    if (ErrorCode == 0) {
                         runOnUiThread(new Runnable() {
                            @Override
                            public void run() {


                                }
                                });

                                // The same dialog as in the non-zero branch, so success and
                                // failure differ here only in the errmsg text.
                                alertBox(obj.getString("errmsg"));
				    }else{
                         alertBox(obj.getString("errmsg"));
                        }
                        Log.d(TAG,"response 2 "+mAutoTopUp);
                } else {
                    Log.d(TAG,"No response from Server. ");

                    Toast toast = Toast.makeText(this, "Sorry, Network Error. Please try again after sometime.", Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
            if (responceCode == 20 && mAutoTopUp != null) {
                mAutoTopUp.length();
	   }
        } catch (Exception e) {
            Log.d(TAG,"Exception thrown: ");
            e.printStackTrace();
            Toast toast = Toast.makeText(this, "Sorry, Network Error. Please try again after sometime.", Toast.LENGTH_SHORT);
            toast.show();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so all menu selections count as handled; only the home item
        // closes the screen.
        super.onOptionsItemSelected(item);
        if (item.getItemId() == android.R.id.home) {

            finish();
        }
        return true;
    }
}
