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

import com.cyvivan.calling.common.api.Logger;
import com.cyvivan.calling.fragments.SavedCardsListFragment;

/**
 * Hosts SavedCardsListFragment. From the top-up screen (extra "from_activity" = top_up_activity)
 * it is in pay mode: the extras extra_param_1 (int amount), currency and product_id (int) are
 * handed to the fragment under its argument names mStrAmount, prodid and productId (as a String).
 * Started without extras (account tab, "My cards") the fragment gets no arguments and lists the
 * cards without pay controls.
 */
public class SavedCardsActivity extends AppCompatActivity {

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

        Intent intent = getIntent();
        String fromActivity = intent.getStringExtra("from_activity");
        boolean payMode = fromActivity != null && fromActivity.equals(getString(R.string.top_up_activity));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(payMode ? getString(R.string.add_balance_text) : getString(R.string.screens_my_cards));
        toolbarTitle.setVisibility(View.VISIBLE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        if (savedInstanceState == null) {
            SavedCardsListFragment fragment = new SavedCardsListFragment();
            // The fragment parses productId whenever it has arguments, so they are only given
            // when the caller sent the payment extras.
            if (fromActivity != null) {
                Bundle args = new Bundle();
                args.putInt("mStrAmount", intent.getIntExtra("extra_param_1", 0));
                args.putString("prodid", intent.getStringExtra("currency"));
                args.putString("productId", String.valueOf(intent.getIntExtra("product_id", 0)));
                args.putString("from_activity", fromActivity);
                fragment.setArguments(args);
            }
            // The fragment closes this dialog when its saved-cards request answers.
            Logger.showProgressDialog(this);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.screens_fragment_container, fragment)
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
