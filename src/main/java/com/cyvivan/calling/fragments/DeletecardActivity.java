/*
 * The screen lists saved cards and deletes them one at a time. onCreate builds the toolbar and the
 * list, opens a progress dialog and calls fetchSavedCards. That call fills mCards, and CardAdapter
 * reads mCards directly by position; showCards refreshes the rows after every change. A row's
 * delete button leads through confirmDelete to deleteCard. Each request refreshes the access token
 * once after an auth failure and then repeats itself, each guarded by its own flag. The progress
 * dialog stays open through that retry and is closed by the final reply or error.
 */
package com.cyvivan.calling.fragments;

import android.content.DialogInterface;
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
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.cyvivan.calling.R;
import com.cyvivan.calling.common.api.API_Request;
import com.cyvivan.calling.common.api.API_Response;
import com.cyvivan.calling.common.api.GetAccessToken;
import com.cyvivan.calling.common.api.IAccessToken;
import com.cyvivan.calling.common.api.Logger;
import com.cyvivan.calling.common.api.preferences.AppPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saved cards from the settings screens, each with a delete action. The list comes from
 * getSavedCards (errcode -1 on the first element means no cards); a confirmed delete calls
 * deleteSavedCard with the card's Last6digitsCC and removes the row when errcode is 0, otherwise
 * errmsg is shown.
 */
public class DeletecardActivity extends AppCompatActivity {

