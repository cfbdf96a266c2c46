package com.cyvivan.calling.utils;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.cyvivan.calling.R;
import com.cyvivan.calling.fragments.DialFragment;

/**
 * Hosts the dial pad. DialFragment sets its own toolbar as the support action bar, so this
 * activity needs a theme without an action bar; the Up button of that toolbar closes it.
 */
public class DialPadActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens_activity_dial_pad);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.screens_dial_pad_container, DialFragment.newInstance())
                    .commit();
        }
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
