/*
 * Collects a name and email for live chat, checks them, and registers them with the server before
 * opening the chat screen. Saved values prefill the fields. A valid submit shows a progress
 * dialog, fetches an access token and then calls the live chat API, whose array reply goes to
 * ParseResponse. On success the button is disabled, and after 3000 ms the chat service is started,
 * the sent name and email are saved, and the messenger screen opens; when that screen returns with
 * request code 2, this one closes.
 */
package com.cyvivan.calling;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;
import com.cyvivan.calling.common.api.API_Request;
import com.cyvivan.calling.common.api.API_Response;
import com.cyvivan.calling.common.api.GetAccessToken;
import com.cyvivan.calling.common.api.IAccessToken;
import com.cyvivan.calling.common.api.Logger;
import com.cyvivan.calling.common.api.preferences.AppPreferences;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveChatRegistrationActivity extends AppCompatActivity implements API_Constant {
    private EditText mEdittextRegisterName;
    private EditText mEdittextRegisterEmail;
    private Button mButtonStartChat;
    private ProgressDialog mProgress;
    private String TAG = LiveChatRegistrationActivity.class.getSimpleName();
    /**
     * Values from the latest submit, saved to preferences only after a successful reply.
     */
    private String mSentName;
    private String mSentEmail;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(LiveChatRegistrationActivity.this, R.color.colorPrimary));
        }
        setContentView(R.layout.activity_livechat_registration);

        mEdittextRegisterName = findViewById(R.id.livechat_regiter_name);
        mEdittextRegisterEmail = findViewById(R.id.livechat_regiter_email);
        mButtonStartChat = findViewById(R.id.btn_startchat);
        mProgress = new ProgressDialog(this);
        mProgress.setMessage("Loading...");
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.activity_live_chat));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Prefills each field only when a value was saved before, and places the cursor at the end
        // of the text.
        if (AppPreferences.instance().getLiveChatUserName().length() > 0) {
            mEdittextRegisterName.setText(AppPreferences.instance().getLiveChatUserName());
            mEdittextRegisterName.setSelection(AppPreferences.instance().getLiveChatUserName().length());
        }
        if (AppPreferences.instance().getLiveChatUserEmail().length() > 0) {
            mEdittextRegisterEmail.setText(AppPreferences.instance().getLiveChatUserEmail());
            mEdittextRegisterEmail.setSelection(AppPreferences.instance().getLiveChatUserEmail().length());
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView toolbarTV = toolbar.findViewById(R.id.toolbar_title);
        toolbarTV.setVisibility(View.VISIBLE);
        toolbarTV.setText(getString(R.string.activity_live_chat));

        // Repeated after setSupportActionBar, since the toolbar is now the action bar that shows
        // the up arrow.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mButtonStartChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = mEdittextRegisterName.getText().toString().trim();
                String email = mEdittextRegisterEmail.getText().toString().trim();

                // The name is checked first, so at most one error shows per tap; the email must be
                // non-empty and pass isEmailValid.
                if (name.isEmpty()) {
                    mEdittextRegisterName.setError("Please enter your name");
                } else if ((email.length() > 0) && isEmailValid(email)) {
                    mProgress.show();
                    liveChatRegistration(mEdittextRegisterName.getText().toString().trim(),
                            mEdittextRegisterEmail.getText().toString().trim());
                } else {
                    mEdittextRegisterEmail.setError("Please enter valid email");
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finishDownActivity();
                break;
            default:
                return super.onOptionsItemSelected(item);

        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishDownActivity();
    }

    /**
     * Single exit point used by both the up button and Back.
     */
    public void finishDownActivity() {
        finish();
    }


    /**
     * Keeps the submitted values, then fetches a token; the live chat request is made only once
     * the token arrives.
     */
    public void liveChatRegistration(final String registername, final String emailtext) {
        Logger.debug(TAG + " LiveChat Reg ", "Reg");
        mSentName = registername;
        mSentEmail = emailtext;
        GetAccessToken.getAccessToken(new IAccessToken() {
            @Override
            public void onTokenRecieved(String accessToken) {
                API_Request.instance().liveChatApi(registername, emailtext, new API_Response() {
                    @Override
                    public void HandleResponse(int requestCode, JSONObject response) {

                    }

                    @Override
                    public void HandleResponseArray(int requestCode, JSONArray jsonArray) {
                        ParseResponse(requestCode, jsonArray);
                    }

                    @Override
                    public void ErrorResponse(int requestCode, VolleyError volleyError) {
                        // On a request error the dialog is dismissed and a message is shown.
                        mProgress.dismiss();
                        Logger.showAlert(LiveChatRegistrationActivity.this, "Sorry, Network Error. Please try again after sometime.");
                    }
                });
            }
        });

    }

    /**
     * Only the first array element is read, and its errcode decides between the success path and
     * an alert showing errmsg.
     */
    public void ParseResponse(int response_code, JSONArray responseArray) {
        Log.d(TAG, "response liveChatRegistration " + responseArray);
        mProgress.dismiss();
        // 23 is the request code of the live chat registration call
        if (response_code == 23) {
            try {
                if (responseArray != null && responseArray.length() != 0) {
                    JSONObject response = responseArray.getJSONObject(0);
                    if (response.getInt("errcode") == 0) {
                        // Disabled so that the button cannot send a second registration during the
                        // 3000 ms wait.
                        mButtonStartChat.setEnabled(false);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LiveChatRegistrationActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            mProgress.dismiss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // The chat service is started only when a MainActivity
                                        // instance exists; the messenger screen opens either way.
                                        if (MainActivity.getInstance() != null) {
                                            MainActivity.getInstance().startChatService(2);
                                        }
                                        Intent livechat_intent = new Intent(getApplicationContext(), LiveChatMessengerActivity.class);
                                        // Name and email are the values that were sent, so edits
                                        // made during those 3000 ms are not saved.
                                        AppPreferences.instance().setLiveChatUserName(mSentName);
                                        AppPreferences.instance().setLiveChatUserEmail(mSentEmail);
                                        // Request code 2 is matched in onActivityResult, which
                                        // closes this screen.
                                        startActivityForResult(livechat_intent, 2);
                                    }
                                });
                            }
                        }, 3000);
                    } else {
                        mProgress.dismiss();
                        Logger.showAlert(this, response.getString("errmsg"));
                    }
                } else {
                    // A null or empty array is reported with the same network-error alert.
                    Logger.showAlert(this, "Sorry, Network Error. Please try again after sometime.");
                }

            } catch (Exception e) {
                e.printStackTrace();
                Logger.showAlert(this, "Sorry, Network Error. Please try again after sometime.");
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any dialog still showing is closed when the screen pauses, for example when the
        // messenger screen opens on top.
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Closes this screen whatever the result code, so going back from the chat skips this
        // form.
        if (requestCode == 2) {
            finish();
        }
    }

    public boolean isEmailValid(String email) {
        String regExpn =
                "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";

        Pattern pattern = Pattern.compile(regExpn, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }
}
