/*
 * Collects card, billing and country details for a balance top-up, checks them, and sends them
 * through a two-step network flow that leads to the 3DS screen or the transaction result screen.
 * onCreate wires up the inputs: card-prefix matching in cardType and getCardDrawable drives the
 * brand icon, and the country spinner is filled from the same colon-separated R.array.country
 * entries that also give each country code by position. Confirming Next builds the shared mValues
 * body and calls accesstoken. The token handler saves the token and posts mValues for payment step
 * 1. ParseResponse then sorts the reply by errcode, reasonCode and decision, and hands the stored
 * response fields to the next activity. One progress dialog spans both requests.
 */
package com.cyvivan.calling;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;
import com.cyvivan.calling.common.api.API_Request;
import com.cyvivan.calling.common.api.API_Response;
import com.cyvivan.calling.common.api.EmailValidator;
import com.cyvivan.calling.common.api.FlagsUtils;
import com.cyvivan.calling.common.api.Logger;
import com.cyvivan.calling.common.api.model.FlagModel;
import com.cyvivan.calling.common.api.preferences.AppPreferences;
import com.cyvivan.calling.common.api.views.Button_Lota_Regular;
import com.cyvivan.calling.utils.DateValidator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentMethodActivity extends AppCompatActivity implements API_Constant {

    private String TAG = PaymentMethodActivity.class.getSimpleName();

    /**
     * Form inputs. Their trimmed text is copied into the mStr fields only when the user confirms
     * Next, so those fields hold the last submitted values, not live text.
     */
    private EditText mAddress,mCardNumber,mCvcNumber,mFName,mEmail,mCity,mMonth,mYear,mZipCode;
    private String productId;
    public RelativeLayout mCardModeRelative;
    private Button_Lota_Regular mNext;
    private String mstrZipCode,mStrAddress,mStrCardNumber,mStrCvcNumber,mStrEmail,mStrMonth,mStrYear,mStrFName,mStrCity,mStrCountry;
    /**
     * Fields copied from an accepted step 1 response, plus a fresh random token.
     * callPayment_ThreeDSActivity reads them right after ParseResponse fills them.
     */
    private String mResp_MerchantRefCode,mResp_ReasonCode,mResp_Description,mResp_Decision,mResp_AcsURL,mResp_PaReq,mResp_PaSubscribtion,mToken;
    private ProgressDialog mProgress;
    /**
     * Request body shared by the Next handler, ParseResponseAcessToken and
     * callPayment_ThreeDSActivity. It is one instance for the life of the activity, so each new
     * submission overwrites the same keys with put.
     */
    private JSONObject mValues;
    private TextView mAutoTopUpDescTv;
    private SwitchCompat mEnableAutoRenew;
    private ImageView mCardTypeIv;
    private Spinner mCountrySpinner;
    /**
     * Sent as "save_card". It starts at 1, and each tap on mSaveCardIv flips it between 1 and 0
     * and swaps the icon to match.
     */
    private int mSaveCard = 1;
    /**
     * Passed both to PaymentProcess_Step_1 and to the 3DS screen. onCreate overwrites it with the
     * "currency" extra, so a missing extra leaves it null rather than "2".
     */
    private String prodid="2";//Default currency
    /**
     * Read from preferences once, when the activity object is built, before onCreate runs.
     */
    private String mSelectedCountry = AppPreferences.instance().getCurrencyCode();
    private ImageView mSaveCardIv;
    /**
     * Filled from the "extra_param_1" int extra and sent as "amount". It is 0 when that extra is
     * absent.
     */
    private int mStrAmount;
    private List<FlagModel> mCountryNameList;

    /**
     * Get Flag for Every countries
     */
    public static List<FlagModel> getAllCountryListFlag(Context context) {
        // Each entry of R.array.country must split on ":" into at least four fields. Field 0 is
        // used as the code for the flag lookup, and field 1 is the display name also used by
        // getStringFromResource. An entry with fewer fields, or a field 2 shorter than two
        // characters, throws and ends the whole load.
        List<FlagModel> flagList = new ArrayList<>();
        String[] countryStringArray = context.getResources().getStringArray(R.array.country);
        for (int i = 0; i < countryStringArray.length; i++) {
            String[] valueArray = countryStringArray[i].split(":");
            FlagModel flagModel = new FlagModel(
                    valueArray[1],
                    null,
                    // Strip the first and last character
                    valueArray[2].substring(1, valueArray[2].length() - 1),
                    FlagsUtils.GetCountryFlag_(context, valueArray[0]),
                    valueArray[0],
                    valueArray[3]
            );
            flagList.add(flagModel);
        }
        return flagList;
    }


    /**
     * Prefixes are tested in order and the first match wins. For example "4111..." is Visa,
     * "5500..." is MC, "6011..." is Discover and "3530..." is JCB. An empty or unmatched number
     * gives "others". A null number throws inside the try, so it also gives "others".
     */
    public static String cardType(String cardNo) {
        try {
            //finding card type
            String cardType = "others";
            if (cardNo.startsWith("4")) {
                cardType = "Visa";
            } else if (cardNo.startsWith("51") || cardNo.startsWith("52")
                    || cardNo.startsWith("53") || cardNo.startsWith("54")
                    || cardNo.startsWith("55")) {
                //mastercard range:from 5100 0000 0000 0000 to 5599 9999 9999 9999
                cardType = "MC";
            } else if (cardNo.startsWith("34") || cardNo.startsWith("37")) {
                cardType = "AMEX";
            } else if (cardNo.startsWith("6304") || cardNo.startsWith("6706")
                    || cardNo.startsWith("6771")) {
                cardType = "Laser";
            } else if (cardNo.startsWith("300") || cardNo.startsWith("301")
                    || cardNo.startsWith("302") || cardNo.startsWith("303")
                    || cardNo.startsWith("304") || cardNo.startsWith("305")
                    || cardNo.startsWith("36") || cardNo.startsWith("38")) {
                cardType = "Diners";
            } else if (cardNo.startsWith("633110") || cardNo.startsWith("633312")
                    || cardNo.startsWith("633304") || cardNo.startsWith("633303")
                    || cardNo.startsWith("633301") || cardNo.startsWith("633300")) {
                cardType = "Switch";
            } else if (cardNo.startsWith("6011") || cardNo.startsWith("644")
                    || cardNo.startsWith("645") || cardNo.startsWith("646")
                    || cardNo.startsWith("647") || cardNo.startsWith("648")
                    || cardNo.startsWith("649") || cardNo.startsWith("65")) {
                cardType = "Discover";
            } else if (cardNo.startsWith("3528") || cardNo.startsWith("3529")
                    || cardNo.startsWith("353") || cardNo.startsWith("354")
                    || cardNo.startsWith("355") || cardNo.startsWith("356")
                    || cardNo.startsWith("357") || cardNo.startsWith("358")
                    || cardNo.startsWith("1800") || cardNo.startsWith("2131")) {
                cardType = "JCB";
            } else {
                cardType = "others";
            }

            return cardType;

        }catch (Exception e){
            e.printStackTrace();
        }

        return "others";
    }

    /**
     * Turns the brand from cardType into an icon. AMEX, Laser and Switch share the generic others
     * drawable with unmatched numbers, so only Visa, MC, Diners, Discover and JCB get their own
     * images.
     */
    public static int getCardDrawable(String cardCode)
    {
        switch (PaymentMethodActivity.cardType(cardCode))
        {
            case "Visa":
                return R.drawable.visa;

            case "MC":
                return R.drawable.master;

            case "AMEX":
                return R.drawable.others;

            case "Laser":
                return R.drawable.others;

            case "Diners":
                return R.drawable.diners_club;

            case "Switch":
                return R.drawable.others;

            case "Discover":
                return R.drawable.discover;

            case "JCB":
                return R.drawable.jcb;

                default:
                    return R.drawable.others;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /******************************************
         Change Status bar color
         *******************************************/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this,R.color.colorPrimary));
        }


        //Default Close the keyboard
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);


        setContentView(R.layout.activity_payment_method);
        // The dialog cannot be cancelled by back or by an outside touch. It is dismissed only by
        // the network handlers or by onPause.
        mProgress = new ProgressDialog(PaymentMethodActivity.this);
        mProgress.setMessage("Validating...");
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);

        if(getIntent()!=null){
            // Missing extras fall back as follows: the amount to 0, the product id to "1" (from
            // the int default 1), and prodid to null.
            mStrAmount = getIntent().getIntExtra("extra_param_1",0);
            prodid = getIntent().getStringExtra("currency");
            productId = String.valueOf(getIntent().getIntExtra("product_id",1));
        }
        Logger.debug(TAG, "productId ds " + productId);
        //Get Country list with flags
        mCountryNameList = AppController.getInstance().getCountryList();
        mValues = new JSONObject();
        mCardModeRelative = findViewById(R.id.activity_payment_method_card_relative_layout);

        /*******************************************
         Support Action Bar
         ******************************************/

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setVisibility(View.VISIBLE);
        toolbar_title.setText(getString(R.string.add_balance_text));
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        mAutoTopUpDescTv = findViewById(R.id.auto_renew_txt);
        mEnableAutoRenew = findViewById(R.id.enable_auto_renew_toggle);
        mSaveCardIv = findViewById(R.id.save_card);
        mCardNumber = findViewById(R.id.activity_payment_method_card);
        mCvcNumber = findViewById(R.id.activity_payment_method_cvc);
        mFName = findViewById(R.id.activity_payment_method_fname);
        mEmail = findViewById(R.id.activity_payment_method_email);
        mMonth = findViewById(R.id.month_et);
        mYear = findViewById(R.id.year_et);
        mAddress = findViewById(R.id.activity_payment_method_address);
        mCity = findViewById(R.id.activity_payment_method_city);
        mZipCode = findViewById(R.id.activity_payment_method_zipy);
        mCardTypeIv = findViewById(R.id.card_type);

        //Country Spinner Init
        mCountrySpinner = findViewById(R.id.activity_payment_method_country);
        // Spinner labels are field 1 of each R.array.country entry, in resource order. Because of
        // that, spinner position i matches index i of
        // getCountryCodeBasedOnSelectedCountryPosition.
        String[] values = getStringFromResource();
        final ArrayAdapter<String> topUpActivityAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, values);

        findViewById(R.id.countries_dropdown).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dropdown area only forwards its click to the spinner, so tapping anywhere on
                // it opens the country list.
                mCountrySpinner.performClick();
            }
        });

        {
            // The preference is forced to true on every creation, matching the toggle being
            // checked below. setChecked runs before the listener is attached, so this first change
            // does not go through the listener.
            AppPreferences.instance().setIsCheckboxAutorenewSucess(true);
            //Reset Autorenew button changed state
            mEnableAutoRenew.setChecked(true);

            mEnableAutoRenew.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Mirrors the toggle state into the preference that is later logged when Next
                    // is confirmed.
                    if(mEnableAutoRenew.isChecked()) {
                        AppPreferences.instance().setIsCheckboxAutorenewSucess(true);

                    }else{
                        AppPreferences.instance().setIsCheckboxAutorenewSucess(false);
                    }
                }
            });

            mAutoTopUpDescTv.setText("Whenever your balance drops below " + AppPreferences.instance().getCurrencySymbol() + "2 ," +
                    "your account will be automatically topped up with the selected amount");

            mCardNumber.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // onTextChanged runs before afterTextChanged, so each edit first resets the
                    // icon to the scan image. afterTextChanged then replaces it with a brand icon
                    // only at 16 or more characters. A 15-character number, for example, keeps the
                    // scan image.
                    setCardTypeImage(R.drawable.scan);
                }

                @Override
                public void afterTextChanged(Editable s) {
                    //Show the card brand once enough digits are entered
                    if (s.length() >= 16) {
                        setCardTypeImage(getCardDrawable(mCardNumber.getText().toString().trim()));
                    }
                }
            });

        }

        topUpActivityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mCountrySpinner.setAdapter(topUpActivityAdapter);

        String   countryCodes[] = PaymentMethodActivity.this.getResources().getStringArray(R.array.country);

        int position = 0 ;
        List<FlagModel> countryNameList = getAllCountryListFlag(PaymentMethodActivity.this);

        // Finds the first entry whose code equals the stored country code. If none matches,
        // position stays 0 and the first country is preselected.
        for(int i=0;i<countryNameList.size();i++)
        {

            FlagModel flagModel_user = countryNameList.get(i);

            if(flagModel_user.getCountryCode().equals(AppPreferences.instance().getCountryCode()))
            {
                position=i;
                break;
            }

        }

        mCountrySpinner.setSelection(position);

        // countryNameList.get(position) throws if the country array is empty, so at least one
        // entry must exist here.
        Logger.debug(TAG, "Country selection  AppPreferences.instance().getCountryCode() " + countryNameList.get(position).getCountryCode());
        Logger.debug(TAG, "Country selection position1   " + position);

        Logger.debug(TAG, "Country selection AppPreferences.instance().getCountryCode() 111111111 " + AppPreferences.instance().getCountryCode());


        // The prompt text comes from preferences rather than a string resource.
        mCountrySpinner.setPrompt(AppPreferences.instance().getTopupcountry());

        //call the next button
        mNext = (Button_Lota_Regular) findViewById(R.id.activity_payment_method_next);

        mMonth.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Once two month characters are typed, focus moves to the year field. The month
                // itself is range-checked only on submit.
                if (mMonth.getText().toString().trim().length() == 2) {

                    mYear.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mSaveCardIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSaveCard == 0) {
                    // The image shown always reflects the new mSaveCard value: save_card for 1,
                    // circle for 0.
                    mSaveCardIv.setImageDrawable(getResources().getDrawable(R.drawable.save_card));
                    mSaveCard = 1;
                } else {
                    mSaveCardIv.setImageDrawable(getResources().getDrawable(R.drawable.circle));
                    mSaveCard = 0;
                }
            }
        });

        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is read or sent until the user picks Proceed. Cancel does nothing and
                // leaves the form as it is.
                Logger.showDialog(PaymentMethodActivity.this, "Top Up", "Do you want to proceed and make the top up ?", "Proceed", "Cancel", new Logger.OnOptionClickListener() {

                    @Override
                    public void onPositiveSelected() {
                        try {
                            Logger.debug(TAG, " Auto top up status  " + AppPreferences.instance().getIsCheckboxAutorenewSucess());

                            //Filtering the values from the edittext at time of next button click
                            mStrCardNumber = mCardNumber.getText().toString().trim();
                            // All whitespace is removed so that the length checks and the prefix
                            // matching see digits only. For example "4111 1111 1111 1111" becomes
                            // 16 characters.
                            mStrCardNumber = mStrCardNumber.replaceAll("\\s+", "");
                            mStrCvcNumber = mCvcNumber.getText().toString().trim();
                            mStrFName = mFName.getText().toString().trim();
                            mStrEmail = mEmail.getText().toString().trim();
                            mStrAddress = mAddress.getText().toString().trim();
                            mStrCity = mCity.getText().toString().trim();
                            mstrZipCode = mZipCode.getText().toString().trim();
                            mStrMonth = mMonth.getText().toString().trim();
                            mStrYear = mYear.getText().toString().trim();

                            // The label "United Kingdom" maps to "uk". Any other label uses field
                            // 0 of the entry at the same spinner position. For a label "X" with
                            // code "y", mStrCountry becomes "X , y".
                            String countrycode  =  mCountrySpinner.getSelectedItem().toString().trim().equals("United Kingdom") ? "uk" :getCountryCodeBasedOnSelectedCountryPosition()[mCountrySpinner.getSelectedItemPosition()];
                            mStrCountry = mCountrySpinner.getSelectedItem().toString().trim()+" , "+countrycode;

                            //Some Validation
                            if (mStrFName.length() == 0) {

                                Logger.showAlert(PaymentMethodActivity.this, "Enter Name");
                            } else if (mStrCardNumber.length() < 13 || mStrCardNumber.length() > 16) {

                                Logger.showAlert(PaymentMethodActivity.this, "Enter Valid Card Number");

                            } else if ((mStrMonth.length() == 0) || !(Integer.valueOf(mStrMonth) >= 1 && Integer.valueOf(mStrMonth) <= 12)) {
                                Logger.showAlert(PaymentMethodActivity.this, "Enter Valid Month");
                            } else if (mStrYear.length() == 0 || !(Integer.valueOf(mStrYear) >= Calendar.getInstance().get(Calendar.YEAR) && Integer.valueOf(mStrYear) <= Calendar.getInstance().get(Calendar.YEAR) + 20)) {
                                Logger.showAlert(PaymentMethodActivity.this, "Enter Valid Year");
                            } else if (!DateValidator.isValid(mStrMonth,mStrYear)) {
                                Logger.showAlert(PaymentMethodActivity.this, "Enter Valid Card Expiry Date ");
                            } else if (mStrCvcNumber.length() < 3) {
                                Logger.showAlert(PaymentMethodActivity.this, "Enter Valid CVV Number");
                            } else if (mStrAddress.length() == 0) {

                                Logger.showAlert(PaymentMethodActivity.this, "Enter Address");

                            } else if (mstrZipCode.length() == 0) {

                                Logger.showAlert(PaymentMethodActivity.this, "Enter Post code");

                            } else if (mStrCity.length() == 0) {
                                Logger.showAlert(PaymentMethodActivity.this, "Enter City Name");
                            } else if (mStrEmail.length() == 0) {
                                Logger.showAlert(PaymentMethodActivity.this, "Enter  Email Address");
                            } else if (!EmailValidator.isEmailValid(mStrEmail)) {
                                Logger.showAlert(PaymentMethodActivity.this, "Enter Valid Email Address");
                            } else if (mStrCountry.length() == 0) {
                                Logger.showAlert(PaymentMethodActivity.this, "Select Country ");
                                mCountrySpinner.setFocusableInTouchMode(true);
                            } else if (!Logger.performCardValidation(mStrCardNumber)) {
                                Logger.showAlert(PaymentMethodActivity.this, "Enter Valid Card Number");
                            } else {
                                // The site and app codes come from preferences. Each put replaces
                                // the value left by any earlier submission, because mValues is
                                // shared.
                                mValues.put("siteCode", AppPreferences.instance().getTopupsitecode());
                                mValues.put("appCode", AppPreferences.instance().getTopupappcode());
                                mValues.put("ccno", mStrCardNumber);
                                mValues.put("cvv", mStrCvcNumber);
                                // cardType is applied to the space-free number, so the brand sent
                                // matches the prefixes actually entered.
                                mValues.put("cctype", cardType(mStrCardNumber));
                                Logger.Print(" Card Type = = = > ", cardType(mStrCardNumber));
                                mValues.put("firstName", mStrFName);
                                mValues.put("lastName", mStrFName);
                                mValues.put("email", mStrEmail);
                                mValues.put("streetName", mStrAddress);
                                mValues.put("city", mStrCity);
                                mValues.put("postcode", mstrZipCode);
                                // Year and month are joined, with a single-digit month padded:
                                // "2027" and "09" or "9" both give "202709".
                                mValues.put("expDate", mStrYear + (mStrMonth.length() == 1 ? "0" + mStrMonth : mStrMonth));
                                mValues.put("country", mStrCountry);
                                // amount is put as an int. callPayment_ThreeDSActivity later sends
                                // it to the next screen as a string.
                                mValues.put("amount", mStrAmount);
                                mValues.put("save_card", mSaveCard);

                                // All of mValues must be filled before this call, because the
                                // token callback serialises it for payment step 1.
                                accesstoken();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }

                    @Override
                    public void onNegativeSelected() {

                    }
                });

            }
        });
    }

    private void setCardTypeImage(int resourceId)
    {
        // Any resource id works here. Callers pass either the scan drawable or a value from
        // getCardDrawable.
        mCardTypeIv.setImageDrawable(getResources().getDrawable(resourceId));
    }


    public void ShowToast(String toast) {
        try {
            // Any exception from building or showing the toast is caught and printed, so callers
            // never see it.
            Toast.makeText(PaymentMethodActivity.this, toast, Toast.LENGTH_SHORT).show();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onClickBack(View view) {
        back();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is reported as handled by returning true. Only the home arrow acts,
        // closing the screen via back.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                back();
                break;
        }
        return true;
    }

    private String[] getStringFromResource() {
        String[] countryStringArray = getResources().getStringArray(R.array.country);
        String[] countryArrayFromResources = new String[countryStringArray.length];
        for (int countryResource = 0; countryResource < countryStringArray.length; countryResource++) {
            String[] valueArray =
                    countryStringArray[countryResource].split(":");
            countryArrayFromResources[countryResource] = valueArray[1];
        }
        return countryArrayFromResources;
    }

    private String[] getCountryCodeBasedOnSelectedCountryPosition() {
        // Returns field 0 of each R.array.country entry, indexed the same way as the spinner
        // labels from getStringFromResource.
        String[] countryStringArray = getResources().getStringArray(R.array.country);
        String[] countryCodeArray = new String[countryStringArray.length];
        for (int countryResource = 0; countryResource < countryStringArray.length; countryResource++) {
            String[] valueArray =countryStringArray[countryResource].split(":");
            countryCodeArray[countryResource] = valueArray[0];
        }
        return countryCodeArray;
    }

    public String getSiteCode() {
        // Each entry of R.array.getcourrencynames is expected to be comma-separated, and the part
        // after the first comma is returned. With currency code "AAA", an entry "AAA,12" gives
        // "12". The match uses contains, so the code may appear anywhere in the entry.
        String[] siteCode = getResources().getStringArray(R.array.getcourrencynames);
        String siteCodeForTheSelectedCurrencyCode="   ";
        ArrayList<String> siteCodeFilter = new ArrayList(Arrays.asList(siteCode));
        for (String selectedCurrencyCode : siteCodeFilter) {
            if (selectedCurrencyCode.contains(AppPreferences.instance().getCurrencyCode())) {
                siteCodeForTheSelectedCurrencyCode = selectedCurrencyCode.split(",")[1];
                return siteCodeForTheSelectedCurrencyCode;
            }
        }
        // With no match, the fallback is the second field of the entry at index 1. This throws if
        // the array has fewer than two entries or that entry has no comma. The "   " initial value
        // is never returned.
        return siteCodeFilter.get(1).split(",")[1];
    }

    public void back() {
        // finish is the only way out, used by the back key, the home arrow and onClickBack alike.
        finish();

    }

    @Override
    public void onBackPressed() {
        back();
    }


    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The CVV is cleared each time the screen comes to the foreground, so it has to be
            // typed again after leaving the app.
            mCvcNumber.setText("");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The progress dialog shown here is dismissed in ErrorResponse, in ParseResponse, on a
     * non-zero access token errcode, or in onPause.
     */
    public void accesstoken() {

        // The dialog stays up across both requests. It is dismissed only at the points listed
        // above.
        mProgress.show();
        API_Request.instance().getAccessTokenID(new API_Response() {
            @Override
            public void ErrorResponse(int errorId, VolleyError error) {
                // On a network error the dialog is dismissed without an alert, and the form stays
                // filled for another try.
                if (mProgress.isShowing())
                    mProgress.dismiss();

            }

            @Override
            public void HandleResponse(int id, JSONObject response) {
                Log.d(TAG, "Response code callingcardCharging       " + id);
                // The handler is given the request id so that ParseResponseAcessToken can check
                // that the reply belongs to the token request (id 1).
                ParseResponseAcessToken(id, response);

            }

            @Override
            public void HandleResponseArray(int id, JSONArray jArray) {

            }
        });

    }

    public void ParseResponseAcessToken(int id, JSONObject response) {
        // Only a non-null reply with id 1 is handled. errcode is parsed as an integer from a
        // string, so a missing or non-numeric value throws into the catch below.
        if (response != null && id == 1) {
            try {
                if (Integer.parseInt(response.getString("errcode")) == 0) {

                    // response now points at the inner tokenlist object. The errmsg lookup in the
                    // else branch still uses the outer reply, because it runs only when this line
                    // does not.
                    response = response.getJSONObject("tokenlist");
                    AppPreferences.instance().setAccessToken(response.getString("AccessTokenID"));

                    Logger.debug(TAG, "11Card details   Card " + prodid);

                    // The body is mValues serialised at this moment. prodid goes alongside it as a
                    // separate argument.
                    API_Request.instance().PaymentProcess_Step_1(String.valueOf(mValues), prodid, new API_Response() {
                        @Override
                        public void ErrorResponse(int errorId, VolleyError error) {
                            Logger.debug(TAG, "response payment Error code");
                            if (mProgress.isShowing())
                                mProgress.dismiss();

                        }

                        @Override
                        public void HandleResponse(int id, JSONObject response) {
                            Logger.debug(TAG, "response payment JSONObject code");
                            // The JSON object is turned into a string here and parsed again in
                            // ParseResponse. The id is passed on unchanged, and ParseResponse acts
                            // only on 101.
                            ParseResponse(id, String.valueOf(response));


                        }

                        @Override
                        public void HandleResponseArray(int id, JSONArray jArray) {
                            Logger.debug(TAG, "response payment JSONArray code");

                        }
                    });


                } else {
                    Logger.debug(TAG, "NO ACCESSTOKEN   ");
                    if (mProgress.isShowing())
                        mProgress.dismiss();
                    Logger.showAlert(PaymentMethodActivity.this, response.optString("errmsg", getString(R.string.failure)));
                }


            } catch (Exception e) {

                // Parsing failures are only logged here. The dialog is not dismissed on this path.
                Logger.Print(TAG, e.getMessage());
            }
        }
    }

    public void ParseResponse(int id, String response) {
        Logger.Print(TAG, " Step - RESPONSE " + response);
        // Dismissed before any branch, so each outcome, including an id other than 101, leaves no
        // dialog showing.
        if (mProgress.isShowing())
            mProgress.dismiss();
        if (id == 101) {
            try {
                if (response != null) {
                    JSONObject jsonObject = new JSONObject(response);
                    // There are four outcomes. errcode 0 with reasonCode "475" and decision
                    // "ENROLLED" opens the 3DS screen with calldcprocess false. errcode 0 with
                    // "100" and "ACCEPT" opens it with true. errcode -1 opens the failure screen
                    // with errmsg. Anything else is shown in an alert and logged. A non-numeric errcode or a
                    // missing key throws, and the exception is logged.
                    if (Integer.parseInt(jsonObject.getString("errcode")) == 0 && jsonObject.getString("reasonCode").equals("475") && jsonObject.getString("decision").equals("ENROLLED")) {
                        mResp_MerchantRefCode = jsonObject.getString("merchantRefCode");
                        mResp_ReasonCode = jsonObject.getString("reasonCode");
                        mResp_Description = jsonObject.getString("description");
                        mResp_Decision = jsonObject.getString("decision");
                        mResp_AcsURL = jsonObject.getString("acsURL");
                        mResp_PaReq = jsonObject.getString("paReq");
                        mResp_PaSubscribtion = jsonObject.getString("subscriptionId");
                        //Token value
                        mToken = UUID.randomUUID().toString().trim();

                        callPayment_ThreeDSActivity(false);//Static value for result
                    } else if (Integer.parseInt(jsonObject.getString("errcode")) == 0 && jsonObject.getString("reasonCode").equals("100") && jsonObject.getString("decision").equals("ACCEPT")) {
                        mResp_MerchantRefCode = jsonObject.getString("merchantRefCode");
                        mResp_ReasonCode = jsonObject.getString("reasonCode");
                        mResp_Description = jsonObject.getString("description");
                        mResp_Decision = jsonObject.getString("decision");
                        mResp_AcsURL = jsonObject.getString("acsURL");
                        mResp_PaReq = jsonObject.getString("paReq");
                        mResp_PaSubscribtion = jsonObject.getString("subscriptionId");
                        //Token value
                        mToken = UUID.randomUUID().toString().trim();

                        callPayment_ThreeDSActivity(true);//Static value for result
                    } else if (Integer.parseInt(jsonObject.getString("errcode")) == -1) {
                        String errorCode = jsonObject.getString("errcode");
                        String errMesssage = jsonObject.getString("errmsg");

                        Logger.Print(TAG, errorCode + " - - - " + errMesssage);

                        Intent intent = new Intent(PaymentMethodActivity.this,TransactionResponseActivity.class);
                        intent.putExtra("result",getString(R.string.failure));
                        intent.putExtra("transaction_msg",errMesssage);
                        startActivity(intent);
                        // finish after startActivity means that back from the result screen does
                        // not return to this form.
                        finish();
                    } else {
                        Logger.showAlert(PaymentMethodActivity.this, jsonObject.optString("errmsg", getString(R.string.failure)));
                        Logger.Print(TAG, jsonObject.getString("errcode") + " - - - " + jsonObject.getString("errmsg"));
                    }
                } else {

                    Logger.Print(TAG, "NULL Response");
                }


            } catch (Exception exception) {
                Logger.Print(TAG, exception.getMessage());
            }

        }


    }

    /**
     * forDC is true only for the reasonCode "100" / "ACCEPT" case. The card details go on as the
     * serialised mValues, so they match what was sent in step 1.
     */
    private void callPayment_ThreeDSActivity(boolean forDC) {
        Intent intent = new Intent(PaymentMethodActivity.this, Payment_ThreeDSActivity.class);
        intent.putExtra("calldcprocess",forDC);
        intent.putExtra("md", mResp_MerchantRefCode);
        intent.putExtra("url", mResp_AcsURL);
        intent.putExtra("pareg", mResp_PaReq);
        intent.putExtra("token", mToken);
        intent.putExtra("carddetails", String.valueOf(mValues));
        intent.putExtra("subscribtionId", mResp_PaSubscribtion);
        intent.putExtra("currency", prodid);
        intent.putExtra("product_id", productId);
        intent.putExtra("firstName",mStrFName);
        // lastName gets mStrFName, the same value that was put in mValues for lastName.
        intent.putExtra("lastName",mStrFName);
        intent.putExtra("email",mStrEmail);
        // The amount travels as a string here, while it was an int inside mValues.
        intent.putExtra("amount",String.valueOf(mStrAmount));

        startActivity(intent);
        // This screen is removed from the back stack once the 3DS screen starts.
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No request codes are handled here. Results go straight to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // mProgress is null only if onCreate has not yet created it. Dismissing here keeps the
        // dialog from staying attached after the activity leaves the foreground, and it also hides
        // any pending progress.
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
        }
    }
}
