/*
 * Lets the user choose a landline number in three steps (country, then city, then number), each
 * loaded from the server through API_Request and shown in one RecyclerView. onResume refreshes the
 * access token and then loads countries. Tapping a country loads its cities, tapping a city loads
 * its numbers, and tapping a number opens the confirmation screen with country, city, number and
 * price. Choosing a level clears the choices below it, and viewHighlighting redraws the three tabs
 * from those fields. The search box filters the country or city list in place by refilling
 * mTempList from the mAllItems snapshot.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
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

/**
 * The three mSelected fields form a chain: a number is only chosen after a city, and a city only
 * after a country. Each click handler resets the fields below the one it sets.
 */
public class PurchaseLandlineNumberActivity  extends AppCompatActivity implements API_Constant {
    private RecyclerView mRecyclerView;
    private RecyclerViewAdapter adapter;
    private TextView mCityTv, mNumberTv, mCountryTv;
    private ImageView mCityIv, mCountryIv, mNumberIv;
    private EditText searchEt;
    private TextView mSearchHintTv, mNoResultsFoundTv;
    private LinearLayout mSearchLabelLayout;
    private RelativeLayout mSearchLayout;
    /**
     * The three TYPE values are the list-type tags given to RecyclerViewAdapter. Its bind and
     * click code compares against them to choose flags, checkmarks and the next step.
     */
    private final String TYPE_NUMBERS = "NUMBERS";
    private final String TYPE_CITIES = "CITIES";
    /**
     * This is null until the first list loads. For countries and cities it is the same list object
     * the adapter shows, so clearing and refilling it changes the rows on screen; for numbers, which
     * have no search, it is a separate copy.
     */
    private ArrayList<String> mTempList;
    private final String TYPE_COUNTRIES = "COUNTRIES";
    /**
     * Filled in step with mCountryDetailsList by getCountries, so index i in both lists describes
     * the same country row.
     */
    private ArrayList<String> mCountriesList = new ArrayList<>();
    /**
     * One entry of the country response. Only the currency code is read, and it picks the flag
     * shown beside each country row.
     */
    static class Country {
        private String mCountryName, mCity, mCurr_code;
        public Country(String mCountryName,String mCity, String mCurr_code) {
            this.mCountryName = mCountryName;
            this.mCity = mCity;
            this.mCurr_code = mCurr_code;
        }
        public String getmCurr_code() {
            return mCurr_code;
        }
    }
    /**
     * Full country details for the last successful country load. The search filter reads it by the
     * same index as mAllItems.
     */
    private ArrayList<Country> mCountryDetailsList = new ArrayList<>();
    private String mSelectedCountry, mSelectedCity, mSelectedNumber, mSelectedNumberPrice;
    private ArrayList<String> mCitiesList = new ArrayList<>();
    /**
     * One entry of the numbers response. Only the price is read back, when a number row is tapped.
     */
    static class NumberPurchase {
        private String mAccessNumber, mPrice, mCountry, mCity;
        public NumberPurchase(String mAccessNumber, String mPrice, String mCountry, String mCity) {
            this.mAccessNumber = mAccessNumber;
            this.mPrice = mPrice;
            this.mCountry = mCountry;
            this.mCity = mCity;
        }
        public String getmPrice() {
            return mPrice;
        }
    }
    private ArrayList<NumberPurchase> mNumberDetailsList = new ArrayList<>();
    private ArrayList<String> mNumbersList = new ArrayList<>();
    /**
     * Snapshot of the names the current list started with. The search filter always reads from
     * this copy, so clearing mTempList does not lose rows.
     */
    private ArrayList<String> mAllItems = new ArrayList<>();
    /**
     * Flag details for the rows currently shown in the country list. It stays parallel to the
     * filtered list, so bind position p here matches row p on screen.
     */
    private ArrayList<Country> mTempCountryDetailsList = new ArrayList<>();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21, so older devices keep the theme's status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
        setContentView(R.layout.purchase_landline_number);

