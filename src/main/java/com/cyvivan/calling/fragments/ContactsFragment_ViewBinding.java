/*
 * ButterKnife binding for ContactsFragment. The constructor finds the tab layout and pager in the
 * inflated view by id and assigns them to the fragment's fields, failing if either is missing or
 * of the wrong type. unbind clears both fields and may succeed only once; a second call throws
 * IllegalStateException.
 */
package com.cyvivan.calling.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvivan.calling.R;
import com.google.android.material.tabs.TabLayout;

public class ContactsFragment_ViewBinding implements Unbinder {
  private ContactsFragment target;

  @UiThread
  public ContactsFragment_ViewBinding(ContactsFragment target, View source) {
    this.target = target;

    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.fragment_contacts_tab_layout, "field 'mTabLayout'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.fragment_contacts_pager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ContactsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so any repeat call to unbind hits the check above.
    this.target = null;

    target.mTabLayout = null;
    target.mViewPager = null;
  }
}
