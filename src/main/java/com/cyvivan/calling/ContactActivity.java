package com.cyvivan.calling;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.cyvivan.calling.common.api.Logger;
import com.cyvivan.calling.common.api.model.Contact;
import com.cyvivan.calling.utils.NetworkDetailsProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one contact with its numbers. Each number can be called or chatted with, and a Delight
 * contact can be sent balance.
 * <p>
 * Extras: a Bundle holding the Serializable "Contact" under "Extra_Param_1" (contact lists) or
 * "ContactBase" (a contact card shared in chat); "isdelight" (boolean) and "contactNumber" (the
 * first number, special characters removed) from the contact lists.
 */
public class ContactActivity extends AppCompatActivity {

    private static final String TAG = ContactActivity.class.getSimpleName();

    /**
     * Calling access token slot, as on the other call and payment screens. Only
     * API_Request.getContactCallingInfo reads it, for its log line; nothing here assigns it.
     */
    public static String ACCESSTOKENCALLING;

    private Bundle mContactBundle;
    private Contact mContact;
    private String mName = "";
    private String mContactId = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
        setContentView(R.layout.screens_activity_contact);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getString(R.string.screens_contact));
        toolbarTitle.setVisibility(View.VISIBLE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        Intent intent = getIntent();
        mContactBundle = intent.getBundleExtra("Extra_Param_1");
        if (mContactBundle == null) {
            mContactBundle = intent.getBundleExtra("ContactBase");
        }
        if (mContactBundle != null) {
            mContact = (Contact) mContactBundle.getSerializable("Contact");
        }
        boolean isDelight = intent.getBooleanExtra("isdelight", false);
        String contactNumber = intent.getStringExtra("contactNumber");

        // The contact's own numbers are listed. Without a contact only the passed number is shown.
        final ArrayList<String> numbers = new ArrayList<String>();
        if (mContact != null) {
            mName = mContact.getName();
            mContactId = mContact.getID();
            List<String> contactNumbers = mContact.getNumbersOrAddresses();
            if (contactNumbers != null) {
                numbers.addAll(contactNumbers);
            }
        }
        if (numbers.isEmpty() && contactNumber != null) {
            numbers.add(contactNumber);
        }
        if (numbers.isEmpty()) {
            Logger.debug(TAG, "no contact and no number passed");
            finish();
            return;
        }

        ImageView photoIv = (ImageView) findViewById(R.id.screens_contact_photo);
        if (mContact != null && mContact.getThumbnailUri() != null) {
            photoIv.setImageURI(mContact.getThumbnailUri());
        } else {
            photoIv.setImageResource(R.drawable.user);
        }
        ((TextView) findViewById(R.id.screens_contact_name)).setText(mName);

        LinearLayout numbersLayout = (LinearLayout) findViewById(R.id.screens_contact_numbers);
        LayoutInflater inflater = LayoutInflater.from(this);
        for (String number : numbers) {
            final String cleanNumber = Logger.removeSpecialChars(number);
            View row = inflater.inflate(R.layout.screens_contact_number_item, numbersLayout, false);
            ((TextView) row.findViewById(R.id.screens_contact_number_tv)).setText(number);
            row.findViewById(R.id.screens_contact_call_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    call(cleanNumber);
                }
            });
            row.findViewById(R.id.screens_contact_chat_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chat(cleanNumber);
                }
            });
            numbersLayout.addView(row);
        }

        // Balance can only be shared with Delight users.
        View shareBalance = findViewById(R.id.screens_contact_share_balance);
        if (isDelight) {
            shareBalance.setVisibility(View.VISIBLE);
            shareBalance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareBalance(numbers);
                }
            });
        }
    }

    /**
     * The call is placed through the main screen, as from the call log; nothing happens when it
     * has no live instance.
     */
    private void call(String number) {
        if (!new NetworkDetailsProvider().isConnectingToInternet()) {
            Logger.NoInternet(this);
            return;
        }
        if (MainActivity.getInstance() != null) {
            MainActivity.getInstance().callAction(number, false, true, mContactId, mName, this, number);
        }
    }

    private void chat(String number) {
        if (!new NetworkDetailsProvider().isConnectingToInternet()) {
            Logger.NoInternet(this);
            return;
        }
        Intent intent = new Intent(this, App2AppChatActivity.class);
        intent.putExtra("ContactName", mName);
        intent.putExtra("from", "contacts");
        intent.putExtra("ContactNo", number);
        startActivity(intent);
        finish();
    }

    /**
     * Same extras as the Delight contact list sends: ShareBalanceActivity keeps only the numbers
     * that are Delight numbers and skips its own contact picker.
     */
    private void shareBalance(ArrayList<String> numbers) {
        Intent intent = new Intent(this, ShareBalanceActivity.class);
        if (mContactBundle != null) {
            intent.putExtra("Extra_Param_1", mContactBundle);
        }
        intent.putStringArrayListExtra("contactNumber", new ArrayList<String>(numbers));
        intent.putExtra("contactName", mName);
        intent.putExtra("isfromDelight", true);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
