/*
 * Offers top-up by card, PayPal, paysafe or voucher, and refreshes the stored balance. On every
 * resume, accesstoken1 gets an access token, saves it, and serviceVerfications then fetches the
 * master balance, which ParseResponse saves before rebuilding the menu. Choosing a payment method
 * shows a non-cancelable progress dialog and runs a second chain: accesstoken gets a new token,
 * getDenomination fetches the denominations, and ParseResponse opens TopUpsActivity with the
 * method and the raw denomination array. Overloads of ParseResponseAcessToken and ParseResponse
 * with a paymentMethod argument serve the payment chain, and those without it serve the balance
 * chain. The shared field pd must be closed on each exit of the payment chain.
 */
package com.cyvivan.calling;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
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

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.cyvivan.calling.common.api.API_Request;
import com.cyvivan.calling.common.api.API_Response;
import com.cyvivan.calling.common.api.Logger;
import com.cyvivan.calling.common.api.preferences.AppPreferences;
import com.cyvivan.calling.utils.NetworkDetailsProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddCreditActivity extends AppCompatActivity implements API_Constant {
    /**
     * Static, so shared by all instances. ACCESSTOKEN is set by the balance chain and
     * ACCESSTOKENCALLING by the payment chain.
     */
    public static String ACCESSTOKEN, ACCESSTOKENCALLING;
    String TAG = AddCreditActivity.class.getSimpleName();
    /**
     * Each payment click creates a new dialog and replaces this reference; the callbacks dismiss
     * whichever dialog is current.
     */
    ProgressDialog pd;
    /**
     * Holds the object most recently parsed by any parser; each response overwrites it.
     */
    private JSONObject jsonObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.activity_add_credit);

        // Must run after setContentView, so that the @OnClick methods below bind to views of the
        // inflated layout.
        ButterKnife.bind(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setVisibility(View.VISIBLE);
        toolbar_title.setText(getString(R.string.add_balance_text));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Up navigation is routed to finishMyActivity in onOptionsItemSelected; the custom
            // toolbar_title replaces the default title.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Running on every resume refreshes the balance after returning from TopUpsActivity or
        // VoucherActivity. Offline, only the no-internet notice is shown.
        if(new NetworkDetailsProvider().isConnectingToInternet())
            accesstoken1();
        else
            Logger.NoInternet(AddCreditActivity.this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_contact_balance, menu);
        // Returning true shows the inflated menu; invalidateOptionsMenu in the balance parser
        // makes this run again.
        return true;
    }


    @Override
    public void onBackPressed() {
        finishMyActivity();
    }

    public void finishMyActivity() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finishMyActivity();
        }
        // Returns true for every item, so each selection counts as handled even when it is not
        // home.
        return true;
    }

    @OnClick(R.id.add_voucher_btn)
    public void addVoucher() {
        if(new NetworkDetailsProvider().isConnectingToInternet())
            startActivity(new Intent(AddCreditActivity.this, VoucherActivity.class));
        else
            Logger.NoInternet(AddCreditActivity.this);

    }

    @OnClick(R.id.creditcardtxt)
    public void addCredit() {
        // The dialog is shown before the connectivity check, which is why the offline branch must
        // dismiss it.
        pd = new ProgressDialog(this);
        pd.setMessage("loading");
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        if(new NetworkDetailsProvider().isConnectingToInternet()) {
            // The argument is the same resource string that ParseResponse later compares to pick
            // the extras.
            accesstoken(getString(R.string.credit));
        }else {
            Logger.NoInternet(AddCreditActivity.this);
            pd.dismiss();
        }

    }

    @OnClick(R.id.paypaltxt)
    public void successfulMessege() {
        pd = new ProgressDialog(this);
        pd.setMessage("loading");
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        pd.show();
        if(new NetworkDetailsProvider().isConnectingToInternet()) {

            accesstoken(getString(R.string.paypal));
        }else {
            Logger.NoInternet(AddCreditActivity.this);
            pd.dismiss();
        }

    }

    /**
     * Same flow as the card and PayPal handlers, with the paysafe string as the method.
     */
    @OnClick(R.id.paysafetxt)
    public void addCReditViaPaySafe() {
        pd = new ProgressDialog(this);
        pd.setMessage("loading");
        pd.setCancelable(false);
        pd.show();
        if(new NetworkDetailsProvider().isConnectingToInternet()) {
            accesstoken(getString(R.string.paysafe));
        }else {
            Logger.NoInternet(AddCreditActivity.this);
            pd.dismiss();
        }
    }

    /**
     * Last network step of the payment chain. The request carries no method, so paymentMethod only
     * travels through to ParseResponse. The dialog is dismissed after parsing on success and also
     * on error.
     */
    public void  getDenomination(final String paymentMethod){
        API_Request.instance().getPaymentDenomanation(new API_Response() {
            @Override
            public void HandleResponse(int responseCode, JSONObject responseBody) {

            }

            @Override
            public void HandleResponseArray(int responseCode, JSONArray responseBody) {
                Log.d(TAG, "Response code get Denomination       " + responseBody);
                ParseResponse(responseCode, responseBody, paymentMethod);
                pd.dismiss();
            }

            @Override
            public void ErrorResponse(int responseCode, VolleyError error) {
                Log.d(TAG, "Error code  get Denomination     "+error);
                pd.dismiss();
            }
        });
    }

    /**
     * First step of the payment chain. Each callback path either dismisses pd or hands off to
     * ParseResponseAcessToken, which dismisses it on failure.
     */
    public void accesstoken(final String paymentMethod) {
        API_Request.instance().getAccessTokenID(new API_Response() {
            @Override
            public void HandleResponse(int responseCode, JSONObject responseBody) {
                Log.d(TAG, "Response code acesstoken denomination       " + responseCode);
                ParseResponseAcessToken(responseCode, responseBody,paymentMethod);
            }

            @Override
            public void HandleResponseArray(int responseCode, JSONArray responseBody) {
                Log.d(TAG, "Response code acesstoken HandleResponseArray denomination       " + responseBody);
                // A token reply arriving as an array is not parsed; the dialog is simply closed.
                pd.dismiss();
            }

            @Override
            public void ErrorResponse(int responseCode, VolleyError error) {
                pd.dismiss();
            }
        });
    }

    public void ParseResponseAcessToken(int responseCode, JSONObject jsonObject,String paymentMethod) {
        // Proceeds only for a non-null body with responseCode 1; every other case closes the
        // dialog.
        if (jsonObject != null && responseCode == 1) {
            try {
                this.jsonObject = jsonObject;
                // errcode arrives as a string and is parsed to an int; "0" is success.
                if (Integer.parseInt(this.jsonObject.getString("errcode"))  == 0) {
                    ACCESSTOKENCALLING = this.jsonObject.getJSONObject("tokenlist").getString("AccessTokenID");
                    Log.d(TAG, "tokenId ACCESSTOKEN chargingcall denomination received");
                    // The token is saved before the denomination request is made.
                    AppPreferences.instance().setAccessToken(ACCESSTOKENCALLING);
                    // getString on a JSONObject does not return null, so in practice a missing
                    // token surfaces as a JSONException in the catch below.
                    if(ACCESSTOKENCALLING!=null){
                        getDenomination(paymentMethod);
                    }
                    else {
                        pd.dismiss();
                        Log.d(TAG, "Server error  ");
                    }

                } else {
                    Log.d(TAG, "NO ACCESSTOKEN   ");
                    pd.dismiss();
                }
            } catch (JSONException e) {
                Logger.Print(TAG, e.getMessage());
                pd.dismiss();
            } catch (NullPointerException e) {
                Logger.Print(TAG, e.getMessage());
                pd.dismiss();
            } catch (Exception e) {
                Logger.Print(TAG, e.getMessage());
                pd.dismiss();
            }
        } else {
            pd.dismiss();
        }

    }


    public void ParseResponse(int responseCode, JSONArray jsonArray, String paymentMethod) {
        // The denomination reply must use responseCode 4 and have a non-empty serialized form;
        // otherwise nothing happens, and the caller still dismisses pd.
        if (jsonArray != null && jsonArray.toString().length() != 0 && responseCode == 4) {
            try {
                jsonObject = jsonArray.getJSONObject(0);
                if ((Integer.parseInt(jsonObject.getString("errcode"))) == 0) {

                    Logger.debug(TAG, "Payment Mode " + paymentMethod);

                    Intent intent;

                    // Compares with the same string resources the click handlers passed in. An
                    // unmatched method still opens TopUpsActivity, but without the payments extra.
                    if (paymentMethod.equals(getString(R.string.credit))) {
                        intent = new Intent(AddCreditActivity.this, TopUpsActivity.class);
                        intent.putExtra(getString(R.string.payments), getString(R.string.credit));
                        intent.putExtra(getString(R.string.payments), getString(R.string.credit));
                    } else if (paymentMethod.equals(getString(R.string.paysafe))) {
                        intent = new Intent(AddCreditActivity.this, TopUpsActivity.class);
                        intent.putExtra(getString(R.string.payments), getString(R.string.paysafe));
                    } else if (paymentMethod.equals(getString(R.string.paypal))) {
                        intent = new Intent(AddCreditActivity.this, TopUpsActivity.class);
                        intent.putExtra(getString(R.string.payments), getString(R.string.paypal));
                        // Only PayPal also gets the boolean "paypal" extra set to true.
                        intent.putExtra("paypal", true);

                    }
                    else {
                        intent = new Intent(AddCreditActivity.this, TopUpsActivity.class);
                    }
                    // The whole denomination array, not a single value, is passed as the "amount"
                    // string for TopUpsActivity to parse.
                    intent.putExtra("amount", String.valueOf(jsonArray));
                    startActivity(intent);
                } else {
                    Log.d(TAG, "USERTYPEPAYMENTBYDENOMINATION error   " + jsonObject.getString("errmsg"));
                    // A non-zero errcode shows the server's errmsg in a dialog instead of
                    // navigating.
                    alertBox(jsonObject.getString("errmsg"));
                }
            } catch (Exception e) {
                // Failures are only logged; pd is still dismissed by getDenomination right after
                // this returns.
                Logger.Print(TAG, e.getMessage());
            }
        }
    }

    /**
     * Not cancelable, so the user must press OK to close it.
     */
    public void alertBox(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(AddCreditActivity.this);
        builder.setMessage(msg).setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Balance chain started from onResume. It shows no progress dialog, and errors and array
     * replies are ignored.
     */
    public void accesstoken1() {
        API_Request.instance().getAccessTokenID(new API_Response() {
            @Override
            public void HandleResponse(int responseCode, JSONObject responseBody) {
                Log.d(TAG, "Response code masterbalance       " + responseCode);
                ParseResponseAcessToken(responseCode, responseBody);
            }

            @Override
            public void HandleResponseArray(int responseCode, JSONArray responseBody) {
            }

            @Override
            public void ErrorResponse(int responseCode, VolleyError error) {

            }
        });
    }

    /**
     * Balance-chain counterpart of the token parser. On success it saves the token and goes
     * straight on to serviceVerfications; a non-zero errcode shows errmsg.
     */
    public void ParseResponseAcessToken(int responseCode, JSONObject jsonObject) {
        try {
            // The null check comes first, so toString is never called on null.
            if (jsonObject != null && jsonObject.toString().length() != 0 && responseCode == 1) {
                this.jsonObject = jsonObject;
                if (Integer.parseInt(this.jsonObject.getString("errcode")) == 0) {
                    ACCESSTOKEN = this.jsonObject.getJSONObject("tokenlist").getString("AccessTokenID");
                    Log.d(TAG, "tokenId ACCESSTOKEN  received");
                    AppPreferences.instance().setAccessToken(ACCESSTOKEN);
                    serviceVerfications();
                } else {
                    Log.d(TAG, "NO ACCESSTOKEN   ");
                    alertBox(this.jsonObject.getString("errmsg"));
                }
            }
        } catch (JSONException e) {
            Logger.Print(TAG, e.getMessage());
        } catch (NullPointerException e) {
            Logger.Print(TAG, e.getMessage());
        } catch (Exception e) {
            Logger.Print(TAG, e.getMessage());
        }
    }

    public void serviceVerfications() {
        // Fetches the balance only when the token in preferences equals the one just received.
        // That holds after a normal ParseResponseAcessToken, since the token is saved right before
        // this call.
        if (AppPreferences.instance().getAccessToken().equals(ACCESSTOKEN)) {
            Log.d(TAG, "get balance verfication addcreditcard  " + AppPreferences.instance().getAccountId());
            API_Request.instance().getMasterBalance(AppPreferences.instance().getAccountId(), new API_Response() {
                @Override
                public void HandleResponse(int responseCode, JSONObject responseBody) {

                }

                @Override
                public void HandleResponseArray(int responseCode, JSONArray responseBody) {
                    Log.d(TAG, "Response code masterBalance       " + responseBody);
                    ParseResponse(responseCode, responseBody);
                }

                @Override
                public void ErrorResponse(int responseCode, VolleyError error) {
                    Log.d(TAG, "Error code       " + error);
                }
            });

        } else {
            Log.d(TAG, "masterBalance updacation error      ");
        }

    }



    /**
     * Balance-chain parser; like the denomination parser, it expects responseCode 4 and reads the
     * first element.
     */
    public void ParseResponse(int responseCode, JSONArray jsonArray) {
        try {
            if (jsonArray != null && jsonArray.toString().length() != 0 && responseCode == 4) {
                jsonObject = jsonArray.getJSONObject(0);
                if ((Integer.parseInt(jsonObject.getString("errcode"))) == 0) {
                    String str = jsonObject.getString("current_balance");
                    // The currency symbol is only logged here, not saved.
                    String curr_symbol = jsonObject.getString("curr_symbol");
                    Log.d(TAG, "getBalance sucess   " + str + " getBalance sucess   " + curr_symbol);
                    AppPreferences.instance().setBalanceInfo(str);
                    // Makes the system call onCreateOptionsMenu again, so the menu is rebuilt
                    // after the balance changes.
                    invalidateOptionsMenu();
                } else {
                    Log.d(TAG, "getBalance error   ");
                    alertBox(jsonObject.getString("errmsg"));
                }
            }
        } catch (JSONException e) {
            Logger.Print(TAG, e.getMessage());
        } catch (NullPointerException e) {
            Logger.Print(TAG, e.getMessage());
        } catch (Exception e) {
            Logger.Print(TAG, e.getMessage());
        }
    }
}
