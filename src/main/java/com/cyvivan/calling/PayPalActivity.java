/*
 * Runs a PayPal balance top-up through Braintree and reports the outcome on a result screen.
 * onCreate reads the amount and product from the launching intent, shows a blocking progress
 * dialog and starts either a billing agreement or a one-time payment, depending on the auto-renew
 * preference. Braintree calls back through the listener methods. A created nonce is posted to the
 * server with the amount and payer email. An accepted nonce's order id then goes to
 * PaymentProcess_Step_3, and success finally updates the auto top-up setting and opens
 * TransactionResponseActivity. The progress dialog, amount and productId fields are shared by
 * every step of this chain, and cancel or error paths finish the activity.
 */
package com.cyvivan.calling;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;
import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.PayPal;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeCancelListener;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.BraintreeResponseListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.PayPalAccountNonce;
import com.braintreepayments.api.models.PayPalRequest;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.cyvivan.calling.common.api.API_Request;
import com.cyvivan.calling.common.api.API_Response;
import com.cyvivan.calling.common.api.GetAccessToken;
import com.cyvivan.calling.common.api.IAccessToken;
import com.cyvivan.calling.common.api.Logger;
import com.cyvivan.calling.common.api.preferences.AppPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Braintree delivers its results to this activity through the implemented interfaces: a nonce, a
 * cancel, an error or a generic response. The server steps are then chained through nested
 * API_Response callbacks, each one starting the next request.
 */
public class PayPalActivity extends AppCompatActivity implements BraintreeCancelListener, BraintreeErrorListener, BraintreeResponseListener, PaymentMethodNonceCreatedListener, API_Constant {



