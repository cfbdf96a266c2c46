/*
 * Lets the user pick a country and then an available number in it, and passes the choice to a
 * confirmation screen. onCreate wires the two tabs, the search bar and the list, then loads the
 * countries. Tapping a country row fetches that country's numbers, and tapping a number row starts
 * the confirmation activity with the country, number and price. Names and detail objects are kept
 * in parallel lists whose indices must stay aligned, because row text, flags and prices are all
 * looked up by position. One RecyclerView is reused, with its adapter swapped between a country
 * list and a number list, and the selected country and number drive both the tab highlighting and
 * the row check marks.
 */
package com.cyvivan.calling;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.cyvivan.calling.common.api.API_Request;
import com.cyvivan.calling.common.api.API_Response;
import com.cyvivan.calling.common.api.Logger;
import com.cyvivan.calling.common.api.calling_support.Log;
import com.cyvivan.calling.common.api.preferences.AppPreferences;
import com.cyvivan.calling.fragments.DialFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseMobileNumberActivity extends AppCompatActivity implements API_Constant {

    /**
     * Tags passed to the adapter to tell which kind of rows it shows; onBindViewHolder and the row
     * click switch compare against them.
     */
    private final String TYPE_NUMBERS = "NUMBERS", TYPE_COUNTRIES = "COUNTRIES";
    /**
     * Country names shown by the country adapter, index-aligned with mCountryDetailsList.
     */
    private ArrayList<String> mCountriesList = new ArrayList<>();
    private ArrayList<PurchaseLandlineNumberActivity.Country> mCountryDetailsList = new ArrayList<>();
    /**
     * Number details, appended in step with mNumbersList so a number row's position also finds its
     * price.
     */
    private ArrayList<PurchaseLandlineNumberActivity.NumberPurchase> mNumberDetailslist = new ArrayList<>();
    private ArrayList<String> mNumbersList = new ArrayList<>();
    /**
     * After countries load, this refers to the same list object as mCountriesList, so the search
     * filter rewrites the rows the country adapter displays. It stays null until a non-empty
     * country list has arrived.
     */
    private ArrayList<String> mTempList;
    /**
     * Unfiltered copy of the country names; the search filter always rebuilds from this rather
     * than from the displayed list.
     */
    private ArrayList<String> mAllItems = new ArrayList<>();
    /**
     * Details for the currently filtered countries, kept at the same positions as the displayed
     * names so each row gets the right flag.
     */
    private ArrayList<PurchaseLandlineNumberActivity.Country> mTempCountryDetailsList = new ArrayList<>();
    /**
     * A null selection marks that step as not done; viewHighlighting and the row check marks read
     * these.
     */
    private String mSelectedCountry, mSelectedNumber, mSelectedNumberPrice;
    private RecyclerView mRecyclerView;
    private LinearLayout mSearchLabelLayout;
    private RelativeLayout mSearchLayout;
    private EditText searchEt;
    private ImageView mCountryIv, mNumberIv;
    private TextView mNumberTv, mCountryTv, mSearchHintTv, mNoResultsFoundTv;
    private RecyclerViewAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //colour the status bar
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
        setContentView(R.layout.purchase_mobile_number);
        mSearchHintTv = (TextView) findViewById(R.id.search_hint_tv);
        mSearchLayout = (RelativeLayout) findViewById(R.id.search_layout);
        mNoResultsFoundTv = (TextView) findViewById(R.id.no_results_found_tv);
        mCountryIv = (ImageView) findViewById(R.id.country_iv);
        mNumberIv = (ImageView) findViewById(R.id.number_iv);
        mNumberTv = (TextView) findViewById(R.id.number_tv);
        mCountryTv = (TextView) findViewById(R.id.country_tv);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        mSearchLabelLayout = (LinearLayout) findViewById(R.id.search_label_layout);
        searchEt = (EditText) findViewById(R.id.searchView);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.mobile_number));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Tapping the search label swaps it for the live search field and focuses it.
        mSearchLabelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchLabelLayout.setVisibility(View.GONE);
                mSearchLayout.setVisibility(View.VISIBLE);
                searchEt.setCursorVisible(true);
                searchEt.requestFocus();
                // A synthetic down/up touch pair at (0,0) makes the field act as if it had been
                // tapped, so it takes input right away.
                searchEt.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                searchEt.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text runs the filter with an empty query, which restores the full
                // country list before the search field is hidden.
                searchEt.setText("");
                Logger.closeKeyBoard(PurchaseMobileNumberActivity.this, getCurrentFocus());
                mSearchLabelLayout.setVisibility(View.VISIBLE);
                mSearchLayout.setVisibility(View.GONE);
            }
        });
        // Going back to the country tab drops both selections, so the number tab turns inactive
        // too, and reloads the countries.
        findViewById(R.id.country_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectedNumber = null;
                mSelectedCountry = null;
                countrySelection();
                getCountries();
            }
        });
        findViewById(R.id.number_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Numbers can only be listed once a country is chosen.
                if (mSelectedCountry != null) {
                    numberSelection();
                    getNumbers(mSelectedCountry, "");
                } else
                    Logger.showAlert(PurchaseMobileNumberActivity.this, "Select Country");
            }
        });
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                if (mTempList != null)
                    mTempList.clear();
                if (mTempCountryDetailsList != null)
                    mTempCountryDetailsList.clear();
                // The index i is shared by mAllItems and mCountryDetailsList, which getCountries
                // fills together, keeping names and flags paired.
                for (int i = 0; i < mAllItems.size(); i++) {
                    if (mAllItems.get(i).toLowerCase().contains(searchEt.getText().toString().trim().toLowerCase())) {
                        mTempList.add(mAllItems.get(i));
                        mTempCountryDetailsList.add(mCountryDetailsList.get(i));
                    }
                }
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                if (mTempList != null && mTempList.size() == 0) {
                    mNoResultsFoundTv.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                } else {
                    mNoResultsFoundTv.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                }
            }
        });
        getCountries();
    }

    @Override
    protected void onResume() {
        super.onResume();
        API_Request.instance().getAccessTokenID(new API_Response() {
            @Override
            public void ErrorResponse(int errorcode, VolleyError error) {
                Logger.displayVolleyError(error, PurchaseMobileNumberActivity.this);
            }

            @Override
            public void HandleResponseArray(int successcode, JSONArray response) {

            }

            @Override
            public void HandleResponse(int successcode, JSONObject response) {
                try {
                    if (response != null && response.toString().length() != 0) {
                        if (successcode == 1) {
                            // The token is saved only when the call succeeded and the server's
                            // errcode is 0. Any parsing problem is caught and ignored, leaving the
                            // old token in place.
                            if (Integer.parseInt(response.getString("errcode")) == 0) {
                                JSONObject tokenlist = response.getJSONObject("tokenlist");
                                AppPreferences.instance().setAccessToken(tokenlist.getString("AccessTokenID"));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        });
    }

    /**
     * Shows each tab as active or inactive depending on whether its selection is set.
     */
    private void viewHighlighting() {
        if (mSelectedCountry != null) {
            mCountryIv.setImageResource(R.drawable.country_tab_active);
            mCountryTv.setTextColor(getResources().getColor(R.color.colorPrimary));
        } else {
            mCountryIv.setImageResource(R.drawable.country_tab_inactive);
            mCountryTv.setTextColor(getResources().getColor(R.color.color_warm_grey));
        }
        if (mSelectedNumber != null) {
            mNumberIv.setImageResource(R.drawable.number_tab_active);
            mNumberTv.setTextColor(getResources().getColor(R.color.colorPrimary));
        } else {
            mNumberIv.setImageResource(R.drawable.number_tab_inactive);
            mNumberTv.setTextColor(getResources().getColor(R.color.color_warm_grey));
        }
    }

    /**
     * Loads the country list and puts it into the recycler view behind the country adapter.
     */
    private void getCountries() {
        Logger.closeProgressDialog(PurchaseMobileNumberActivity.this);
        API_Request.instance().getCountriesForAccessNumber("1", new API_Response() {
            @Override
            public void ErrorResponse(int errorcode, VolleyError error) {
                Logger.closeProgressDialog(PurchaseMobileNumberActivity.this);
                Logger.showAlert(PurchaseMobileNumberActivity.this, "Error  " + error.getMessage());
            }

            @Override
            public void HandleResponseArray(int successcode, JSONArray response) {
            }

            @Override
            public void HandleResponse(int successcode, JSONObject response) {
                Logger.closeProgressDialog(PurchaseMobileNumberActivity.this);
                try {
                    if (response.getInt("errcode") == 0) {
                        JSONArray country_city_list = response.getJSONArray("Country_city_list");
                        if (country_city_list.length() > 0) {
                            // The lists are replaced only when the server returns at least one
                            // country. An empty array keeps the previous entries, which are then
                            // copied again below.
                            if (mCountriesList.size() > 0)
                                mCountriesList.clear();
                            mCountryDetailsList.clear();
                            for (int i = 0; i < country_city_list.length(); i++) {
                                PurchaseLandlineNumberActivity.Country country = new PurchaseLandlineNumberActivity.Country(country_city_list.getJSONObject(i).getString("country"), country_city_list.getJSONObject(i).getString("city"), country_city_list.getJSONObject(i).getString("curr_code"));
                                mCountryDetailsList.add(country);
                                mCountriesList.add(country_city_list.getJSONObject(i).getString("country"));
                            }
                            // Aliases the displayed list rather than copying it, which is what
                            // lets the search filter edit the visible rows in place.
                            mTempList = mCountriesList;
                        }
                        // Fresh copies taken after the refill become the filter's full source and
                        // the flag lookup list.
                        mAllItems = new ArrayList<>(mCountriesList);
                        mTempCountryDetailsList = new ArrayList<>(mCountryDetailsList);
                        adapter = new RecyclerViewAdapter(mCountriesList, TYPE_COUNTRIES, PurchaseMobileNumberActivity.this);
                        mRecyclerView.setAdapter(adapter);
                    } else
                        Logger.showAlert(PurchaseMobileNumberActivity.this, response.getString("errmsg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Puts the screen in country mode: the search label shows, and the live search field stays
     * hidden until the label is tapped.
     */
    private void countrySelection() {
        mSearchLabelLayout.setVisibility(View.VISIBLE);
        mSearchLayout.setVisibility(View.GONE);
        mSearchHintTv.setText("Choose your country");
        viewHighlighting();
    }

    /**
     * Number mode hides both the search label and the search field.
     */
    private void numberSelection() {
        mSearchLabelLayout.setVisibility(View.GONE);
        mSearchLayout.setVisibility(View.GONE);
        viewHighlighting();
    }

    /**
     * Fetches the numbers for the given country and shows them as number rows. This screen always
     * passes an empty city.
     */
    private void getNumbers(String country, String city) {
        Logger.showProgressDialog(PurchaseMobileNumberActivity.this);
        numberSelection();
        API_Request.instance().getNumbersForAccessNumber(country, city, "1", new API_Response() {
            @Override
            public void ErrorResponse(int i, VolleyError error) {
                Logger.closeProgressDialog(PurchaseMobileNumberActivity.this);
                Logger.showAlert(PurchaseMobileNumberActivity.this, "Error  " + error.getMessage());
            }

            @Override
            public void HandleResponseArray(int i, JSONArray jsonArray) {
                Logger.closeProgressDialog(PurchaseMobileNumberActivity.this);
                // The response is an array where each element carries its own errcode. An element
                // with a non-zero code shows its errmsg and is skipped. An element that fails to
                // parse is also skipped, so both lists grow only together.
                if (jsonArray.length() > 0) {
                    if (mNumbersList.size() > 0)
                        mNumbersList.clear();
                    mNumberDetailslist.clear();
                    for (int j = 0; j < jsonArray.length(); j++) {
                        try {
                            JSONObject responseObject = jsonArray.getJSONObject(j);
                            if (responseObject.getInt("errcode") == 0) {
                                PurchaseLandlineNumberActivity.NumberPurchase numberPurchase = new PurchaseLandlineNumberActivity.NumberPurchase(responseObject.getString("access_number"), responseObject.getString("price"), responseObject.getString("country"), responseObject.getString("city"));
                                mNumbersList.add(responseObject.getString("access_number"));
                                mNumberDetailslist.add(numberPurchase);
                            } else
                                Logger.showAlert(PurchaseMobileNumberActivity.this, responseObject.getString("errmsg"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // This local adapter shadows the field, so the field still refers to the
                    // country adapter.
                    RecyclerViewAdapter adapter = new RecyclerViewAdapter(mNumbersList, TYPE_NUMBERS, PurchaseMobileNumberActivity.this);
                    mRecyclerView.setAdapter(adapter);
                }
            }

            @Override
            public void HandleResponse(int i, JSONObject jsonObject) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow just closes this screen.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        finish();
    }

    /**
     * Binds either country names or numbers to the same row layout; mListType decides whether a
     * flag is shown and what a click does.
     */
    class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.AdapterViewHolder> {

        private ArrayList<String> mItemsList;
        private Context mContext;
        private String mListType;

        RecyclerViewAdapter(ArrayList<String> mItemsList, String listType, Context context) {
            this.mItemsList = mItemsList;
            this.mListType = listType;
            this.mContext = context;
        }

        @Override
        public AdapterViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.access_no_item, null);
            return new AdapterViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final AdapterViewHolder adapterViewHolder, final int position) {
            adapterViewHolder.mItemName.setText(mItemsList.get(position));

            if (mListType.equals(TYPE_COUNTRIES)) {
                adapterViewHolder.mCountryFlag.setVisibility(View.VISIBLE);
                // The flag is found by position in the filtered detail list, which lines up with
                // the filtered names in mItemsList.
                DialFragment.setCountryFlag(mTempCountryDetailsList.get(position).getmCurr_code(), adapterViewHolder.mCountryFlag);
            } else
                adapterViewHolder.mCountryFlag.setVisibility(View.GONE);

            // Recycled rows must have the check mark reset, so a row is ticked only when its text
            // equals the current selection for its list type.
            if (mListType.equals(TYPE_COUNTRIES) && (mSelectedCountry != null && mSelectedCountry.equals(mItemsList.get(position)))) {
                adapterViewHolder.mItemClickImg.setImageResource(R.drawable.checked);
            } else if (mListType.equals(TYPE_NUMBERS) && (mSelectedNumber != null && mSelectedNumber.equals(mItemsList.get(position))))
                adapterViewHolder.mItemClickImg.setImageResource(R.drawable.checked);
            else
                adapterViewHolder.mItemClickImg.setImageDrawable(null);
            // The click reads its row through the captured position, which is the position given
            // when the row was bound.
            adapterViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapterViewHolder.mItemClickImg.setImageResource(R.drawable.checked);
                    switch (mListType) {
                        case TYPE_COUNTRIES:
                            Log.d("type", TYPE_COUNTRIES);
                            // Picking a country clears any chosen number and the search text, then
                            // loads that country's numbers.
                            mSelectedCountry = mItemsList.get(position);
                            viewHighlighting();
                            mSelectedNumber = null;
                            searchEt.setText("");
                            getNumbers(mSelectedCountry, "");
                            break;
                        case TYPE_NUMBERS:
                            Log.d("type", TYPE_NUMBERS);
                            mSelectedNumber = mItemsList.get(position);
                            viewHighlighting();
                            // The price comes from mNumberDetailslist at the same position, which
                            // relies on getNumbers appending to both lists in step.
                            mSelectedNumberPrice = mNumberDetailslist.get(position).getmPrice();
                            Intent intent = new Intent(PurchaseMobileNumberActivity.this, PurchaseScreenActivityConfirmation.class);
                            intent.putExtra("country", mSelectedCountry);
                            intent.putExtra("city", "");
                            intent.putExtra("screenName", "Mobile Number");
                            intent.putExtra("number", mSelectedNumber);
                            intent.putExtra("price", mSelectedNumberPrice);
                            startActivity(intent);
                            break;
                    }
                }
            });
        }

        class AdapterViewHolder extends RecyclerView.ViewHolder {

            TextView mItemName;
            ImageView mItemClickImg, mCountryFlag;

            public AdapterViewHolder(View itemView) {
                super(itemView);
                mItemName = (TextView) itemView.findViewById(R.id.itemname);
                mItemClickImg = (ImageView) itemView.findViewById(R.id.item_click_iv);
                mCountryFlag = (ImageView) itemView.findViewById(R.id.country_flag);
            }
        }

        /**
         * Counts the list passed in, which for countries is the list the search filter changes in
         * place.
         */
        @Override
        public int getItemCount() {
            return mItemsList.size();
        }
    }
}
