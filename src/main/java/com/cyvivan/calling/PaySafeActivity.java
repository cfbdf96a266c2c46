/*
 * Collects a Paysafecard PIN, checks that it is not blank and that the device is online, then
 * sends it with the amount through the shared request singleton while a progress dialog is shown.
 * The response callback closes the dialog, forwards the outcome to a result screen and finishes
 * this screen. An auth failure refreshes the access token and resends the same PIN once, guarded
 * by a flag that each pay tap resets. The amount is read once in onCreate and reused by every
 * send.
 */
package com.cyvivan.calling;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.cyvivan.calling.common.api.API_Request;
import com.cyvivan.calling.common.api.API_Response;
import com.cyvivan.calling.common.api.GetAccessToken;
import com.cyvivan.calling.common.api.IAccessToken;
import com.cyvivan.calling.common.api.Logger;
import com.cyvivan.calling.common.api.preferences.AppPreferences;
import com.cyvivan.calling.utils.NetworkDetailsProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tops up with a Paysafecard PIN for the chosen amount. The amount comes as the String extra
 * "mSelectedAmount" (MoneyActivity) or the int extra "extra_param_1" (TopUpsActivity). The reply
 * of paySafeTopUpWithPin (errcode, errmsg) is shown on TransactionResponseActivity; a success
 * also returns RESULT_OK to a caller waiting for a result.
 */
public class PaySafeActivity extends AppCompatActivity {

    private static final String TAG = PaySafeActivity.class.getSimpleName();
    private EditText mPinEt;
    private String mAmount;
    /**
     * Reset to false on each pay tap and set to true before the single token refresh, so a second
     * auth failure in the same attempt shows the error instead of refreshing again.
     */
    private boolean mTokenRetried;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar colour only shows when the window draws system bar backgrounds and the
        // translucent status flag is cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
        setContentView(R.layout.screens_activity_pay_safe);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getString(R.string.screens_paysafe_title));
        toolbarTitle.setVisibility(View.VISIBLE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The built-in title is hidden because the toolbar's own title TextView shows the
            // screen name.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        mAmount = getIntent().getStringExtra("mSelectedAmount");
        // For example, without the String extra an int extra of 25 gives "25"; with neither extra
        // the amount becomes "0" and is still shown and sent.
        if (mAmount == null) {
            mAmount = String.valueOf(getIntent().getIntExtra("extra_param_1", 0));
        }
        ((TextView) findViewById(R.id.screens_pay_safe_amount)).setText(
                getString(R.string.screens_amount, AppPreferences.instance().getCurrencySymbol(), mAmount));

        mPinEt = (EditText) findViewById(R.id.screens_pay_safe_pin);
        findViewById(R.id.screens_pay_safe_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes a whitespace-only PIN count as empty, so it gets the field error
                // instead of being sent.
                String pin = mPinEt.getText().toString().trim();
                if (pin.isEmpty()) {
                    mPinEt.setError(getString(R.string.screens_enter_pin));
                } else if (!new NetworkDetailsProvider().isConnectingToInternet()) {
                    Logger.NoInternet(PaySafeActivity.this);
                } else {
                    Logger.closeKeyBoard(PaySafeActivity.this, mPinEt);
                    Logger.showProgressDialog(PaySafeActivity.this);
                    mTokenRetried = false;
                    payWithPin(pin);
                }
            }
        });
    }

    private void payWithPin(final String pin) {
        API_Request.instance().paySafeTopUpWithPin(pin, mAmount, new API_Response() {
            @Override
            public void HandleResponse(int requestCode, JSONObject response) {
                Logger.closeProgressDialog(PaySafeActivity.this);
                Logger.debug(TAG, "paysafe " + response);
                try {
                    Intent intent = new Intent(PaySafeActivity.this, TransactionResponseActivity.class);
                    // A reply missing errmsg or errcode throws here; the catch only logs it, so
                    // the dialog is already closed and the user stays on the PIN form.
                    intent.putExtra("transaction_msg", response.getString("errmsg"));
                    if (response.getInt("errcode") == 0) {
                        intent.putExtra("result", getString(R.string.success));
                        // Set before finish so a caller waiting for a result receives OK; a
                        // failure leaves the default cancelled result.
                        setResult(RESULT_OK);
                    } else {
                        intent.putExtra("result", getString(R.string.failure));
                    }
                    startActivity(intent);
                    finish();
                } catch (JSONException e) {
                    Logger.Print(TAG, e.getMessage());
                }
            }

            @Override
            public void HandleResponseArray(int requestCode, JSONArray response) {

            }

            @Override
            public void ErrorResponse(int requestCode, VolleyError error) {
                // On the first auth failure a fresh token is stored and the payment is sent again once.
                if (error instanceof AuthFailureError && !mTokenRetried) {
                    mTokenRetried = true;
                    // The progress dialog stays open during the refresh because this branch does
                    // not close it.
                    GetAccessToken.getAccessToken(new IAccessToken() {
                        @Override
                        public void onTokenRecieved(String token) {
                            AppPreferences.instance().setAccessToken(token);
                            // Resends the same PIN and stored amount; because the flag is now
                            // true, another auth failure falls to the else branch.
                            payWithPin(pin);
                        }
                    });
                } else {
                    // Any other error, or a repeated auth failure, closes the dialog and shows the
                    // Volley error, leaving the screen open for another try.
                    Logger.closeProgressDialog(PaySafeActivity.this);
                    Logger.displayVolleyError(error, PaySafeActivity.this);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes the screen without setting a result.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
