/*
 * Shows a two-tab pager whose first page is a RecentCallsFragment and whose second is a
 * MessageListFragment, with tab labels taken from string resources. onCreateView inflates the
 * layout, links the TabLayout to the ViewPager and attaches a RecentsPagerAdapter built on the
 * child fragment manager. onResume then tells that adapter to refresh. The adapter creates each
 * page on demand by position and reports a fixed count of two.
 */
package com.cyvivan.calling.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyvivan.calling.R;
import com.google.android.material.tabs.TabLayout;

/**
 * Fragment that shows recent calls and messages in tabs.
 */

public class RecentTabsFragment extends Fragment {
    private RecentsPagerAdapter mRecentsPagerAdapter;
    private ViewPager mViewPager;

    public RecentTabsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState
    ) {
        View v = inflater.inflate(R.layout.contacts_tabs_fragment, container, false);
        mViewPager = (ViewPager) v.findViewById(R.id.viewpager);
        //Add Tabs.
        TabLayout tabLayout = (TabLayout) v.findViewById(R.id.tablayout);
        tabLayout.setVisibility(View.VISIBLE);
        // The TabLayout follows the pager's adapter, so its tabs are filled from getPageTitle once
        // the adapter is set below.
        tabLayout.setupWithViewPager(mViewPager);
        // The child fragment manager makes the page fragments children of this one, so they are
        // kept and destroyed with it rather than with the activity.
        mRecentsPagerAdapter = new RecentsPagerAdapter(getChildFragmentManager(), getActivity());
        mViewPager.setAdapter(mRecentsPagerAdapter);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreateView always runs before onResume, so the adapter exists here. This asks the
        // pager to re-read its count and titles each time the fragment resumes.
        mRecentsPagerAdapter.notifyDataSetChanged();
    }

    /**
     * FragmentStatePagerAdapter creates page fragments on demand from getItem and may destroy
     * off-screen pages, keeping only their saved state.
     */
    class RecentsPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * context used to get titles.
         */
        private Context mContext;

        /**
         * public constructor.
         *
         * @param fm      Fragment manager
         * @param context context
         */
        public RecentsPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            // Used only for resource lookups in getPageTitle; the caller passes getActivity(), so
            // this is the host activity.
            mContext = context;
        }

        /*
         * Fragment at each position in viewpager.*/
        @Override
        public Fragment getItem(int position) {
            // Only positions 0 and 1 are requested, because getCount returns 2.
            switch (position) {
                case 0:
                    Fragment tab1 = new RecentCallsFragment();
                    return tab1;
                case 1:
                    Fragment tab2 = new MessageListFragment();
                    return tab2;
                default:
                    return null;
            }
        }

        /*
         * Title of viewpager at each position.*/
        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are looked up from resources on every call rather than cached.
            switch (position) {
                case 0:
                    return mContext.getResources().getString(R.string.calls);
                case 1:
                    return mContext.getResources().getString(R.string.menu_messages);
                default:
                    return "";
            }
        }

        /*
         * Number of tabs .*/
        @Override
        public int getCount() {
            return 2;
        }
    }
}
