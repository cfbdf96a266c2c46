package com.cyvivan.calling;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.cyvivan.calling.fragments.MessageContactsFragment;

import java.util.ArrayList;

/**
 * Contact picker hosting MessageContactsFragment. For a new message the fragment opens the chat
 * itself. When MessageContactsFragment.from is "intnl_topup" or "Bundles", the fragment hands the
 * picked contact's numbers to getContacts, which returns them to the caller.
 */
public class AllContactsActivity extends AppCompatActivity {

    /**
     * Result code the callers (InternationalTopUpActivity, BundlesActivity) check, together with
     * request code 456.
     */
    private static final int RESULT_CONTACTS = 456;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
        setContentView(R.layout.screens_activity_fragment_host);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getString(R.string.screens_choose_contact));
        toolbarTitle.setVisibility(View.VISIBLE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // On a re-creation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.screens_fragment_container, new MessageContactsFragment())
                    .commit();
        }
    }

    /**
     * Returns the picked contact's numbers under "contactList" with result code 456 and closes
     * the screen. A contact without numbers (null) is returned as an empty list, which the
     * callers show as an empty choice.
     */
    public void getContacts(ArrayList<String> numbers) {
        Intent data = new Intent();
        data.putStringArrayListExtra("contactList", numbers != null ? numbers : new ArrayList<String>());
        setResult(RESULT_CONTACTS, data);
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
