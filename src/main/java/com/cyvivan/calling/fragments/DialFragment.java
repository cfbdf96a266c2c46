package com.cyvivan.calling.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.cyvivan.calling.API_Constant;
import com.cyvivan.calling.AppController;
import com.cyvivan.calling.LocalAccessNumberActivity;
import com.cyvivan.calling.MainActivity;
import com.cyvivan.calling.R;
import com.cyvivan.calling.RecentCallLogs.RecentCallDatabase;
import com.cyvivan.calling.VideoCallActivity;
import com.cyvivan.calling.common.api.API_Request;
import com.cyvivan.calling.common.api.API_Response;
import com.cyvivan.calling.common.api.Logger;
import com.cyvivan.calling.common.api.Service.SIPService;
import com.cyvivan.calling.common.api.model.FlagModel;
import com.cyvivan.calling.common.api.preferences.AppPreferences;
import com.cyvivan.calling.common.api.utils.Utils;
import com.cyvivan.calling.database.DataBase;
import com.cyvivan.calling.utils.NetworkDetailsProvider;
import com.cyvivan.calling.utils.RobotoRegularEditText;
import com.solralix.sip.Account;
import com.solralix.sip.SipPreference;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for the dialer layout: entering the dial numbers and placing calls.
 */
public class DialFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener, API_Constant {

    public static String ACCESSTOKENCALLING;
    Handler handler = new Handler();
    private ImageView dialImageButton;
    private RobotoRegularEditText mEditText;
    private ImageButton mDelete;
    private String mEnteredNumber;
    private RelativeLayout mOne, mSecond, mThree, mFour, mFive, mSix, mSeven, mEight, mNine, mStart, mZero, mPad;
    private TextView mAddContactTv;
    private TextView mCallRateTv;
    private ImageView mCountryImage;
    private TextView mCountryNameTv;
    private RecentCallDatabase mCallDatabase;
    private String mRate, mTempId;
    private Toolbar mToolbar;
    private List<FlagModel> mCountryNames;
    private RecyclerView numbersRecyclerView;
    private ArrayList<String> mAccessNumbersList = new ArrayList<>();
    private TextView mSetCallerIdTv;
    private Dialog mBottomSheetDialog;
    private String mCallerId;
    private String TAG = DialFragment.class.getSimpleName();

    public static DialFragment newInstance() {
        return new DialFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_dialpad, container, false);

        mCallDatabase = new RecentCallDatabase(getActivity());
        ButterKnife.bind(this, v);
        viewId(v);

        if (AppController.getInstance().getCountryList() != null && AppController.getInstance().getCountryList()
                .size() > 0) {
            mCountryNames = AppController.getInstance().getCountryList();
        }

        mSetCallerIdTv = (TextView) v.findViewById(R.id.set_caller_id);
        mSetCallerIdTv.setVisibility(View.GONE);

        mEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                view.onTouchEvent(event);
                InputMethodManager imm = (InputMethodManager) view.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                int inType = mEditText.getInputType();

                mEditText.setInputType(InputType.TYPE_NULL);
                mEditText.onTouchEvent(event);