    /**
     * Shared by every step. It is shown in onCreate and shown again in sendNonceToServer, because
     * onPause dismisses it when the PayPal flow takes the user away from this activity.
     */
    private ProgressDialog progress;
    private String TAG = PayPalActivity.class.getSimpleName();
    /**
     * Held as a string because both PayPalRequest and the API calls take text. onCreate replaces
     * it with the integer extra, so an extra of 25 becomes "25" and a missing extra becomes "0".
     */
    private String amount = "1";
    /**
     * Static, so one value serves every instance of this activity. A replacement from
     * setClientToken takes effect only for the next onCreate that builds a BraintreeFragment.
     */
    private static String clietToken = "eyJ2ZXJzaW9uIjoyLCJhdXRob3JpemF0aW9uRmluZ2VycHJpbnQiOiJhZGNiMjQ1NmM1OTQ5YTVlYjQ5MGU4N2ZiZThiMTc2NTZkMTY1YjM1MjExYTQ0ODdkMzRjNzc1ZDE4MTMzMTEzfGNsaWVudF9pZD1jbGllbnRfaWQkc2FuZGJveCQ0ZHByYmZjNnBoNTk1Y2NqXHUwMDI2Y3JlYXRlZF9hdD0yMDE3LTAzLTIxVDA1OjU2OjUxLjAyOTg1MDkyOCswMDAwXHUwMDI2bWVyY2hhbnRfaWQ9bTI4OG00NG55M2gycmtneCIsImNvbmZpZ1VybCI6Imh0dHBzOi8vYXBpLnNhbmRib3guYnJhaW50cmVlZ2F0ZXdheS5jb206NDQzL21lcmNoYW50cy9tMjg4bTQ0bnkzaDJya2d4L2NsaWVudF9hcGkvdjEvY29uZmlndXJhdGlvbiIsImNoYWxsZW5nZXMiOltdLCJlbnZpcm9ubWVudCI6InNhbmRib3giLCJjbGllbnRBcGlVcmwiOiJodHRwczovL2FwaS5zYW5kYm94LmJyYWludHJlZWdhdGV3YXkuY29tOjQ0My9tZXJjaGFudHMvbTI4OG00NG55M2gycmtneC9jbGllbnRfYXBpIiwiYXNzZXRzVXJsIjoiaHR0cHM6Ly9hc3NldHMuYnJhaW50cmVlZ2F0ZXdheS5jb20iLCJhdXRoVXJsIjoiaHR0cHM6Ly9hdXRoLnZlbm1vLnNhbmRib3guYnJhaW50cmVlZ2F0ZXdheS5jb20iLCJhbmFseXRpY3MiOnsidXJsIjoiaHR0cHM6Ly9jbGllbnQtYW5hbHl0aWNzLnNhbmRib3guYnJhaW50cmVlZ2F0ZXdheS5jb20vbTI4OG00NG55M2gycmtneCJ9LCJ0aHJlZURTZWN1cmVFbmFibGVkIjpmYWxzZSwicGF5cGFsRW5hYmxlZCI6dHJ1ZSwicGF5cGFsIjp7ImRpc3BsYXlOYW1lIjoiZmluYW5jZXJlY29uY2lsaWF0aW9uLWZhY2lsaXRhdG9yQG11bmRpby5jb20iLCJjbGllbnRJZCI6IkFhcHdnSUFLaUtIbUhfenFRdkNUYjlEN191NEUxbTBLaFdKa3dZN2dCMVZyOU1RZEtHRHBxZ3Rtb2xRS1dEMklrV2pHMlFJVGQ5OWNqRVRRIiwicHJpdmFjeVVybCI6Imh0dHA6Ly9leGFtcGxlLmNvbS9wcCIsInVzZXJBZ3JlZW1lbnRVcmwiOiJodHRwOi8vZXhhbXBsZS5jb20vdG9zIiwiYmFzZVVybCI6Imh0dHBzOi8vYXNzZXRzLmJyYWludHJlZWdhdGV3YXkuY29tIiwiYXNzZXRzVXJsIjoiaHR0cHM6Ly9jaGVja291dC5wYXlwYWwuY29tIiwiZGlyZWN0QmFzZVVybCI6bnVsbCwiYWxsb3dIdHRwIjp0cnVlLCJlbnZpcm9ubWVudE5vTmV0d29yayI6ZmFsc2UsImVudmlyb25tZW50Ijoib2ZmbGluZSIsInVudmV0dGVkTWVyY2hhbnQiOmZhbHNlLCJicmFpbnRyZWVDbGllbnRJZCI6Im1hc3RlcmNsaWVudDMiLCJiaWxsaW5nQWdyZWVtZW50c0VuYWJsZWQiOnRydWUsIm1lcmNoYW50QWNjb3VudElkIjoiR0JQIiwiY3VycmVuY3lJc29Db2RlIjoiR0JQIn0sImNvaW5iYXNlRW5hYmxlZCI6ZmFsc2UsIm1lcmNoYW50SWQiOiJtMjg4bTQ0bnkzaDJya2d4IiwidmVubW8iOiJvZmYifQ==";
    /**
     * Overwritten in onCreate with the "currency" string extra, which is null when that extra is
     * absent.
     */
    private String prodid = "2";
    /**
     * Sent to PaymentProcess_Step_3 and autoEnableCardPayment. onCreate replaces it with the
     * "product_id" extra, defaulting to "1" when that extra is missing.
     */
    private String productId = "3";

    /**
     * Must be called before this activity is created, since onCreate reads the static token once.
     * Calls made after that point do not affect a checkout already started.
     */
    public static void setClientToken(String clietTokenn) {
        clietToken = clietTokenn;
        Logger.debug("paypalactivity ", "paypal activity client token setClientToken");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window.setStatusBarColor exists only from API 21. Clearing the translucent flag and
        // drawing system bar backgrounds is what lets the colour show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
        setContentView(R.layout.activity_paypal);
        Logger.debug(TAG, " PayPalActivityarrive");
        // Integer extras are turned into strings here. The checkout below uses whatever values
        // this block leaves behind.
        if (getIntent() != null) {
            amount = String.valueOf(getIntent().getIntExtra("extra_param_1", 0));
            productId = String.valueOf(getIntent().getIntExtra("product_id", 1));
            prodid = getIntent().getStringExtra("currency");
        }
        Logger.debug(TAG, " productId   " + productId);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView textView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        textView.setVisibility(View.VISIBLE);
        textView.setText(getString(R.string.add_balance_text));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Not cancelable, so the back key cannot hide it while Braintree sets up. It is closed by
        // onPause, onResponse, onError or the server callbacks.
        progress = new ProgressDialog(this);
        progress.setMessage("Loading...Please don't click the back button");
        progress.setCancelable(false);
        progress.show();
        try {
            // newInstance throws InvalidArgumentException when the authorization string is
            // rejected. In that case no checkout starts and only a log line and stack trace are
            // produced.
            BraintreeFragment mBraintreeFragment = BraintreeFragment.newInstance(this, clietToken);
            setupBraintreeAndStartExpressCheckout(mBraintreeFragment, amount);
            Logger.debug("paypalactivity ", "paypal activity client token try part ");
        } catch (InvalidArgumentException e) {
            Logger.debug("paypalactivity ", "paypal activity client token catch part ");
            e.printStackTrace();
            // There was an issue with your authorization string.
        }


    }

