/*
 * Shows the free-roaming screen and fetches the master balance when it opens, storing the current
 * balance and the access number cost in AppPreferences. The buy button compares the balance with
 * the stored cost. If the balance is too low, it offers a top-up dialog; otherwise it opens the
 * landline purchase screen and closes this one. The fetch runs asynchronously, so a click before
 * the response arrives checks whatever cost was stored earlier. mTokenRetried ties the error path
 * to one token refresh per activity instance.
 */
package com.cyvivan.calling;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.cyvivan.calling.common.api.API_Request;
import com.cyvivan.calling.common.api.API_Response;
import com.cyvivan.calling.common.api.GetAccessToken;
import com.cyvivan.calling.common.api.IAccessToken;
import com.cyvivan.calling.common.api.Logger;
import com.cyvivan.calling.common.api.preferences.AppPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreeRoamingActivity extends AppCompatActivity{

    private static final String TAG = FreeRoamingActivity.class.getName();
    /**
     * Set when the first auth failure starts a token refresh. Nothing here clears it, so a second
     * auth failure in the same instance is only logged.
     */
    private boolean mTokenRetried;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStatusBarColor exists only from API 21. The translucent-status flag must be cleared
        // and the draw-system-bar-backgrounds flag added for the colour to take effect.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
        setContentView(R.layout.free_roaming);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The fetch starts before the buy listener is attached, but the response arrives later, so
        // the listener never waits for it.
        fetchBalance();

        findViewById(R.id.buy_landline_number).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cost comes from preferences, which fetchBalance overwrites on a successful
                // response.
                if(!Logger.hasEnoughBalance(AppPreferences.instance().getAccessNumberCost())){
                    Logger.showDialog(FreeRoamingActivity.this,"Free Roaming","Oops! \nYou don’t have enough balance to purchase this number. Please top up and try again","Top Up","OK", new Logger.OnOptionClickListener() {
                        @Override
                        public void onPositiveSelected() {
                            startActivity(new Intent(FreeRoamingActivity.this, AddCreditActivity.class));
                        }
                        @Override
                        public void onNegativeSelected() {

                        }
                    });
                }else{
                    startActivity(new Intent(FreeRoamingActivity.this, PurchaseLandlineNumberActivity.class));
                    // Finishing here means that going back from the purchase screen does not
                    // return to this one.
                    finish();
                }
            }
        });
    }

    private void fetchBalance() {
        // Any open progress dialog is closed before the request is sent; this method opens none
        // itself.
        Logger.closeProgressDialog();
        API_Request.instance().getMasterBalance(AppPreferences.instance().getAccountId(), new API_Response() {
            // Only the array callback is handled. An object response is ignored and leaves the
            // stored values untouched.
            @Override
            public void HandleResponse(int requestNum, JSONObject response) {

            }

            @Override
            public void HandleResponseArray(int requestNum, JSONArray response) {
                Logger.closeProgressDialog();
                Log.d("masterBalance res", "" + response);
                try {
                    // Only the first element is read. An empty array makes getJSONObject throw a
                    // JSONException, which the catch below logs.
                    JSONObject jsonObject = response.getJSONObject(0);
                    // An errcode of 0 means success and updates both stored values. Any other code
                    // only logs errmsg and keeps the old balance and cost.
                    if (Integer.parseInt(jsonObject.getString("errcode")) == 0) {
                        AppPreferences.instance().setBalanceInfo(jsonObject.getString("current_balance"));
                        AppPreferences.instance().setAccessNumberCost(jsonObject.getString("number_cost"));
                        Logger.debug(TAG," Master bal..."+AppPreferences.instance().getBalanceInfo());
                        Logger.debug(TAG," Access number cost..."+AppPreferences.instance().getAccessNumberCost());
                    } else {
                        Logger.debug("getBalance error", response.getJSONObject(0).getString("errmsg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void ErrorResponse(int requestNum, VolleyError errorResponse) {
                Logger.debug(TAG," Master bal Error "+errorResponse.getMessage());
                Logger.closeProgressDialog();
                // On the first auth failure, a fresh token is fetched and stored, then the whole
                // request is issued again once. Other errors are only logged.
                if (errorResponse instanceof AuthFailureError && !mTokenRetried) {
                    mTokenRetried = true;

                    GetAccessToken.getAccessToken(new IAccessToken() {
                        @Override
                        public void onTokenRecieved(String access_token) {
                            AppPreferences.instance().setAccessToken(access_token);
                            // The request is re-issued after the new token is saved. Because
                            // mTokenRetried is already true, a repeated auth failure ends the
                            // retries.
                            fetchBalance();
                        }
                    });
                }
            }
        });
    }
}
