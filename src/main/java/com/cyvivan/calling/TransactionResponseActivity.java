/*
 * Shows the outcome of a payment from intent extras. A "result" equal to the success string shows
 * the success panel with the message; anything else, including a missing result, shows the decline
 * panel. An optional transaction code is displayed when present. The done, close and
 * declined-message views all finish the screen. Live chat sends users with no saved name and email
 * to registration; otherwise liveChatRegistration registers them with a fresh access token, then
 * opens the messenger after a delay.
 */
package com.cyvivan.calling;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;
import com.cyvivan.calling.common.api.API_Request;
import com.cyvivan.calling.common.api.API_Response;
import com.cyvivan.calling.common.api.GetAccessToken;
import com.cyvivan.calling.common.api.IAccessToken;
import com.cyvivan.calling.common.api.Logger;
import com.cyvivan.calling.common.api.preferences.AppPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransactionResponseActivity extends AppCompatActivity {
    private RelativeLayout mSuccessLayout, mDeclineLayout;
    private TextView mTransactionIdTv, mTransSuccessTv, mTransDeclinedTv;
    /**
     * Holds the "transaction_code" extra; when it is null the transaction label is hidden.
     */
    private String mTransactionCode;
    private Button mDoneBtn;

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

        setContentView(R.layout.transaction_decline);
        mSuccessLayout = findViewById(R.id.transaction_success_layout);
        mDeclineLayout = findViewById(R.id.transaction_declined_layout);
        mTransactionIdTv = findViewById(R.id.trans_id);
        mDoneBtn = findViewById(R.id.trans_done);
        mTransSuccessTv = findViewById(R.id.trans_successfull_tv);
        mTransDeclinedTv = findViewById(R.id.transaction_declined_tv);

        Intent mIntent = getIntent();

        if (mIntent != null) {
            String result = mIntent.getStringExtra("result");
            String transactionMsg = mIntent.getStringExtra("transaction_msg");
            // A null or unmatched result falls to the decline branch, and both branches set the
            // message even when it is null.
            if (result != null && result.equals(getString(R.string.success))) {
                mSuccessLayout.setVisibility(View.VISIBLE);
                mTransSuccessTv.setText(transactionMsg);
                mDeclineLayout.setVisibility(View.GONE);
            } else {
                mDeclineLayout.setVisibility(View.VISIBLE);
                mSuccessLayout.setVisibility(View.GONE);
                mTransDeclinedTv.setText(transactionMsg);
            }

            mTransactionCode = mIntent.getStringExtra("transaction_code");

            // Without a code only the trans_tv label is hidden; mTransactionIdTv keeps its layout
            // visibility.
            if (mTransactionCode != null) {
                mTransactionIdTv.setVisibility(View.VISIBLE);
                mTransactionIdTv.setText(mTransactionCode);
            } else
                findViewById(R.id.trans_tv).setVisibility(View.GONE);
        }

        mDoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.transaction_declined_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.live_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The registration screen opens only when both stored values are empty. If just
                // one is empty, the saved pair still goes to liveChatRegistration.
                if (AppPreferences.instance().getLiveChatUserName().isEmpty() && AppPreferences.instance().getLiveChatUserEmail().isEmpty()) {
                    startActivity(new Intent(TransactionResponseActivity.this, LiveChatRegistrationActivity.class));
                    finish();
                } else {
                    liveChatRegistration(AppPreferences.instance().getLiveChatUserName(), AppPreferences.instance().getLiveChatUserEmail());
                }
            }
        });
    }

    /**
     * Callers pass the saved name first and the email second. The progress dialog opened here is
     * closed on a network error, on a non-zero errcode, or inside the delayed runnable on success.
     */
    public void liveChatRegistration(String emailname, String emailtext) {
        Logger.showProgressDialog(this);
        GetAccessToken.getAccessToken(new IAccessToken() {
            @Override
            public void onTokenRecieved(String token) {
                API_Request.instance().liveChatApi(emailname, emailtext, new API_Response() {
                    @Override
                    public void HandleResponse(int code, JSONObject response) {
                    }

                    @Override
                    public void HandleResponseArray(int code, JSONArray mResult) {
                        try {
                            JSONObject jsonObject = mResult.getJSONObject(0);
                            // Starts the chat service whenever the first element is read and a
                            // MainActivity instance exists, before errcode is checked.
                            if (MainActivity.getInstance() != null) {
                                MainActivity.getInstance().startChatService(2);
                            }
                            if (Integer.parseInt(jsonObject.getString("errcode")) == 0) {
                                // new Handler() uses the current thread's looper. runOnUiThread
                                // keeps the dialog dismissal and navigation on the main thread,
                                // and they run after 3000 ms.
                                Handler handler = new Handler();
                                // open the messenger after a short delay
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Logger.closeProgressDialog(TransactionResponseActivity.this);
                                                Log.d("Registration succcess", "" + String.valueOf(mResult));
                                                Intent intent = new Intent(TransactionResponseActivity.this, LiveChatMessengerActivity.class);
                                                startActivityForResult(intent, 2);
                                                finish();
                                            }
                                        });
                                    }
                                }, 3000);

                            } else {
                                Logger.closeProgressDialog(TransactionResponseActivity.this);
                                Logger.showAlert(TransactionResponseActivity.this, jsonObject.getString("errmsg"));

                            }
                        } catch (Exception e) {
                            e.getMessage();
                        }
                    }

                    @Override
                    public void ErrorResponse(int code, VolleyError error) {
                        Logger.closeProgressDialog(TransactionResponseActivity.this);
                        Logger.showAlert(TransactionResponseActivity.this, error.getMessage());
                    }
                });
            }
        });



    }

}
