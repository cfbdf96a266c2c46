/*
 * Shows calling rates and bundles for one country, which arrives as a FlagModel under the intent
 * extra "extra_param_1". onCreate fills the rate header from the local database using the
 * country's digit code, and, when online, requests an access token. A successful token response
 * (errcode 0) stores the token and then starts two requests: the country's bundle list and a rate
 * comparison. Every array response from those requests, and from the bundle payment request, goes
 * through ParseResponse, which branches on the request type: 21 fills the bundle list, 22 shows
 * the purchase outcome and 28 fills and reveals the comparison lists. The follow-up requests read
 * countryCodeStr and arraylist, which onCreate assigns only after calling accesstoken(), so they
 * rely on the token response arriving after onCreate has finished.
 */
package com.cyvivan.calling;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.ArrayMap;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.cyvivan.calling.adapter.ImageListAdapter;
import com.cyvivan.calling.adapter.MoneyAdapterOLD;
import com.cyvivan.calling.common.api.API_Request;
import com.cyvivan.calling.common.api.API_Response;
import com.cyvivan.calling.common.api.Logger;
import com.cyvivan.calling.common.api.model.FlagModel;
import com.cyvivan.calling.common.api.model.RatesDisplayModel;
import com.cyvivan.calling.common.api.preferences.AppPreferences;
import com.cyvivan.calling.database.DataBase;
import com.cyvivan.calling.utils.ImageLoaderList;
import com.cyvivan.calling.utils.NetworkDetailsProvider;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RateListIndividualActivity extends AppCompatActivity implements
		API_Constant  {
	public static   String ACCESSTOKENCALLING;
	/**
	 * Adapter for the comparison operator rows, rebuilt on each type 28 response.
	 */
	private MoneyAdapterOLD mAdapterDisplay;
	private JSONObject jsonObject;
	private String TAG = RateListIndividualActivity.class.getSimpleName();
	private RecyclerView mBundlesRecyclerView;
	private LinearLayoutManager mLinearLayoutManager;
	private ImageListAdapter mImageListAdapter;
	/**
	 * Bundle rows for the list, one map per bundle with keys countryName, bundleCode,
	 * bundle_price, bundleCall, bundleid and image_path; type 21 responses append to it and it is
	 * never cleared.
	 */
	private ArrayList<HashMap<String, String>> arraylist;
	private ImageLoaderList imageLoader;
	/**
	 * Country passed in by the caller; onCreate reads its fields without a null check, so the
	 * extra must be present.
	 */
	private FlagModel list;
	private ImageView countryImageView;
	private ImageView countryImageVIewBundles;
	private TextView mCountryName, mCountryCode, mCountrynameDisplay;
	private TextView ratesCountryName, ratesCountryCost,ratesCountrySmsText, ratesCountrySmsCOst, ratesCountryMobileCost, ratesCountryMobileText;
	private TextView mCountryNameTv, mCountryCodeTv, mCountryLandlineCostTv, mCountryMobileCostTv, mCountrySmsCostTv,mCountrynameDisplay1;
	private ListView mListviewDisplayRates,mListviewDisplayRates2;
	private String countrycode;
	private JSONObject mJSONObject;
	private TextView countryNameBundle,mCompareTextview;
	/**
	 * Read by the pay dialog and by the type 22 balance check; no code in this class assigns them,
	 * so the null check on bundlePrice decides whether the balance test runs.
	 */
	private String bundlePrice, bundleId, bundleName;
	private NetworkDetailsProvider mNetworkDetailsProvider;

	private LinearLayout mLinearLayoutDisplayCountryHeader;
	/**
	 * Numeric dialling code of the country, used as the key for the database lookup and for both
	 * the bundle and the comparison requests.
	 */
	private String countryCodeStr = "";
	/**
	 * Comparison rows (operator, mobile rate) taken from type 28 responses; a row is appended for
	 * every element whose errcode is 0.
	 */
	private ArrayList<RatesDisplayModel> amountArrayFinal = new ArrayList<RatesDisplayModel>();
	/**
	 * Holds the comparison terms text, one entry per type 28 response, shown in the second list.
	 */
	private ArrayList<String> amountArrayFinal2 = new ArrayList<String>();
	private LinearLayout mBundleDetailsLayout;
	private TextView mBundleCountryNameTv;
	private TextView mBundlePriceValue;
	private TextView mBundleminutesName;
	private TextView mBundleminutestext;
	private Button mBundlePayButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setStatusBarColor exists only from API 21, hence the version guard.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			// Status bar color
			Window window = getWindow();
			// The status bar colour only takes effect when the window draws the system bar
			// background and the translucent status flag is off.
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(ContextCompat.getColor(this,R.color.colorPrimary));
		}

		setContentView(R.layout.activity_rates_list_individual);
		imageLoader = new ImageLoaderList(getApplicationContext());
		mNetworkDetailsProvider = new NetworkDetailsProvider();
		mBundlesRecyclerView = (RecyclerView) findViewById(R.id.bundles_recyclerview);
		mLinearLayoutManager = new LinearLayoutManager(RateListIndividualActivity.this);
		mBundlesRecyclerView.setLayoutManager(mLinearLayoutManager);

		mCompareTextview = (TextView) findViewById(R.id.country_name_rates_text_sms1234);
		// Comparison title stays hidden until a usable type 28 response reveals it.
		mCompareTextview.setVisibility(View.GONE);
		countryImageView = (ImageView) findViewById(R.id.imageview_country);
		mCountryName = (TextView) findViewById(R.id.country_name);
		countryNameBundle = (TextView) findViewById(R.id.country_namee);
		mCountryCode = (TextView) findViewById(R.id.country_code);
		mCountrynameDisplay = (TextView) findViewById(R.id.country_name_display);
		mCountrynameDisplay1 = (TextView) findViewById(R.id.country_name_display1);
		mListviewDisplayRates = (ListView) findViewById(R.id.listview_displayrates);
		mListviewDisplayRates2 = (ListView) findViewById(R.id.listview_displayrates2);
		/**
		 * Rates comparision header fields
		 */
		mLinearLayoutDisplayCountryHeader = (LinearLayout) findViewById(R.id.layout_headercountry);
		// Hidden for the same reason; the type 28 branch of ParseResponse makes it visible.
		mLinearLayoutDisplayCountryHeader.setVisibility(View.GONE);
		mCountryNameTv = (TextView) findViewById(R.id.country_name_tv);
		mCountryCodeTv = (TextView) findViewById(R.id.country_code_tv);
		mCountryMobileCostTv = (TextView) findViewById(R.id.mobile_cost);
		mCountryLandlineCostTv = (TextView) findViewById(R.id.landline_cost);
		mCountrySmsCostTv = (TextView) findViewById(R.id.sms_cost);
		mCompareTextview.setTypeface(null, Typeface.BOLD);

		/**
		 * bundle detail view
		 */
		mBundleDetailsLayout=(LinearLayout)findViewById(R.id.bundle_cardview_layout);
		mBundleDetailsLayout.setVisibility(View.GONE);
		mBundleCountryNameTv = (TextView) findViewById(R.id.bundle_country_name);
		mBundlePayButton =(Button)findViewById(R.id.bundle_pay_button);
		mBundlePriceValue = (TextView) findViewById(R.id.bundle_price_value);
		mBundleminutesName = (TextView) findViewById(R.id.bundle_call_minutes_value);
		mBundleminutestext = (TextView) findViewById(R.id.bundle_code_value);
		countryImageVIewBundles = (ImageView) findViewById(R.id.image_country);

		ratesCountryName = (TextView) findViewById(R.id.country_name_rates_text);
		ratesCountryCost = (TextView) findViewById(R.id.country_name_rates);
		ratesCountryMobileText = (TextView) findViewById(R.id.country_name_rates_text_mobile);
		ratesCountryMobileCost = (TextView) findViewById(R.id.country_name_rates_mobile);
		ratesCountrySmsText = (TextView) findViewById(R.id.country_name_rates_text_sms);
		ratesCountrySmsCOst = (TextView) findViewById(R.id.country_name_rates_sme);

		/**
		 * AccessToken first; on success it loads the bundle list and rates comparison
		 */
		if(mNetworkDetailsProvider.isConnectingToInternet()) {
			accesstoken();
		}
		arraylist = new ArrayList<>();
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		TextView toolBarTextView = (TextView) toolbar
				.findViewById(R.id.toolbar_title);
		toolBarTextView.setVisibility(View.VISIBLE);
		toolBarTextView.setText(getString(R.string.rates_text));
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setDisplayHomeAsUpEnabled(true);
		}

		/**
		 * Country selected in the list is passed in the intent extras
		 */
		if (getIntent().getExtras() != null) {
			list = (FlagModel) getIntent().getExtras().getSerializable(
					"extra_param_1");
			Log.d(TAG, "checking bun " + list);
		}

		/**
		 * Getting information from list
		 */
		String countryName = list.getCountryName();
		countrycode = list.getCountryCode();
		int countryFlag = list.getCountryFlag();
		countryCodeStr = list.getCountryCodeDigit();
        /**
         * get country rates information from database
         */
        ArrayMap<String,String> ratesHeaderDetails=DataBase.getInstance(this).getRatesByCountryCode(countryCodeStr);
        mCountryNameTv.setText(ratesHeaderDetails.get("country_name"));
        mCountryCodeTv.setText(countryCodeStr);
        mCountrySmsCostTv.setText(ratesHeaderDetails.get("sms_rate"));
        mCountryLandlineCostTv.setText(ratesHeaderDetails.get("fixed_rate"));
        mCountryMobileCostTv.setText(ratesHeaderDetails.get("mobile_rate"));

		/**
		 * Display information in rate
		 */
		ratesCountryName.setText(countryName);
		// For a country named "Chile" this gives "Chile- Mobile" and "Chile- SMS".
		ratesCountryMobileText.setText(countryName + "- Mobile");
		ratesCountrySmsText.setText(countryName + "- SMS");

		/**
		 * Display information in rate listview
		 */
		mCountryName.setText(countryName);
		mCountrynameDisplay.setText(countryName + " Mobile");
		mCountrynameDisplay1.setText(countryName + " Mobile");
		mCountryCode.setText(countrycode);

		countryImageView.setImageResource(countryFlag);
		Log.d(TAG, "checking bun countryName   " + countryName
				+ countrycode + " " + list.getCountryCodeDigit() + "    "
				+ countryFlag);
		Log.d(TAG, "checking bun countryFlag " + countryFlag);

		// Confirming calls the one-argument bundlesPurchase, the payment request, and not the
		// no-argument bundle list request.
		mBundlePayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						RateListIndividualActivity.this);
				builder.setMessage(
						"Would you like to buy  " + bundleName)
						.setCancelable(false)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										bundlesPurchase(bundleId);
										dialog.cancel();
									}
								}).setNegativeButton(R.string.alert_CANCEL, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
	}

	/**
	 * Create access token for authentication
	 */

	public void accesstoken() {
		// The progress dialog is closed by both the error and the success callbacks.
		Logger.showProgressDialog(this);
		if (NetworkDetailsProvider.instance().isConnectingToInternet()) {

			API_Request.instance().getAccessTokenID(new API_Response() {

				@Override
				public void ErrorResponse(int _reqtype, VolleyError error) {

					Logger.closeProgressDialog();

				}

				@Override
				public void HandleResponse(int _reqtype,
						JSONObject _jsonObject) {
					Log.d(TAG, "Response code acesstoken add voucher       "
							+ _jsonObject);
					Logger.closeProgressDialog();
					// The token result is parsed as request type 1, the only type
					// ParseResponseAcessToken acts on.
					ParseResponseAcessToken(_reqtype, _jsonObject);
				}

				@Override
				public void HandleResponseArray(int _reqtype, JSONArray _jsonArray) {

				}
			});

		}

	}

	/**
	 * Accepts only request type 1 with errcode 0, for example
	 * {"errcode":0,"tokenlist":{"AccessTokenID":...}}. It saves the token to preferences and then
	 * starts the bundle list and comparison requests. Any other errcode only logs. A parse failure
	 * is caught and logged, which leaves the screen without bundles or comparison rates.
	 */
	public void ParseResponseAcessToken(int _reqtype, JSONObject _jsonObject) {

		try {
			if (_jsonObject != null && _jsonObject.toString().length() != 0) {
				if (_reqtype == 1) {
					this.jsonObject = _jsonObject;
					if (jsonObject.getInt("errcode") == 0) {
						AppPreferences.instance().setAccessToken(jsonObject.getJSONObject(
								"tokenlist").getString("AccessTokenID"));
						// The two requests are independent; each response is routed by its own
						// request type in ParseResponse.
						bundlesPurchase();
						ratesComparisiondisplay();

					} else {
						Logger.debug(TAG, "NO ACCESSTOKEN   ");
					}

				}
			}
		} catch (JSONException j) {
			Logger.Print(TAG, j.getMessage());
		} catch (NullPointerException n) {
			Logger.Print(TAG, n.getMessage());
		} catch (Exception e) {
			Logger.Print(TAG, e.getMessage());
		}

	}

	/**
	 * Dispatches array responses by request type. Any exception is caught and logged, so a bad
	 * element stops processing at that point. For example, if element 3 of a type 21 response
	 * lacks "image_path", rows 0 to 2 are already in arraylist but the adapter is never set for
	 * that response.
	 */
	public void ParseResponse(int _reqtype, JSONArray _jsonArray) {

		try {
			if (_jsonArray != null && _jsonArray.toString().length() != 0) {
				// Type 21 is the bundle list; each element is checked on its own and only those
				// with errcode 0 become rows.
				if (_reqtype == 21) {
					if (_jsonArray.length() != 0) {
						// Capturing the bundle info in an arraylist
						for (int i = 0; i < _jsonArray.length(); i++) {

							HashMap<String, String> map = new HashMap<String, String>();
							mJSONObject = _jsonArray.getJSONObject(i);
							// errcode is read with getString and parsed, so either a numeric
							// string or a JSON number works. A non-numeric value throws and is
							// caught below.
							if (Integer.parseInt(mJSONObject
									.getString("errcode")) == 0) {
                                map.put("countryName",
                                        mJSONObject
                                                .getString("country_name"));
                                map.put("bundleCode",
                                        mJSONObject.getString("bundle_name"));
                                map.put("bundle_price", mJSONObject
                                        .getString("bundle_price"));
                                map.put("bundleCall",
                                        mJSONObject.getString("bundle_call"));
                                map.put("bundleid", mJSONObject
                                        .getString("bundle_id"));
								map.put("image_path", mJSONObject
										.getString("image_path"));

								arraylist.add(map);
								Log.d(TAG,
										"bundlePurchase countryCode code individual      "
												+ mJSONObject);
							}
						}
						// The adapter is rebuilt over the whole accumulated arraylist rather than
						// only this response's rows.
						mImageListAdapter = new ImageListAdapter(this,
								getString(R.string.list), arraylist, null);
						mBundlesRecyclerView.setAdapter(mImageListAdapter);
					}
				} else if (_reqtype == 22) {
					if (_jsonArray.length() != 0) {
						JSONObject mfirstJsonObject = _jsonArray
								.getJSONObject(0);
						// Example: bundlePrice "5.00" against a stored balance of "3.20" gives 5.0
						// > 3.2, so the top-up dialog appears instead of the server message. A
						// non-numeric balance throws and is caught, so no dialog is shown.
						if (bundlePrice != null && Double.parseDouble(bundlePrice) > Double
								.parseDouble(AppPreferences.instance().getBalanceInfo())) {
							Logger.showDialog(RateListIndividualActivity.this,
									"Bundle Purchase",
									"Oops!  \nYou don\u2019t have enough balance to make this transfer. Please top up and try again",
									"Top Up", "OK",
									new Logger.OnOptionClickListener() {
										@Override
										public void onPositiveSelected() {
											Intent i = new Intent(
													RateListIndividualActivity.this,
													AddCreditActivity.class);
											// Top Up opens the credit screen and closes this one.
											startActivity(i);
											finish();
										}

										@Override
										public void onNegativeSelected() {

										}
									});
						} else {
							// Shows the server's errmsg; OK closes the screen.
							Logger.showAlertDialog(
									RateListIndividualActivity.this,
									"Bundle Purchase",
									mfirstJsonObject
											.getString("errmsg"),
									new Logger.OnOptionClickListener() {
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
				}  else if(_reqtype==28){
					Logger.debug(TAG,"calling2 check ..............");


					if (_jsonArray.length() != 0
							&& Integer.parseInt(_jsonArray.getJSONObject(0)
							.getString("errcode")) == 0){
						/**
						 * A single entry for the app's own operator means no comparison rates
						 * are available for this country.
						 * */
						if(_jsonArray.getJSONObject(0).getString("operator").equals("DelightCalling") && _jsonArray.length() == 1){
							return;
						}

						// Terms come from the first element only; "|" separators become line
						// breaks, so "a|b" shows as two lines.
						String  term_text=_jsonArray.getJSONObject(0).getString("term_text").replace("|","\n");
						amountArrayFinal2.add(term_text);
						// The loop starts at index 0, so the first element is listed as well, and
						// elements with a nonzero errcode are skipped.
						for (int mIndex = 0; mIndex < _jsonArray.length(); mIndex++) {
							JSONObject mRateJsonObject = _jsonArray.getJSONObject(mIndex);
							if (Integer.parseInt(mRateJsonObject
									.getString("errcode")) == 0) {
								final RatesDisplayModel mRatesdata = new RatesDisplayModel(mRateJsonObject.getString("operator"),
										mRateJsonObject.getString("mobile"));
								amountArrayFinal.add(mRatesdata);
							}
						}

						/**
						 * Display information in rates comparasion listview
						 */
						mAdapterDisplay = new MoneyAdapterOLD(this, amountArrayFinal);
						mListviewDisplayRates.setAdapter(mAdapterDisplay);
						mListviewDisplayRates2.setAdapter(new ArrayAdapter<>(
								this,R.layout.rates_individual_display,
								amountArrayFinal2));

						// Reveals the header, the v1 divider and the title that onCreate hid.
						mLinearLayoutDisplayCountryHeader.setVisibility(View.VISIBLE);
						findViewById(R.id.v1).setVisibility(View.VISIBLE);
						mCompareTextview.setVisibility(View.VISIBLE);
						mCompareTextview.setTypeface(null, Typeface.BOLD);
					}
				}
			}
		} catch (JSONException j) {
			Logger.Print(TAG, j.getMessage());
		} catch (NullPointerException n) {
			Logger.Print(TAG, n.getMessage());
		} catch (Exception e) {
			Logger.Print(TAG, e.getMessage());
		}
	}

	@Override
	public void onBackPressed() {
		finishMyActivity();
	}

	public void finishMyActivity() {
		finish();
	}

	/**
	 * Returns true for every item, so all menu selections are consumed here; only Up finishes the
	 * screen.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finishMyActivity();
			break;
		}

		return true;
	}

	/**
	 * Requests the bundles for countryCodeStr. The array result goes to ParseResponse, which acts
	 * only on the request types it knows. Errors are shown to the user through the Volley error
	 * display.
	 */
	public void bundlesPurchase() {

		Log.d(TAG, "bundlePurchase countryCode code       " + countryCodeStr);
		API_Request.instance().bundlePurchase(countryCodeStr,
				new API_Response() {

					@Override
					public void ErrorResponse(int _reqType, VolleyError error) {

						Log.d(TAG, "bundlePurchase Error code       " + error);
						Logger.displayVolleyError(error,
								RateListIndividualActivity.this);

					}

					@Override
					public void HandleResponse(int _reqType,
							JSONObject _jsonObject) {
						Log.d(TAG,
								"bundlePurchase Response code  JSONObject     "
										+ _jsonObject);
					}

					@Override
					public void HandleResponseArray(int _reqType,
							JSONArray _jsonArray) {
						Log.d(TAG,
								"bundlePurchase Response code  JSONArray     "
										+ _jsonArray);
						ParseResponse(_reqType, _jsonArray);
					}
				});

	}

	public void alertBox(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				this);
		builder.setMessage(msg).setCancelable(false)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();

					}
				});
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Sends the payment for the given bundle id, with two empty strings as the remaining
	 * arguments. The array result goes to ParseResponse, whose type 22 branch shows the outcome
	 * dialogs.
	 */
	public void bundlesPurchase(String bundleID) {

		API_Request.instance().bundlePurchasePayment(bundleID, "", "",
				new API_Response() {

					@Override
					public void ErrorResponse(int _reqType, VolleyError error) {

						Log.d("bundlesPurchase ", "bundlePurchase Error code       " + error);
						Logger.displayVolleyError(error,
								RateListIndividualActivity.this);

					}

					@Override
					public void HandleResponse(int _reqType,
							JSONObject _jsonObject) {
						Log.d("bundlesPurchase ",
								"bundlePurchase Response code  JSONObject     "
										+ _jsonObject);
					}

					@Override
					public void HandleResponseArray(int _reqType,
							JSONArray _jsonArray) {
						Log.d("bundlesPurchase ",
								"bundlePurchase Response code  JSONArray     "
										+ _jsonArray);
						ParseResponse(_reqType, _jsonArray);
					}
				});
	}

	/**
	 * Requests comparison rates for countryCodeStr. Errors are only logged, so a failure leaves
	 * the comparison section hidden.
	 */
	public void ratesComparisiondisplay() {
		API_Request.instance().ratesCompareDisplaycountry(countryCodeStr,
				new API_Response() {

					@Override
					public void ErrorResponse(int _reqType, VolleyError error) {

						Logger.debug(TAG,
								"ratesCompareDisplaycountry Error code       "
										+ error);
					}

					@Override
					public void HandleResponse(int _reqType,
							JSONObject _jsonObject) {
						Logger.debug(
								TAG,
								"ratesCompareDisplaycountry Response code  JSONObject     "
										+ _jsonObject);
					}

					@Override
					public void HandleResponseArray(int _reqType,
							JSONArray _jsonArray) {
						Logger.debug(
								TAG,
								"ratesCompareDisplaycountry Response code  JSONArray     "
										+ _jsonArray);
						ParseResponse(_reqType, _jsonArray);
					}
				});
	}

}
