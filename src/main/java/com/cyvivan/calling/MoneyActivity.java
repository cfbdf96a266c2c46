/*
 * Lets the user pick a top-up amount from a list passed in the launching intent, and routes the
 * purchase to a card, PayPal or PaySafe payment screen. onCreate parses the "amount" JSON extra
 * into DenominationModel items for a horizontal MoneyAdapter list, whose onClickItem callback
 * records the selected amount, currency and product id. An access-token request starts on creation
 * behind a progress dialog. Only once it succeeds are the paypal and wiretransfer flags read from
 * the intent and, for PayPal, a client token fetched. goToSecurePayment picks the payment screen
 * from those flags, and onActivityResult passes the payment outcome back to this screen's caller.
 */
package com.cyvivan.calling;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.cyvivan.calling.adapter.MoneyAdapter;
import com.cyvivan.calling.common.api.API_Request;
import com.cyvivan.calling.common.api.API_Response;
import com.cyvivan.calling.common.api.Logger;
import com.cyvivan.calling.common.api.model.DenominationModel;
import com.cyvivan.calling.common.api.preferences.AppPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MoneyAdapter.AmountListener so taps in the amount list arrive in onClickItem, which
 * fills the three selection fields below.
 */
public class MoneyActivity extends AppCompatActivity implements API_Constant, MoneyAdapter.AmountListener {

