/*
 * Redeems a voucher PIN and shows which shops sell vouchers. onCreate sets up the form and starts
 * loadStores at once, independent of any redemption. The redeem button checks for a non-blank PIN
 * and a connection, hides the keyboard, shows a progress dialog and calls redeemVoucher. The reply
 * goes to showResult. An auth failure renews the token once per tap and calls redeemVoucher again
 * with the same PIN. mTokenRetried is the only state shared between the click handler and the
 * error callback.
 */
package com.cyvivan.calling;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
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
import com.cyvivan.calling.common.api.views.API_Response1;
import com.cyvivan.calling.utils.NetworkDetailsProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Redeems a top-up voucher PIN with voucherTopup. The reply's first element carries errcode and
 * errmsg. On success the message is shown and OK closes the screen; AddCreditActivity then
 * refreshes the balance when it resumes. On failure the message is shown and the PIN can be
 * corrected. Below the form it lists the shops that sell vouchers (voucherStoreListingApi).
 */
public class VoucherActivity extends AppCompatActivity {

    private static final String TAG = VoucherActivity.class.getSimpleName();
    /**
     * Read on each redeem tap; its text stays after a failed redemption so the PIN can be edited.
     */
    private EditText mPinEt;
    private ListView mStoresLv;
    /**
     * Reset to false on each tap and set on the first auth failure, so every tap gets at most one
     * token renewal.
     */
    private boolean mTokenRetried;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
        setContentView(R.layout.screens_activity_voucher);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getString(R.string.screens_add_voucher));
        toolbarTitle.setVisibility(View.VISIBLE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        mPinEt = (EditText) findViewById(R.id.screens_voucher_pin);
        findViewById(R.id.screens_voucher_redeem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a PIN of only spaces counts as empty and is flagged on the field
                // instead of being sent.
                String pin = mPinEt.getText().toString().trim();
                if (pin.isEmpty()) {
                    mPinEt.setError(getString(R.string.screens_enter_pin));
                } else if (!new NetworkDetailsProvider().isConnectingToInternet()) {
                    Logger.NoInternet(VoucherActivity.this);
                } else {
                    // The keyboard is hidden before the dialog appears so the dialog is not
                    // covered.
                    Logger.closeKeyBoard(VoucherActivity.this, mPinEt);
                    Logger.showProgressDialog(VoucherActivity.this);
                    // Cleared here rather than in redeemVoucher, because the retry call must keep
                    // it set.
                    mTokenRetried = false;
                    redeemVoucher(pin);
                }
            }
        });

        mStoresLv = (ListView) findViewById(R.id.screens_voucher_stores);
        // Loaded once per screen creation, separately from redemption; a failure leaves the list
        // empty.
        loadStores();
    }

    /**
     * The reply is the text of a JSON array, one element per shop with errcode, store_name,
     * address, city and postcode. A nonzero errcode on an element lists its errmsg instead.
     */
    private void loadStores() {
        API_Request.instance().voucherStoreListingApi(new API_Response1() {
            @Override
            public void HandleResponse(int requestCode, String response) {
                // Rows are built as plain strings for a simple one-text-line-per-item adapter.
                List<String> rows = new ArrayList<String>();
                try {
                    // An unparsable reply throws at once and leaves rows empty; a bad element
                    // partway through keeps the rows built before it.
                    JSONArray stores = new JSONArray(response);
                    for (int i = 0; i < stores.length(); i++) {
                        JSONObject store = stores.getJSONObject(i);
                        if (store.getInt("errcode") != 0) {
                            rows.add(store.getString("errmsg"));
                        } else {
                            // For example store_name "A", address "1 High St", city "B" and
                            // postcode "C1" give two lines, "A" and "1 High St, B C1".
                            rows.add(store.getString("store_name") + "\n" + store.getString("address") + ", "
                                    + store.getString("city") + " " + store.getString("postcode"));
                        }
                    }
                } catch (JSONException e) {
                    Logger.Print(TAG, e.getMessage());
                }
                // Set even after a parse error, so the list shows the rows read so far.
                mStoresLv.setAdapter(new ArrayAdapter<String>(VoucherActivity.this, android.R.layout.simple_list_item_1, rows));
            }

            @Override
            public void handleError(int requestCode, VolleyError error) {
                // A failure is only logged; no message appears and the list stays empty.
                Logger.Print(TAG, "voucher stores " + error);
            }
        });
    }

    /**
     * pin is final so the token callback can send the same PIN again.
     */
    private void redeemVoucher(final String pin) {
        API_Request.instance().voucherTopup(pin, new API_Response() {
            @Override
            public void HandleResponse(int requestCode, JSONObject response) {

            }

            @Override
            public void HandleResponseArray(int requestCode, JSONArray response) {
                // Closed before parsing, so the dialog also goes away when the reply cannot be
                // read.
                Logger.closeProgressDialog(VoucherActivity.this);
                Logger.debug(TAG, "voucher " + response);
                try {
                    JSONObject result = response.getJSONObject(0);
                    // errmsg is shown whether the voucher worked or not; only errcode 0 counts as
                    // success and lets OK close the screen.
                    showResult(result.getString("errmsg"), result.getInt("errcode") == 0);
                } catch (JSONException e) {
                    // If errmsg or errcode is missing, nothing is shown and the user stays on the
                    // form.
                    Logger.Print(TAG, e.getMessage());
                }
            }

            @Override
            public void ErrorResponse(int requestCode, VolleyError error) {
                // On the first auth failure a fresh token is stored and the voucher is sent again.
                if (error instanceof AuthFailureError && !mTokenRetried) {
                    // Set before the token request so a second auth failure reaches the error
                    // branch.
                    mTokenRetried = true;
                    GetAccessToken.getAccessToken(new IAccessToken() {
                        @Override
                        public void onTokenRecieved(String token) {
                            // The token is stored first and the PIN is then sent again; the
                            // progress dialog stays open across the retry.
                            AppPreferences.instance().setAccessToken(token);
                            redeemVoucher(pin);
                        }
                    });
                } else {
                    Logger.closeProgressDialog(VoucherActivity.this);
                    Logger.displayVolleyError(error, VoucherActivity.this);
                }
            }
        });
    }

    private void showResult(String message, final boolean success) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // After a failure the dialog only dismisses, keeping the screen and the
                        // typed PIN.
                        if (success) {
                            finish();
                        }
                    }
                })
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen without further navigation.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