        mNoResultsFoundTv = findViewById(R.id.no_results_found_tv);
        mSearchHintTv = findViewById(R.id.search_hint_tv);
        mSearchLayout = findViewById(R.id.search_layout);
        mSearchLabelLayout = findViewById(R.id.search_label_layout);
        mCityIv = findViewById(R.id.city_iv);
        mCountryIv = findViewById(R.id.country_iv);
        mNumberIv = findViewById(R.id.number_iv);
        mCityTv = findViewById(R.id.city_tv);
        mNumberTv = findViewById(R.id.number_tv);
        mCountryTv = findViewById(R.id.country_tv);
        mRecyclerView = findViewById(R.id.recyclerview);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The up arrow is handled in onOptionsItemSelected, which closes this screen.
        actionBar.setDisplayHomeAsUpEnabled(true);
        TextView title = toolbar.findViewById(R.id.toolbar_title);
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.landline_number));
        searchEt = findViewById(R.id.searchView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(PurchaseLandlineNumberActivity.this));

        // Tapping the search label swaps it for the editable search field.
        mSearchLabelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchLabelLayout.setVisibility(View.GONE);
                mSearchLayout.setVisibility(View.VISIBLE);
                searchEt.setCursorVisible(true);
                searchEt.requestFocus();
                // A synthetic down, then up, touch at the field's origin makes it handle a tap as
                // on a real touch, after focus has been requested.
                searchEt.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                searchEt.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
            }
        });
        // Cancel empties the query first. That re-runs the filter with an empty string, which
        // refills the full list before the label is shown again.
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEt.setText("");
                Logger.closeKeyBoard(PurchaseLandlineNumberActivity.this, getCurrentFocus());
                mSearchLabelLayout.setVisibility(View.VISIBLE);
                mSearchLayout.setVisibility(View.GONE);
            }
        });

        // Picking the country tab starts over: all three choices are cleared, so every tab turns
        // inactive and countries are fetched again.
        findViewById(R.id.country_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectedNumber = null;
                mSelectedCity = null;
                mSelectedCountry = null;
                countrySelection();
                getCountries();
            }
        });
        // Cities need a chosen country. Otherwise only an alert is shown and the list is left as
        // it is.
        findViewById(R.id.city_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectedCountry != null) {
                    citySelection();
                    getCities(mSelectedCountry);
                } else {
                    Logger.showAlert(PurchaseLandlineNumberActivity.this, "Select Country");
                }
            }
        });
        // Numbers need both a country and a city, and the alert names the first one missing.
        findViewById(R.id.number_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectedCountry != null && mSelectedCity != null) {
                    numberSelection();
                    getNumbers(mSelectedCountry, mSelectedCity);
                } else if (mSelectedCountry == null) {
                    Logger.showAlert(PurchaseLandlineNumberActivity.this, "Select Country");
                } else if (mSelectedCity == null) {
                    Logger.showAlert(PurchaseLandlineNumberActivity.this, "Select City");
                }
            }
        });

        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // For countries and cities mTempList is the adapter's own list, so clearing and
                // refilling it here changes the rows in place.
                if (mTempList != null)
                    mTempList.clear();
                if (mTempCountryDetailsList!=null)
                    mTempCountryDetailsList.clear();
                // Keeps items whose lowercased name contains the trimmed, lowercased query. For
                // example, with mAllItems [India, Indonesia, Chile] and query " IND ", the query
                // becomes "ind" and rows 0 and 1 stay, each paired with mCountryDetailsList at the
                // same index. An empty query matches every item.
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
            public void afterTextChanged(Editable s) {
                // Shows the no-results text in place of the list only when the filtered list
                // exists and is empty. A null mTempList, before any load, keeps the list visible.
                if (mTempList!=null && mTempList.size()==0){
                    mNoResultsFoundTv.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                }else{
                    mNoResultsFoundTv.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Redraws each tab as active or inactive from whether its selection field is non-null. Call it
     * after changing any selection so the tabs stay in step.
     */
    private void viewHighlighting() {
        if (mSelectedCountry != null) {
            mCountryIv.setImageResource(R.drawable.country_tab_active);
            mCountryTv.setTextColor(getResources().getColor(R.color.colorPrimary));
        } else {
            mCountryIv.setImageResource(R.drawable.country_tab_inactive);
            mCountryTv.setTextColor(getResources().getColor(R.color.color_warm_grey));
        }
        if (mSelectedCity != null) {
            mCityIv.setImageResource(R.drawable.place_tab_active);
            mCityTv.setTextColor(getResources().getColor(R.color.colorPrimary));
        } else {
            mCityIv.setImageResource(R.drawable.place_tab_inactive);
            mCityTv.setTextColor(getResources().getColor(R.color.color_warm_grey));
        }
        if (mSelectedNumber != null) {
            mNumberIv.setImageResource(R.drawable.number_tab_active);
            mNumberTv.setTextColor(getResources().getColor(R.color.colorPrimary));
        } else {
            mNumberIv.setImageResource(R.drawable.number_tab_inactive);
            mNumberTv.setTextColor(getResources().getColor(R.color.color_warm_grey));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's up arrow is handled. Every item is still passed to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * One adapter class serves all three lists. mListType decides whether flags are drawn, which
     * selection field marks a row as checked, and what a tap does next.
     */
    class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.AdapterViewHolder> {
        private ArrayList<String> mItemsList;
        private String mListType;
        private Context mContext;
        RecyclerViewAdapter(ArrayList<String> mItemsList, String mListType, Context mContext) {
            this.mItemsList = mItemsList;
            this.mListType = mListType;
            this.mContext = mContext;
        }
        @NonNull
        @Override
        public AdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.access_no_item, null);
            return new AdapterViewHolder(view);
        }
        @Override
        public void onBindViewHolder(@NonNull AdapterViewHolder holder, int position) {
            holder.mItemName.setText(mItemsList.get(position));
            // Flags are read by row position from mTempCountryDetailsList, which the search filter
            // keeps aligned with the filtered country names.
            if (mListType.equals(TYPE_COUNTRIES)) {
                holder.mCountryFlag.setVisibility(View.VISIBLE);
                DialFragment.setCountryFlag(mTempCountryDetailsList.get(position).getmCurr_code(), holder.mCountryFlag);
            }else{
                holder.mCountryFlag.setVisibility(View.GONE);
            }
            // Recycled holders keep their old image, so every branch sets the checkmark
            // explicitly, including clearing it when the row is not the current choice.
            if (mListType.equals(TYPE_CITIES) && mSelectedCity != null && mSelectedCity.equals(mItemsList.get(position))) {
                holder.mItemClickImg.setImageResource(R.drawable.checked);
            } else if (mListType.equals(TYPE_COUNTRIES) && mSelectedCountry != null && mSelectedCountry.equals(mItemsList.get(position))) {
                holder.mItemClickImg.setImageResource(R.drawable.checked);
            } else if (mListType.equals(TYPE_NUMBERS) && mSelectedNumber != null && mSelectedNumber.equals(mItemsList.get(position))) {
                holder.mItemClickImg.setImageResource(R.drawable.checked);
            } else {
                holder.mItemClickImg.setImageDrawable(null);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checkmark is set on the tapped row at once. Other rows only lose theirs
                    // when they are bound again.
                    holder.mItemClickImg.setImageResource(R.drawable.checked);
                    switch (mListType) {
                        case TYPE_CITIES:
                            Log.d("type", TYPE_CITIES);
                            mSelectedCity = mItemsList.get(position);
                            mSelectedNumber = null;
                            // Clearing the query fires the search watcher with an empty string,
                            // which refills the visible list from mAllItems before the next
                            // request replaces it.
                            searchEt.setText("");
                            getNumbers(mSelectedCountry, mSelectedCity);
                            viewHighlighting();
                            break;
                        case TYPE_COUNTRIES:
                            Log.d("type", TYPE_COUNTRIES);
                            mSelectedCountry = mItemsList.get(position);
                            mSelectedCity = null;
                            mSelectedNumber = null;
                            searchEt.setText("");
                            getCities(mSelectedCountry);
                            viewHighlighting();
                            break;
                        case TYPE_NUMBERS:
                            Log.d("type", TYPE_NUMBERS);
                            mSelectedNumber = mItemsList.get(position);
                            viewHighlighting();
                            searchEt.setText("");
                            // The price is taken from mNumberDetailsList by the same position as
                            // the tapped number. The number list has no search, so these positions
                            // line up.
                            mSelectedNumberPrice = mNumberDetailsList.get(position).getmPrice();
                            Intent in = new Intent(PurchaseLandlineNumberActivity.this,PurchaseScreenActivityConfirmation.class);
                            in.putExtra("country",mSelectedCountry);
                            in.putExtra("city",mSelectedCity);
                            in.putExtra("number",mSelectedNumber);
                            in.putExtra("price",mSelectedNumberPrice);
                            in.putExtra("screenName","Landline Number");
                            // The confirmation screen is started for a result with request code
                            // 123. It receives the chosen country, city, number and price as
                            // string extras.
                            startActivityForResult(in,123);
                            break;
                    }
                }
            });
        }
        @Override
        public int getItemCount() {
            return mItemsList.size();
        }
        class AdapterViewHolder extends RecyclerView.ViewHolder {
            TextView mItemName;
            ImageView mItemClickImg, mCountryFlag;
            public AdapterViewHolder(View itemView) {
                super(itemView);
                mItemName = itemView.findViewById(R.id.itemname);
                mItemClickImg = itemView.findViewById(R.id.item_click_iv);
                mCountryFlag = itemView.findViewById(R.id.country_flag);
            }
        }
    }
    /**
     * Fetches the country list and installs a fresh country adapter. The string argument "0" is
     * passed to the request as is.
     */
    private void getCountries() {
        Logger.showProgressDialog(this);
        API_Request.instance().getCountriesForAccessNumber("0", new API_Response() {
            @Override
            public void HandleResponseArray(int nTaskId, JSONArray response) {

            }

            @Override
            public void HandleResponse(int nTaskId, JSONObject response) {
                Logger.closeProgressDialog(PurchaseLandlineNumberActivity.this);
                try {
                    // A non-zero errcode shows the server's errmsg in an alert and leaves the
                    // lists and adapter unchanged.
                    if (response.getInt("errcode") == 0) {
                        JSONArray countryCityList = response.getJSONArray("Country_city_list");
                        // An empty country array keeps the previous lists, so the adapter below is
                        // rebuilt from the last loaded countries.
                        if (countryCityList.length() > 0) {
                            if (mCountriesList.size() > 0)
                                mCountriesList.clear();
                            mCountryDetailsList.clear();
                            for (int i = 0; i < countryCityList.length(); i++) {
                                Country details = new Country(countryCityList.getJSONObject(i).getString("country"), countryCityList.getJSONObject(i).getString("city"), countryCityList.getJSONObject(i).getString("curr_code"));
                                mCountryDetailsList.add(details);
                                mCountriesList.add(countryCityList.getJSONObject(i).getString("country"));
                            }
                            // mTempList now aliases mCountriesList, which is what lets the search
                            // watcher filter the rows the adapter shows.
                            mTempList = mCountriesList;
                        }
                        // Both snapshots are copies, so the filter can clear the shown lists while
                        // still having the full data to refill from.
                        mAllItems = new ArrayList<>(mCountriesList);
                        mTempCountryDetailsList = new ArrayList<>(mCountryDetailsList);
                        adapter = new RecyclerViewAdapter(mCountriesList, TYPE_COUNTRIES, PurchaseLandlineNumberActivity.this);
                        mRecyclerView.setAdapter(adapter);
                    } else {
                        Logger.showAlert(PurchaseLandlineNumberActivity.this, response.getString("errmsg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void ErrorResponse(int nTaskId, VolleyError requestError) {
                Logger.closeProgressDialog(PurchaseLandlineNumberActivity.this);
                Logger.showAlert(PurchaseLandlineNumberActivity.this, "Error   " + requestError);
            }
        });
    }
    /**
     * Shows the tappable search label with the country prompt, hides the open search field and
     * refreshes the tabs.
     */
    private void countrySelection() {
        mSearchLabelLayout.setVisibility(View.VISIBLE);
        mSearchLayout.setVisibility(View.GONE);
        mSearchHintTv.setText("Choose your country");
        viewHighlighting();
    }
    private void citySelection() {
        mSearchLabelLayout.setVisibility(View.VISIBLE);
        mSearchLayout.setVisibility(View.GONE);
        mSearchHintTv.setText("Choose your city");
        viewHighlighting();
    }
    /**
     * The number list has no search, so both the label and the search field are hidden.
     */
    private void numberSelection() {
        mSearchLabelLayout.setVisibility(View.GONE);
        mSearchLayout.setVisibility(View.GONE);
        viewHighlighting();
    }
    /**
     * Each resume first asks for an access token and then reloads countries. Earlier selections
     * are kept while the list itself is replaced.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Logger.showProgressDialog(this);
        API_Request.instance().getAccessTokenID(new API_Response() {
            @Override
            public void HandleResponseArray(int nTaskId, JSONArray response) {

            }

            @Override
            public void HandleResponse(int requestId, JSONObject response) {
                Logger.closeProgressDialog(PurchaseLandlineNumberActivity.this);
                try {
                    if (response != null) {
                        // The token is stored only when the response is non-empty, the request id
                        // is 1 and errcode parses to 0. Otherwise the stored token stays as it
                        // was.
                        if (response.toString().length() != 0 && requestId == 1) {
                            if (Integer.parseInt(response.getString("errcode")) == 0) {
                                JSONObject tokenlist = response.getJSONObject("tokenlist");
                                AppPreferences.instance().setAccessToken(tokenlist.getString("AccessTokenID"));
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.getMessage();
                } finally {
                    // Countries are loaded after any token response, even one that failed to
                    // parse. A network error goes to ErrorResponse instead and loads nothing.
                    getCountries();
                }

            }

            @Override
            public void ErrorResponse(int nTaskId, VolleyError requestError) {
                Logger.closeProgressDialog(PurchaseLandlineNumberActivity.this);
                Logger.displayVolleyError(requestError, PurchaseLandlineNumberActivity.this);
            }
        });
    }
    /**
     * Loads the cities of the given country into a fresh city adapter. citySelection runs first so
     * the prompt and tabs change before the reply arrives.
     */
    private void getCities(String mSelectedCountry) {
        citySelection();
        Logger.showProgressDialog(this);
        API_Request.instance().getCitiesByCountryForAccessNumber("0", mSelectedCountry, new API_Response() {
            @Override
            public void HandleResponse(int nTaskId, JSONObject response) {

            }

            @Override
            public void HandleResponseArray(int nTaskId, JSONArray response) {
                Logger.closeProgressDialog(PurchaseLandlineNumberActivity.this);
                // The reply is a bare array where each element carries its own errcode. Elements
                // whose errcode is not 0, or that fail to parse, are skipped one by one.
                if (response.length() > 0) {
                    if (mCitiesList.size() > 0)
                        mCitiesList.clear();
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            JSONObject jsonObject = response.getJSONObject(i);
                            if (jsonObject.getInt("errcode")==0)
                                mCitiesList.add(jsonObject.getString("city"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // As with countries, mTempList aliases the shown city list so the search
                    // filter edits it in place.
                    mTempList = mCitiesList;
                }
                // The snapshot is taken even for an empty reply, so the search then works over the
                // previous city list.
                mAllItems = new ArrayList<>(mCitiesList);
                adapter = new RecyclerViewAdapter(mCitiesList, TYPE_CITIES, PurchaseLandlineNumberActivity.this);
                mRecyclerView.setAdapter(adapter);
            }

            @Override
            public void ErrorResponse(int nTaskId, VolleyError requestError) {
                Logger.closeProgressDialog(PurchaseLandlineNumberActivity.this);
                Logger.displayVolleyError(requestError, PurchaseLandlineNumberActivity.this);
            }
        });
    }
    /**
     * Loads the numbers for the given country and city. numberSelection hides the search controls
     * before the request is sent.
     */
    private void getNumbers(String mSelectedCountry, String mSelectedCity) {
        numberSelection();
        Logger.showProgressDialog(this);
        API_Request.instance().getNumbersForAccessNumber(mSelectedCountry, mSelectedCity, "0", new API_Response() {
            @Override
            public void HandleResponse(int nTaskId, JSONObject response) {

            }
            @Override
            public void HandleResponseArray(int nTaskId, JSONArray response) {
                Logger.closeProgressDialog(PurchaseLandlineNumberActivity.this);
                // An empty reply leaves the earlier list and adapter on screen.
                if (response.length() > 0) {
                    if (mNumbersList.size() > 0)
                        mNumbersList.clear();
                    // keep prices aligned with the positions of the number list
                    mNumberDetailsList.clear();
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            JSONObject jsonObject = response.getJSONObject(i);
                            if (jsonObject.getInt("errcode")==0) {
                                NumberPurchase details = new NumberPurchase(jsonObject.getString("access_number"), jsonObject.getString("price"), jsonObject.getString("country"), jsonObject.getString("city"));
                                mNumberDetailsList.add(details);
                                mNumbersList.add(jsonObject.getString("access_number"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Assigned on every pass, so once the loop ends mTempList holds a separate
                        // copy of the full number list, not the list the adapter shows.
                        mTempList = new ArrayList<>(mNumbersList);
                    }
                   // The adapter is kept in a local variable, so the adapter field still refers to
                   // the previous list's adapter.
                   RecyclerViewAdapter adapter = new RecyclerViewAdapter(mNumbersList, TYPE_NUMBERS, PurchaseLandlineNumberActivity.this);
                    mRecyclerView.setAdapter(adapter);
                }
            }

            @Override
            public void ErrorResponse(int nTaskId, VolleyError requestError) {
                Logger.closeProgressDialog(PurchaseLandlineNumberActivity.this);
                Logger.displayVolleyError(requestError, PurchaseLandlineNumberActivity.this);
            }
        });
    }

    /**
     * Whenever this activity restarts after being stopped, for example on return from a screen
     * that covered it, it closes instead of showing again.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        finish();
    }

    /**
     * Hides the soft keyboard for whichever view has focus, so it does not stay open over the next
     * screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Logger.closeKeyBoard(PurchaseLandlineNumberActivity.this, getCurrentFocus());
    }
}
