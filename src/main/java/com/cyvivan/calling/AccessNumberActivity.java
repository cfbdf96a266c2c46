/*
 * Shows one of three intro screens, chosen by the "screen" intent extra: landline number, mobile
 * number or international top-up. On the two number screens, the tail of an intro text becomes a
 * link to SetCallerIdActivity, and the number cost is shown from AppPreferences. When no cost is
 * stored yet, getMasterBalance fetches and saves both balance and cost, and only then calls
 * setAccessNumberCost. The get-started button checks the saved balance, and for number screens
 * also the saved cost, before opening the matching purchase or top-up activity; a shortfall shows
 * a dialog that leads to AddCreditActivity.
 */
package com.cyvivan.calling;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;
import com.cyvivan.calling.common.api.API_Request;
import com.cyvivan.calling.common.api.API_Response;
import com.cyvivan.calling.common.api.Logger;
import com.cyvivan.calling.common.api.preferences.AppPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccessNumberActivity extends AppCompatActivity implements API_Constant {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStatusBarColor exists from API 21, and it only takes effect once system bar
        // backgrounds are drawn and translucent status is cleared.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }

        // Everything below depends on this value being one of the three exact strings; it picks
        // the layout here and the target activity in the button handler.
        final String screen = getIntent().getStringExtra("screen");
        if (screen.equals("Landline Number")) {
            setContentView(R.layout.landline_no_intro);

            TextView callerIdRegisterLinkTextView = (TextView) findViewById(R.id.got_to_caller_id);

            // The span offsets below index into this trimmed string.
            String str = callerIdRegisterLinkTextView.getText().toString().trim();
            SpannableString ss = new SpannableString(str);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    startActivity(new Intent(AccessNumberActivity.this, SetCallerIdActivity.class));
                }

                public void updateDrawState(TextPaint ds) {        // override updateDrawState
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true); // set to false to remove underline
                }
            };

            // Only characters from offset 18 to the end are clickable, so the layout text must be
            // longer than 18 characters. For example, a 40-character text makes characters 18 to
            // 39 the link. The end index is taken from the TextView's length, not from str.
            ss.setSpan(clickableSpan, 18, callerIdRegisterLinkTextView.length(), Spanned
                    .SPAN_EXCLUSIVE_EXCLUSIVE);
            callerIdRegisterLinkTextView.setText(ss);
            // Without LinkMovementMethod the TextView ignores taps on the ClickableSpan, and the
            // link would not open anything.
            callerIdRegisterLinkTextView.setMovementMethod(LinkMovementMethod.getInstance());

        } else if (screen.equals("Mobile Number")) {
            setContentView(R.layout.mobile_no_intro);

            TextView callerIdRegisterLinkTextView = (TextView) findViewById(R.id
                    .mobile_number_usage2);

            String str = callerIdRegisterLinkTextView.getText().toString().trim();
            SpannableString ss = new SpannableString(str);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    startActivity(new Intent(AccessNumberActivity.this, SetCallerIdActivity.class));
                }

                public void updateDrawState(TextPaint ds) {        // override updateDrawState
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true); // set to false to remove underline
                }
            };

            // The mobile intro text is longer, so the link starts at offset 81; editing the string
            // resource can shift it off the intended words.
            ss.setSpan(clickableSpan, 81, callerIdRegisterLinkTextView.length(), Spanned
                    .SPAN_EXCLUSIVE_EXCLUSIVE);
            callerIdRegisterLinkTextView.setText(ss);
            callerIdRegisterLinkTextView.setMovementMethod(LinkMovementMethod.getInstance());

        } else if (screen.equals("International Topup Screen")) {
            // This screen gets no link and no cost display; setAccessNumberCost skips it.
            setContentView(R.layout.intnl_topup_intro);
        }

        // A null cost means it has not been fetched yet. The cost is then filled in
        // asynchronously, after onCreate returns. Otherwise the values already saved in
        // preferences are shown at once.
        if (AppPreferences.instance().getAccessNumberCost() == null) {
            API_Request.instance().getMasterBalance(AppPreferences.instance().getAccountId(),
                    new API_Response() {
                @Override
                public void HandleResponse(int responseCode, JSONObject responseBody) {
                }

                @Override
                public void HandleResponseArray(int responseCode, JSONArray responseBody) {
                    Log.d("masterBalance res", responseBody + "");
                    JSONObject jObject;
                    try {
                        // Only the first array element is read; an errcode of "0" means success.
                        jObject = responseBody.getJSONObject(0);
                        if ((Integer.parseInt(jObject.getString("errcode")))
                                == 0) {
                            // Balance and cost are saved together, so the button checks below
                            // compare values from the same response.
                            AppPreferences.instance().setBalanceInfo(jObject.getString(
                                    "current_balance"));
                            AppPreferences.instance().setAccessNumberCost(jObject.getString(
                                    "number_cost"
                            ));
                            setAccessNumberCost(screen);
                        } else {
                            Log.d("getBalance error", responseBody.getJSONObject(0).getString
                                    ("errmsg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void ErrorResponse(int responseCode, VolleyError error) {
                    Log.d("Master bal Error ", String.valueOf(error.getMessage()));
                    // On failure the cost stays null, so the next launch of this screen requests
                    // it again.
                    Logger.displayVolleyError(error, AccessNumberActivity.this);
                }
            });
        } else {
            setAccessNumberCost(screen);
        }

        findViewById(R.id.get_started_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A balance below 1 blocks every screen, including top-up, before any cost check.
                // For example, "0.75" is blocked here.
                if (Double.parseDouble(AppPreferences.instance().getBalanceInfo()) < 1) {
                    Logger.showDialog(AccessNumberActivity.this, screen,
                            "Oops! \nYou don\u2019t have enough balance to purchase this number. Please top up and try again",
                            "Top Up", "OK", new Logger.OnOptionClickListener() {
                        @Override
                        public void onPositiveSelected() {
                            startActivity(new Intent(AccessNumberActivity.this, AddCreditActivity.class));
                            finish();
                        }

                        @Override
                        public void onNegativeSelected() {

                        }
                    });

                    return;
                }

                // Only number screens compare the cost, and only when one is stored. For example,
                // cost "5" against balance "3.5" gives 5 > 3.5 and shows the dialog. A balance of
                // "5" passes, because the comparison is strict.
                if ((screen.equals("Landline Number") || screen.equals("Mobile Number"))
                        && !TextUtils.isEmpty(AppPreferences.instance().getAccessNumberCost())
                        && Double.parseDouble(AppPreferences.instance().getAccessNumberCost())
                        > Double.parseDouble(AppPreferences.instance().getBalanceInfo())) {
                    Logger.showDialog(AccessNumberActivity.this, screen,
                            "Oops! \nYou don\u2019t have enough balance to purchase this number. Please top up and try again",
                            "Top Up", "OK", new Logger.OnOptionClickListener() {
                        @Override
                        public void onPositiveSelected() {
                            startActivity(new Intent(AccessNumberActivity.this, AddCreditActivity.class));
                            finish();
                        }

                        @Override
                        public void onNegativeSelected() {

                        }
                    });
                } else {
                    // Each case matches a string tested in onCreate. An unmatched value starts
                    // nothing but still finishes.
                    switch (screen) {
                        case "Landline Number":
                            startActivity(new Intent(AccessNumberActivity.this, PurchaseLandlineNumberActivity.class));
                            break;
                        case "Mobile Number":
                            startActivity(new Intent(AccessNumberActivity.this, PurchaseMobileNumberActivity.class));
                            break;
                        case "International Topup Screen":
                            startActivity(new Intent(AccessNumberActivity.this, InternationalTopUpActivity.class));
                            break;
                    }

                    // Finishing here means Back from the purchase screen skips this intro.
                    finish();
                }
            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Fills currency and cost views only for the two number screens, whose layouts contain them.
     * The cost is cut to a whole number by the int cast, so "4.99" shows "4". If parsing fails,
     * the catch shows the raw stored string instead.
     */
    private void setAccessNumberCost(String screen) {
        if (!screen.equals("International Topup Screen")) {
            ((TextView) findViewById(R.id.currency)).setText(String.format("%s ", AppPreferences
                    .instance().getCurrencySymbol()));

            try {
                if (!TextUtils.isEmpty(AppPreferences.instance().getAccessNumberCost())) {
                    double num = Double.parseDouble(AppPreferences.instance()
                            .getAccessNumberCost());

                    ((TextView) findViewById(R.id.number_cost)).setText(String.valueOf((int) num));
                }
            } catch (Exception e) {
                e.printStackTrace();
                ((TextView) findViewById(R.id.number_cost)).setText(AppPreferences.instance()
                        .getAccessNumberCost());
            }
        }
    }
}
