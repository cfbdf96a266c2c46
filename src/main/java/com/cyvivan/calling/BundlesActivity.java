/*
 * Shows the list of purchasable bundles, loaded from a bundles request made after a fresh access
 * token is fetched, and lets the user buy one. Each row shows a bundle's title, description, price
 * and either a grid of its countries or a section for entering and validating a recipient number.
 * The adapter keeps one shared record of the last row whose toggle was used and whether a
 * countries grid is expanded, so opening one row collapses another. Bundles of type 0 are bought
 * after a confirmation. Other types must pass validateBundlePurchaseDetails before Proceed appears
 * and calls bundlePurchaseApiCall.
 */
package com.cyvivan.calling;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.cyvivan.calling.common.api.API_Request;
import com.cyvivan.calling.common.api.API_Response;
import com.cyvivan.calling.common.api.GetAccessToken;
import com.cyvivan.calling.common.api.IAccessToken;
import com.cyvivan.calling.common.api.Logger;
import com.cyvivan.calling.common.api.preferences.AppPreferences;
import com.cyvivan.calling.fragments.DialFragment;
import com.cyvivan.calling.fragments.MessageContactsFragment;
import com.cyvivan.calling.utils.CustomGridView;
import com.cyvivan.calling.utils.NetworkDetailsProvider;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the bundle list, the two nested adapters and the purchase and validation requests; the
 * adapters read the outer fields mCountryCode and mContactEt, which is how a picked contact
 * reaches the right row.
 */
public class BundlesActivity extends AppCompatActivity implements API_Constant {

