/*
 * Shows the details of a phone number chosen for purchase and, once the user confirms, buys it
 * through the API and then refreshes the stored profile. onCreate reads the number details from
 * the launching Intent, fills the views and wires the confirm button to a yes/no dialog. A
 * positive answer runs purchaseNumber; its array callback starts a profile refresh and shows the
 * server's message. The activity finishes after the user accepts that message. Each onResume
 * separately requests a fresh access token and stores it in AppPreferences.
 */
package com.cyvivan.calling;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;
import com.cyvivan.calling.common.api.API_Request;
import com.cyvivan.calling.common.api.API_Response;
import com.cyvivan.calling.common.api.Logger;
import com.cyvivan.calling.common.api.preferences.AppPreferences;
import com.cyvivan.calling.fragments.OnFragmentInteractionListener;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseScreenActivityConfirmation extends AppCompatActivity implements View.OnClickListener,API_Constant,OnFragmentInteractionListener {

    /**
     * Tag used by the debug log of a failed profile request.
     */
    private static final String TAG = PurchaseScreenActivityConfirmation.class.getName();
    private TextView mCityName_Tv, mNumber_Tv, mCountry_Tv, mAmount_Tv, mCurrency_Tv;
    /**
     * Filled from Intent extras in onCreate; any of them may stay null when the extra is absent.
     * mPrice must be a decimal string because it is parsed with BigDecimal.
     */
    private String mCountry, mCity, mNumber, mPrice, mScreenName;
    private View mConfirm_Btn;
    /**
     * Set to "0" for "Landline Number" and "1" for "Mobile Number" and passed to purchaseNumber;
     * stays null if the screen name matches neither.
     */
    private String mNumberType;
    private ImageView mNumberTypeIv;
    /**
     * Public static so other code can read it; reset to false on every onCreate and set to true
     * only after the user accepts the purchase result dialog.
     */
    public static boolean  sIsPurchaseSuccessful;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /*Build.VERSION_CODES.LOLLIPOP means 21*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            /*set the status bar color*/
            Window window = getWindow();
            // Setting the status bar color needs the window to draw system bar backgrounds and the
            // translucent status flag cleared, so these calls come before setStatusBarColor.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this,R.color.colorPrimary));
        }
        setContentView(R.layout.activity_purchase_newnumberconfirmation);
        // Reset here so a true value left by an earlier confirmation screen does not carry into
        // this one.
        sIsPurchaseSuccessful=false;
        Intent intent = getIntent();
        if (intent != null){
            mCity = intent.getStringExtra("city");
            mNumber = intent.getStringExtra("number");
            mCountry = intent.getStringExtra("country");
            mPrice = intent.getStringExtra("price");
            mScreenName = intent.getStringExtra("screenName");
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar exists at this point because setSupportActionBar was just given the
        // toolbar; the up arrow it shows is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView toolbar_title = toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setVisibility(View.VISIBLE);
        toolbar_title.setText(mScreenName);

        mNumberTypeIv=findViewById(R.id.number_type_iv);
        // The screen name picks the number type and whether the city row and its divider are
        // shown; mobile numbers hide them.
        if(mScreenName.equals("Landline Number")){
            mNumberType="0";
            mNumberTypeIv.setImageResource(R.drawable.confirm_phone);
            findViewById(R.id.city_tv).setVisibility(View.VISIBLE);
            findViewById(R.id.city_name_tv).setVisibility(View.VISIBLE);
            findViewById(R.id.v2).setVisibility(View.VISIBLE);
        } else if(mScreenName.equals("Mobile Number")){
            mNumberType="1";
            mNumberTypeIv.setImageResource(R.drawable.phone);
            findViewById(R.id.city_tv).setVisibility(View.GONE);
            findViewById(R.id.city_name_tv).setVisibility(View.GONE);
            findViewById(R.id.v2).setVisibility(View.GONE);
        }


        // Each text view is only filled when its extra was present, so a missing value leaves the
        // layout's own text in place.
        if (mCountry != null){
            mCountry_Tv = findViewById(R.id.country_name_tv);
            mCountry_Tv.setText(mCountry);
        }
        if(mCity != null){
            mCityName_Tv = findViewById(R.id.city_name_tv);
            mCityName_Tv.setText(mCity);
        }
        if(mNumber != null){
            mNumber_Tv = findViewById(R.id.number_tv);
            mNumber_Tv.setText(mNumber);
        }
        if(mPrice != null){
            mAmount_Tv = findViewById(R.id.amount_tv);
            // The price is rounded to two places half up, e.g. "12.345" shows as 12.35 and "5" as
            // 5.00.
            mAmount_Tv.setText(""+new BigDecimal(mPrice).setScale(2, BigDecimal.ROUND_HALF_UP));
        }
        mCurrency_Tv = findViewById(R.id.currency_tv);
        mCurrency_Tv.setText(AppPreferences.instance().getCurrencySymbol());

        mConfirm_Btn = findViewById(R.id.confirm_btn);
        mConfirm_Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A confirm dialog comes first; only its positive choice reaches the purchase
                // request, and a negative choice does nothing.
                Logger.showDialog(PurchaseScreenActivityConfirmation.this, "Confirmation", "Are you sure you want to purchase " + mNumber + " ?", new Logger.OnOptionClickListener() {
                    @Override
                    public void onPositiveSelected() {
                        // The progress dialog stays open until one of the purchase callbacks
                        // closes it, on success or on error.
                        Logger.showProgressDialog(PurchaseScreenActivityConfirmation.this);
                        API_Request.instance().purchaseNumber(mCountry, mNumber, mPrice, mNumberType,new API_Response() {
                            @Override
                            public void HandleResponse(int responseCode, JSONObject response) {

                            }

                            @Override
                            public void HandleResponseArray(int responseCode, JSONArray response) {
                                Logger.closeProgressDialog(PurchaseScreenActivityConfirmation.this);
                                // The profile refresh is started without waiting for it, so the
                                // result alert below appears independently of when or whether this
                                // request finishes.
                                API_Request.instance().getProfileDetails(new API_Response() {
                                    @Override
                                    public void HandleResponse(int responseCode, JSONObject response) {

                                    }

                                    @Override
                                    public void HandleResponseArray(int responseCode, JSONArray response) {
                                        // A null or empty profile array leaves the stored profile
                                        // unchanged.
                                        if(response == null || response.length() == 0){
                                            return;
                                        }
                                        try{
                                            JSONObject object = response.getJSONObject(0);
                                            String mailId = object.getString("email_id");
                                            String name = object.getString("first_name");
                                            // Only the last entry of the landline list is kept,
                                            // e.g. with two entries the one at index 1 is saved
                                            // with its expiry date.
                                            JSONArray array=object.getJSONArray("Local_landline_numbers");
                                            if(array!=null && array.length()>0) {
                                                // The stored number gets a "+" prefix, so "4420..."
                                                // is saved as "+4420...".
                                                AppPreferences.instance().saveLandlineNumber("+"+array.getJSONObject(array.length() - 1).getString("landline_number"));
                                                AppPreferences.instance().saveLandlineNumberExpiryDate(array.getJSONObject(array.length() - 1).getString("valid_upto"));
                                            }
                                            Logger.debug("Landline number=======:",""+AppPreferences.instance().getLandlineNumber());
                                            // The landline is saved before these keys are read, so
                                            // a missing image_name throws after the landline is
                                            // stored but before email, name and image URL are
                                            // saved.
                                            String url = object.getString("image_name");
                                            AppPreferences.instance().saveEmail(mailId);
                                            AppPreferences.instance().saveName(name);
                                            AppPreferences.instance().saveProfileUrl(url);

                                        } catch (JSONException e){
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void ErrorResponse(int responseCode, VolleyError error) {
                                        Logger.debug(TAG,"Profile Error "+error);
                                        Logger.displayVolleyError(error,PurchaseScreenActivityConfirmation.this);
                                    }
                                });
                                Log.d("purchase num response",""+response);
                                try {
                                    // The text of the first element's errmsg is shown as the
                                    // dialog message whatever it says; a missing key skips the
                                    // dialog and the activity stays open.
                                    JSONObject responseObj = response.getJSONObject(0);
                                    String responseMsg = responseObj.getString("errmsg");
                                    Logger.showAlertDialog(PurchaseScreenActivityConfirmation.this, mScreenName,responseMsg, new Logger.OnOptionClickListener() {
                                        @Override
                                        public void onPositiveSelected() {
                                            // Accepting the message marks the purchase as done and
                                            // closes the screen.
                                            sIsPurchaseSuccessful=true;
                                            finish();

                                        }

                                        @Override
                                        public void onNegativeSelected() {

                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void ErrorResponse(int responseCode, VolleyError error) {
                                // A failed request closes the progress dialog and shows the Volley
                                // error message; the screen stays open, so the user can try again.
                                Logger.closeProgressDialog(PurchaseScreenActivityConfirmation.this);
                                Log.d("purchase num error",""+error);
                                Logger.showAlert(PurchaseScreenActivityConfirmation.this, error.getMessage());
                            }
                        });
                    }

                    @Override
                    public void onNegativeSelected() {

                    }
                });
            }
        });


    }
   /*Control the toolbar menu items when they are clicked*/
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {

            // The up arrow closes this screen; the super call still runs for every item.
            if (item.getItemId() == android.R.id.home) {

                finish();
            }
            return super.onOptionsItemSelected(item);
        }

    @Override
    public void onClick(View v) {

    }


    @Override
    public void onFragmentInteraction(String message) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first after onCreate, so the stored access token is
        // refreshed each time the screen returns to the foreground.
        API_Request.instance().getAccessTokenID(new API_Response() {
            @Override
            public void HandleResponse(int responseCode, JSONObject response) {
                try{
                    if(response == null){
                        return;
                    }
                    if(response.toString().length() == 0){
                        return;
                    }
                    // The token is stored only when the response code is 1 and errcode parses to
                    // 0; any other combination keeps the previous token.
                    if(responseCode == 1){
                        // errcode arrives as a string; a non-numeric value throws
                        // NumberFormatException, which the general Exception catch below handles.
                        int errcode = Integer.parseInt(response.getString("errcode"));
                        if(errcode == 0){
                            JSONObject object = response.getJSONObject("tokenlist");
                            AppPreferences.instance().setAccessToken(object.getString("AccessTokenID"));
                        }
                    }
                } catch (JSONException e){
                    // Parsing failures are caught and dropped, so a malformed token response
                    // leaves the stored token as it was.
                    e.getMessage();
                } catch (NullPointerException en){
                    en.getMessage();
                } catch (Exception en){
                    en.getMessage();
                }
            }

            @Override
            public void HandleResponseArray(int responseCode, JSONArray response) {

            }

            @Override
            public void ErrorResponse(int responseCode, VolleyError error) {

            }
        });
    }
}
