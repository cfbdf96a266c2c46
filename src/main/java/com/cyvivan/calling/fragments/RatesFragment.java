/*
 * Shows a searchable list of countries with their call rates and opens a per-country rates screen
 * when a row is tapped. onCreateView builds everything: it copies the app-wide country list into
 * the adapter, wires a search box that rebuilds the adapter from a filtered copy on every
 * keystroke, and, when the local rates table is empty, downloads rates in the background behind a
 * progress dialog. The keyboard is hidden on list scroll, on search close and before leaving for
 * the detail screen. Two static fields hold instances: one is filled lazily by getInstance, the
 * other is set in onResume and cleared in onPause.
 */
package com.cyvivan.calling.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;

import com.cyvivan.calling.API_Constant;
import com.cyvivan.calling.AppController;
import com.cyvivan.calling.R;
import com.cyvivan.calling.RateListIndividualActivity;
import com.cyvivan.calling.adapter.RateListAdapter;
import com.cyvivan.calling.common.api.Logger;
import com.cyvivan.calling.common.api.model.FlagModel;
import com.cyvivan.calling.common.api.stickylist.StickyListHeadersListView;
import com.cyvivan.calling.common.api.utils.Utils;
import com.cyvivan.calling.database.DataBase;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("DefaultLocale")
public class RatesFragment extends BaseFragment implements API_Constant, StickyListHeadersListView.OnHeaderClickListener, StickyListHeadersListView.OnStickyHeaderChangedListener, StickyListHeadersListView.OnStickyHeaderOffsetChangedListener {

    private View mView;
    private TextView mNoResultsFoundTv;
    private RateListAdapter mRateListAdapter;
    private StickyListHeadersListView mCountryLv;
    private SearchView mSearchView;
    private LinearLayout mSearchHintLayout;
    private static RatesFragment instance;
    private ArrayList<FlagModel> mCountryList;
    private static RatesFragment sRatesFragment;
    private String TAG = RatesFragment.class.getCanonicalName();

    /**
     * Creates the fragment on first call and returns that same object afterwards; it does not
     * touch the static instance field that onResume and onPause manage.
     */
    public static RatesFragment getInstance() {
        if (sRatesFragment == null) {
            sRatesFragment = new RatesFragment();
        }
        return sRatesFragment;
    }

    /**
     * ctx must be an Activity, because it is cast to one to find the focused view; if nothing has
     * focus there is no window token to hide the keyboard from, so the method returns early.
     */
    public static void hideKeyboard(Context ctx) {
        InputMethodManager inputManager = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);

