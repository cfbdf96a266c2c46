/*
 * Shows the top-up amounts handed in through the "amount" extra and lets the user pick one to pay
 * with the payment method named by the payments extra. onCreate parses the amounts into a list
 * shared with MoneyAdapter, shows or hides the auto-renew, promo and footer sections for the
 * method, and stores the auto-renew choice and any accepted promo code in AppPreferences. It then
 * requests an access token, and ParseResponseAcessToken fetches a PayPal client token when the
 * "paypal" extra is true. The adapter reports the picked amount through onClickItem, which opens
 * the screen for the method and closes this one.
 */
package com.cyvivan.calling;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.cyvivan.calling.adapter.MoneyAdapter;
import com.cyvivan.calling.common.api.API_Request;
import com.cyvivan.calling.common.api.API_Response;
import com.cyvivan.calling.common.api.GetAccessToken;
import com.cyvivan.calling.common.api.IAccessToken;
import com.cyvivan.calling.common.api.Logger;
import com.cyvivan.calling.common.api.model.DenominationModel;
import com.cyvivan.calling.common.api.preferences.AppPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the MoneyAdapter.AmountListener, so amount picks reach onClickItem.
 */
public class TopUpsActivity extends AppCompatActivity implements API_Constant, MoneyAdapter.AmountListener {

    private static final String TAG = TopUpsActivity.class.getName();
    private TextView mAutoRenewTxtTv;
    private SwitchCompat mEnableAutoRenew;
    /**
     * Filled from the "amount" extra before the adapter is built; the adapter receives this same
     * list object.
     */
    private ArrayList<DenominationModel> amountArrayFinal = new ArrayList<>();
    /**
     * Set from the "paypal" extra only after a token response succeeds; it decides whether the
     * PayPal client token is requested.
     */
    private boolean paypal;
    /**
     * This field and the two after it are read from intent extras in ParseResponseAcessToken.
     */
    private boolean wireTransfer;
    private String recCurrName;
    private String recipientId;
    /**
     * Static, so the last token received is shared by every instance of this activity and kept
     * after it finishes.
     */
    private static String ACCESSTOKENCALLING;
    private TextView mPromoDesc, mApplyPromoCode;
    private EditText mPromoCodeEt;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // clear FLAG_TRANSLUCENT_STATUS flag:
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
        // Pan mode moves the window up when the keyboard opens rather than resizing the layout,
        // keeping the promo field in view.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        setContentView(R.layout.top_ups);

        RecyclerView moneyRv = findViewById(R.id.activity_money_list);
        mAutoRenewTxtTv = findViewById(R.id.renew_txt);
        mEnableAutoRenew = findViewById(R.id.enable_auto_renew_toggle);
        mPromoDesc = findViewById(R.id.promodesc_txt);
        mPromoCodeEt = findViewById(R.id.promo_code_et);
        mApplyPromoCode = findViewById(R.id.apply_promo_button);


        // Paysafe hides auto-renew, promo and the v1 view with INVISIBLE, so they keep their
        // space; PayPal removes the footer with GONE and shows auto-renew. Any other method keeps
        // the layout's defaults.
        if (getIntent().getStringExtra(getString(R.string.payments))
                .equals(getString(R.string.paysafe))) {
            findViewById(R.id.auto_renew_layout).setVisibility(View.INVISIBLE);
            findViewById(R.id.promo_layout).setVisibility(View.INVISIBLE);
            findViewById(R.id.v1).setVisibility(View.INVISIBLE);
        } else if (getIntent().getStringExtra(getString(R.string.payments))
                .equals(getString(R.string.paypal))) {
            findViewById(R.id.footer_iv).setVisibility(View.GONE);
            findViewById(R.id.footer_txt).setVisibility(View.GONE);
            findViewById(R.id.auto_renew_layout).setVisibility(View.VISIBLE);
        }

        // The currency symbol comes from preferences, while the threshold of 2 is fixed in the
        // text.
        mAutoRenewTxtTv.setText("Whenever your balance drops below " + AppPreferences.instance().getCurrencySymbol() + "2 ,your account will be automatically topped up with the selected amount");

        moneyRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Each array element needs string fields topup_amount, currency and product_id. For
        // example [{"topup_amount":"10","currency":"USD","product_id":"3"}] adds one
        // DenominationModel("10","USD","3"). A malformed element throws and ends the loop, keeping
        // the entries already added.
        if (getIntent().getStringExtra("amount") != null) {
            String toString = getIntent().getStringExtra("amount");
            try {
                JSONArray jsonArray = new JSONArray(toString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String mMoney = jsonObject.getString("topup_amount");
                    String mCurrency = jsonObject.getString("currency");
                    String mProductID = jsonObject.getString("product_id");
                    Log.d(TAG, "" + mCurrency + "  mProdId" + "+" + "mProductID  "+mProductID);
                    amountArrayFinal.add(new DenominationModel(mMoney, mCurrency, mProductID));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The payment method string is also given to the adapter, along with the parsed list.
        MoneyAdapter moneyAdapter = new MoneyAdapter(this, amountArrayFinal, getIntent()
                .getStringExtra(getString(R.string.payments)));
        moneyRv.setAdapter(moneyAdapter);
        moneyAdapter.setOnDataChangeListener(this);


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView tvTitle = toolbar.findViewById(R.id.toolbar_title);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(getString(R.string.add_balance_text));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Auto-renew starts on for every visit. The preference is written directly here because
        // the listener is attached only after setChecked(true).
        AppPreferences.instance().setIsCheckboxAutorenewSucess(true);
        mEnableAutoRenew.setChecked(true);
        mEnableAutoRenew.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Copies the switch state into the preference on each toggle.
                if (mEnableAutoRenew.isChecked())
                    AppPreferences.instance().setIsCheckboxAutorenewSucess(true);
                else AppPreferences.instance().setIsCheckboxAutorenewSucess(false);
            }
        });

