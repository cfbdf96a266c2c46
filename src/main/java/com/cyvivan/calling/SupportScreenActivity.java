/*
 * Support screen with two network-gated buttons: one opens the live chat registration screen and
 * the other signs the account out. Each click first checks connectivity and shows the no-internet
 * notice instead of acting when offline. Sign-out goes through logout, which shows a progress
 * dialog, posts the account id and reads the array reply. On success it stops the SIP service,
 * wipes preferences and restarts at the sign-in screen. One auth failure triggers a token renewal
 * and a second attempt.
 */
package com.cyvivan.calling;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import com.cyvivan.calling.common.api.Service.SIPService;
import com.cyvivan.calling.common.api.preferences.AppPreferences;
import com.cyvivan.calling.utils.NetworkDetailsProvider;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Support screen of the account tab. It leads to the live chat with support: the registration
 * screen, which is prefilled with any name and email stored earlier, registers the user and then
 * opens the live chat messenger. It also signs the user out of this phone.
 */
public class SupportScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
        setContentView(R.layout.screens_activity_support);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getString(R.string.screens_support));
        toolbarTitle.setVisibility(View.VISIBLE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        findViewById(R.id.screens_support_live_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The connectivity check happens on each tap, so the chat screen is never opened
                // while offline.
                if (new NetworkDetailsProvider().isConnectingToInternet()) {
                    startActivity(new Intent(SupportScreenActivity.this, LiveChatRegistrationActivity.class));
                } else {
                    Logger.NoInternet(SupportScreenActivity.this);
                }
            }
        });

        findViewById(R.id.acct_support_log_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (new NetworkDetailsProvider().isConnectingToInternet()) {
                    // Starts with retried false so one token renewal is allowed for this tap.
                    logout(false);
                } else {
                    Logger.NoInternet(SupportScreenActivity.this);
                }
            }
        });
    }

    /**
     * Tells the server that this account signs out. When it agrees, the stored sign-in and the
     * SIP service go and the sign-in screen opens as a new task; otherwise its message is shown.
     * An expired access token is renewed once.
     */
    private void logout(final boolean retried) {
        // Shown on every attempt, including the retry, and closed in each callback before anything
        // else happens.
        Logger.showProgressDialog(this);
        API_Request.instance().logout(AppPreferences.instance().getAccountId(), new API_Response() {
            @Override
            public void HandleResponse(int requestCode, JSONObject response) {
            }

            @Override
            public void HandleResponseArray(int requestCode, JSONArray response) {
                Logger.closeProgressDialog(SupportScreenActivity.this);
                // optJSONObject gives null for an empty array or a non-object first element, which
                // is treated as a refusal.
                JSONObject reply = response.optJSONObject(0);
                // optInt defaults to -1, so a reply without errcode also counts as failure; only
                // errcode 0 signs out.
                if (reply == null || reply.optInt("errcode", -1) != 0) {
                    Logger.showAlert(SupportScreenActivity.this, reply == null ? null : reply.optString("errmsg"));
                    return;
                }
                // The SIP service is stopped before the stored data is cleared, so calls are torn
                // down while the account details still exist.
                stopService(new Intent(SupportScreenActivity.this, SIPService.class));
                AppPreferences.instance().clearAllData();
                Intent login = new Intent(SupportScreenActivity.this, LoginActivity.class);
                // NEW_TASK with CLEAR_TASK drops every activity in the task, so Back from the
                // sign-in screen cannot return to the signed-in screens.
                login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(login);
                finish();
            }

            @Override
            public void ErrorResponse(int requestCode, VolleyError error) {
                Logger.closeProgressDialog(SupportScreenActivity.this);
                // retried is passed as true on the second call, so another auth failure shows the
                // error instead of renewing again.
                if (error instanceof AuthFailureError && !retried) {
                    GetAccessToken.getAccessToken(new IAccessToken() {
                        @Override
                        public void onTokenRecieved(String token) {
                            // The received token is not used here; the second call runs through
                            // the same path with retried true.
                            logout(true);
                        }
                    });
                } else {
                    Logger.displayVolleyError(error, SupportScreenActivity.this);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen without other navigation.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