    /**
     * Returns true for every item. Only the toolbar home arrow has an effect, which is to close
     * the activity without setting a result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    /**
     * Leaving for the PayPal browser or app pauses this activity, so the dialog is dismissed here.
     * sendNonceToServer shows it again when the flow returns.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }


    /**
     * Only PayPal flows are started in this activity, which is why the nonce is cast to
     * PayPalAccountNonce. Its email and nonce string are then sent to the server.
     */
    @Override
    public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {
        // Send nonce to server
        PayPalAccountNonce account_nonce = (PayPalAccountNonce) paymentMethodNonce;
        Logger.debug(TAG, "paypal accountnonce ");
        Logger.debug(TAG, "paypal accountnonce email  " + account_nonce.getEmail());
        String nonce = account_nonce.getNonce();
        sendNonceToServer(nonce, account_nonce.getEmail());
    }

    /**
     * Starts the PayPal flow: a billing agreement when auto top-up is enabled,
     * otherwise a one-time payment of the given amount.
     */
    public void setupBraintreeAndStartExpressCheckout(BraintreeFragment braintreeFragment, String amount) {
        Logger.debug("paypalactivity ", "paypal activity client getCurrencyCode()" + AppPreferences.instance().getCurrencyCode());
        Logger.debug("Auto top up status", "" + AppPreferences.instance().getIsCheckboxAutorenewSucess());
        // With auto-renew on, a billing agreement is requested, which carries no amount. Otherwise
        // a one-time payment is made for the given amount.
        if (AppPreferences.instance().getIsCheckboxAutorenewSucess()) {
            // A billing agreement request sets only the locale code, here "US".
            PayPalRequest paypalRequest = new PayPalRequest().localeCode("US");

            PayPal.requestBillingAgreement(braintreeFragment, paypalRequest);
        } else {
            // The amount string and the currency code from preferences define the one-time charge.
            // For example, "25" with the stored currency asks PayPal for 25 in that currency.
            PayPalRequest paypalRequest = new PayPalRequest(amount)
                    .currencyCode(AppPreferences.instance().getCurrencyCode());
            PayPal.requestOneTimePayment(braintreeFragment, paypalRequest);
        }
    }

