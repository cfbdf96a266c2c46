/*
 * Fetches the account's payment history once when the screen opens and shows it as a list, or a
 * single message when there is nothing to list. onCreate wires the list to an adapter that reads
 * mPayments and starts the request behind a progress dialog. The array reply goes to
 * parsePaymentHistory, which refills mPayments, refreshes the adapter and switches the empty-text
 * view on or off. An auth failure first renews the access token and repeats the request. Any other
 * failure, or a second auth failure, closes the dialog and shows the Volley error.
 */
package com.cyvivan.calling;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.cyvivan.calling.common.api.API_Request;
import com.cyvivan.calling.common.api.API_Response;
import com.cyvivan.calling.common.api.GetAccessToken;
import com.cyvivan.calling.common.api.IAccessToken;
import com.cyvivan.calling.common.api.Logger;
import com.cyvivan.calling.common.api.model.PaymentHistory;
import com.cyvivan.calling.common.api.preferences.AppPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the account's top-ups from getPaymentHistory. The reply is a JSON array with one element
 * per payment, each carrying errcode, errmsg, topup_mode, topup_date and topup_amount. A nonzero
 * errcode on the first element means there is nothing to list, and its errmsg is shown instead.
 */
public class PaymentHistoryActivity extends AppCompatActivity {

    private static final String TAG = PaymentHistoryActivity.class.getSimpleName();
    /**
     * Shared between parsePaymentHistory, which fills it, and the adapter, which reads it; it is
     * only touched from the Volley callbacks and the RecyclerView, both on the main thread.
     */
    private final List<PaymentHistory> mPayments = new ArrayList<PaymentHistory>();
    private RecyclerView mRecyclerView;
    private TextView mEmptyTv;
    /**
     * Set on the first auth failure and never cleared, so each screen instance renews its token at
     * most once.
     */
    private boolean mTokenRefreshed;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 21 and later, clearing the translucent flag and asking for system bar backgrounds
        // lets setStatusBarColor paint the status bar in the primary color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
        setContentView(R.layout.screens_activity_payment_history);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar shows its title in its own TextView; the action bar's built-in title is
        // turned off below so the text is not shown twice.
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getString(R.string.screens_payment_history));
        toolbarTitle.setVisibility(View.VISIBLE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        mEmptyTv = (TextView) findViewById(R.id.screens_payment_history_empty);
        mRecyclerView = (RecyclerView) findViewById(R.id.screens_payment_history_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // The adapter reads mPayments directly, so it starts empty and only shows rows after
        // parsePaymentHistory calls notifyDataSetChanged.
        mRecyclerView.setAdapter(new PaymentHistoryAdapter());

        // Shown before the request; it is closed in the array handler or in the error branch, and
        // stays open during a token renewal and retry.
        Logger.showProgressDialog(this);
        fetchPaymentHistory();
    }

    private void fetchPaymentHistory() {
        API_Request.instance().getPaymentHistory(new API_Response() {
            // Only array replies are read on this screen, so object replies are ignored.
            @Override
            public void HandleResponse(int requestCode, JSONObject response) {

            }

            @Override
            public void HandleResponseArray(int requestCode, JSONArray response) {
                Logger.closeProgressDialog(PaymentHistoryActivity.this);
                Logger.debug(TAG, "payment history " + response);
                parsePaymentHistory(response);
            }

            @Override
            public void ErrorResponse(int requestCode, VolleyError error) {
                // On the first auth failure a fresh token is stored and the request is sent again once.
                if (error instanceof AuthFailureError && !mTokenRefreshed) {
                    // Marked before the token request so a failing retry falls through to the
                    // error branch instead of looping.
                    mTokenRefreshed = true;
                    GetAccessToken.getAccessToken(new IAccessToken() {
                        @Override
                        public void onTokenRecieved(String token) {
                            // The new token is stored in preferences first, then the same request
                            // is sent again while the dialog stays up.
                            AppPreferences.instance().setAccessToken(token);
                            fetchPaymentHistory();
                        }
                    });
                } else {
                    Logger.closeProgressDialog(PaymentHistoryActivity.this);
                    Logger.displayVolleyError(error, PaymentHistoryActivity.this);
                }
            }
        });
    }

    private void parsePaymentHistory(JSONArray response) {
        // Cleared first so a repeated reply replaces the rows instead of appending to them.
        mPayments.clear();
        // Used when the reply is null, empty, unparsable, or has a nonzero errcode with a blank
        // errmsg.
        String emptyText = getString(R.string.screens_no_payment_history);
        try {
            if (response != null && response.length() > 0) {
                JSONObject first = response.getJSONObject(0);
                // Only the first element's errcode decides; later elements are copied as they
                // come, errcode included, without filtering.
                if (first.getInt("errcode") == 0) {
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject object = response.getJSONObject(i);
                        PaymentHistory payment = new PaymentHistory();
                        payment.setmErrorCode(object.getInt("errcode"));
                        payment.setmErrorMsg(object.optString("errmsg"));
                        // getString throws on a missing key, which ends the loop; rows added
                        // before that element stay in the list.
                        payment.setmTopUpMode(object.getString("topup_mode"));
                        payment.setmTopUpDate(object.getString("topup_date"));
                        payment.setmTopUpAmount(object.getString("topup_amount"));
                        mPayments.add(payment);
                    }
                } else if (first.optString("errmsg").length() > 0) {
                    emptyText = first.getString("errmsg");
                }
            }
        } catch (JSONException e) {
            // A parse failure is only logged; the list and empty text are still updated below with
            // whatever was read.
            Logger.Print(TAG, e.getMessage());
        }
        // Called on every path, so the list also empties when a new reply has no rows.
        mRecyclerView.getAdapter().notifyDataSetChanged();
        if (mPayments.isEmpty()) {
            mEmptyTv.setText(emptyText);
            mEmptyTv.setVisibility(View.VISIBLE);
        } else {
            mEmptyTv.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow only closes this screen rather than navigating to a parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class PaymentHistoryAdapter extends RecyclerView.Adapter<PaymentHistoryAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.screens_payment_history_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            PaymentHistory payment = mPayments.get(position);
            holder.mode.setText(payment.getmTopUpMode());
            holder.date.setText(payment.getmTopUpDate());
            // The stored currency symbol is put in front of the amount text, so a symbol "€" and
            // amount "5.00" show as "€5.00".
            holder.amount.setText(AppPreferences.instance().getCurrencySymbol() + payment.getmTopUpAmount());
        }

        @Override
        public int getItemCount() {
            return mPayments.size();
        }

        /**
         * Looks up the three text views once per inflated row so binding does not search the
         * layout again.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            TextView mode, date, amount;

            ViewHolder(View itemView) {
                super(itemView);
                mode = (TextView) itemView.findViewById(R.id.screens_payment_mode);
                date = (TextView) itemView.findViewById(R.id.screens_payment_date);
                amount = (TextView) itemView.findViewById(R.id.screens_payment_amount);
            }
        }
    }
}