                mEditText.setInputType(inType);
                return true;
            }
        });

        v.findViewById(R.id.set_caller_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String number = mEditText.getText().toString().trim();
                if (number.startsWith("00")) {
                    number = "+" + mEditText.getText().toString().trim().substring(2);
                }

                Logger.showProgressDialog(getActivity());
                getCallerId(number, 1);
            }
        });


        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    mEnteredNumber = s.toString();

                    if (mEnteredNumber.length() != 0) {
                        mDelete.setVisibility(View.VISIBLE);
                        mAddContactTv.setVisibility(View.VISIBLE);
                        mSetCallerIdTv.setVisibility(View.VISIBLE);
                    }

                    if (mEnteredNumber.length() >= 6) {
                        mTempId = contact_Exists_getname(getActivity(), s.toString());

                        if (mEnteredNumber.startsWith("+")) {
                            int flagResId = GetCountryFlag_International_(mEnteredNumber);
                            mCountryImage.setImageResource(flagResId);
                            mCountryNameTv.setText(GetCountryName_International_(mEnteredNumber));
                            mRate = DataBase.getInstance(getActivity()).getCountryRates(
                                    GetCountryCodeDigit_International_(mEnteredNumber))
                                    .getmMobileRate();
                        } else if (mEnteredNumber.startsWith("00")) {
                            String numberWithPlus = "+" + mEnteredNumber.substring(2);
                            int flagResId = GetCountryFlag_International_(numberWithPlus);
                            mCountryImage.setImageResource(flagResId);
                            mCountryNameTv.setText(GetCountryName_International_(mEnteredNumber));
                            mRate = DataBase.getInstance(getActivity()).getCountryRates(
                                    GetCountryCodeDigit_International_(mEnteredNumber))
                                    .getmMobileRate();
                        } else {
                            int flagResId = GetCountryFlag_International_(
                                    AppPreferences.instance().getCountryCode() + mEnteredNumber);
                            mCountryImage.setImageResource(flagResId);
                            mCountryNameTv.setText(GetCountryName_International_(
                                    AppPreferences.instance().getCountryCode() + mEnteredNumber));
                            mRate = DataBase.getInstance(getActivity()).getCountryRates(
                                    GetCountryCodeDigit_International_(
                                            AppPreferences.instance().getCountryCode() + mEnteredNumber))
                                    .getmMobileRate();
                        }

                        mCallRateTv.setText(mRate);
                        Log.d("rates from db", mRate);

                        mCountryImage.setVisibility(View.VISIBLE);
                        mCountryNameTv.setVisibility(View.VISIBLE);
                        mCallRateTv.setVisibility(View.VISIBLE);
                    } else if (mEnteredNumber.length() == 0) {
                        mDelete.setVisibility(View.INVISIBLE);
                        mAddContactTv.setVisibility(View.INVISIBLE);
                        mSetCallerIdTv.setVisibility(View.INVISIBLE);
                        mCountryImage.setVisibility(View.GONE);
                        mCountryNameTv.setVisibility(View.GONE);
                        mCallRateTv.setVisibility(View.INVISIBLE);
                    } else if (mEnteredNumber.length() < 6) {
                        mSetCallerIdTv.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mZero.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                StringBuffer str = new StringBuffer(mEditText.getText().toString().trim());

                /*stringBuffer from appended character + at cursor position*/
                if (mEditText.getSelectionStart() >= '\u0000') {
                    str.insert(mEditText.getSelectionStart(), '+');
                    int index = mEditText.getSelectionStart() + 1;

                    mEditText.setText(str);
                    mEditText.setSelection(index);
                } else {
                    mEditText.append("+");
                }
                return true;
            }
        });

        return v;
    }

    public void startSIPService() {
        // set configuration
        Account account = setUpAccount();
        SipPreference preference = new SipPreference(getActivity());
        preference.saveAccount(account);

        getActivity().startService(new Intent(getActivity(), SIPService.class));

        // tell UI, I have started SIP Service
        AppPreferences.instance().setIsSIPStarted(true);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

            }
        }, 2000);
    }

    private String tlsString = null, dynamicString;

    private Account setUpAccount() {
        Account account = new Account();
        Log.d(TAG, "account.setUsername   " + AppPreferences.instance().getLoginMssIdn());
        Log.d(TAG, "account.setPassword   ****");
        account.setUsername(AppPreferences.instance().getAccountId());
        account.setPassword(AppPreferences.instance().getSipPassword());
        account.setCallerID(AppPreferences.instance().getMobileNumber());
        account.setChatUser(AppPreferences.instance().getMobileNumber());
        account.setTlsOrNonTls(tlsString);
        account.setDynamicDomian(dynamicString);

        return account;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dialImageButton = null;
    }

    public void viewId(View v) {
        mAddContactTv = (TextView) v.findViewById(R.id.add_number_tv);
        mSetCallerIdTv = (TextView) v.findViewById(R.id.set_caller_id);
        mDelete = (ImageButton) v.findViewById(R.id.fragment_dial_pad_image_button);
        mDelete.setOnClickListener(this);
        mCountryNameTv = (TextView) v.findViewById(R.id.toolbar_country_name);

        mDelete.setVisibility(View.INVISIBLE);
        mAddContactTv.setVisibility(View.INVISIBLE);
        mSetCallerIdTv.setVisibility(View.INVISIBLE);
        mDelete.setOnLongClickListener(this);
        mEditText = (RobotoRegularEditText) v.findViewById(R.id.fragment_dial_pad_edit_text);
        mEditText.setOnClickListener(this);
        dialImageButton = (ImageView) v.findViewById(R.id.fragment_dial_pad_call);
        dialImageButton.setOnClickListener(this);
        mOne = (RelativeLayout) v.findViewById(R.id.fragment_dial_pad_one_relative);
        mOne.setOnClickListener(this);
        mSecond = (RelativeLayout) v.findViewById(R.id.fragment_dial_pad_two_relative);
        mSecond.setOnClickListener(this);
        mThree = (RelativeLayout) v.findViewById(R.id.fragment_dial_pad_three_relative);
        mThree.setOnClickListener(this);
        mFour = (RelativeLayout) v.findViewById(R.id.fragment_dial_pad_four_relative);
        mFour.setOnClickListener(this);
        mFive = (RelativeLayout) v.findViewById(R.id.fragment_dial_pad_five_relative);
        mFive.setOnClickListener(this);
        mSix = (RelativeLayout) v.findViewById(R.id.fragment_dial_pad_six_relative);
        mSix.setOnClickListener(this);
        mSeven = (RelativeLayout) v.findViewById(R.id.fragment_dial_pad_seven_relative);
        mSeven.setOnClickListener(this);
        mEight = (RelativeLayout) v.findViewById(R.id.fragment_dial_pad_eight_relative);
        mEight.setOnClickListener(this);
        mNine = (RelativeLayout) v.findViewById(R.id.fragment_dial_pad_nine_relative);
        mNine.setOnClickListener(this);
        mZero = (RelativeLayout) v.findViewById(R.id.fragment_dial_pad_zero_relative);
        mZero.setOnClickListener(this);
        mStart = (RelativeLayout) v.findViewById(R.id.fragment_dial_pad_start_relative);
        mStart.setOnClickListener(this);
        mPad = (RelativeLayout) v.findViewById(R.id.fragment_dial_pad_pad_relative);
        mPad.setOnClickListener(this);
        mCallRateTv = (TextView) v.findViewById(R.id.toolbar_call_rate);
        mToolbar = (Toolbar) v.findViewById(R.id.tb);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ActionBar mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        View mViewCountRate = mToolbar.findViewById(R.id.country_rates_layout);
        mViewCountRate.setVisibility(View.VISIBLE);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setTitle("");
        mActionBar.setDisplayShowHomeEnabled(true);
        mActionBar.setHomeAsUpIndicator(R.drawable.back);
        mActionBar.setHomeButtonEnabled(true);
        mCountryImage = (ImageView) mToolbar.findViewById(R.id.toolbar_country_flag);
        mCountryImage.getLayoutParams().height = 30;
        mCountryImage.getLayoutParams().width = 30;

        mAddContactTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddContact();
            }
        });
    }

    private String localname;

    private void validateNumber() {

        diaNumm = mEditText.getText().toString();

        if (mEditText.getText().toString().trim().contains("#")) {
            Utils.InvalidDialog(getString(R.string.invalid_number_error_message), getActivity());
        } else if (mEditText.getText().toString().trim().contains("*")) {
            Utils.InvalidDialog(getString(R.string.invalid_number_error_message), getActivity());
        } else {
            localname = diaNumm;

            if (diaNumm.startsWith("00")) {
                localname = "+" + diaNumm.substring(2);
            }

            String digits = localname.startsWith("+") ? localname.substring(1) : localname;

            if (digits.length() >= 7 && digits.length() <= 15 && mEditText.getText().toString().substring(1)
                    .matches("^[0-9]*$")) {


                if (mEditText.getText().toString().equals("") || mEditText.getText().toString().length() != 0) {

                    if ((!diaNumm.startsWith("+")) && !diaNumm.startsWith("00")) {
                        if (diaNumm.startsWith("0")) {
                            diaNumm = diaNumm.substring(1, diaNumm.length());
                        }
                        localname = "+" + diaNumm.substring(2);
                        Log.d(TAG, "localname localname " + localname);
                    }


                    callingcardContactChargingcall();
                }
            } else {

                if (localname.length() >= 15) {
                    Utils.InvalidDialog(getString(R.string.invalid_number_error_message), getActivity());
                } else {
                    Utils.InvalidDialog(getString(R.string.invalid_number_error_message), getActivity());
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.fragment_dial_pad_start_relative:
                mEditText.getText().insert(mEditText.getSelectionEnd(), "*");
                break;
            case R.id.fragment_dial_pad_image_button:
                clickDelete();
                break;
            case R.id.fragment_dial_pad_call:

                if (AppPreferences.instance().getBalanceInfo().equals("0.0") ||
                        AppPreferences.instance().getBalanceInfo().equals("") ||
                        AppPreferences.instance().getBalanceInfo() == null) {
                    alertBox("Insufficient Balance");
                } else {
                    validateNumber();
                }
                break;
            case R.id.fragment_dial_pad_one_relative:
                mEditText.getText().insert(mEditText.getSelectionEnd(), "1");
                break;
            case R.id.fragment_dial_pad_two_relative:
                mEditText.getText().insert(mEditText.getSelectionEnd(), "2");
                break;
            case R.id.fragment_dial_pad_three_relative:
                mEditText.getText().insert(mEditText.getSelectionEnd(), "3");
                break;
            case R.id.fragment_dial_pad_four_relative:
                mEditText.getText().insert(mEditText.getSelectionEnd(), "4");
                break;
            case R.id.fragment_dial_pad_five_relative:
                mEditText.getText().insert(mEditText.getSelectionEnd(), "5");
                break;
            case R.id.fragment_dial_pad_six_relative:
                mEditText.getText().insert(mEditText.getSelectionEnd(), "6");
                break;
            case R.id.fragment_dial_pad_seven_relative:
                mEditText.getText().insert(mEditText.getSelectionEnd(), "7");
                break;
            case R.id.fragment_dial_pad_eight_relative:
                mEditText.getText().insert(mEditText.getSelectionEnd(), "8");
                break;
            case R.id.fragment_dial_pad_nine_relative:
                mEditText.getText().insert(mEditText.getSelectionEnd(), "9");
                break;
            case R.id.fragment_dial_pad_pad_relative:
                mEditText.getText().insert(mEditText.getSelectionEnd(), "#");
                break;
            case R.id.fragment_dial_pad_zero_relative:
                mEditText.getText().insert(mEditText.getSelectionEnd(), "0");
                break;

        }
    }

    /**
     * Places a call to the given number, or hands it to the local access number screen.
     *
     * @param numberToDial
     */
    public void callAction(String numberToDial, boolean videoCall, boolean localCall) {

        if (MainActivity.getInstance() != null && !MainActivity.getInstance().mayRequestCall(getActivity())) {
            return;
        }

        if (AppPreferences.instance().getIsLoginSucess()) {

            if (numberToDial.startsWith("+")) {
                String first = numberToDial.substring(1, numberToDial.length());
                numberToDial = String.valueOf(first);
            }

            if (AppPreferences.instance().getLocalAcessNumber()) {

                Intent in = new Intent(getActivity(), LocalAccessNumberActivity.class);
                in.putExtra("to_number", numberToDial);
                in.putExtra("contactName", mTempId != null ? mAddContactTv.getText().toString().trim() : null);
                startActivity(in);

            } else {

                WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(
                        Context.WIFI_SERVICE);


                if (AppPreferences.instance().getSwitchComapctMobileNetwork() && !AppPreferences.instance()
                        .getSwitchComapctWifi() && wifiManager.isWifiEnabled()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.InvalidDialog("Please change your App Network settings.", getActivity());
                        }
                    });
                    return;
                } else if (AppPreferences.instance().getSwitchComapctWifi() && !AppPreferences.instance()
                        .getSwitchComapctMobileNetwork() && !wifiManager.isWifiEnabled()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.InvalidDialog("Please change your App Network settings.", getActivity());
                        }
                    });
                    return;
                }

                Intent i = new Intent(getActivity(), VideoCallActivity.class);
                i.putExtra("CALL_TYPE", "OUT");
                i.putExtra("video", videoCall);
                i.putExtra("from", numberToDial);
                i.putExtra("toName", mEditText.getText().toString().trim());
                i.putExtra("contactName", mTempId != null ? mAddContactTv.getText().toString().trim() : null);
                if (localCall) {
                    i.putExtra("to", numberToDial);
                }
                i.putExtra("pstn", localCall);

                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        }

    }

    /**
     * Opens the contact insert screen for the entered number unless it already exists in contacts.
     */
    private void AddContact() {

        String mTempNum = mEditText.getText().toString().trim();

        if (!TextUtils.isEmpty(mTempNum)) {
            if (mTempNum.startsWith("+")) {
                mTempNum = mEditText.getText().toString().trim().substring(1);
            }
            if (MainActivity.getInstance() != null
                    && !MainActivity.getInstance().contactExists(getActivity(), mTempNum)) {
                Intent intent = new Intent(Intent.ACTION_INSERT);
                intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, mEditText.getText());
                startActivity(intent);
            } else {
                Logger.showAlert(getActivity(), "Number already exists in contacts");
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {
        switch (view.getId()) {
            case R.id.fragment_dial_pad_image_button:
                mEditText.setText("");
                break;
        }
        return true;
    }

    //To Delete From Cursor
    public void clickDelete() {
        int index = mEditText.getSelectionEnd();
        if (index != 0) {
            mEditText.getText().delete(index - 1, index);
        }
    }


    public static int GetCountryFlag_International_(String mEnteredNumber) {
        String number = mEnteredNumber;
        if (number.startsWith("00")) {
            number = "+" + mEnteredNumber.substring(2);
        } else if (number.startsWith("0")) {
            number = AppPreferences.instance().getCountryCode() + number.substring(1);
        }
        List<FlagModel> _CountryList = AppController.getInstance().getCountryList();
        if (number.startsWith("+")) {
            for (int i = 0; i < _CountryList.size(); i++) {
                if (number.startsWith(_CountryList.get(i).getCountryCode())) {
                    Logger.debug("result cc number ", number);
                    Logger.debug("result cc digit ", _CountryList.get(i).getCountryCodeDigit());
                    Logger.debug("result cc  ", _CountryList.get(i).getCountryCode());
                    Logger.debug("result cName ", _CountryList.get(i).getCountryName_Code());
                    return _CountryList.get(i).getCountryFlag();
                }
            }
        } else {
            for (int i = 0; i < _CountryList.size(); i++) {
                if (_CountryList.get(i).getCountryCode().equals(AppPreferences.instance().getCountryCode())) {
                    return _CountryList.get(i).getCountryFlag();
                }
            }
        }
        return 0;
    }

    public static String GetCountryCodeDigit_International_(String mEnteredNumber) {

        String number = mEnteredNumber;

        if (number.startsWith("00")) {
            number = "+" + mEnteredNumber.substring(2);
        } else if (number.startsWith("0")) {
            number = AppPreferences.instance().getCountryCode() + number.substring(1);
        }
        List<FlagModel> _CountryList = AppController.getInstance().getCountryList();

        if (number.startsWith("+")) {
            for (int i = 0; i < _CountryList.size(); i++) {
                if (number.startsWith(_CountryList.get(i).getCountryCode())) {
                    return _CountryList.get(i).getCountryCodeDigit();
                }
            }
        } else {
            for (int i = 0; i < _CountryList.size(); i++) {
                if (_CountryList.get(i).getCountryCode().equals(AppPreferences.instance().getCountryCode())) {
                    return _CountryList.get(i).getCountryCodeDigit();
                }
            }
        }
        return "";
    }

    public static String GetCountryCode(String CCD) {
        List<FlagModel> _CountryList = AppController.getInstance().getCountryList();
        for (int i = 0; i < _CountryList.size(); i++) {
            if (_CountryList.get(i).getCountryCodeDigit().equals(CCD)) {
                return _CountryList.get(i).getCountryCode();
            }
        }
        return "";
    }

    String GetCountryName_International_(String mEnteredNumber) {

        String number = mEnteredNumber;

        if (number.startsWith("00")) {
            number = "+" + mEnteredNumber.substring(2);
        }
        if (!number.startsWith("+")) {
            number = "+" + number;
        }
        List<FlagModel> _CountryList = AppController.getInstance().getCountryList();
        if (number.startsWith("+")) {
            for (int i = 0; i < _CountryList.size(); i++) {
                if (number.startsWith(_CountryList.get(i).getCountryCode())) {
                    return _CountryList.get(i).getCountryName();
                }
            }
        }
        return "";
    }

    //To Set Country Flag to ImageView
    public static void setCountryFlag(String countryCodeDigit, ImageView view) {

        try {
            int position = 0;
            for (int i = 0; i < AppController.getInstance().getCountryList().size(); i++) {
                if (countryCodeDigit != null && AppController.getInstance().getCountryList().get(i)
                        .getCountryCodeDigit().equalsIgnoreCase(countryCodeDigit)) {
                    position = i;
                    break;
                }
            }
            view.setImageResource(AppController.getInstance().getCountryList().get(position).getCountryFlag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Method to get Country Flag int type.
    public static int getCountryFlag(String countryCodeDigit) {
        int position = 0;
        try {
            for (int i = 0; i < AppController.getInstance().getCountryList().size(); i++) {
                if (countryCodeDigit != null && AppController.getInstance().getCountryList().get(i)
                        .getCountryCodeDigit().equalsIgnoreCase(countryCodeDigit)) {
                    position = i;
                    break;
                }
            }
            return AppController.getInstance().getCountryList().get(position).getCountryFlag();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public void LocalCall_WithoutInternet(final String tonum, boolean datapsrt) {
        try {
            if (AppPreferences.instance().getAccessNumber().length() == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Can't Find Local Access Number.");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                Log.d(TAG, "Alex , I have started progress bar ");

                String uri = "tel:" + AppPreferences.instance().getAccessNumber() + "," + tonum + "*";
                if (datapsrt) {
                    uri = "tel:" + AppPreferences.instance().getAccessNumber();
                }
                Log.d(TAG, "acces number uri " + uri + " withInternet" + datapsrt);
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse(uri));
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    // No call is placed without the CALL_PHONE permission.
                    return;
                }
                startActivity(intent);
                Log.d(TAG, "acces number uri call intent" + uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        getAccessToken();

    }

    public void getAccessToken() {
        API_Request.instance().getAccessTokenID(new API_Response() {

            @Override
            public void ErrorResponse(int requestCode, VolleyError error) {
                getpurchasedCallerIds();
            }

            @Override
            public void HandleResponseArray(int requestCode, JSONArray response) {

            }

            @Override
            public void HandleResponse(int requestCode, JSONObject response) {
                Log.d(TAG, "access token" + response);

                try {
                    int errcode = response.getInt("errcode");
                    if (errcode == 0) {
                        JSONObject error = response.getJSONObject("tokenlist");
                        AppPreferences.instance().setAccessToken(error.getString("AccessTokenID"));
                    }
                    getpurchasedCallerIds();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private String diaNumm = "";

    public void callingcardContactChargingcall() {

        Log.d(AppPreferences.instance().getMobileNumber(), TAG + " Mobile number dialpad");

        if ((!diaNumm.startsWith("+")) && (!diaNumm.startsWith("00"))) {

            if (diaNumm.startsWith("0")) {
                diaNumm = diaNumm.substring(1, diaNumm.length());
            }
            diaNumm = AppPreferences.instance().getCountryCode() + diaNumm;
        }

        if (diaNumm.startsWith("00")) {
            String first = diaNumm.substring(2);
            diaNumm = "+" + first;
        }

        if (diaNumm.startsWith("0")) {
            String first = diaNumm.substring(1);
            diaNumm = "+" + first;
        }

        if (diaNumm.startsWith("+")) {
            String first = diaNumm.substring(1, diaNumm.length());
            diaNumm = first;
        }

        if (new NetworkDetailsProvider().isConnectingToInternet()) {
            Log.d(TAG, "get contactCalling charging  " + AppPreferences.instance().getAccountId() + "  " + AppPreferences
                    .instance().getMobileNumber() + "  " + diaNumm);

            if (getActivity() == null) {
                return;
            }

            if (MainActivity.getInstance() != null && !MainActivity.getInstance().mayRequestCall(getActivity())) {
                return;
            }

            new Thread(new Runnable() {
                @Override
                public void run() {

                    callAction(diaNumm, false, true);
                }
            }).start();
        } else {
            if (AppPreferences.instance().getLocalAcessNumber()) {
                if (diaNumm.startsWith("+")) {
                    diaNumm = diaNumm.substring(1, diaNumm.length());
                }
                LocalCall_WithoutInternet(diaNumm, false);
            } else {
                Logger.NoInternet(getActivity());
            }
        }
    }

    private JSONObject jsonObject;

    public void ParseResponse(int requestcode, JSONArray response) {
        try {
            if (response == null || response.toString().length() == 0) {
                return;
            }
            switch (requestcode) {
                case 5:

                    jsonObject = response.getJSONObject(0);
                    int code = Integer.parseInt(jsonObject.getString("errcode"));

                    if (code == 0) {

                        Log.d(TAG, "USERTYPECHARGINGINFO sucess   ");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                if (!MainActivity.getInstance().mayRequestCall(getActivity())) {
                                    return;
                                }
                                callAction(diaNumm, false, true);
                            }
                        }).start();
                    } else {
                        Log.d(TAG, "USERTYPECHARGINGINFO error   " + jsonObject.getString("errmsg"));
                        alertBox(jsonObject.getString("errmsg"));
                    }

                    break;

                default:
                    break;
            }
        } catch (JSONException e) {
            Logger.Print(TAG, e.getMessage());
        } catch (NullPointerException e) {
            Logger.Print(TAG, e.getMessage());
        } catch (Exception e) {
            Logger.Print(TAG, e.getMessage());
        }
    }

    public void alertBox(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * This method display caller Id list of dialog.
     */

    private void showBottomSheetDialog() {
        View view = getLayoutInflater().inflate(R.layout.activity_call_log_inner_detail, null);
        mBottomSheetDialog = new Dialog(getActivity(), R.style.MaterialDialogSheet);
        numbersRecyclerView = view.findViewById(R.id.recyclerView);
        numbersRecyclerView.setVisibility(View.VISIBLE);
        TextView title = view.findViewById(R.id.title);
        title.setVisibility(View.VISIBLE);
        view.findViewById(R.id.recent_calls_list_empty).setVisibility(View.GONE);
        view.findViewById(R.id.recent_calls_list).setVisibility(View.GONE);
        title.setText("Select Caller Id");
        mBottomSheetDialog.setContentView(view);
        numbersRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        AccessNumberAdapter accessNumberAdapter = new AccessNumberAdapter(mAccessNumbersList, getActivity());
        numbersRecyclerView.setAdapter(accessNumberAdapter);
        mBottomSheetDialog.setCancelable(true);
        mBottomSheetDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams
                .WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
        mBottomSheetDialog.show();
    }

    /**
     * This method to get all purchased caller ids from the server.
     */
    private void getpurchasedCallerIds() {

        API_Request.instance().myAccountlocalnumber("2", new API_Response() {
            @Override
            public void HandleResponse(int requestCode, JSONObject response) {

            }

            @Override
            public void HandleResponseArray(int requestCode, JSONArray response) {
                Logger.debug(TAG, " caller id Response " + response);

                if (response != null && response.length() != 0) {
                    try {
                        if (response.length() > 0 && mAccessNumbersList.size() > 0) {
                            mAccessNumbersList.clear();
                        }
                        mAccessNumbersList.add(AppPreferences.instance().getMobileNumber());
                        for (int i = 0; i < response.length(); i++) {
                            if (response.getJSONObject(i).getInt("errcode") != -1 && response.getJSONObject(i)
                                    .getInt("is_expired") == 0) {
                                mAccessNumbersList.add(response.getJSONObject(i).getString("access_number"));
                            }
                        }
                        if (mAccessNumbersList.size() == 1) {
                            mSetCallerIdTv.setTextColor(getResources().getColor(R.color.color_warm_grey));
                            mSetCallerIdTv.setEnabled(false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void ErrorResponse(int requestCode, VolleyError error) {

            }
        });
    }

    /**
     * This method to get default caller id from the server.
     */
    private void getCallerId(String callerNumber, int flag) {

        API_Request.instance().getDefaultCli(callerNumber, new API_Response() {
            @Override
            public void HandleResponse(int requestCode, JSONObject response) {

            }

            @Override
            public void HandleResponseArray(int requestCode, JSONArray response) {
                Log.d("get cli number  ", "" + response);
                Logger.closeProgressDialog();
                if (response.length() > 0) {
                    try {
                        JSONObject jsonObject = response.getJSONObject(0);
                        if (jsonObject.getInt("errcode") == 0) {
                            mCallerId = jsonObject.getString("default_cli");
                        }
                        if (mAccessNumbersList.size() > 1) {
                            showBottomSheetDialog();
                        } else {
                            Logger.debug(TAG, "No caller ids except reg. number");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void ErrorResponse(int requestCode, VolleyError error) {
                Logger.closeProgressDialog();
            }
        });
    }

    /**
     * This method is used to set caller id .
     */
    private void setCallerId(String callerId, String callerName, String callerNumber) {
        API_Request.instance().setDefaultCli(callerId, callerName, callerNumber, new API_Response() {
            @Override
            public void HandleResponse(int requestCode, JSONObject response) {

            }

            @Override
            public void HandleResponseArray(int requestCode, JSONArray response) {
                closeBottomSheetDialog();
                if (response != null) {
                    try {
                        Toast.makeText(getActivity(), response.getJSONObject(0).getString("errmsg"), Toast.LENGTH_SHORT)
                                .show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void ErrorResponse(int requestCode, VolleyError error) {
                closeBottomSheetDialog();
            }
        });
    }

    private void closeBottomSheetDialog() {
        if (mBottomSheetDialog != null) {
            mBottomSheetDialog.dismiss();
            mBottomSheetDialog = null;
        }
    }

    /**
     * This method check number exits in contacts or not .
     */
    public String contact_Exists_getname(Context context, String incoming_number) {
        String name = null;
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(incoming_number));
        String[] projection = new String[]{ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.NUMBER,
                ContactsContract.PhoneLookup.DISPLAY_NAME};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
            System.out.println("Input dial number11" + name);
            if (name != null) {
                mAddContactTv.setText(cursor.getString(2));
            } else {
                mAddContactTv.setText("Add Number");
            }

            cursor.close();
        }
        return name;
    }

    /**
     * Class to display access number
     */
    class AccessNumberAdapter extends RecyclerView.Adapter<AccessNumberAdapter.AdapterViewHolder> {

        private ArrayList<String> mItemsList;
        private Context mContext;

        AccessNumberAdapter(ArrayList<String> itemsList, Context context) {
            mItemsList = itemsList;
            mContext = context;
        }

        @NonNull
        @Override
        public AdapterViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            return new AdapterViewHolder(inflater.inflate(R.layout.access_no_item, null));
        }

        @Override
        public void onBindViewHolder(@NonNull final AdapterViewHolder viewHolder, final int position) {
            viewHolder.mItemName.setText(mItemsList.get(position));
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    for (int i = 0; i < numbersRecyclerView.getChildCount(); i++) {
                        AdapterViewHolder viewHolder = (AdapterViewHolder) numbersRecyclerView
                                .getChildViewHolder(numbersRecyclerView.getChildAt(i));
                        viewHolder.mItemClickImg.setImageDrawable(null);
                    }
                    viewHolder.mItemClickImg.setImageResource(R.drawable.checked);

                    String number = mEditText.getText().toString().trim();

                    if (number.startsWith("00")) {
                        number = "+" + mEditText.getText().toString().trim().substring(2);
                    }

                    if (mAddContactTv.getText().toString().trim().length() == 0) {
                        setCallerId(mItemsList.get(position), number, number);
                    } else {
                        setCallerId(mItemsList.get(position), mAddContactTv.getText().toString().trim(),
                                number);
                    }
                }
            });

            if (mItemsList.get(position).equals(mCallerId)) {
                viewHolder.mItemClickImg.setImageResource(R.drawable.checked);
            } else {
                viewHolder.mItemClickImg.setImageDrawable(null);
            }
        }

        @Override
        public int getItemCount() {
            return mItemsList.size();
        }

        //custom adapter class
        class AdapterViewHolder extends RecyclerView.ViewHolder {

            TextView mItemName;
            ImageView mItemClickImg, mCountryFlag;

            public AdapterViewHolder(@NonNull View itemView) {
                super(itemView);

                mItemName = itemView.findViewById(R.id.itemname);
                mItemClickImg = itemView.findViewById(R.id.item_click_iv);
                mCountryFlag = itemView.findViewById(R.id.country_flag);
            }
        }
    }

}
