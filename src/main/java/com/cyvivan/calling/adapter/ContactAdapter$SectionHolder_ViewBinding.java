/*
 * Binds the title TextView of a contact section holder from its row by id, and releases it on
 * unbind, which can run once per binding.
 */
package com.cyvivan.calling.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvivan.calling.R;

public class ContactAdapter$SectionHolder_ViewBinding implements Unbinder {
  private ContactAdapter.SectionHolder target;

  @UiThread
  public ContactAdapter$SectionHolder_ViewBinding(ContactAdapter.SectionHolder target,
      View source) {
    this.target = target;

    // If the header title id is missing, construction fails with an error that names
    // mTextViewSection.
    target.mTextViewSection = Utils.findRequiredViewAsType(source, R.id.item_list_view_header_contact_title, "field 'mTextViewSection'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ContactAdapter.SectionHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTextViewSection = null;
  }
}