        // Clears the saved promo code so only a code accepted during this visit is stored.
        AppPreferences.instance().setPromoCode("");
        // Starts the token request. Its success path also triggers the PayPal client-token fetch.
        accesstoken();
        mPromoCodeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears the previous validation message, so a result shown earlier does
                // not appear to describe the new text.
                mPromoDesc.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        mApplyPromoCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.closeKeyBoard(TopUpsActivity.this, getCurrentFocus());
                // Accepts 4 to 10 characters inclusive. A 3-character entry shows the "Enter Valid
                // Promo Code" alert and makes no request.
                if (mPromoCodeEt.length() >= 4 && mPromoCodeEt.length() <= 10) {
                    Logger.showProgressDialog(TopUpsActivity.this);
                    API_Request.instance().SendPromoCodeToApi(mPromoCodeEt.getText().toString().trim(), new API_Response() {
                        @Override
                        public void HandleResponse(int code, JSONObject response) {

                        }

                        @Override
                        public void HandleResponseArray(int code, JSONArray result) {
                            // Closed before parsing, so the dialog goes away even if the JSON
                            // cannot be read.
                            Logger.closeProgressDialog(TopUpsActivity.this);
                            try {
                                // Only the first array element is read. errcode 0 with
                                // promo_percentage "15" shows "15% of your top up amount will be
                                // added." in the primary color and saves the trimmed code. Any
                                // other errcode shows errmsg in red and saves nothing.
                                JSONObject jsonObject = result.getJSONObject(0);

                                int errcode = jsonObject.getInt("errcode");
                                if (errcode == 0) {
                                    mPromoDesc.setText(jsonObject.getString("promo_percentage") + "% of your top up amount will be added.");
                                    AppPreferences.instance().setPromoCode(mPromoCodeEt.getText().toString().trim());
                                    mApplyPromoCode.setText("Applied");
                                    AppPreferences.instance().setPromoCode(mPromoCodeEt.getText().toString().trim());
                                    mPromoDesc.setTextColor(getResources().getColor(R.color.colorPrimary));
                                } else {
                                    mPromoDesc.setText(jsonObject.getString("errmsg"));
                                    mPromoDesc.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void ErrorResponse(int code, VolleyError error) {
                            // Network failures close the dialog and show Volley's message as an
                            // alert.
                            Logger.closeProgressDialog(TopUpsActivity.this);
                            Logger.showAlert(TopUpsActivity.this, error.getMessage());
                        }
                    });
                } else
                    Logger.showAlert(TopUpsActivity.this, "Enter Valid Promo Code");
            }
        });

    }


    /**
     * Requests an access token. A JSON response goes to ParseResponseAcessToken. An
     * AuthFailureError fetches a new token through GetAccessToken and only stores it in
     * preferences, so the PayPal step runs only after a successful response. Other errors are
     * shown to the user.
     */
    public void accesstoken() {
        //here sending getAccessTokenID to server
        API_Request.instance().getAccessTokenID(new API_Response() {
            @Override
            public void HandleResponse(int code, JSONObject response) {
                Log.d(TAG, "Response code callingcardCharging       " + code);
                ParseResponseAcessToken(code, response);
            }

            public void HandleResponseArray(int code, JSONArray result) {

            }

            @Override
            public void ErrorResponse(int code, VolleyError error) {
                if (error instanceof AuthFailureError) {
                    GetAccessToken.getAccessToken(new IAccessToken() {
                        @Override
                        public void onTokenRecieved(String token) {
                            AppPreferences.instance().setAccessToken(token);
                        }
                    });
                } else {
                    Logger.displayVolleyError(error, TopUpsActivity.this);
                }
            }
        });

    }


    /**
     * Acts only when the response is non-null and non-empty and mCode is 1; any other code is
     * ignored silently. With errcode 0 it stores tokenlist.AccessTokenID in the static field and
     * in preferences, reads the payment extras, and if "paypal" is true requests a PayPal client
     * token. A non-zero errcode shows errmsg. JSON, null and other exceptions are only logged.
     */
    public void ParseResponseAcessToken(int mCode, JSONObject mResponse) {
        try {

            if (mResponse != null && mResponse.toString().length() != 0 && mCode == 1) {
                // errcode is read as a string and parsed, so a non-numeric value throws and is
                // caught by the generic handler.
                int errcode = Integer.parseInt(mResponse.getString("errcode"));
                if (errcode == 0) {
                    // getString throws JSONException when the key is missing, which skips
                    // everything below and is only logged.
                    ACCESSTOKENCALLING = mResponse.getJSONObject("tokenlist").getString("AccessTokenID");
                    Log.d(TAG, "tokenId ACCESSTOKEN chargingcall received");

                    AppPreferences.instance().setAccessToken(ACCESSTOKENCALLING);


                    if (ACCESSTOKENCALLING != null) {
                        try {
                            // getBooleanExtra returns false when the extra is absent, so the
                            // PayPal request is skipped by default.
                            paypal = getIntent().getBooleanExtra("paypal", false);
                        } catch (Exception e) {
                        }

                        try {
                            wireTransfer = getIntent().getBooleanExtra("wiretransfer", false);
                            recCurrName = getIntent().getStringExtra("reccurrname");
                            recipientId = getIntent().getStringExtra("recipientid");
                            getIntent().getStringExtra("accountid");

                        } catch (Exception e) {
                            Logger.showAlert(this, "Something went wrong with your Transaction");

                        }

                        if (paypal) {
                            Log.d("TopUp Activity", "pay pal activity client token called ");
                            API_Request.instance().GET_PAY_PAL_CLIENT_TOKEN(new API_Response() {
                                @Override
                                public void HandleResponse(int code, JSONObject response) {
                                    try {

                                        Log.d(TAG, "pay pal activity client token response come " + code);
                                        // On errcode 0 the client token is passed to
                                        // PayPalActivity through a static setter, ready for when
                                        // that screen opens. Other codes are only logged.
                                        int errcode = Integer.parseInt(response.getString("errcode"));
                                        if (errcode == 0) {
                                            PayPalActivity.setClientToken(response.getString("client_access_token"));
                                            Log.d("TopUp Activity", "pay pal activity client token received");
                                        } else {
                                            Log.d("TopUp Activity", "pay pal activity client token " + response.getString("errcode"));

                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void HandleResponseArray(int code, JSONArray response) {
                                    // Array responses are only logged and not used.
                                    Log.d("TopUp Activity", "pay pal activity client tokenHandleResponseArray  " + response);
                                }

                                @Override
                                public void ErrorResponse(int code, VolleyError error) {
                                    Log.d("TopUp Activity", "pay pal activity client token ErrorResponse " + error);
                                    Logger.displayVolleyError(error, TopUpsActivity.this);


                                }
                            });
                        }

                    } else {
                        Logger.showAlert(this, "Server error");
                    }

                } else {
                    Log.d(TAG, "NO ACCESSTOKEN   ");
                    Logger.showAlert(this, mResponse.getString("errmsg"));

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


    @Override
    public void onClickItem(int position, String currency, int productId) {
        Intent intent;
        if (getIntent().getStringExtra(getString(R.string.payments))
                .equals(getString(R.string.paypal))) {
            intent = new Intent(this, PayPalActivity.class);
        } else if (getIntent().getStringExtra(getString(R.string.payments))
                .equals(getString(R.string.paysafe))) {
            intent = new Intent(this, PaySafeActivity.class);
        } else {
            intent = new Intent(this, SavedCardsActivity.class);
        }
        intent.putExtra("extra_param_1", position);
        intent.putExtra("currency", currency);
        intent.putExtra("product_id", productId);
        intent.putExtra("from_activity", getString(R.string.top_up_activity));
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