    /**
     * Zero means no amount chosen yet; applyPromo and goToSecurePayment both test for it before
     * going on.
     */
    int mSelectedAmount = 0;
    int mProductId = 0;
    /**
     * Sent as the "currency" extra. It is replaced by the string the adapter passes to
     * onClickItem, and stays "2" until then.
     */
    String mSelectedProdid = "2";
    private MoneyAdapter mAdapter;
    private String mResponseString;
    private LinearLayout mLinearLayout;
    private RelativeLayout mRelativeLayout;
    private TextView mPromoDesc;
    private Button mPromoButton;
    private EditText mpromotext;
    /**
     * Payment-route flags. paysafe comes from the intent in onCreate, while paypal and
     * wiretransfer stay false until the access-token response is parsed.
     */
    private boolean paypal = false;
    private boolean paysafe = false;
    private boolean wiretransfer = false;
    private String recCurrName = "";
    private String recipientid = "";
    private String accountid = "";
    private ProgressDialog pd;
    /**
     * Static, so the last token obtained here stays visible to other classes after this activity
     * ends; it is also copied into AppPreferences.
     */
    public static String ACCESSTOKENCALLING;
    private CheckBox mCheckBoxAutoRenew;
    private TextView mRenewText;
    private String TAG = MoneyActivity.class.getSimpleName();
    private JSONObject jsonObject;
    private AlertDialog alertDialog;
    /**
     * Backing list handed to MoneyAdapter; it is filled in onCreate before the adapter is built.
     */
    private ArrayList<DenominationModel> amountArrayFinal = new ArrayList<DenominationModel>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money);


        // Each visit starts with an empty stored promo code, so a code from an earlier purchase is
        // not carried over.
        AppPreferences.instance().setPromoCode("");
        mLinearLayout = findViewById(R.id.renew_design_layout);
        mRelativeLayout = findViewById(R.id.auto_enable_text);
        mRenewText = findViewById(R.id.mrenewdesign);
        mpromotext = findViewById(R.id.text_dialedNumber);
        mPromoDesc = findViewById(R.id.promodesc_txt);
        mPromoButton = findViewById(R.id.activity_money_apply_button);
        mPromoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 applyPromo();
            }
        });
        // Auto-renew starts off on every visit; only the checkbox listener below sets it back to
        // true.
        AppPreferences.instance().setIsCheckboxAutorenewSucess(false);
        // The currency symbol is inserted with no space before it: with symbol "€" the text reads
        // "...falls under€2, ...".
        mRenewText.setText("When your balance falls under" + AppPreferences.instance().getCurrencySymbol() + "2, your account will be automatically recharged with the amout you choose");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The launching intent must carry extras; the title is read from their "title" key.
            actionBar.setTitle(getIntent().getExtras().getString("title"));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mCheckBoxAutoRenew = findViewById(R.id.auto_renew_checkbutton);

        // Shown before the token request; the token callbacks dismiss it whether the call succeeds
        // or fails.
        pd = new ProgressDialog(this);
        pd.setMessage("loading");
        pd.show();
        paysafe = getIntent().getBooleanExtra("paysafe", false);

        // For PaySafe, the auto-renew design and its text layout are hidden up front;
        // goToSecurePayment hides them again before launching PaySafe.
        if (paysafe) {
            mLinearLayout.setVisibility(View.GONE);
            mRelativeLayout.setVisibility(View.GONE);

        }


        Log.d("moneya", "money activity paysafe " + paysafe);


        // Without the "amount" extra the list stays empty, so mSelectedAmount remains 0 and every
        // payment tap shows the select-amount alert.
        if (getIntent().getStringExtra("amount") != null) {

            mResponseString = getIntent().getStringExtra("amount");

            try {
                // Expects an array of objects with topup_amount, currency and product_id, e.g.
                // [{"topup_amount":"10","currency":"EUR","product_id":"5"}] yields
                // DenominationModel("10","EUR","5"). A malformed entry throws and ends the loop,
                // keeping only the items parsed before it.
                JSONArray amountArray = new JSONArray(mResponseString);
                for (int i = 0; i < amountArray.length(); i++) {
                    JSONObject amountObject = amountArray.getJSONObject(i);
                    String mValue = amountObject.getString("topup_amount");
                    String mProdId = amountObject.getString("currency");
                    String mProductID = amountObject.getString("product_id");
                    Log.d(TAG, mProdId + "  " + "mProdId" + "+" + "mProductID " + " " + mProductID);
                    amountArrayFinal.add(new DenominationModel(mValue, mProdId, mProductID));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Logger.debug(TAG, amountArrayFinal.size() + " :Size");
        RecyclerView rv = findViewById(R.id.activity_money_list);
        // Horizontal and not reversed, so amounts scroll sideways in array order.
        LinearLayoutManager horizontalLayout = new LinearLayoutManager(MoneyActivity.this, LinearLayoutManager.HORIZONTAL, false);
        rv.setLayoutManager(horizontalLayout);
        mAdapter = new MoneyAdapter(this, amountArrayFinal, "");
        rv.setAdapter(mAdapter);
        // Registers this activity so item taps call onClickItem and update the selection.
        mAdapter.setOnDataChangeListener(this);

        // Mirrors the checkbox state into the shared auto-renew preference on every change.
        mCheckBoxAutoRenew.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (mCheckBoxAutoRenew.isChecked()) {
                    AppPreferences.instance().setIsCheckboxAutorenewSucess(true);
                } else {
                    AppPreferences.instance().setIsCheckboxAutorenewSucess(false);
                }
            }
        });

        // Runs last, after the list and listeners exist; its callback is what enables the PayPal
        // and wire-transfer routes.
        accesstoken();
    }

    /**
     * Validates the promo form only. The amount check comes first, so with neither an amount nor a
     * code only the amount message shows; when both are present no dialog appears.
     */
    public void applyPromo() {
        if (mSelectedAmount == 0) {
            alertBox("Please select Amount...!");

        }
        else if (mpromotext.getText().toString().length() < 1) {
            alertBox("Please enter promo code");

        }
    }


    @Override
    public void onBackPressed() {
        // Closes without setting a result here, so the caller sees RESULT_CANCELED unless a result
        // was set earlier.
        finishMyActivity();
    }

    public void finishMyActivity() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so selections never reach the superclass; only Up finishes
        // the screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                finishMyActivity();
                break;
        }
        return true;
    }

    /**
     * Routing order is card when no route flag is set, then PayPal, then PaySafe; every launch
     * uses request code 2, which onActivityResult checks. Example: amount 10 with paypal true
     * skips the first branch and opens PayPalActivity. With wiretransfer true, an amount chosen
     * and neither other flag set, no branch matches and the tap does nothing.
     */
    public void goToSecurePayment(View v) {
        // paypal and wiretransfer are still false before the token response arrives, so a tap made
        // earlier takes this card branch.
        if (mSelectedAmount != 0 && !paypal && !wiretransfer && !paysafe) {
            Intent intent = new Intent(this, PaymentMethodActivity.class);
            intent.putExtra("extra_param_1", mSelectedAmount);
            intent.putExtra("currency", mSelectedProdid);
            intent.putExtra("product_id", mProductId);
            startActivityForResult(intent, 2);
            Log.d(TAG, mProductId + "  " + "mProductId card ");
            Log.d(TAG, "" + mSelectedProdid);
        } else if (mSelectedAmount != 0 && paypal) {
            Intent intent = new Intent(this, PayPalActivity.class);
            intent.putExtra("extra_param_1", mSelectedAmount);
            intent.putExtra("currency", mSelectedProdid);
            intent.putExtra("product_id", mProductId);
            startActivityForResult(intent, 2);
            Log.d(TAG, mProductId + "  " + "mProductId ");
            Log.d(TAG, "" + mSelectedProdid);

        }
        else if (mSelectedAmount != 0 && paysafe) {

            mLinearLayout.setVisibility(View.GONE);

            mRelativeLayout.setVisibility(View.GONE);

            Intent intent = new Intent(this, PaySafeActivity.class);
            // PaySafe receives only the amount, as a string, while the other two screens get the
            // int amount, the currency and the product id.
            intent.putExtra("mSelectedAmount", String.valueOf(mSelectedAmount));

            startActivityForResult(intent, 2);
        } else if (mSelectedAmount == 0 || !wiretransfer) {

            alertBox("Please select Amount...!");

        }

    }

    /**
     * Shows one blocking alert at a time, dismissing any earlier one. OK always finishes the
     * activity, and returns RESULT_OK with the starting intent only when the message contains
     * "Successfully", e.g. "Paid Successfully" but not "paid successfully".
     */
    public void AlertDialog(final String msg) {

        if (null != alertDialog && alertDialog.isShowing())
            alertDialog.dismiss();
        android.app.AlertDialog.Builder builder =
                new android.app.AlertDialog.Builder(MoneyActivity.this);
        builder.setCancelable(false);
        builder.setMessage(msg).setTitle("Alert");
        builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                int index = msg.indexOf("Successfully");
                Intent bubble = getIntent();
                if (index >= 0)
                    setResult(RESULT_OK, bubble);
                finish();
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * RESULT_OK, cancel and code 1 are forwarded to the caller with the starting intent. Any
     * other code leaves this screen open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 is the one every launch in goToSecurePayment uses.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, getIntent());
                finish();
            } else if (resultCode == RESULT_CANCELED) {
                setResult(RESULT_CANCELED, getIntent());
                finish();
            } else if (resultCode == 1) {
                setResult(1, getIntent());
                finish();
            }

        }
    }

    @Override
    public void onClickItem(int mAmount, String mProductId, int mProdIdPro) {
        // Called by the adapter on each item tap; a later tap overwrites the earlier one, so only
        // the last choice is sent onward.
        mSelectedAmount = mAmount;
        mSelectedProdid = mProductId;
        this.mProductId = mProdIdPro;
    }


    /**
     * A JSON-object response is parsed by ParseResponseAcessToken before the dialog is dismissed.
     * Array responses are ignored, and errors dismiss the dialog and show a generic alert.
     */
    public void accesstoken() {
        API_Request.instance().getAccessTokenID(new API_Response() {
            @Override
            public void HandleResponse(int responseCode, JSONObject response) {
                Log.d(TAG, "Response code callingcardCharging       ");
                ParseResponseAcessToken(responseCode, response);
                pd.dismiss();
            }

            @Override
            public void HandleResponseArray(int responseCode, JSONArray response) {
            }

            @Override
            public void ErrorResponse(int errorCode, VolleyError error) {
                pd.dismiss();
                alertBox("Error in response");
            }
        });
    }

    /**
     * Non-cancelable single-button dialog; unlike AlertDialog above, closing it leaves the
     * activity open.
     */
    public void alertBox(String msg) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        androidx.appcompat.app.AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Acts only when the response is non-null and resStatus is 1; other statuses are ignored.
     * errcode is read as text and parsed, so a non-numeric value throws and ends in the generic
     * catch, which only logs.
     */
    public void ParseResponseAcessToken(int resStatus, JSONObject response) {
        try {
            if (response != null && response.toString().length() != 0) {
                if (resStatus == 1) {
                    jsonObject = response;
                    int errorcode = Integer.parseInt(jsonObject.getString("errcode"));
                    if (errorcode == 0) {
                        // On errcode 0 the token is read from tokenlist.AccessTokenID and stored,
                        // both statically and in preferences, before the route flags are read.
                        JSONObject json = response.getJSONObject("tokenlist");
                        ACCESSTOKENCALLING = json.getString("AccessTokenID");
                        Log.d(TAG, "tokenId ACCESSTOKEN chargingcall ");
                        AppPreferences.instance().setAccessToken(ACCESSTOKENCALLING);

                        if (ACCESSTOKENCALLING != null) {
                            try {
                                // The route flags and the wire-transfer recipient details are read
                                // from the launching intent only here, after a token has been
                                // obtained.
                                paypal = getIntent().getBooleanExtra("paypal", false);
                            } catch (Exception ex) {

                            }
                            try {
                                wiretransfer = getIntent().getBooleanExtra("wiretransfer", false);
                                recCurrName = getIntent().getStringExtra("reccurrname");
                                recipientid = getIntent().getStringExtra("recipientid");
                                accountid = getIntent().getStringExtra("accountid");
                            } catch (Exception ex) {
                                // A failure here shows an alert whose OK button finishes the
                                // activity.
                                AlertDialog("Something went wrong with your Transaction");
                            }
                            // For PayPal the client token is fetched in the background. On success
                            // it is handed to PayPalActivity; a nonzero errcode or a request
                            // failure is only logged.
                            if (paypal) {
                                Log.d("Money Activity", "pay pal activity client token called ");
                                API_Request.instance().GET_PAY_PAL_CLIENT_TOKEN(new API_Response() {
                                    @Override
                                    public void HandleResponse(int responseCode, JSONObject response) {
                                        try {
                                            Log.d(TAG, "pay pal activity client token response come ");
                                            if (Integer.parseInt(response.getString("errcode")) == 0) {
                                                PayPalActivity.setClientToken(response.getString("client_access_token"));
                                                Log.d("Money Activity", "pay pal activity client token ");
                                            } else {
                                                Log.d("Money Activity", "pay pal activity client token " + response.getString("errcode"));

                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void HandleResponseArray(int responseCode, JSONArray response) {
                                        Log.d("Money Activity", "pay pal activity client tokenHandleResponseArray  ");
                                        Log.d("Money Activity", "pay pal activity client tokenHandleResponseArray  " + response);
                                    }

                                    @Override
                                    public void ErrorResponse(int errorCode, VolleyError error) {
                                        Log.d("Money Activity", "pay pal activity client token ErrorResponse ");
                                        Log.d("Money Activity", "pay pal activity client token ErrorResponse " + error);
                                    }
                                });
                            }
                            // The caller dismisses the dialog again after this method returns; a
                            // second dismiss has no further effect.
                            pd.dismiss();
                        } else {
                            alertBox("Server error");
                            pd.dismiss();
                        }
                    } else {
                        Log.d(TAG, "NO ACCESSTOKEN   ");
                        // A nonzero errcode shows the server's errmsg text in an alert.
                        alertBox(jsonObject.getString("errmsg"));
                        pd.dismiss();

                    }
                }
            }

        } catch (JSONException ex) {
            // Any parsing failure, including a missing key, is only logged; the caller still
            // dismisses the progress dialog.
            Logger.Print(TAG, ex.getMessage().toString());
        } catch (NullPointerException ex) {
            Logger.Print(TAG, ex.getMessage().toString());
        } catch (Exception ex) {
            Logger.Print(TAG, ex.getMessage().toString());
        }

    }
}
