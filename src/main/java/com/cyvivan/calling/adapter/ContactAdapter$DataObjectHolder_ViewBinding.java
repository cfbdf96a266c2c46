/*
 * Assigns the name and initial TextViews of a contact row holder from the row's root view by id,
 * and nulls them on unbind. unbind clears the stored holder first, so a second call throws
 * IllegalStateException instead of running again.
 */
package com.cyvivan.calling.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvivan.calling.R;

public class ContactAdapter$DataObjectHolder_ViewBinding implements Unbinder {
  private ContactAdapter.DataObjectHolder target;

  @UiThread
  public ContactAdapter$DataObjectHolder_ViewBinding(ContactAdapter.DataObjectHolder target,
      View source) {
    this.target = target;

    // A missing or non-TextView id fails here, with the quoted field name in the error.
    target.mName = Utils.findRequiredViewAsType(source, R.id.item_list_view_contact_name, "field 'mName'", TextView.class);
    target.mInitial = Utils.findRequiredViewAsType(source, R.id.item_list_view_contact_initial_text_view, "field 'mInitial'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ContactAdapter.DataObjectHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mName = null;
    target.mInitial = null;
  }
}