        // check if no view has focus:
        View v = ((Activity) ctx).getCurrentFocus();
        if (v == null)
            return;

        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    //Toolbar Search Icon OnCreateMethods
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the host activity calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }


    public EventBus getmEventbus() {
        return mEventbus;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.rates_layout, container, false);
        mNoResultsFoundTv = (TextView) mView.findViewById(R.id.no_results_found_tv);

        //Search Hint
        mSearchHintLayout = (LinearLayout) mView.findViewById(R.id.contact_search_hint_layout);
        // Keeps the soft keyboard closed when the screen opens, so it appears only after the user
        // taps into the search box.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        mCountryLv = (StickyListHeadersListView) mView.findViewById(R.id.country_list);
        mCountryLv.setOnHeaderClickListener(this);
        mCountryLv.setOnStickyHeaderChangedListener(this);
        mCountryLv.setOnStickyHeaderOffsetChangedListener(this);
        mCountryLv.setDrawingListUnderStickyHeader(true);
        mCountryLv.setFocusable(true);
        // Section headers scroll away with the rows instead of pinning to the top.
        mCountryLv.setAreHeadersSticky(false);

        // This code is for hide the rates keyboard on scroll up and down
        mCountryLv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Runs on every scroll state change, including the start of a drag, so the
                // keyboard closes as soon as the user scrolls the results.
                hideKeyboard(getActivity());
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // A separate list is built from the app-wide one; filtering reads this list and never
        // changes it.
        mCountryList = new ArrayList<>(AppController.getInstance().getAllCountryList());
        mRateListAdapter = new RateListAdapter(getActivity(), mCountryList);
        mCountryLv.setAdapter(mRateListAdapter);

        // Working list for search results; each query clears and refills it, and a fresh adapter
        // is then made over it, so the initial adapter and mCountryList stay unchanged.
        List<FlagModel> copyList = new ArrayList<>(mCountryList);

        mSearchView = (SearchView) mView.findViewById(R.id.country_searchview);
        mSearchView.setBackgroundColor(Color.WHITE);
        mSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSearchView.onActionViewExpanded();
            }
        });

        View mCountryNameVw = (View) mSearchView.findViewById(R.id.search_plate);
        mCountryNameVw.setBackgroundColor(Color.WHITE);


        ImageView closeIcon = (ImageView) mSearchView.findViewById(R.id.search_close_btn);
        closeIcon.setColorFilter(getContext().getResources().getColor(R.color.color_warm_grey));

        mSearchHintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchHintLayout.setVisibility(View.GONE);
                mSearchView.setVisibility(View.VISIBLE);
                // Expands the search view and gives it focus so typing can start at once.
                mSearchView.setIconified(false);
            }
        });

        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                mSearchHintLayout.setVisibility(View.VISIBLE);
                mSearchView.setVisibility(View.GONE);
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // Returning false lets SearchView run its own close handling after the hint is
                // restored.
                return false;
            }
        });

        mSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSearchView.onActionViewExpanded();
            }
        });

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                mSearchView.clearFocus();
                // Returning true marks the submit as handled; clearing focus closes the keyboard
                // while the filtered list stays.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                copyList.clear();
                // A query starting with "+" is matched against the trimmed dialling code as typed,
                // so "+4" matches "+44"; a lone "+" matches every code that starts with a plus.
                if (newText.length() > 0 && newText.startsWith("+")) {
                    for (int i = 0; i < mCountryList.size(); i++) {
                        String country_cdll_code = mCountryList.get(i).getCountryCode().trim();
                        if (country_cdll_code.startsWith(newText))
                            copyList.add(mCountryList.get(i));
                    }
                } else if (newText.length() > 0 && Character.isDigit(newText.charAt(0))) {
                    for (int i = 0; i < mCountryList.size(); i++) {
                        String country_cdll_code = mCountryList.get(i).getCountryCode().trim();
                        // Drops the first character of the code so a digits-only query such as
                        // "44" matches a stored "+44".
                        String code_without_plus = country_cdll_code.substring(1);
                        if (code_without_plus.startsWith(newText))
                            copyList.add(mCountryList.get(i));
                    }
                } else {
                    // Any other query, including an empty one, is matched against the start of the
                    // country name ignoring case; an empty query matches every country, which
                    // restores the full list.
                    for (int i = 0; i < mCountryList.size(); i++) {
                        String country_name = mCountryList.get(i).getCountryName();
                        if (country_name.trim().toLowerCase().startsWith(newText.toLowerCase()))
                            copyList.add(mCountryList.get(i));
                    }
                }
                mRateListAdapter = new RateListAdapter(getActivity(), copyList);
                mCountryLv.setAdapter(mRateListAdapter);

                if (copyList.size() == 0) {
                    mNoResultsFoundTv.setVisibility(View.VISIBLE);
                } else {
                    mNoResultsFoundTv.setVisibility(View.GONE);
                }

                // Returning false leaves SearchView to apply its own default handling of the text
                // change.
                return false;
            }
        });

        mCountryLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int pos,
                                    long id) {
                // Reads the item from the list view rather than from mCountryList, so the tapped
                // row is correct whether the full or filtered adapter is shown.
                FlagModel item = (FlagModel) av.getItemAtPosition(pos);
                showRatesCountryDetailsActivity(item);
            }
        });

        // Rates are fetched only when the local rates table has no rows.
        if (DataBase.getInstance(getContext()).getRatesRecordsCount() == 0) {
            AsyncTask<String, Integer, String> ratesAsync = new AsyncTask<String, Integer, String>() {
                @Override
                protected String doInBackground(String... params) {
                    try {
                        // Any failure is printed and swallowed, so onPostExecute still runs and
                        // the progress dialog is closed.
                        Utils.getInstance().getRates(getActivity());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    Logger.showProgressDialog(getActivity());
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    Logger.closeProgressDialog();
                }
            };
            ratesAsync.execute();
        }

        return mView;
    }

    private void showRatesCountryDetailsActivity(FlagModel flagModel) {
        Logger.closeKeyBoard(getActivity(), getActivity().getCurrentFocus());
        // Passes the selected country as the "extra_param_1" extra and starts the detail screen
        // with request code 10.
        Intent i = new Intent(getActivity(), RateListIndividualActivity.class);
        i.putExtra("extra_param_1", flagModel);
        startActivityForResult(i, 10);
    }

    @Override
    public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {
    }

    @Override
    public void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition, long headerId) {
    }

    @Override
    public void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset) {
    }

    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the mEventbus field only if this fragment is registered, since
        // unregistering an object that was never registered is not needed.
        if (mEventbus.isRegistered(this)) {
            mEventbus.unregister(this);
        }
    }

    public void onResume() {
        // Points the static instance at this fragment while it is resumed; onPause sets it back to
        // null.
        instance = this;
        super.onResume();
    }

    public void onPause() {
        instance = null;
        super.onPause();
    }

    public void onAttach(Context activity) {
        super.onAttach(activity);
        if (activity instanceof Activity) {
            Activity act = (Activity) activity;
        }
    }
}
