/*
 * Shows a screen where the user picks a top-up amount for a recipient number and submits it. On
 * start, an access token is fetched and stored, and then the amounts for the recipient are loaded
 * into a list that the inner adapter shares with the spinner. Choosing a spinner row records that
 * row's product id. Tapping continue sends the recipient number and that product id; a successful
 * reply opens the result screen with the reply's code and message and closes this one. One
 * progress dialog serves both the load and the submit and is dismissed in their callbacks.
 */
package com.cyvivan.calling;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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
import com.cyvivan.calling.common.api.model.IntnlTopup;
import com.cyvivan.calling.common.api.preferences.AppPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InternationalTopUpDetailsActivity extends AppCompatActivity implements API_Constant {
    private static final String TAG = InternationalTopUpDetailsActivity.class.getName();
    private Spinner mTopupsSpinner;
    private IntnlTopUpsAdapter mIntlTopupsAdapter;
    /**
     * Product id of the spinner row last chosen; null until the spinner reports a selection, and
     * sent unchanged by the top-up call.
     */
    private String mSelectedTopUp;
    private TextView numberTv;
    /**
     * The adapter holds this same list object, so the list is filled in place and the adapter is
     * then told to redraw.
     */
    private ArrayList<IntnlTopup> mIntlTopupsList;
    private ProgressDialog mProgressDialog;
    /**
     * Recipient number as sent to the server: the number from the intent with its first character
     * and all whitespace removed.
     */
    private String mRecipientNumber;
    /**
     * Set once a token refresh has been tried for the current submit, and reset on each continue
     * tap, so each submit gets at most one refresh.
     */
    private boolean mTokenRetried;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Colours the status bar with the primary colour; the bar-background flag must be set and
        // translucency cleared for setStatusBarColor to take effect.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(InternationalTopUpDetailsActivity.this, R.color.colorPrimary));
        }
        setContentView(R.layout.intl_topup_details);

        ImageView countryFlagimage = findViewById(R.id.image_countryflag);
        TextView countryName = findViewById(R.id.text_countryname);
        numberTv = findViewById(R.id.numberTv);
        ImageView editNumberIv = findViewById(R.id.edit_number_iv);
        TextView senderNmbrTv = findViewById(R.id.text_sender_number);
        mTopupsSpinner = findViewById(R.id.topups_spinner);
        Button continueButton = findViewById(R.id.activity_continue_button);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView toolbarTV = toolbar.findViewById(R.id.toolbar_title);
        toolbarTV.setVisibility(View.VISIBLE);
        toolbarTV.setText(getString(R.string.confirm_number));

        String mRecipNumber = getIntent().getStringExtra("top_up_number");
        String countryNameStr = getIntent().getStringExtra("countryName");
        int countryFlagimg = getIntent().getIntExtra("countryFlag", 0);

        mIntlTopupsList = new ArrayList<>();

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("Loading....");
        mProgressDialog.setCancelable(false);

        // The adapter is bound while the list is still empty; rows appear once the load callback
        // fills the list and calls notifyDataSetChanged.
        mIntlTopupsAdapter = new IntnlTopUpsAdapter(this, mIntlTopupsList);
        mTopupsSpinner.setAdapter(mIntlTopupsAdapter);

        // Starts the token-then-list load; mRecipientNumber is read inside the token callback, not
        // at this point.
        getInternationalTopUps();

        countryFlagimage.setImageResource(countryFlagimg);
        countryName.setText(countryNameStr);
        numberTv.setText(mRecipNumber);
        // Example: an extra of "+1 234 567" becomes "1234567", while numberTv keeps the original
        // form.
        mRecipientNumber = mRecipNumber.substring(1).replaceAll("\\s", "");
        senderNmbrTv.setText(AppPreferences.instance().getMobileNumber());

        // The edit icon only closes this screen, so the user goes back to the screen that opened
        // it to change the number.
        editNumberIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The separate drop-down arrow opens the spinner as if the spinner itself were tapped.
        findViewById(R.id.spinner_drop_down_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTopupsSpinner.performClick();
            }
        });

        mTopupsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes the same list the adapter shows, so the chosen row and the
                // stored product id line up.
                mSelectedTopUp = mIntlTopupsList.get(i).getmProductId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shown here is dismissed in either the error or the object callback of
                // the top-up call.
                mProgressDialog.show();
                mTokenRetried = false;
                makeInternationalTopupAPiCall();
            }
        });
    }

    /**
     * Reads mRecipientNumber and mSelectedTopUp each time it runs, so a retry after a token
     * refresh sends whatever is selected at that moment.
     */
    private void makeInternationalTopupAPiCall() {
        API_Request.instance().makeInternationalTopUp(mRecipientNumber, mSelectedTopUp, new API_Response() {
            @Override
            public void ErrorResponse(int requestCode, VolleyError volleyError) {
                mProgressDialog.dismiss();
                Logger.debug("intnl top up error", "" + volleyError);
                // Only the first auth failure gets a retry: the token is refreshed, stored, and the
                // whole call repeated once. The progress dialog has already been dismissed, so the retry runs
                // without it. Any other error is only logged, and the user stays on this screen.
                if (volleyError instanceof AuthFailureError && !mTokenRetried) {
                    mTokenRetried = true;
                    /*access token expired*/
                    GetAccessToken.getAccessToken(new IAccessToken() {
                        @Override
                        public void onTokenRecieved(String newAccessToken) {
                            AppPreferences.instance().setAccessToken(newAccessToken);
                            makeInternationalTopupAPiCall();
                        }
                    });
                }
            }

            @Override
            public void HandleResponse(int requestCode, JSONObject response) {
                mProgressDialog.dismiss();
                Logger.debug("intnl top up response", response.toString());
                try {
                    Intent intent = new Intent(InternationalTopUpDetailsActivity.this, InternationalTopResponseActivity.class);
                    // errcode arrives as a string and is passed on as the int extra "status", with
                    // errmsg as "msg"; finishing here means Back from the result screen skips this
                    // form.
                    intent.putExtra("status", Integer.parseInt(response.getString("errcode")));
                    intent.putExtra("msg", response.getString("errmsg"));
                    startActivity(intent);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(InternationalTopUpDetailsActivity.this, "Top-up could not be completed", Toast.LENGTH_LONG).show();
                }
            }

            // This call's reply is handled only as an object; array replies are ignored.
            @Override
            public void HandleResponseArray(int requestCode, JSONArray jsonArray) {

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard for the focused view whenever the screen leaves the foreground.
        Logger.closeKeyBoard(InternationalTopUpDetailsActivity.this, getCurrentFocus());
    }

    /**
     * Two steps: fetch and store an access token, then request the top-up list. The progress
     * dialog shown here is dismissed when the list array arrives or either request fails.
     */
    private void getInternationalTopUps() {
        mProgressDialog.show();

        //First, get access Token ID
        API_Request.instance().getAccessTokenID(new API_Response() {
            @Override
            public void HandleResponse(int RequestCode, JSONObject response) {

                //After getting Access Token ID from response successfully ,get services
                try {
                    // Only errcode 0 continues to the list request; any other code just dismisses
                    // the dialog and shows no message.
                    if (response.getInt("errcode") == 0) {
                        try {
                            JSONObject jsonObjectTokenList = response.getJSONObject("tokenlist");

                            // The token is read from tokenlist.AccessTokenID and stored in
                            // preferences before the list is requested.
                            String accessTokenID = jsonObjectTokenList.getString("AccessTokenID");

                            AppPreferences.instance().setAccessToken(accessTokenID);

                            API_Request.instance().getIntlTopUpsList(mRecipientNumber, new API_Response() {
                                // The list comes back as an array, so the object callback is left
                                // empty.
                                @Override
                                public void HandleResponse(int i, JSONObject jsonObject) {

                                }

                                @Override
                                public void HandleResponseArray(int i, JSONArray jsonArray) {

                                    // The dialog is dismissed first, so it is gone before any
                                    // message dialog below opens.
                                    mProgressDialog.dismiss();
                                    if (jsonArray != null && jsonArray.length() != 0) {
                                        // Rows from an earlier load are cleared so that a repeat
                                        // load does not duplicate them.
                                        if (mIntlTopupsList != null && mIntlTopupsList.size() != 0) {
                                            mIntlTopupsList.clear();
                                        }

                                        // Each element carries its own errcode: an element with 0
                                        // becomes one spinner row, and any other shows its errmsg
                                        // in a dialog whose buttons both close the screen.
                                        for (int j = 0; j < jsonArray.length(); j++) {
                                            try {
                                                if (Integer.parseInt(jsonArray.getJSONObject(j).getString("errcode")) == 0) {

                                                    IntnlTopup intnlTopup = new IntnlTopup();

                                                    try {
                                                        intnlTopup.setmBaseCountryId(jsonArray.getJSONObject(j).getString("BaseCountryId"));
                                                        intnlTopup.setmDestCountryId(jsonArray.getJSONObject(j).getString("BaseCountryId"));
                                                        intnlTopup.setmProductId(jsonArray.getJSONObject(j).getString("ProductId"));
                                                        intnlTopup.setmProductTitle(jsonArray.getJSONObject(j).getString("ProductTitle"));
                                                        // The row is added only after all four fields have
                                                        // been read, so an element missing a field is
                                                        // skipped, after its stack trace is printed.
                                                        mIntlTopupsList.add(intnlTopup);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }

                                                } else {
                                                    Logger.showDialog(InternationalTopUpDetailsActivity.this, getString(R.string.international_topup), jsonArray.getJSONObject(j).getString("errmsg"), "", "OK", new Logger.OnOptionClickListener() {
                                                        @Override
                                                        public void onPositiveSelected() {
                                                            finish();
                                                        }

                                                        @Override
                                                        public void onNegativeSelected() {
                                                            finish();
                                                        }
                                                    });
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else {
                                        // A null or empty array means there is nothing to offer;
                                        // either button closes the screen.
                                        Logger.showDialog(InternationalTopUpDetailsActivity.this, getString(R.string.international_topup), "No TopUp amounts Found", new Logger.OnOptionClickListener() {
                                            @Override
                                            public void onPositiveSelected() {
                                                finish();
                                            }

                                            @Override
                                            public void onNegativeSelected() {
                                                finish();
                                            }
                                        });
                                    }
                                    // Runs after every array reply, including the empty case, so
                                    // the spinner matches the list's current content.
                                    mIntlTopupsAdapter.notifyDataSetChanged();
                                }


                                @Override
                                public void ErrorResponse(int errorCode, VolleyError volleyError) {
                                    Logger.debug(TAG, " Intl topups " + volleyError.getMessage());
                                    mProgressDialog.dismiss();
                                    // On a load failure the Volley error is shown and the user
                                    // stays on the screen with whatever rows the list already
                                    // held.
                                    Logger.displayVolleyError(volleyError, InternationalTopUpDetailsActivity.this);
                                }
                            });

                        } catch (JSONException e) {
                            e.printStackTrace();
                            mProgressDialog.dismiss();
                        }
                    } else {
                        mProgressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mProgressDialog.dismiss();
                }
            }

            @Override
            public void HandleResponseArray(int RequestCode, JSONArray jsonArray) {

            }

            @Override
            public void ErrorResponse(int errorCode, VolleyError volleyError) {
                // A failed token request is only logged: the dialog closes and no message is
                // shown.
                Logger.debug(TAG, " access token error " + volleyError.getMessage());
                mProgressDialog.dismiss();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's up button is acted on, but true is returned for every item, so no
        // other handler receives them.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    /**
     * Renders each top-up as one row of the country list layout and shows only its product title.
     * Because it holds the activity's list, getCount and getView pick up changes once
     * notifyDataSetChanged is called.
     */
    class IntnlTopUpsAdapter extends BaseAdapter {
        private ViewHolder holder;
        private LayoutInflater l_Inflater;
        private Context mContext;
        private ArrayList<IntnlTopup> mIntnlTopupsList;

        IntnlTopUpsAdapter(Context context, ArrayList<IntnlTopup> intlTopupsLst) {
            mContext = context;
            mIntnlTopupsList = intlTopupsLst;
            l_Inflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return mIntnlTopupsList.size();
        }

        public Object getItem(int position) {
            return mIntnlTopupsList.get(position);
        }

        /**
         * Row ids are simply positions, not product ids.
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a row only when there is none to reuse and keeps its views in a ViewHolder
         * stored as the tag; recycled rows get their holder back from the tag.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = l_Inflater.inflate(R.layout.country_list_row, parent, false);

                holder = new ViewHolder();

                holder.mCountryImage = convertView.findViewById(R.id.rl_row_countryimage);

                holder.mCountryName = convertView.findViewById(R.id.rl_row_countryname);

                holder.flag = convertView.findViewById(R.id.country_flag);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A width of 0 collapses the country image; together with the removed padding and the
            // hidden flag, this leaves the borrowed country row showing just the title text. It is
            // applied on every call, recycled rows included.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0, RelativeLayout.LayoutParams.WRAP_CONTENT);
            holder.mCountryImage.setLayoutParams(params);
            holder.mCountryName.setPadding(0, 0, 0, 0);

            holder.mCountryName.setText(mIntnlTopupsList.get(position).getmProductTitle());
            holder.flag.setVisibility(View.GONE);
            return convertView;
        }

        /**
         * Caches the views looked up from a row, so findViewById runs once per inflated row.
         */
        private class ViewHolder {
            private ImageView flag;
            private ImageView mCountryImage;
            private TextView mCountryName;
        }
    }
}
