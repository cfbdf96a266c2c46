/*
 * Builds an international top-up target from a dial code and a local number, then hands both to
 * the details screen. The code, country name and flag come from ChooseCountryActivity, from a
 * picked contact, or stay at their defaults. onActivityResult tells the two pickers apart by
 * request and result codes. A contact with several numbers is offered through a bottom dialog.
 * getNumberStr and getCountry split a raw number into a country part and a local part. These write
 * the country text views, mCountryFlag and the number field, which Continue reads and checks
 * before starting InternationalTopUpDetailsActivity.
 */
package com.cyvivan.calling;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.cyvivan.calling.common.api.FlagsUtils;
import com.cyvivan.calling.common.api.Logger;
import com.cyvivan.calling.common.api.model.FlagModel;
import com.cyvivan.calling.common.api.preferences.AppPreferences;
import com.cyvivan.calling.fragments.MessageContactsFragment;

import java.util.ArrayList;
import java.util.List;

public class InternationalTopUpActivity extends AppCompatActivity {
    private TextView mCountryCodeNameTv,mCountryCodeTv,mTitleTv;
    private ListView mContactsLv;
    private EditText mNumberEt;
    /**
     * Request code for the country picker; onActivityResult matches it only together with
     * RESULT_OK.
     */
    private int COUNTRY_SELECTION = 100;
    private ImageView mChooseContactIv;
    /**
     * Starts as the gb drawable. It is replaced whenever a country is chosen or matched, and
     * becomes 0 if the country picker returns no "country_flag" extra.
     */
    private int mCountryFlag=R.drawable.gb;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.international_topup);

        mCountryCodeNameTv = (TextView) findViewById(R.id.country_name_tv);
        mCountryCodeTv = (TextView) findViewById(R.id.country_code_tv);
        mNumberEt = (EditText) findViewById(R.id.number_et);
        mChooseContactIv = (ImageView) findViewById(R.id.choose_contact);

        Toolbar toolbar=(Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView titleTv=(TextView)toolbar.findViewById(R.id.toolbar_title);
        titleTv.setVisibility(View.VISIBLE);
        titleTv.setText(getString(R.string.international_topup));

        findViewById(R.id.country_name_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(InternationalTopUpActivity.this, ChooseCountryActivity.class), COUNTRY_SELECTION);
            }
        });

        mChooseContactIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Static field written before the contacts picker opens. It keeps this value until
                // another assignment changes it.
                MessageContactsFragment.from = "intnl_topup";
                mNumberEt.setError(null);
                Intent contactIntent = new Intent(InternationalTopUpActivity.this, AllContactsActivity.class);
                // 456 is used as the request code. onActivityResult also expects the picker to
                // reply with result code 456, not RESULT_OK.
                startActivityForResult(contactIntent, 456);
            }
        });

        findViewById(R.id.activity_continue_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The 5–14 character range is checked on the trimmed raw text, before special
                // characters are removed. For example, "12 345" counts as 6 characters and passes.
                if (mNumberEt.getText().toString().trim().length() >= 5 && mNumberEt.getText().toString().trim().length() <= 14) {
                    String countryCode = mCountryCodeTv.getText().toString().trim();
                    String number = Logger.removeSpecialChars(mNumberEt.getText().toString().trim());
                    Intent intent = new Intent(InternationalTopUpActivity.this, InternationalTopUpDetailsActivity.class);
                    // A single leading 0 is dropped and the code is joined with a space. For
                    // example, code "+44" and number "07911123" give "+44 7911123".
                    intent.putExtra("top_up_number", countryCode + " " + (number.startsWith("0") ? number.substring(1) : number));
                    intent.putExtra("countryFlag", mCountryFlag);
                    intent.putExtra("countryName", mCountryCodeNameTv.getText().toString().trim());
                    startActivity(intent);
                } else {
                    Logger.showAlert(InternationalTopUpActivity.this, "Please enter a valid number");
                }
            }
        });

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Moves the cursor to the end of the number when returning to this screen.
        mNumberEt.setSelection(mNumberEt.length());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == COUNTRY_SELECTION) {
            if (data != null) {
                String code = data.getStringExtra("country_code");
                String codeName = data.getStringExtra("country_name");
                // Defaults to 0 when the picker supplies no flag.
                mCountryFlag=data.getIntExtra("country_flag",0);
                mCountryCodeTv.setText(code);
                mCountryCodeNameTv.setText(codeName);
                // The old number is cleared because it was entered for the previous country.
                mNumberEt.setText("");
            }
        } else if (resultCode == 456 && requestCode == 456) {
            if (data != null) {
                final ArrayList<String> list = data.getStringArrayListExtra("contactList");
                // A single number is applied directly. Two or more go to the chooser, and an empty
                // list also opens it, showing no rows.
                if (list.size() == 1) {
                    String scontact = list.get(0);
                    getNumberStr(scontact);
                } else {
                    showBottomSheetDialog(list);
                }
            }
        }
    }

    /**
     * Reuses the call-log detail layout as a bottom sheet. Its empty view is hidden, and the given
     * numbers are listed under a fixed title. Tapping a row fills the number field through
     * getNumberStr and dismisses the dialog. mContactsLv and mTitleTv are replaced on each call.
     */
    void showBottomSheetDialog(final ArrayList<String> list) {
        View view = getLayoutInflater().inflate(R.layout.activity_call_log_inner_detail, null);
        final Dialog mBottomSheetDialog = new Dialog(InternationalTopUpActivity.this, R.style.MaterialDialogSheet);
        mContactsLv = (ListView) view.findViewById(R.id.recent_calls_list);
        mTitleTv = (TextView) view.findViewById(R.id.title);
        mTitleTv.setVisibility(View.VISIBLE);
        View emptyContactLayout = view.findViewById(R.id.recent_calls_list_empty);
        emptyContactLayout.setVisibility(View.GONE);
        mTitleTv.setText("Select Contact");
        mBottomSheetDialog.setContentView(view);
        ArrayAdapter adapter = new ArrayAdapter<String>(InternationalTopUpActivity.this, android.R.layout.simple_list_item_1, list);
        mContactsLv.setAdapter(adapter);
        mContactsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                getNumberStr(list.get(position));
                mBottomSheetDialog.dismiss();
            }
        });
        mBottomSheetDialog.setCancelable(true);
        // The window must exist after setContentView. Full width with bottom gravity makes the
        // dialog sit like a sheet at the screen's bottom edge.
        mBottomSheetDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
        mBottomSheetDialog.show();
    }

    /**
     * Handles three forms of number. "+447911" and "00447911" both reach getCountry as "447911". A
     * number starting with 0 is treated as local to the stored country code. Any other number is
     * matched against that stored code as a possible prefix.
     */
    private void getNumberStr(String number) {
        if (number.startsWith("+")) {
            number = number.substring(1);
            getCountry(number);
        } else if (number.startsWith("00")) {
            number = number.substring(2);
            getCountry(number);
        } else {

            if (number.startsWith("0")) {
                AppPreferences.instance().getCountryCode();
                // The field is set before the loop, so the number without its 0 stays shown even
                // when no list entry matches the stored code.
                mNumberEt.setText(number.substring(1));
                List<FlagModel> allCountryList = FlagsUtils.getAllCountryList(InternationalTopUpActivity.this);
                for (int j = 0; j < allCountryList.size(); j++) {
                    String countryDialCode = AppPreferences.instance().getCountryCode();
                    // Assumes the stored code has a one-character prefix, so "+44" becomes "44".
                    // An empty stored code makes substring(1) throw.
                    countryDialCode = countryDialCode.substring(1);
                    // List codes are compared with their first character dropped, the same way as
                    // the stored code.
                    if (allCountryList.get(j).getCountryCode().substring(1).equals(countryDialCode)) {
                        Log.d("result", allCountryList.get(j).getCountryCodeDigit());
                        mCountryCodeNameTv.setText(allCountryList.get(j).getCountryName());
                        mCountryFlag=allCountryList.get(j).getCountryFlag();
                        mCountryCodeTv.setText("+" + countryDialCode);

                        // The number is local, so only its leading 0 is dropped, e.g. "07911"
                        // gives "7911".
                        String dialcodeNumber = number.substring(1);
                        mNumberEt.setText(dialcodeNumber.trim());
                        break;
                    }
                }
            } else {
                // With no 0 or + prefix, the number is shown as-is unless a matching country is
                // found below.
                mNumberEt.setText(number);
                List<FlagModel> allCountryList = FlagsUtils.getAllCountryList(InternationalTopUpActivity.this);
                for (int j = 0; j < allCountryList.size(); j++) {
                    String countryDialCode = AppPreferences.instance().getCountryCode();
                    countryDialCode = countryDialCode.substring(1);
                    if (allCountryList.get(j).getCountryCode().substring(1).equals(countryDialCode)) {
                        Log.d("result", allCountryList.get(j).getCountryCodeDigit());
                        mCountryCodeNameTv.setText(allCountryList.get(j).getCountryName());
                        mCountryFlag=allCountryList.get(j).getCountryFlag();
                        mCountryCodeTv.setText("+" + countryDialCode);

                        // A leading home dial code is stripped, so code "+44" and "447911" give
                        // "7911". A number that merely starts with those digits is shortened the
                        // same way.
                        String dialcodeNumber = number.startsWith(countryDialCode) ? number.substring(countryDialCode.length()) : number;
                        mNumberEt.setText(dialcodeNumber.trim());
                        break;
                    }
                }
            }

        }
        // Leaves the cursor after the last digit for every branch.
        mNumberEt.setSelection(mNumberEt.length());
    }

    /**
     * Takes the first list entry whose code digits prefix the number, so where codes overlap, the
     * list order decides. If nothing matches, the country fields and the number field keep their
     * previous contents.
     */
    private void getCountry(String number) {
        List<FlagModel> allCountryList = FlagsUtils.getAllCountryList(InternationalTopUpActivity.this);
        for (int j = 0; j < allCountryList.size(); j++) {
            String countryDialCode = allCountryList.get(j).getCountryCode();
            countryDialCode = countryDialCode.substring(1);
            if (number.startsWith(countryDialCode)) {
                mCountryCodeNameTv.setText(allCountryList.get(j).getCountryName());
                mCountryFlag=allCountryList.get(j).getCountryFlag();
                mCountryCodeTv.setText("+" + countryDialCode);

                // Because startsWith already matched, the first occurrence is the leading one. It
                // becomes a space that trim removes, so "447911" with "+44" gives "7911".
                String dialcodeNumber = number.replaceFirst(countryDialCode, " ");
                mNumberEt.setText(dialcodeNumber.trim());
                break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Every menu item is reported as handled; only the home item finishes the screen.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard whenever the screen loses the foreground.
        Logger.closeKeyBoard(this, getCurrentFocus());
    }
}
