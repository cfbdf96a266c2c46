/*
 * Shows a payment summary for an amount passed in the launching Intent, then runs a two-step
 * payment request when the add button is tapped. The tap fetches an access token, and only a
 * successful token parse calls goToPaymentMethodActivity, so the token is always obtained and
 * stored before the card step is sent. ParseResponse reads the step-one reply and either opens
 * Payment_ThreeDSActivity with the response fields and purchase details or shows a failure dialog.
 * mProgress is shared by both requests: it is shown before each call and dismissed by the parse
 * methods or the error callbacks.
 */
package com.cyvivan.calling;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.cyvivan.calling.common.api.API_Request;
import com.cyvivan.calling.common.api.API_Response;
import com.cyvivan.calling.common.api.Logger;
import com.cyvivan.calling.common.api.preferences.AppPreferences;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecurePaymentActivity extends AppCompatActivity implements API_Constant{

	private ProgressDialog mProgress;
	/**
	 * mCardDeatils comes from the "extra_param_two" extra and is forwarded unchanged to step one
	 * and to the 3DS screen; mSelectedcountry is used only to look up the VAT percentage.
	 */
	private String mToken, mCardDeatils, mSelectedcountry;

	private JSONObject 	mJsonObject;
	/**
	 * Filled from the step-one JSON reply in ParseResponse and then handed on as extras by
	 * callPayment_ThreeDSActivity.
	 */
	private String 		mResp_MerchantRefCode,
			mResp_ReasonCode,
			mResp_Description,
			mResp_Decision,
			mResp_AcsURL,
			mResp_PaReq,
			mResp_PaSubscribtion;
	private Button mActivity_secure_payment_add_button;
	TextView mTextamountTotal, mTextAmount, mTextAmountVat, mTextPaymentVatTitle, mTotalPaymentVatTitle;
	/**
	 * mPercentage stays 0 when no VAT entry matches the selected country, so the computed VAT is
	 * then 0 as well.
	 */
	int mPercentage = 0;
	double mVat = 0;
	DecimalFormat toTheFormat = new DecimalFormat("#0.00");
	int mSelectedAmount;
	/**
	 * The default "2" is replaced in onCreate by the "currency" extra, which is null when the
	 * caller did not supply it.
	 */
	private String prodid = "2";
	private String mProductID;
	private String mFirstName;
	private String mLastName;
	private String mEmail;
	 public  String ACCESSTOKENCALLING;
	JSONObject jsonObject;
	private String mAmount;
	private String 	TAG  = SecurePaymentActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_secure_payment);

		// Get the Action Bar at run time
		final ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			actionBar.setTitle("Details");

			// Enable the Up button
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		mTextAmount = (TextView)findViewById(R.id.activity_secure_payment_world_date);
		mTextAmountVat = (TextView)findViewById(R.id.activity_secure_payment_vat_date);
		mTextamountTotal = (TextView)findViewById(R.id.activity_secure_payment_total_date);
		mTextPaymentVatTitle = (TextView)findViewById(R.id.activity_secure_payment_vat_title);
		mTotalPaymentVatTitle = (TextView)findViewById(R.id.activity_secure_payment_total_title);
		mActivity_secure_payment_add_button = (Button)findViewById(R.id.activity_secure_payment_add_button);

		mProgress = new ProgressDialog(this);
		mProgress.setMessage("Loading...");
		mProgress.setIndeterminate(true);
		mProgress.setCancelable(false);
		mProgress.setCanceledOnTouchOutside(false);

		try {
			// A missing "extra_param_1" extra falls back to 5.
			mSelectedAmount = getIntent().getIntExtra("extra_param_1",5);
			mCardDeatils = getIntent().getStringExtra("extra_param_two");
			mSelectedcountry = getIntent().getStringExtra("extra_param_three");
			prodid =  getIntent().getStringExtra("currency");
			mProductID = getIntent().getStringExtra("product_id");
			mFirstName = getIntent().getStringExtra("firstName");
			mLastName = getIntent().getStringExtra("lastName");
			mEmail = getIntent().getStringExtra("email");
			// The whole-number amount is shown with two decimals, for example 25 becomes "25.00".
			mAmount = String.valueOf(toTheFormat.format((double) mSelectedAmount));

			Log.d(TAG, "amountttttttttttttttt " + mAmount+ mFirstName + mLastName +mEmail + mAmount + "    " +mSelectedAmount+" mProductID  "+mProductID);
		}catch (Exception e){
			e.printStackTrace();
		}


		String[] strCountries = getResources().getStringArray(R.array.addcredit_vatcalc_array);
		List<String> listcountryDetails = new ArrayList<String>(Arrays.asList(strCountries));

		// Entries are "percentage:country"; take the percentage of the selected country
		for (String country : listcountryDetails) {
			// contains is a substring test, so the first entry whose text includes the selected
			// country name wins, and the number before the colon is used; for example "20:Name"
			// gives 20.
			if (country.contains( mSelectedcountry) ) {
				String[] mCoountryName  = country.split(":");
				mPercentage = Integer.parseInt(mCoountryName[0]);
				break;
			}
		}

		Log.v("mPercentage", "" +mPercentage);
		String mVatTapered = getResources().getString(R.string.activity_secure_payment_vat);
		mTotalPaymentVatTitle.setText(getResources().getString(R.string.activity_secure_payment_total)+" ("+AppPreferences.instance().getCurrencyCode()+")");
		try {
			// Example: an amount of 25 at 20 percent gives 500, then 500 / 100 = 5.0, which is
			// formatted as "5.00" and parsed back to 5.0. Any exception in this block leaves mVat
			// at 0.
			double calcpercentage = (double) mSelectedAmount * mPercentage;
			double doubleVat = (calcpercentage)/100;
			mVat = Double.parseDouble(toTheFormat.format(doubleVat));

		} catch(Exception e) {
			e.printStackTrace();
		}
		// The amount line and the total line both show the selected amount with the currency
		// symbol from AppPreferences; neither includes mVat.
		mTextAmount.setText(AppPreferences.instance().getCurrencySymbol() + String.valueOf(toTheFormat.format((double) mSelectedAmount)));
		mTextamountTotal.setText(AppPreferences.instance().getCurrencySymbol() + String.valueOf(toTheFormat.format((double) mSelectedAmount)));

		mActivity_secure_payment_add_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The dialog is not cancelable, so it blocks input until a parse method or an
				// error callback dismisses it.
				if (mProgress != null)
					mProgress.show();

				accesstoken();
			}
		});

	}

	/**
	 * Sends the card details and prodid as step one. A JSON object reply is turned into a string
	 * for ParseResponse. A JSON array reply is only logged. A Volley error dismisses the dialog
	 * and shows the error.
	 */
	public void goToPaymentMethodActivity() {
		if (mProgress != null)
			mProgress.show();
		Log.d(TAG, "11Card details   Card "+prodid);



		API_Request.instance().PaymentProcess_Step_1(mCardDeatils, prodid, new API_Response() {

			@Override
			public void HandleResponse(int responseCode, JSONObject jsonObje) {
				Log.d(TAG, "response payment JSONObject code");
				ParseResponse(responseCode, String.valueOf(jsonObje));
			}

			@Override
			public void HandleResponseArray(int responseCode, JSONArray jsonArra) {
				Log.d(TAG, "response payment JSONArray code");
			}

			@Override
			public void ErrorResponse(int responseCode, VolleyError volleyErro) {
				Log.d(TAG, "response payment Error code");
				if (mProgress != null)
					mProgress.dismiss();
				Logger.displayVolleyError(volleyErro, SecurePaymentActivity.this);
			}
		});


	}

	/**
	 * Requests a new access token. A successful reply goes to ParseResponseAcessToken, and a
	 * Volley error dismisses the progress dialog and displays the error.
	 */
	public void accesstoken()
	{
		if (mProgress != null)
			mProgress.show();

		API_Request.instance().getAccessTokenID(new API_Response() {

			@Override
			public void HandleResponseArray(int responseCode, JSONArray jsonArray) {
			}

			@Override
			public void HandleResponse(int responseCode, JSONObject jsonObject) {
				Log.d(TAG, "Response code callingcardCharging       "+responseCode);
				ParseResponseAcessToken(responseCode, jsonObject);
			}

			@Override
			public void ErrorResponse(int responseCode, VolleyError volleyError) {
				if (mProgress != null)
					mProgress.dismiss();
				Logger.displayVolleyError(volleyError, SecurePaymentActivity.this);
			}
		});
	}




	/**
	 * Dismisses the progress dialog first, then acts only on a non-null reply with responseCode 1.
	 * Any other code returns without a message. On errcode 0 it reads tokenlist.AccessTokenID,
	 * saves it, and starts step one, which shows the progress dialog again. Otherwise errmsg is
	 * shown in a dialog that only closes itself.
	 */
	public void ParseResponseAcessToken(int responseCode, JSONObject jsonObject) {

		if (mProgress != null)
			mProgress.dismiss();

		try{

			if (jsonObject != null && jsonObject.toString().length() != 0 && responseCode == 1){

				this.jsonObject = jsonObject;

				// errcode arrives as a string. A non-numeric value throws NumberFormatException,
				// which reaches the general catch and is only logged.
				if(Integer.parseInt(this.jsonObject.getString("errcode")) == 0){

					this.ACCESSTOKENCALLING = this.jsonObject.getJSONObject("tokenlist").getString("AccessTokenID");

					Log.d(TAG, "tokenId ACCESSTOKEN chargingcall received");

					// The token is written to AppPreferences before the step-one request is sent.
					AppPreferences.instance().setAccessToken(this.ACCESSTOKENCALLING);

					final String mACCESSTOKEN = this.ACCESSTOKENCALLING;
					goToPaymentMethodActivity();
				}
				else{
					Log.d(TAG, "NO ACCESSTOKEN   ");
					alertBoxSucessMessage(this.jsonObject.getString("errmsg"));
				}
			}
		}catch (JSONException e) {
			Logger.Print(TAG,e.getMessage().toString());
		}catch (NullPointerException e) {
			Logger.Print(TAG,e.getMessage().toString());
		}
		catch(Exception e){
			Logger.Print(TAG,e.getMessage().toString());
		}
	}


	/**
	 * Acts only on responseCode 101. For any other code it just logs and dismisses the progress
	 * dialog.
	 */
	public void ParseResponse(int responseCode, String response)
	{
		Logger.Print(TAG, " Step - RESPONSE "+ response);


		if (mProgress != null)
			mProgress.dismiss();

		if (responseCode == 101){
			try{
				if (response != null && response.trim().length() != 0){

					mJsonObject = new JSONObject(response);

					// errcode 0 with reasonCode "100" leads to the 3DS screen: decision "ENROLLED"
					// passes calldcprocess false and "ACCEPT" passes true. Every other combination
					// shows the failure dialog. Each field is read with getString, so a missing
					// key throws JSONException, which the outer catch only logs, and no dialog
					// appears.
					if (Integer.parseInt(mJsonObject.getString("errcode")) == 0
							&& mJsonObject.getString("reasonCode").equals("100")
							&& mJsonObject.getString("decision").equals("ENROLLED")){

						mResp_MerchantRefCode = mJsonObject.getString("merchantRefCode");
						mResp_ReasonCode = mJsonObject.getString("reasonCode");
						mResp_Description = mJsonObject.getString("description");
						mResp_Decision = mJsonObject.getString("decision");
						mResp_AcsURL = mJsonObject.getString("acsURL");
						mResp_PaReq = mJsonObject.getString("paReq");
						mResp_PaSubscribtion = mJsonObject.getString("subscriptionId");

						// A fresh random UUID is made for each successful reply and passed on as
						// the "token" extra.
						mToken = UUID.randomUUID().toString().trim();
						callPayment_ThreeDSActivity(false);
					}else if (Integer.parseInt(mJsonObject.getString("errcode")) == 0
							&& mJsonObject.getString("reasonCode").equals("100")
							&& mJsonObject.getString("decision").equals("ACCEPT")){

						mResp_MerchantRefCode = mJsonObject.getString("merchantRefCode");
						mResp_ReasonCode = mJsonObject.getString("reasonCode");
						mResp_Description = mJsonObject.getString("description");
						mResp_Decision = mJsonObject.getString("decision");
						mResp_AcsURL = mJsonObject.getString("acsURL");
						mResp_PaReq = mJsonObject.getString("paReq");
						mResp_PaSubscribtion = mJsonObject.getString("subscriptionId");

						mToken = UUID.randomUUID().toString().trim();
						callPayment_ThreeDSActivity(true);

					}
					else if (Integer.parseInt(mJsonObject.getString("errcode")) == -1)
					{
						Logger.Print(TAG, mJsonObject.getString("errcode")+" - - - "+mJsonObject.getString("errmsg"));
						alertBoxErrorMessage("Please try again");
						AlertDialog(false,"");
					}else{

						Logger.Print(TAG, mJsonObject.getString("errcode")+" - - - "+mJsonObject.getString("errmsg"));
						alertBoxErrorMessage("Please try again");
						AlertDialog(false,"");
					}

				}else{
					Logger.Print(TAG, "NULL Response");
					alertBoxErrorMessage("Please try again");
				}

			}catch (Exception e) {
				Logger.Print(TAG, e.getMessage());
			}
		}
	}

	/**
	 * Packs the step-one response fields and the buyer details into the Intent. finish removes
	 * this screen, so Back does not return to it. amount is sent as the plain integer, for example
	 * "25", not as the formatted "25.00".
	 */
	private void callPayment_ThreeDSActivity(boolean calldcprocess) {

		Intent intent;
		intent = new Intent(this, Payment_ThreeDSActivity.class);
		intent.putExtra("calldcprocess", calldcprocess);
		intent.putExtra("md", mResp_MerchantRefCode);
		intent.putExtra("url", mResp_AcsURL);
		intent.putExtra("pareg", mResp_PaReq);
		intent.putExtra("token", mToken);
		intent.putExtra("carddetails", mCardDeatils);
		intent.putExtra("subscribtionId", mResp_PaSubscribtion);
		intent.putExtra("currency", prodid);
		intent.putExtra("product_id", mProductID);
		intent.putExtra("firstName", mFirstName);
		intent.putExtra("lastName", mLastName);
		intent.putExtra("email", mEmail);
		intent.putExtra("amount", String.valueOf(mSelectedAmount));
		startActivity(intent);
		finish();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For request code 2, a result of OK, CANCELED or 1 is passed on to this activity's own
		// caller with the original Intent, and this activity finishes. Other request codes and
		// result codes are ignored.
		if( requestCode == 2){
			if(resultCode == Activity.RESULT_OK) {
				Intent intent = getIntent();
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
			else if (resultCode == Activity.RESULT_CANCELED) {
				Intent intent = getIntent();
				setResult(Activity.RESULT_CANCELED, intent);
				finish();
			}
			else if (resultCode == 1) {
				Intent intent = getIntent();
				setResult(1, intent);
				finish();
			}
		}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Returns true for every item, and only the Up button closes the screen.
		super.onOptionsItemSelected(item);

		switch (item.getItemId()) {

			case android.R.id.home:

				finish();

				break;

			default:
				break;
		}
		return true;
	}


	/**
	 * The OK button only closes the dialog, and the activity stays open.
	 */
	public void alertBoxSucessMessage( String errormsg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(errormsg).setCancelable(false)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						dialog.cancel();
					}
				});


		AlertDialog alert = builder.create();

		// show it
		alert.show();
	}
	/**
	 * Pressing OK returns RESULT_OK to the caller with the original Intent and closes this screen,
	 * even though the dialog is titled as a failure.
	 */
	public void alertBoxErrorMessage( String errormsg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Payment Failure");
		builder.setMessage(errormsg).setCancelable(false)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						Intent getSelectNumIntent = getIntent();
						setResult(Activity.RESULT_OK, getSelectNumIntent);
						finish();
					}
				});


		AlertDialog alert = builder.create();

		// show it
		alert.show();
	}

	public void AlertDialog(boolean show, String message) {}

}