    /**
     * Posts the amount, nonce and payer email. A JSON object with errcode 0 passes its order_id
     * and errmsg to dotopupresbypaypal. Any other errcode opens the failure screen with those two
     * fields and finishes. A network error shows a dialog instead.
     */
    private void sendNonceToServer(String nonce, String email) {
        progress.show();
        Log.d(TAG, amount + email);
        API_Request.instance().paypalSendingNonceToServer(amount, nonce, email, new API_Response() {
            @Override
            public void ErrorResponse(int volleyErrorCode, VolleyError volleyError) {
                progress.dismiss();
                Logger.showDialog(PayPalActivity.this, "Payment",
                        volleyError.getMessage(), new Logger.OnOptionClickListener() {
                            @Override
                            public void onPositiveSelected() {
                                // The positive button queues a master balance refresh and then
                                // finishes at once. The response therefore arrives after this
                                // activity is gone and only updates the stored balance.
                                API_Request.instance().getMasterBalance(
                                        AppPreferences.instance().getAccountId(), new API_Response() {
                                            @Override
                                            public void HandleResponse(int statusCode, JSONObject response) {

                                            }

                                            @Override
                                            public void ErrorResponse(int volleyErrorCode, VolleyError volleyError) {
                                                Log.d(TAG, "Error code       " + volleyError);

                                            }

                                            @Override
                                            public void HandleResponseArray(int statusCode, JSONArray Response) {

                                                Logger.debug(TAG, "Response code masterBalance       " + Response);
                                                JSONObject recordObject = null;
                                                try {
                                                    recordObject = Response.getJSONObject(0);
                                                    // The errcode is read as a string and parsed here.
                                                    // Only errcode 0 stores current_balance into
                                                    // preferences.
                                                    int errorCode = Integer.parseInt(recordObject.getString("errcode"));
                                                    if (errorCode == 0) {
                                                        String Balance = recordObject.getString("current_balance");
                                                        AppPreferences.instance().setBalanceInfo(Balance);
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                            }
                                        });
                                PayPalActivity.this.finish();
                            }

                            @Override
                            public void onNegativeSelected() {

                            }
                        });
            }

            @Override
            public void HandleResponse(int statusCode, JSONObject response) {
                try {
                    Logger.debug(TAG, "pay pal activity client token response come" + response);
                    // errcode 0 means the server accepted the nonce and returned an order id for
                    // the top-up step.
                    if (response.getInt("errcode") == 0) {
                        dotopupresbypaypal(response.getString("order_id"), response.getString("errmsg"));
                        Logger.debug(TAG, "pay pal activity client do top up 123" + response.getString("order_id"));
                    } else {
                        Intent intent = new Intent(PayPalActivity.this, TransactionResponseActivity.class);
                        intent.putExtra("result", getString(R.string.failure));
                        intent.putExtra("transaction_code", response.getString("order_id"));
                        intent.putExtra("transaction_msg", response.getString("errmsg"));
                        PayPalActivity.this.startActivity(intent);
                        PayPalActivity.this.finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void HandleResponseArray(int statusCode, JSONArray Response) {

            }
        });
    }

    /**
     * Completes the top-up by sending the amount, the order id as PayRef and productId. Only the
     * array callback acts. Its first record's errcode 0 leads to the success path, any other value
     * opens the failure screen, and a null or empty array is ignored.
     */
    private void dotopupresbypaypal(final String PayRef, final String errmsg) {
        Logger.debug(TAG, "dotopupresbypaypal Amount PayRef " + amount + PayRef + productId);
        API_Request.instance().PaymentProcess_Step_3(amount, PayRef, productId, new API_Response() {
            @Override
            public void HandleResponse(int Response, JSONObject response) {

            }

            @Override
            public void ErrorResponse(int volleyErrorCode, VolleyError volleyError) {
                // The error dialog keeps this activity open. The user dismisses it with OK.
                alertBox(volleyError.getMessage());
                progress.dismiss();

            }

            @Override
            public void HandleResponseArray(int statusCode, final JSONArray Response) {
                JSONObject recordObject = null;
                try {
                    if (Response != null && Response.length() != 0) {
                        recordObject = Response.getJSONObject(0);
                        int errorCode = recordObject.getInt("errcode");
                        if (errorCode == 0) {
                            Logger.debug(TAG, "after bal PaymentProcess_Step_3   ");

                            if (progress != null && progress.isShowing()) {
                                progress.dismiss();
                            }
                            // The success dialog and navigation are posted to the UI thread. The
                            // errmsg is re-read from the same first record.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        alertBoxSucessMessage(PayRef, Response.getJSONObject(0).getString("errmsg"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            // On failure, PayRef (the order id) and the server's errmsg are
                            // forwarded to TransactionResponseActivity before finishing.
                            progress.dismiss();
                            Intent intent = new Intent(PayPalActivity.this, TransactionResponseActivity.class);
                            intent.putExtra("result", getString(R.string.failure));
                            intent.putExtra("transaction_code", PayRef);
                            intent.putExtra("transaction_msg", Response.getJSONObject(0).getString("errmsg"));
                            PayPalActivity.this.startActivity(intent);
                            PayPalActivity.this.finish();

                        }
                    }
                } catch (JSONException e) {
                    Logger.Print(TAG, e.getMessage());
                }
            }
        });

    }

    /**
     * Dismisses the progress dialog, then returns result code 0 (RESULT_CANCELED) with the
     * launching intent and finishes. onCancel is its only caller in the code shown.
     */
    public void AlertDialog(boolean status, String Message) {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        Intent intent = getIntent();
        setResult(0, intent);
        finish();
    }


    /**
     * Braintree reports here when the user backs out of PayPal. The caller receives a cancelled
     * result.
     */
    @Override
    public void onCancel(int requestCode) {
        AlertDialog(false, "You have cancelled the transaction");
    }

    /**
     * Shows the exception text in a dialog. Both buttons finish the activity, so any Braintree
     * error ends the checkout.
     */
    @Override
    public void onError(Exception error) {
        Logger.debug(TAG, "pay pal error " + error.toString());
        progress.dismiss();
        Logger.showDialog(PayPalActivity.this, getString(R.string.add_balance_text), error.toString(), new Logger.OnOptionClickListener() {
            @Override
            public void onPositiveSelected() {
                PayPalActivity.this.finish();
            }

            @Override
            public void onNegativeSelected() {
                PayPalActivity.this.finish();
            }
        });
    }

    /**
     * Braintree's generic response callback is used only to close the progress dialog.
     */
    @Override
    public void onResponse(Object response) {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }

    /**
     * Only request code 1 is handled. RESULT_OK (-1), RESULT_CANCELED (0) and the custom code 1
     * are each passed back to the caller with the launching intent. Any other request or result
     * code leaves the activity open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                Intent intent = getIntent();
                setResult(RESULT_OK, intent);
                finish();
            } else if (resultCode == RESULT_CANCELED) {
                Intent intent = getIntent();
                Logger.debug("cancelllllllll ", "" + TAG);
                setResult(RESULT_CANCELED, intent);
                finish();
            } else if (resultCode == 1) {
                Intent intent = getIntent();
                setResult(1, intent);
                finish();
            }
        }
    }

    /**
     * A plain non-cancelable message. OK only closes the dialog and leaves the activity running.
     */
    public void alertBox(String message) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(PayPalActivity.this);
        builder1.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    /**
     * If auto-renew is on, auto top-up is enabled through getAccessTokenApi. Otherwise it is
     * disabled. Either request is only queued, and the success screen opens and this activity
     * finishes without waiting for a reply.
     */
    public void alertBoxSucessMessage(String Order_id, String get_message) {
        if (AppPreferences.instance().getIsCheckboxAutorenewSucess()) {
            getAccessTokenApi();
        } else {
            API_Request.instance().disableAutoTopUp(new API_Response() {
                @Override
                public void HandleResponse(int statusCode, JSONObject response) {

                }

                @Override
                public void ErrorResponse(int volleyErrorCode, VolleyError volleyError) {

                }

                @Override
                public void HandleResponseArray(int statusCode, JSONArray Response) {

                }
            });
        }
        Intent intent = new Intent(PayPalActivity.this, TransactionResponseActivity.class);
        intent.putExtra("result", getString(R.string.success));
        intent.putExtra("transaction_code", Order_id);
        intent.putExtra("transaction_msg", get_message);
        PayPalActivity.this.startActivity(intent);
        PayPalActivity.this.finish();
    }

    /**
     * Waits for an access token, then asks the server to enable auto top-up. The request carries
     * the current amount, the stored currency code, productId and the fixed values "1" and
     * "Android". Replies are only logged.
     */
    public void getAccessTokenApi() {
        GetAccessToken.getAccessToken(new IAccessToken() {
            @Override
            public void onTokenRecieved(String accessToken) {
                API_Request.instance().autoEnableCardPayment("", amount, "", AppPreferences.instance().getCurrencyCode(), productId, "1", "Android", new API_Response() {
                    @Override
                    public void HandleResponse(int statusCode, JSONObject response) {

                    }

                    @Override
                    public void ErrorResponse(int volleyErrorCode, VolleyError volleyError) {
                        Logger.debug(TAG, "auto top status error" + volleyError);
                    }

                    @Override
                    public void HandleResponseArray(int statusCode, JSONArray Response) {
                        Log.d(TAG, "auto top status response" + Response);
                    }
                });

            }
        });
    }

    /**
     * Non-cancelable failure dialog. OK returns RESULT_OK with the launching intent and finishes.
     */
    public void alertBoxErrorMessage(String get_message) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(PayPalActivity.this);
        builder1.setTitle("Payment Failure");
        builder1.setMessage(get_message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = PayPalActivity.this.getIntent();
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        });
        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    /**
     * Finishes without calling setResult, so the caller receives Android's default
     * RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {

        finish();
    }
}
