/*
 * Shows the contacts as tabs: a ViewPager filled by ContactsAdapter is linked to a TabLayout, with
 * both views bound by ButterKnife. An optional "fromvideocallactivity" argument is read in
 * onCreate. isCallTransfer reports whether that argument was "calltransfer", and the adapter
 * receives this fragment itself.
 */
package com.cyvivan.calling.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyvivan.calling.R;
import com.cyvivan.calling.adapter.ContactsAdapter;
import com.google.android.material.tabs.TabLayout;

public class ContactsFragment extends Fragment {


    /**
     * Defaults to an empty string, so isCallTransfer works without arguments and never compares
     * against null.
     */
    private String fromvideocallactivity = "";

    @BindView(R.id.fragment_contacts_tab_layout)
    TabLayout mTabLayout;

    @BindView(R.id.fragment_contacts_pager)
    ViewPager mViewPager;

    public static ContactsFragment newInstance() {
        return new ContactsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if(getArguments() != null)
            fromvideocallactivity = getArguments().getString("fromvideocallactivity", "");
    }

    public boolean isCallTransfer(){
        // Only an exact, case-sensitive "calltransfer" counts. For example, "CallTransfer" returns
        // false.
        if(fromvideocallactivity.equals("calltransfer"))
            return true;
        else
            return false;
    }
    public ContactsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_both, container, false);
        // Binding must happen before the next lines touch mViewPager and mTabLayout, which are
        // null until then.
        ButterKnife.bind(this, view);
        // Uses the child fragment manager so the page fragments belong to this fragment rather
        // than to the host activity.
        mViewPager.setAdapter(new ContactsAdapter(getChildFragmentManager(),this));
        mTabLayout.setupWithViewPager(mViewPager);
        return view;
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

            }


}
