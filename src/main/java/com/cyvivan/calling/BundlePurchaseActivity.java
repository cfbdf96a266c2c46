/*
 * Shows a list of purchasable calling bundles. When online it shows a blocking progress dialog,
 * obtains an access token, requests bundles for the code "ALL", and hands an array response to
 * ParseResponse. ParseResponse turns each entry whose errcode is 0 into a string map appended to
 * arraylist, then copies arraylist into mTempList and installs an ImageListAdapter over that copy.
 * The search box refilters mTempList in place from arraylist by country-name prefix, while the
 * list and grid icons swap the layout manager and build a fresh adapter over the same mTempList.
 * The response path writes the adapter, mTempList and the dialog, and the click and search
 * listeners read them.
 */
package com.cyvivan.calling;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.cyvivan.calling.adapter.ImageListAdapter;
import com.cyvivan.calling.common.api.API_Request;
import com.cyvivan.calling.common.api.API_Response;
import com.cyvivan.calling.common.api.GetAccessToken;
import com.cyvivan.calling.common.api.IAccessToken;
import com.cyvivan.calling.common.api.Logger;
import com.cyvivan.calling.utils.NetworkDetailsProvider;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BundlePurchaseActivity extends AppCompatActivity implements API_Constant{
    /**
     * Every bundle parsed so far. ParseResponse only appends to it and the search filter reads it
     * as its source, so it keeps the full set while the visible list shrinks.
     */
    ArrayList<HashMap<String, String>> arraylist;
    /**
     * The list the adapter shows. It is a separate copy of arraylist, so the search can clear and
     * refill it without losing parsed bundles. It stays null until ParseResponse first runs.
     */
    ArrayList<HashMap<String, String>> mTempList;
    private RecyclerView recyclerView;
    private ImageListAdapter imageListAdapter;
    String TAG = BundlePurchaseActivity.class.getSimpleName();
    private JSONObject mJSONObject;
    private Fragment mFragment = null;
    private SearchView mBundleSearchView;
    private RelativeLayout mBundleSearchViewLayout, mMenuLayout;
    private ImageView mSearchIcon, mGridIcon, mListIcon, mHideSearchViewLayoutIv;
    private ImageListAdapter.BtnClickListener listener ;
    public static String countryImage= "flag";
    public static String countryName= "countryName";
    public static String bundleMinutes= "bundleMinutes";
    public static String bundleID= "bundleid";
    public static String bundleNuber= "bundleNuber";
    public static String bundlePrice= "bundlePrice";
    /**
     * Created and shown only when the device is online, which is also the only case in which
     * bundlesPurchase runs, so the callbacks that dismiss it find a dialog.
     */
    private ProgressDialog pd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStatusBarColor exists from API 21, and the system-bar flag must be set and the
        // translucent flag cleared for the color to take effect.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            Window window=getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }

        setContentView(R.layout.bundle_purchaseactivity);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        TextView mTitleTv = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        mTitleTv.setVisibility(View.VISIBLE);
        mTitleTv.setText("Bundles");
        mBundleSearchView = (SearchView) findViewById(R.id.bundle_search_view);
        mBundleSearchViewLayout = (RelativeLayout) findViewById(R.id.bundle_searchview_layout);
        mMenuLayout = (RelativeLayout) findViewById(R.id.menu_layout);
        mSearchIcon = (ImageView) findViewById(R.id.search_icon);
        mGridIcon = (ImageView) findViewById(R.id.grid_icon);
        mListIcon = (ImageView) findViewById(R.id.list_icon);
        mHideSearchViewLayoutIv = (ImageView) findViewById(R.id.hide_searchview);
        arraylist = new ArrayList<HashMap<String, String>>();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);

        }
        // The request starts only when online; offline, Logger reports the missing connection and
        // no list is loaded.
        if (new NetworkDetailsProvider().isConnectingToInternet()) {

            pd = new ProgressDialog(this);
            pd.setMessage("loading");
            // Not cancelable by back or outside touch, so the dialog stays until the error
            // callback or ParseResponse dismisses it.
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            bundlesPurchase();
        }else{
            Logger.NoInternet(this);
        }

        mHideSearchViewLayoutIv.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                mMenuLayout.setVisibility(View.VISIBLE);
                // Passing false sets the text without submitting; clearing it feeds an empty
                // string to onQueryTextChange, where every name starts with "", so the full list
                // comes back.
                mBundleSearchView.setQuery("",false);
                mBundleSearchViewLayout.setVisibility(View.GONE);
            }
        });
        mSearchIcon.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                mMenuLayout.setVisibility(View.GONE);
                mBundleSearchViewLayout.setVisibility(View.VISIBLE);
                // Expands the search view so it is ready for typing while the toolbar icons are
                // hidden.
                mBundleSearchView.onActionViewExpanded();
            }
        });
        mListIcon.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                mListIcon.setImageResource(R.drawable.list_active);
                mGridIcon.setImageResource(R.drawable.grid_inactive);
                // Switching views builds a new adapter over the same mTempList, so an active
                // filter carries over; only the layout manager and the list or grid string differ
                // from the grid handler.
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(BundlePurchaseActivity.this);
                recyclerView.setLayoutManager(mLayoutManager);
                imageListAdapter = new ImageListAdapter(BundlePurchaseActivity.this, getString(R.string.list),mTempList,listener);
                recyclerView.setAdapter(imageListAdapter);
            }
        });
        mGridIcon.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                mListIcon.setImageResource(R.drawable.list_inactive);
                mGridIcon.setImageResource(R.drawable.grid_active);
                // Two columns per row.
                RecyclerView.LayoutManager mGridManager = new GridLayoutManager(BundlePurchaseActivity.this, 2);
                recyclerView.setLayoutManager(mGridManager);
                imageListAdapter = new ImageListAdapter(BundlePurchaseActivity.this, getString(R.string.grid),mTempList,listener);
                recyclerView.setAdapter(imageListAdapter);
            }
        });

        // The click listeners above only read recyclerView when tapped, which happens after this
        // lookup.
        recyclerView = (RecyclerView) findViewById(R.id.listview);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);



        mBundleSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                // Refills mTempList in place rather than replacing it, because the current adapter
                // holds that same list object; notifyDataSetChanged then redraws it.
                if (mTempList!= null)
                    mTempList.clear();
                for(HashMap<String, String> mHashMap : arraylist){
                    Log.d("cname", mHashMap.get(BundlePurchaseActivity.countryName));
                    // Case-insensitive prefix match on the country name: for text "in", "India"
                    // and "Indonesia" match but "Spain" does not.
                    if( mHashMap.get(BundlePurchaseActivity.countryName).toLowerCase().startsWith(text.toLowerCase())){
                        Log.d("cname====", mHashMap.get(BundlePurchaseActivity.countryName));
                        mTempList.add(mHashMap);
                    }
                }
                // the adapter only exists once the bundle list has been loaded
                if (imageListAdapter != null)
                    imageListAdapter.notifyDataSetChanged();
                // Returning false leaves any default handling to the SearchView.
                return false;
            }
        });
    }
    @Override
    public void onBackPressed() {
        // Back and the up arrow both end the screen through finishMyActivity.
        finishMyActivity();
    }

    public void finishMyActivity() {
        finish();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finishMyActivity();
        }
        // Returns true for every item, so all menu selections count as handled.
        return true;
    }
    public void bundlesPurchase() {
        // The fixed value "ALL" has no leading "+", so it is sent unchanged; a value like "+44"
        // would be sent as "44".
        String countryCode = "ALL";
        if (countryCode.startsWith("+")) {
             countryCode = countryCode.substring(1);
        }
        Log.d(TAG, "bundlePurchase countryCode code       " + countryCode);

        final String finalCountryCode = countryCode;
        // The bundle request is made only after a token arrives; the token itself is not passed to
        // bundlePurchase here.
        GetAccessToken.getAccessToken(new IAccessToken() {
            @Override
            public void onTokenRecieved(String token) {

                API_Request.instance().bundlePurchase(finalCountryCode,new API_Response() {
                    @Override
                    public void ErrorResponse(int responseCode, VolleyError error) {
                        // ParseResponse is never reached on this path, so the loading dialog has
                        // to be dismissed here.
                        pd.dismiss();
                        Log.d(TAG, "bundlePurchase Error code       " + error);
                        Logger.displayVolleyError(error,BundlePurchaseActivity.this);

                    }

                    @Override
                    public void HandleResponse(int responseCode, JSONObject response) {
                        // Object-shaped responses are only logged; parsing and the adapter setup
                        // happen only for array responses.
                        Log.d(TAG, "bundlePurchase Response code  JSONObject     " + response);

                    }

                    @Override
                    public void HandleResponseArray(int responseCode, JSONArray response) {
                        Log.d(TAG, "bundlePurchase Response code  JSONArray     " + response);
                        ParseResponse(responseCode,response);
                    }
                });
            }

        });


    }


    public void ParseResponse(int responseCode,JSONArray response){
        // Only a responseCode of 21 takes the parsing path; any other code dismisses the dialog
        // and shows whatever arraylist already holds.
        if (responseCode == 21) {

            try {
                // Returning here still runs the finally block, so a null or empty array still
                // installs an adapter over a copy of arraylist.
                if (response == null || response.length() == 0) {
                    pd.dismiss();
                    return;
                }
                pd.dismiss();
                for (int i = 0; i < response.length(); i++) {
                    HashMap<String, String> resultp = new HashMap<String, String>();
                    mJSONObject = response.getJSONObject(i);
                    // A non-numeric errcode throws NumberFormatException, which the catch below
                    // absorbs; entries parsed before it stay in arraylist and later ones are
                    // dropped.
                    int errCode = Integer.parseInt(mJSONObject.getString("errcode"));
                    if (errCode == 0) {
                        // getString throws when a field is missing, so a bundle is added only with
                        // all six fields present; a failure mid-array ends the loop through the
                        // catch.
                        resultp.put(countryName,mJSONObject.getString("country_name"));
                        resultp.put("bundleCode", mJSONObject.getString("bundle_name"));
                        resultp.put("bundle_price", mJSONObject.getString("bundle_price"));
                        resultp.put("bundleCall", mJSONObject.getString("bundle_call"));
                        resultp.put("bundleid", mJSONObject.getString("bundle_id"));
                        resultp.put("image_path",mJSONObject.getString("image_path"));
                        arraylist.add(resultp);
                        Log.d(TAG, "bundlePurchase countryCode code individual      " + mJSONObject);
                    } else {
                       // Entries with a nonzero errcode are not added and each opens its own
                       // alert; the loop carries on with the next entry.
                       alertBox(mJSONObject.getString("errmsg"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                // Runs after success, early return or exception alike, so the displayed list
                // always matches arraylist as it stands at this point.
                mTempList= new ArrayList<HashMap<String, String>>(arraylist);
                imageListAdapter = new ImageListAdapter(this, getString(R.string.list),mTempList,listener);
                recyclerView.setAdapter(imageListAdapter);
            }
        }else{
            pd.dismiss();
            // On a first load arraylist is still empty here, so an empty list is shown.
            mTempList= new ArrayList<HashMap<String, String>>(arraylist);
            imageListAdapter = new ImageListAdapter(this, getString(R.string.list),mTempList,listener);
            recyclerView.setAdapter(imageListAdapter);
        }

    }



    /**
     * Not cancelable, so OK is the only way out of the dialog, and it closes the whole screen.
     */
    public void alertBox(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(BundlePurchaseActivity.this);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
        //Creating dialog box
        AlertDialog alert = builder.create();
        alert.show();
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Hides the soft keyboard for whichever view holds focus when the screen stops.
        Logger.closeKeyBoard(this, getCurrentFocus());
    }

}