    private RecyclerView mRecyclerView;
    /**
     * One map per bundle, filled by getBundles: "title", "price" and "desc" hold Strings,
     * "bundle_id" and "bundle_type" hold Integers, and "countries_list" holds an ArrayList of
     * Country; the adapter and bundlePurchaseApiCall read it by position.
     */
    private ArrayList<HashMap<String, Object>> mBundlesArrayList = new ArrayList<>();
    private TextView mNoRecordsTv;
    /**
     * Number field of the row whose contacts icon was tapped last; a picked number is written
     * here, and a failed purchase clears it.
     */
    private EditText mContactEt;
    /**
     * Dialling code of the first country of the last row whose validation section was toggled;
     * displayNumberInInternationalFormat prefixes it to local numbers.
     */
    private String mCountryCode;
    boolean status=false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bundle);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView titleTv = toolbar.findViewById(R.id.toolbar_title);
        titleTv.setVisibility(View.VISIBLE);
        titleTv.setText("Bundles");
        mRecyclerView = findViewById(R.id.bundles_recyclerview);
        mNoRecordsTv = findViewById(R.id.no_records_tv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(BundlesActivity.this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Online: the progress dialog is closed, a token is fetched and stored in AppPreferences,
        // and only then is getBundles called. Offline: the alert's OK button finishes the
        // activity, so the screen is never left empty.
        if (NetworkDetailsProvider.instance().isConnectingToInternet()) {
            Logger.closeProgressDialog(BundlesActivity.this);
            GetAccessToken.getAccessToken(new IAccessToken() {
                @Override
                public void onTokenRecieved(String accessToken) {
                    Logger.closeProgressDialog();
                    AppPreferences.instance().setAccessToken(accessToken);
                    getBundles();
                }
            });
        } else {
            Logger.showDialog(BundlesActivity.this, "Alert", "Please Check your internet connection and try again", "OK", "", new Logger.OnOptionClickListener() {
                @Override
                public void onPositiveSelected() {
                    BundlesActivity.this.finish();
                }

                @Override
                public void onNegativeSelected() {

                }
            });
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes the screen in the same way as back.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Shows a progress dialog and requests every bundle with the "ALL" argument; the result
     * arrives through HandleResponseArray, and an error closes the dialog and shows the Volley
     * error.
     */
    private void getBundles() {
        Logger.showProgressDialog(BundlesActivity.this);
        API_Request.instance().getBundlesNewApi("ALL", new API_Response() {
            @Override
            public void ErrorResponse(int reqCode, VolleyError error) {
                Logger.closeProgressDialog(BundlesActivity.this);
                Logger.displayVolleyError(error, BundlesActivity.this);
            }

            @Override
            public void HandleResponse(int reqCode, JSONObject jsonObject) {

            }

            @Override
            public void HandleResponseArray(int reqCode, JSONArray jsonArray) {
                // An empty or null array only closes the dialog, so any bundles already in the
                // list stay as they are.
                if (jsonArray != null && jsonArray.length() > 0) {
                    // The old list is cleared only once a non-empty response is in hand, so
                    // bundles are never listed twice when the request runs again.
                    if (mBundlesArrayList.size() > 0) {
                        mBundlesArrayList.clear();
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Each array element has its own errcode. For 0, every entry of its
                            // "Bundles" array becomes a map. For any other value, the list is
                            // hidden and the no-records text is shown, though bundles from other
                            // elements are still put in the adapter below.
                            if (jsonObject.getInt("errcode") == 0) {
                                JSONArray bundlesJsonArray = jsonObject.getJSONArray("Bundles");
                                for (int j = 0; j < bundlesJsonArray.length(); j++) {
                                    HashMap<String, Object> bundlesHashmap = new HashMap<>();
                                    ArrayList<Country> countries = new ArrayList<>();
                                    // Keys read from the response differ in case ("Price",
                                    // "Desc"); they are stored under lower-case keys that
                                    // onBindViewHolder reads.
                                    bundlesHashmap.put("title", bundlesJsonArray.getJSONObject(j).getString("title"));
                                    bundlesHashmap.put("price", bundlesJsonArray.getJSONObject(j).getString("Price"));
                                    bundlesHashmap.put("desc", bundlesJsonArray.getJSONObject(j).getString("Desc"));
                                    bundlesHashmap.put("bundle_id", bundlesJsonArray.getJSONObject(j).getInt("bundle_id"));
                                    bundlesHashmap.put("bundle_type", bundlesJsonArray.getJSONObject(j).getInt("bundle_type"));
                                    JSONArray countriesJsonArray1 = bundlesJsonArray.getJSONObject(j).getJSONArray("countries");
                                    for (int k = 0; k < countriesJsonArray1.length(); k++) {
                                        String name = countriesJsonArray1.getJSONObject(k).getString("country_name");
                                        String code = countriesJsonArray1.getJSONObject(k).getString("country_code");
                                        countries.add(new Country(name, code));
                                    }
                                    bundlesHashmap.put("countries_list", countries);
                                    mBundlesArrayList.add(bundlesHashmap);
                                }

                            } else {
                                mRecyclerView.setVisibility(View.GONE);
                                mNoRecordsTv.setVisibility(View.VISIBLE);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    Logger.closeProgressDialog(BundlesActivity.this);
                    // A new adapter is built on each response around the same list object, so it
                    // always shows the maps parsed above.
                    BundlesListRecyclerAdapter adapter = new BundlesListRecyclerAdapter(mBundlesArrayList);
                    mRecyclerView.setAdapter(adapter);
                } else {
                    Logger.closeProgressDialog(BundlesActivity.this);
                }
            }
        });
    }


    //This is for complete Recycler view (Bundles Part)
    class BundlesListRecyclerAdapter extends RecyclerView.Adapter<BundlesListRecyclerAdapter.ViewHolder> {

        /**
         * Holder of the row whose toggle was clicked last, or null before the first click; it is
         * shared by all rows so that one expanded grid or validation section can be closed when
         * another row is toggled.
         */
        private ViewHolder mLastViewHolderObj;
        private ArrayList<HashMap<String, Object>> mBundlesArrayList;
        //Whether the last toggled countries grid is expanded
        private boolean mIsGridViewFullyVisible = false;

        BundlesListRecyclerAdapter(ArrayList<HashMap<String, Object>> mBundlesArrayList) {
            this.mBundlesArrayList = mBundlesArrayList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with no parent, so the root's layout params from the XML are not applied.
            @SuppressLint("InflateParams") View itemView = LayoutInflater.from(BundlesActivity.this).inflate(R.layout.bundle_item, null, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
            // Listeners below capture position and viewHolder at bind time, so every click acts on
            // the bundle this holder was last bound to.
            viewHolder.mBundleNameTv.setText(mBundlesArrayList.get(position).get("title").toString());
            viewHolder.mBundleDescTv.setText(mBundlesArrayList.get(position).get("desc").toString());
            viewHolder.mBundlesPriceTv.setText(mBundlesArrayList.get(position).get("price").toString());
            viewHolder.mCurrencyTv.setText(AppPreferences.instance().getCurrencySymbol());


            //Bundle type 0 is purchased directly; other types open the number validation section
            viewHolder.mPurchaseBundleTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mBundlesArrayList.get(position).get("bundle_type").toString().equals("0")) {
                        Logger.showDialog(BundlesActivity.this, "Bundle Purchase Alert", "Are you sure you want to purchase this bundle ?", "Proceed", "Cancel", new Logger.OnOptionClickListener() {
                            @Override
                            public void onPositiveSelected() {
                                bundlePurchaseApiCall("",position);
                            }

                            @Override
                            public void onNegativeSelected() {

                            }
                        });
                    } else {
                        viewHolder.mToggleLayout.performClick();
                    }


                }
            });
            viewHolder.mContactsBookIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Remembers this row's number field so onActivityResult knows where to put the
                    // picked contact; 456 is the request code it checks.
                    mContactEt = viewHolder.mHutchNumberEt;
                    MessageContactsFragment.from = "Bundles";
                    Intent contactsIntent = new Intent(BundlesActivity.this,AllContactsActivity.class);
                    startActivityForResult(contactsIntent,456);
                }
            });
            final ArrayList<Country> countriesList = (ArrayList<Country>) mBundlesArrayList.get(position).get("countries_list");
            viewHolder.mToggleLayout.setVisibility(View.VISIBLE);
            viewHolder.mToggleLayout.setEnabled(true);
            viewHolder.mToggleTxtTv.setVisibility(View.VISIBLE);
            viewHolder.mToggleIv.setVisibility(View.VISIBLE);
            // Resets the toggle to its collapsed look (arrow at 90 degrees) and shrinks the grid
            // to 55 dp. applyDimension turns dp into pixels by screen density, so on a 2.0 density
            // screen this is 110 px.
            viewHolder.mToggleIv.setRotation(90.0f);
            ViewGroup.LayoutParams gridLayoutParams = viewHolder.mGridView.getLayoutParams();
            gridLayoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55f, getResources().getDisplayMetrics());
            viewHolder.mGridView.setLayoutParams(gridLayoutParams);
            // If the recycled holder was the expanded one, its grid has just been collapsed above,
            // so the shared flag must say so too, or the next toggle would try to collapse it
            // again.
            if (mLastViewHolderObj == viewHolder) {
                mIsGridViewFullyVisible = false;
            }
            // Three layouts: type "0" bundles with countries show the grid; an empty countries
            // list hides the toggle and both sections; anything else, including a null list, gets
            // the number validation toggle. bundle_type is stored as an Integer, so toString gives
            // "0".
            if (mBundlesArrayList.get(position).get("bundle_type").toString().equals("0") && countriesList != null && countriesList.size() > 0) {
                viewHolder.mValidateNumberLayout.setVisibility(View.GONE);
                viewHolder.mGridView.setVisibility(View.VISIBLE);
                // With five countries or fewer, the toggle is hidden and disabled, so the grid
                // stays at its collapsed height.
                if (countriesList.size() <= 5) {
                    viewHolder.mToggleTxtTv.setVisibility(View.INVISIBLE);
                    viewHolder.mToggleIv.setVisibility(View.INVISIBLE);
                    viewHolder.mToggleLayout.setEnabled(false);

                }
                BundleCountriesGridViewAdapter bundleCountriesGridViewAdapter = new BundleCountriesGridViewAdapter(countriesList);
                viewHolder.mToggleTxtTv.setText(getString(R.string.view_countries_txt));
                viewHolder.mGridView.setAdapter(bundleCountriesGridViewAdapter);
                bundleCountriesGridViewAdapter.notifyDataSetChanged();

            } else if (countriesList != null && countriesList.size() == 0) {
                viewHolder.mToggleLayout.setVisibility(View.INVISIBLE);
                viewHolder.mValidateNumberLayout.setVisibility(View.GONE);
                viewHolder.mGridView.setVisibility(View.GONE);
            } else {
                //It goes for number validation
                viewHolder.mValidateNumberLayout.setVisibility(View.GONE);
                viewHolder.mGridView.setVisibility(View.GONE);
                viewHolder.mToggleTxtTv.setText(getString(R.string.validate_number_txt));
            }


            //onClick Listener for toggleLayout (Bundles Part)
            viewHolder.mToggleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This is to close the previous expanded (Gridview)layout
                    if (mLastViewHolderObj == null) {
                        mLastViewHolderObj = viewHolder;
                    } else if (mIsGridViewFullyVisible) {
                        ViewGroup.LayoutParams layoutParams = mLastViewHolderObj.mGridView.getLayoutParams();
                        layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55f, getResources().getDisplayMetrics());
                        mLastViewHolderObj.mToggleTxtTv.setText(getString(R.string.view_countries_txt));
                        mLastViewHolderObj.mToggleIv.setRotation(90.0f);
                        mLastViewHolderObj.mGridView.setLayoutParams(layoutParams);
                        mIsGridViewFullyVisible = false;
                        if (mLastViewHolderObj == viewHolder) {
                            return;
                        }
                    }


                    // For type 0 the grid's height switches between WRAP_CONTENT (all countries)
                    // and the 55 dp collapsed height, with label and arrow (270 open, 90 closed)
                    // kept in step with mIsGridViewFullyVisible.
                    if (mBundlesArrayList.get(position).get("bundle_type").toString().equals("0")) {
                        ViewGroup.LayoutParams layoutParams = viewHolder.mGridView.getLayoutParams();
                        if (!mIsGridViewFullyVisible) {
                            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            mIsGridViewFullyVisible = true;
                            viewHolder.mToggleTxtTv.setText(getString(R.string.hide_countries_txt));
                            viewHolder.mToggleIv.setRotation(270.0f);

                            // At this point mLastViewHolderObj is still the previously toggled row
                            // (or this one), so its open validation section is closed when a grid
                            // opens.
                            if (mLastViewHolderObj.mValidateNumberLayout.getVisibility() == View.VISIBLE) {
                                mLastViewHolderObj.mValidateNumberLayout.setVisibility(View.GONE);
                                mLastViewHolderObj.mToggleTxtTv.setText(getString(R.string.validate_number_txt));
                                mLastViewHolderObj.mToggleIv.setRotation(90.0f);
                            }

                        } else {
                            layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55f, getResources().getDisplayMetrics());
                            viewHolder.mToggleTxtTv.setText(getString(R.string.view_countries_txt));
                            mIsGridViewFullyVisible = false;
                            viewHolder.mToggleIv.setRotation(90.0f);
                        }
                        viewHolder.mGridView.setLayoutParams(layoutParams);
                        mLastViewHolderObj = viewHolder;

                    } else {
                        /*------------This is for closing the countries gridview when the number validation is enabled-----------*/
                        if (mIsGridViewFullyVisible) {
                            closeCountriesGrid(mLastViewHolderObj, viewHolder);
                        }
                        // The first country of the list decides the flag, the name and
                        // mCountryCode used when a contact is picked later; with no countries
                        // these keep their old values.
                        if (countriesList != null && !countriesList.isEmpty()) {
                            Logger.Print("ccode", countriesList.get(0).cCode);
                            mCountryCode = DialFragment.GetCountryCode(countriesList.get(0).cCode);
                            Logger.Print("Country Code", mCountryCode);
                            viewHolder.mCountryNameTv.setText(countriesList.get(0).getcName());
                            BitmapDrawable draw = (BitmapDrawable) getResources().getDrawable(DialFragment.getCountryFlag(countriesList.get(0).getcCode()));
                            Bitmap bitmap = draw.getBitmap();
                            viewHolder.mCountryIv.setImageBitmap(bitmap);
                        }
                        // Open shows "click to close" with the arrow at 270. Close empties the
                        // number, which triggers the TextWatcher and brings Validate back in place
                        // of Proceed.
                        if (viewHolder.mValidateNumberLayout.getVisibility() == View.GONE) {
                            viewHolder.mValidateNumberLayout.setVisibility(View.VISIBLE);
                            viewHolder.mToggleTxtTv.setText(getString(R.string.click_to_close));
                            viewHolder.mToggleIv.setRotation(270.0f);
                        } else {
                            viewHolder.mHutchNumberEt.setText("");
                            viewHolder.mValidateNumberLayout.setVisibility(View.GONE);
                            viewHolder.mToggleTxtTv.setText(getString(R.string.validate_number_txt));
                            viewHolder.mToggleIv.setRotation(90.0f);
                        }
                        mLastViewHolderObj = viewHolder;
                    }
                }
            });

            viewHolder.mHutchNumberEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    viewHolder.mValidateBtn.setVisibility(View.VISIBLE);
                    viewHolder.mProceedBtn.setVisibility(View.GONE);
                }
            });
            viewHolder.mValidateBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only numbers of 6 to 15 characters, counted before trimming, are sent for
                    // validation; anything shorter or longer shows the same alert and sends
                    // nothing.
                    if (viewHolder.mHutchNumberEt.length() < 6 || viewHolder.mHutchNumberEt.length() > 15) {
                        if (viewHolder.mHutchNumberEt.length() < 6) {
                            Logger.showAlert(BundlesActivity.this, "Enter valid Number");
                            return;
                        }
                        Logger.showAlert(BundlesActivity.this, "Enter valid Number");

                    } else {
                        validateBundlePurchaseDetails(mBundlesArrayList.get(position).get("bundle_id").toString(), mBundlesArrayList.get(position).get("bundle_type").toString(), viewHolder.mHutchNumberEt.getText().toString().trim(), viewHolder);
                    }


                }
            });


            viewHolder.mProceedBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After confirmation the connection is checked again, since time may have
                    // passed since loading; offline, the alert's OK finishes the activity instead
                    // of buying.
                    Logger.showDialog(BundlesActivity.this, "Bundle Purchase Alert", "Are you sure you want to purchase this bundle ?", "Proceed", "Cancel", new Logger.OnOptionClickListener() {
                        @Override
                        public void onPositiveSelected() {
                            if (NetworkDetailsProvider.instance().isConnectingToInternet()) {
                                bundlePurchaseApiCall(viewHolder.mHutchNumberEt.getText().toString().trim(),position);
                            } else {
                                Logger.showDialog(BundlesActivity.this, "Alert", "Please Check your internet connection and try again", "OK", "", new Logger.OnOptionClickListener() {
                                    @Override
                                    public void onPositiveSelected() {
                                        finish();
                                    }

                                    @Override
                                    public void onNegativeSelected() {

                                    }
                                });
                            }
                        }

                        @Override
                        public void onNegativeSelected() {

                        }
                    });
                }
            });

        }

        /**
         * Caches the views of one bundle_item row so onBindViewHolder and the click listeners
         * reach them without new lookups.
         */
        class ViewHolder extends RecyclerView.ViewHolder {


            private TextView mCountryNameTv;
            private TextView mBundleDescTv;
            private TextView mBundleNameTv;
            private TextView mBundlesPriceTv;
            private TextView mPurchaseBundleTv;
            private TextView mCurrencyTv;
            private Button mValidateBtn;
            private Button mProceedBtn;
            private EditText mHutchNumberEt;
            private ImageView mCountryIv;
            private LinearLayout mValidateNumberLayout;
            private CustomGridView mGridView;
            private RelativeLayout mToggleLayout;
            private TextView mToggleTxtTv;
            private ImageView mToggleIv;
            private ImageView mContactsBookIv;

            public ViewHolder(View itemView) {
                super(itemView);
                mCountryNameTv = itemView.findViewById(R.id.country_name);
                mValidateBtn = itemView.findViewById(R.id.validateBtn);
                mProceedBtn = itemView.findViewById(R.id.proceedBtn);
                mHutchNumberEt = itemView.findViewById(R.id.recipient_contact_no);
                mCountryIv = itemView.findViewById(R.id.country_flag);
                mValidateNumberLayout = itemView.findViewById(R.id.hutch_number_layout);
                mBundleDescTv = itemView.findViewById(R.id.bundle_desc_tv);
                mBundleNameTv = itemView.findViewById(R.id.bundle_name_tv);
                mBundlesPriceTv = itemView.findViewById(R.id.bundle_price);
                mPurchaseBundleTv = itemView.findViewById(R.id.purchase_bundle_tv);
                mCurrencyTv = itemView.findViewById(R.id.currency_tv);
                mGridView = itemView.findViewById(R.id.bundles_gridview);
                mToggleLayout = itemView.findViewById(R.id.toggle_layout);
                mToggleTxtTv = itemView.findViewById(R.id.toggle_txt_tv);
                mToggleIv = itemView.findViewById(R.id.toggleIv);
                mContactsBookIv = itemView.findViewById(R.id.contactbook_iv);
                mToggleTxtTv = itemView.findViewById(R.id.toggle_txt_tv);

            }
        }

        @Override
        public int getItemCount() {
            // One row per parsed bundle map.
            return mBundlesArrayList.size();
        }


        /**
         * Collapses the grid of the first holder to 55 dp, resets its label and arrow, and clears
         * the shared expanded flag. The second holder is only compared against mLastViewHolderObj.
         */
        private void closeCountriesGrid(ViewHolder viewHolder, ViewHolder loopViewHolderObj) {
            ViewGroup.LayoutParams layoutParams = viewHolder.mGridView.getLayoutParams();
            layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55f, getResources().getDisplayMetrics());
            viewHolder.mToggleTxtTv.setText(getString(R.string.view_countries_txt));
            viewHolder.mToggleIv.setRotation(90.0f);
            viewHolder.mGridView.setLayoutParams(layoutParams);
            mIsGridViewFullyVisible = false;
            if (mLastViewHolderObj == loopViewHolderObj) {
                return;
            }

        }


    }

    //this is for Gridview countries listing (Bundles Part)
     class BundleCountriesGridViewAdapter extends BaseAdapter {

        /**
         * One Paint shared by every cell; its shader is replaced on each getView call before
         * drawing.
         */
        Paint mpaint;
        ArrayList<Country> mCountriesList;


        BundleCountriesGridViewAdapter(ArrayList<Country> countriesList) {
            this.mCountriesList = countriesList;
            mpaint = new Paint();
            mpaint.setAntiAlias(true);
        }

        @Override
        public int getCount() {
            return mCountriesList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell keeps its ViewHolder in the tag, so only new cells are inflated and
            // looked up.
            final String code = mCountriesList.get(position).getcCode();
            final String name = mCountriesList.get(position).getcName();
            ViewHolder holder = null;
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.country_iv, null);
                holder.iv = convertView.findViewById(R.id.countryIv);
                holder.name = convertView.findViewById(R.id.country_nameTv);
                convertView.setTag(holder);


            } else {
                holder = (ViewHolder) convertView.getTag();


            }
            holder.iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            holder.name.setText(name);
            // The code is lower-cased before the flag lookup in DialFragment.
            BitmapDrawable draw = (BitmapDrawable) getResources().getDrawable(DialFragment.getCountryFlag(code.toLowerCase()));
            Bitmap bitmap = draw.getBitmap();
            // The flag is copied into a new bitmap of the same size through a clamped
            // BitmapShader, with corner radius 50 px: a 100 by 100 flag becomes a full circle, and
            // a 150 by 100 flag becomes a pill shape. A new bitmap is made on every call, recycled
            // cells included.
            Bitmap circleBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
            BitmapShader shader1 = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Canvas c = new Canvas(circleBitmap);
            mpaint.setShader(shader1);
            c.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), 50.0f, 50.0f, mpaint);

            holder.iv.setImageBitmap(circleBitmap);



            return convertView;
        }

        private class ViewHolder {
            private ImageView iv;
            private TextView name;
        }
    }

    /**
     * Name and code pair for one country of a bundle, built from the "country_name" and
     * "country_code" fields.
     */
    class Country {
        private String cName;
        private String cCode;

        public Country(String name, String code) {
            this.cName = name;
            this.cCode = code;
        }

        String getcName() {
            return cName;
        }

        String getcCode() {
            return cCode;
        }
    }


    /**
     * Sends the bundle's id and type with the given number, which is empty for type 0 purchases.
     * The JSON array reply goes to responseFromServer with its request code, and an error shows
     * its message.
     */
    private void bundlePurchaseApiCall(String mobileNumber,int position) {

        Logger.showProgressDialog(BundlesActivity.this);
        API_Request.instance().bundlePurchasePayment(mBundlesArrayList.get(position).get("bundle_id").toString(), mobileNumber,mBundlesArrayList.get(position).get("bundle_type").toString(), new API_Response() {
            @Override
            public void ErrorResponse(int reqCode, VolleyError error) {
                Logger.closeProgressDialog(BundlesActivity.this);
                Log.d("bundlesPurchase ", "bundlePurchase Error code       " + error);
                Logger.showAlert(BundlesActivity.this, error.getMessage());

            }

            @Override
            public void HandleResponse(int reqCode, JSONObject jsonObject) {

            }

            @Override
            public void HandleResponseArray(int reqCode, JSONArray jsonArray) {
                Logger.closeProgressDialog(BundlesActivity.this);
                Log.d("bundlesPurchase ", "bundlePurchase Response code  JSONArray     " + jsonArray);
                responseFromServer(reqCode, jsonArray);
            }
        });
    }

    /**
     * Acts only on request code 22, reading errcode from the first element as a string. For 0 it
     * shows errmsg; for any other value it also clears the last picked number field. Any parse
     * failure, such as a non-numeric errcode, is printed and ignored.
     */
    private void responseFromServer(int reqCode, JSONArray jsonArray) {
        try {

            switch (reqCode) {
                case 22:
                    if (jsonArray != null && jsonArray.length() != 0) {
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        String status = jsonObject.getString("errcode");
                        if (Integer.parseInt(status) == 0) {
                            Logger.showAlert(BundlesActivity.this, jsonObject.getString("errmsg"));

                        } else {
                            if (mContactEt != null) {
                                mContactEt.setText("");
                            }
                            Logger.showAlert(BundlesActivity.this, jsonObject.getString("errmsg"));
                        }
                    }
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Checks the number against the bundle on the server. On errcode 0 it closes the keyboard and
     * swaps this row's Validate button for Proceed, and status becomes true. Otherwise it shows
     * errmsg, so the row stays on Validate.
     */
    private void validateBundlePurchaseDetails(String bundleId, String bundleType, String hutchNumber, final BundlesListRecyclerAdapter.ViewHolder viewHolder) {
        Logger.showProgressDialog(BundlesActivity.this);
        API_Request.instance().validateBundlePurchase(bundleId, bundleType, hutchNumber, new API_Response() {
            @Override
            public void ErrorResponse(int reqCode, VolleyError error) {
                Logger.closeProgressDialog(BundlesActivity.this);
                Logger.displayVolleyError(error, BundlesActivity.this);
            }

            @Override
            public void HandleResponse(int reqCode, JSONObject jsonObject) {

            }

            @Override
            public void HandleResponseArray(int reqCode, JSONArray jsonArray) {
                Logger.closeProgressDialog(BundlesActivity.this);
                if (jsonArray != null && jsonArray.length() > 0) {
                    try {
                        if (jsonArray.getJSONObject(0).getInt("errcode") == 0) {
                            status=true;
                            Logger.closeKeyBoard(BundlesActivity.this, getCurrentFocus());
                            viewHolder.mValidateBtn.setVisibility(View.GONE);
                            viewHolder.mProceedBtn.setVisibility(View.VISIBLE);
                        } else {
                            Logger.showAlert(BundlesActivity.this, jsonArray.getJSONObject(0).getString("errmsg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and the result code must be 456, so the contacts screen has to
        // finish with result 456 for a pick to be used.
        if(resultCode==456&&requestCode==456){
            if(data!=null){
                final ArrayList<String> contactList = data.getStringArrayListExtra("contactList");
                // A contact with one number fills the field directly; more numbers open a chooser,
                // and the chosen entry is formatted the same way.
                if (contactList.size() == 1) {
                    String selectedNumber = contactList.get(0);
                    displayNumberInInternationalFormat(selectedNumber);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(BundlesActivity.this);
                    builder.setTitle("Choose a contact");
                    builder.setItems(contactList.toArray(new String[contactList.size()]), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            String selectedNumber = contactList.get(which);
                            displayNumberInInternationalFormat(selectedNumber);
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        }
    }

    /**
     * Numbers starting with "+" or "00" are kept. A leading "0" is replaced by mCountryCode, so
     * with mCountryCode "94" the number "0771234567" becomes "94771234567". Other numbers of 10
     * characters or fewer get mCountryCode in front, and longer ones are kept as they are.
     */
    private void displayNumberInInternationalFormat(String number) {
        // prefix the country code to local numbers; international ones are kept as they are
        if (number.startsWith("+") || number.startsWith("00")) {
        } else if (number.startsWith("0")) {
            number = mCountryCode + number.substring(1);
        } else {
            if (number.length() <= 10) {
                number = mCountryCode + number;
            }
        }
        mContactEt.setText(number);
        // Places the cursor at the end of the inserted number.
        mContactEt.setSelection(mContactEt.length());
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard of the focused field when the screen leaves the foreground.
        Logger.closeKeyBoard(BundlesActivity.this, getCurrentFocus());
    }
}
