/*
 * Lets the user pick a country from the list returned by FlagsUtils.getAllCountryList and returns
 * its code, name and flag to the calling activity through setResult. mCountryNameList keeps the
 * full list while list holds the rows currently shown. Each search keystroke rebuilds list and
 * binds a new CountryAdapter to it, and item clicks index into list, so the clicked position
 * matches the filtered rows. The up arrow finishes without setting a result.
 */
package com.cyvivan.calling;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.cyvivan.calling.adapter.CountryAdapter;
import com.cyvivan.calling.common.api.FlagsUtils;
import com.cyvivan.calling.common.api.model.FlagModel;
import com.cyvivan.calling.common.api.stickylist.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.List;

public class ChooseCountryActivity extends AppCompatActivity {
    private StickyListHeadersListView mCountryListHeadersListView;
    private CountryAdapter mCountryAdapter;
    private List<FlagModel> mCountryNameList = null;
    private SearchView mSearchView;
    Toolbar toolbar;
    private TextView mNoResultsFoundTv;
    private List<FlagModel> list;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this,R.color.colorPrimary));

        }
        setContentView(R.layout.activity_choose_country);
        mNoResultsFoundTv = (TextView) findViewById(R.id.no_results_found_tv);
        mSearchView = (SearchView) findViewById(R.id.country_searchview);
        mSearchView.setBackgroundColor(Color.WHITE);
        // Tapping anywhere on the search view expands it, rather than only its icon.
        mSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSearchView.onActionViewExpanded();
            }
        });
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            // The first character picks the match. Text starting with + matches country codes by
            // prefix as stored; text starting with a digit matches codes with their first
            // character dropped; anything else matches names case-insensitively. An empty query
            // matches every name, so clearing the box restores the full list.
            @Override
            public boolean onQueryTextChange(String query) {
                list.clear();
                if (query.length() > 0 && query.startsWith("+")) {
                    for (int i = 0; i < mCountryNameList.size(); i++) {
                        if (mCountryNameList.get(i).getCountryCode().trim().startsWith(query)) {
                            list.add(mCountryNameList.get(i));
                        }
                    }
                } else if (query.length() > 0 && Character.isDigit(query.charAt(0))) {
                    for (int i = 0; i < mCountryNameList.size(); i++) {
                        String countryCodemodified = mCountryNameList.get(i).getCountryCode().trim().substring(1);
                        if (countryCodemodified.startsWith(query)) {
                            list.add(mCountryNameList.get(i));
                        }
                    }
                } else {
                    for (int i = 0; i < mCountryNameList.size(); i++) {
                        if (mCountryNameList.get(i).getCountryName().trim().toLowerCase().startsWith(query.toLowerCase())) {
                            list.add(mCountryNameList.get(i));
                        }
                    }
                }
                // A fresh adapter is bound on each change, and the no-results text shows only when
                // the filtered list is empty.
                mCountryAdapter = new CountryAdapter(ChooseCountryActivity.this, list);
                mCountryListHeadersListView.setAdapter(mCountryAdapter);
                if (list.size() == 0) {
                    mNoResultsFoundTv.setVisibility(View.VISIBLE);
                } else {
                    mNoResultsFoundTv.setVisibility(View.GONE);
                }
                // Returning false leaves the SearchView's default handling in place.
                return false;
            }
        });
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView mTitleTv = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mTitleTv.setVisibility(View.VISIBLE);
        mTitleTv.setText(getString(R.string.activity_choose_country));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mCountryListHeadersListView = (StickyListHeadersListView) findViewById(R.id.country_list_lv);
        // Rows are not drawn under the header, headers scroll with the list, and no dividers are
        // drawn.
        mCountryListHeadersListView.setDrawingListUnderStickyHeader(false);
        mCountryListHeadersListView.setAreHeadersSticky(false);
        mCountryListHeadersListView.setDivider(null);
        mCountryNameList = FlagsUtils.getAllCountryList(ChooseCountryActivity.this);
        // list starts as a separate copy, so clearing it while filtering leaves mCountryNameList
        // intact.
        list = new ArrayList<FlagModel>(mCountryNameList);
        if (mCountryNameList != null) {
            mCountryAdapter = new CountryAdapter(ChooseCountryActivity.this, list);
            mCountryListHeadersListView.setAdapter(mCountryAdapter);
        }
        mCountryListHeadersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Reading from list rather than mCountryNameList keeps the choice correct after
                // filtering.
                final FlagModel flagModel = list.get(i);
                Intent iResult = new Intent();
                iResult.putExtra("country_code", flagModel.getCountryCode());
                iResult.putExtra("country_name", flagModel.getCountryName());
                iResult.putExtra("country_flag", flagModel.getCountryFlag());
                // The caller receives the choice under the country_code, country_name and
                // country_flag extras.
                setResult(RESULT_OK, iResult);
                finish();
            }
        });
    }

    /**
     * Every menu item is reported as handled, but only the home arrow finishes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                ChooseCountryActivity.this.finish();
                break;
        }
        return true;
    }
}
