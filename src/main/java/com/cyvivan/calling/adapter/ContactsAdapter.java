/*
 * Supplies the two tabs of a contacts pager. Position 0 builds a fresh all-contacts fragment and
 * position 1 a fresh Delight contacts fragment, each with its own argument bundle. When the owning
 * ContactsFragment reports a call transfer, both bundles also carry fromTransfer=true. Other
 * positions yield a null fragment and an empty title.
 */
package com.cyvivan.calling.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.cyvivan.calling.fragments.AllContactsFragment;
import com.cyvivan.calling.fragments.ContactsFragment;
import com.cyvivan.calling.fragments.DelightContactsFragment;

public class ContactsAdapter extends FragmentStatePagerAdapter {

  /**
   * Must match the cases handled in getItem and getPageTitle.
   */
  public static final int TOTAL_TABS = 2;

  public ContactsAdapter(FragmentManager fm, ContactsFragment context) {
    super(fm);
    this.mContext = context;
  }
  public ContactsFragment mContext;

  @Override
  public Fragment getItem(int pos) {
    switch (pos) {
      case 0:
        Fragment frag = new AllContactsFragment();
        Bundle bundle = new Bundle();
        // The transfer state is read when the fragment is created, so a fragment keeps the value
        // it was built with.
        if (mContext.isCallTransfer()) {
          bundle.putBoolean("fromTransfer", true);
        }
        frag.setArguments(bundle);
        return frag;
      case 1:
        Fragment fragDelight = new DelightContactsFragment();
        Bundle bundles = new Bundle();
        // A tap on an app user opens the contact screen.
        bundles.putString("type", "contactsScreen");
        if (mContext.isCallTransfer()) {
          bundles.putBoolean("fromTransfer", true);
        }
        fragDelight.setArguments(bundles);
        return fragDelight;
    }
    return null;
  }

  @Override
  public int getCount() {
    return TOTAL_TABS;
  }

  @Override
  public CharSequence getPageTitle(int position) {
    switch (position) {
      case 0:
        return "All";
      case 1:
        return "Delight";
    }
    return "";
  }

}