    private static final String TAG = DeletecardActivity.class.getSimpleName();
    /**
     * Shared by the fetch, the delete and the adapter; it is cleared and refilled in place, so the
     * adapter never needs a new reference.
     */
    private final List<JSONObject> mCards = new ArrayList<JSONObject>();
    private RecyclerView mRecyclerView;
    private TextView mEmptyTv;
    /**
     * Never reset, so the list fetch gets one token refresh per activity instance.
     */
    private boolean mFetchTokenRetried;
    /**
     * Reset in confirmDelete, so each confirmed delete gets its own single token refresh.
     */
    private boolean mDeleteTokenRetried;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from Lollipop on, and the color applies only with the
        // system-bar-background flag set and translucent status cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
        setContentView(R.layout.screens_activity_delete_card);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getString(R.string.screens_saved_cards));
        toolbarTitle.setVisibility(View.VISIBLE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The default title is hidden because toolbar_title shows it instead.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        mEmptyTv = (TextView) findViewById(R.id.screens_delete_card_empty);
        mRecyclerView = (RecyclerView) findViewById(R.id.screens_delete_card_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // The adapter is set before the fetch so that showCards can call
        // getAdapter().notifyDataSetChanged() without a null adapter.
        mRecyclerView.setAdapter(new CardAdapter());

        Logger.showProgressDialog(this);
        fetchSavedCards();
    }

    private void fetchSavedCards() {
        API_Request.instance().getSavedCards(new API_Response() {
            // Only the array callback acts on replies; an object reply does nothing here.
            @Override
            public void HandleResponse(int requestCode, JSONObject response) {

            }

            @Override
            public void HandleResponseArray(int requestCode, JSONArray response) {
                Logger.closeProgressDialog(DeletecardActivity.this);
                Logger.debug(TAG, "saved cards " + response);
                // Clearing first keeps a repeated fetch from adding the same cards twice.
                mCards.clear();
                try {
                    // The first element is both a status and a card: [{"errcode":-1}] leaves the
                    // list empty, while [{"errcode":0,"Last6digitsCC":"123456"}] adds that element
                    // as one card. A first element without an integer errcode throws before
                    // anything is added, so the screen shows as empty.
                    if (response != null && response.length() > 0
                            && response.getJSONObject(0).getInt("errcode") != -1) {
                        for (int i = 0; i < response.length(); i++) {
                            mCards.add(response.getJSONObject(i));
                        }
                    }
                } catch (JSONException e) {
                    Logger.Print(TAG, e.getMessage());
                }
                // Called after a JSON error too, so the empty text matches whatever mCards holds.
                showCards();
            }

            @Override
            public void ErrorResponse(int requestCode, VolleyError error) {
                // On the first auth failure a fresh token is stored and the list is requested again once.
                if (error instanceof AuthFailureError && !mFetchTokenRetried) {
                    mFetchTokenRetried = true;
                    GetAccessToken.getAccessToken(new IAccessToken() {
                        @Override
                        public void onTokenRecieved(String token) {
                            AppPreferences.instance().setAccessToken(token);
                            fetchSavedCards();
                        }
                    });
                } else {
                    Logger.closeProgressDialog(DeletecardActivity.this);
                    Logger.displayVolleyError(error, DeletecardActivity.this);
                }
            }
        });
    }

    private void showCards() {
        mRecyclerView.getAdapter().notifyDataSetChanged();
        // The empty text shows exactly when mCards has no cards.
        mEmptyTv.setVisibility(mCards.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void confirmDelete(final JSONObject card) {
        // optString gives "" when the field is missing, and lastFour("") is "".
        final String last6 = card.optString("Last6digitsCC");
        new AlertDialog.Builder(this)
                .setTitle(R.string.screens_delete_card_title)
                .setMessage(getString(R.string.screens_delete_card_msg, lastFour(last6)))
                .setPositiveButton(R.string.screens_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Logger.showProgressDialog(DeletecardActivity.this);
                        // Resetting the flag here gives this delete a fresh token retry even if an
                        // earlier delete used its own.
                        mDeleteTokenRetried = false;
                        deleteCard(card, last6);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void deleteCard(final JSONObject card, final String last6) {
        API_Request.instance().deleteSavedCard(last6, new API_Response() {
            @Override
            public void HandleResponse(int requestCode, JSONObject response) {

            }

            @Override
            public void HandleResponseArray(int requestCode, JSONArray response) {
                // Closed at once because this callback is the end of the request whether it
                // succeeded or not.
                Logger.closeProgressDialog(DeletecardActivity.this);
                Logger.debug(TAG, "delete card " + response);
                try {
                    // Only the first element of the reply is read: errcode 0 means deleted, any
                    // other value shows errmsg.
                    JSONObject result = response.getJSONObject(0);
                    if (result.getInt("errcode") == 0) {
                        // JSONObject does not override equals, so this removes the very instance
                        // bound to the row whose button was pressed.
                        mCards.remove(card);
                        showCards();
                    } else {
                        Logger.showAlert(DeletecardActivity.this, result.getString("errmsg"));
                    }
                } catch (JSONException e) {
                    Logger.Print(TAG, e.getMessage());
                }
            }

            @Override
            public void ErrorResponse(int requestCode, VolleyError error) {
                // Same single retry as the list fetch; the dialog stays open because the repeated
                // deleteCard closes it.
                if (error instanceof AuthFailureError && !mDeleteTokenRetried) {
                    mDeleteTokenRetried = true;
                    GetAccessToken.getAccessToken(new IAccessToken() {
                        @Override
                        public void onTokenRecieved(String token) {
                            AppPreferences.instance().setAccessToken(token);
                            deleteCard(card, last6);
                        }
                    });
                } else {
                    Logger.closeProgressDialog(DeletecardActivity.this);
                    Logger.displayVolleyError(error, DeletecardActivity.this);
                }
            }
        });
    }

    /**
     * The last four digits of Last6digitsCC, or the whole value when it is shorter.
     */
    private static String lastFour(String digits) {
        // For example "123456" gives "3456" and "12" gives "12".
        return digits.length() > 4 ? digits.substring(digits.length() - 4) : digits;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow closes the screen like back.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The adapter holds no copy of its own; every change to mCards must be followed by showCards
     * or the rows go stale.
     */
    private class CardAdapter extends RecyclerView.Adapter<CardAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.screens_delete_card_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Captured as final so the listener deletes the card bound at this position, even if
            // the list changes before the click.
            final JSONObject card = mCards.get(position);
            // expirydate is YYYYMM, shown as MM/YYYY.
            String expiry = card.optString("expirydate");
            holder.number.setText(getString(R.string.screens_card_number, lastFour(card.optString("Last6digitsCC"))));
            // Values of four characters or fewer are shown as received; longer ones pass the
            // characters after the fourth as the month and the first four as the year.
            if (expiry.length() > 4) {
                holder.expiry.setText(getString(R.string.screens_card_expiry, expiry.substring(4), expiry.substring(0, 4)));
            } else {
                holder.expiry.setText(expiry);
            }
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDelete(card);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mCards.size();
        }

        /**
         * Looks up the three row views once, so binding only sets text and listeners.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            TextView number, expiry;
            View delete;

            ViewHolder(View itemView) {
                super(itemView);
                number = (TextView) itemView.findViewById(R.id.screens_card_number);
                expiry = (TextView) itemView.findViewById(R.id.screens_card_expiry);
                delete = itemView.findViewById(R.id.screens_card_delete);
            }
        }
    }
}
