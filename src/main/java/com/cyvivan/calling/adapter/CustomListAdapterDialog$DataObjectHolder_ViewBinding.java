/*
 * Attaches the offer label TextView of a dialog row holder by id and detaches it on unbind, which
 * throws if the binding was already cleared.
 */
package com.cyvivan.calling.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvivan.calling.R;

public class CustomListAdapterDialog$DataObjectHolder_ViewBinding implements Unbinder {
  private CustomListAdapterDialog.DataObjectHolder target;

  @UiThread
  public CustomListAdapterDialog$DataObjectHolder_ViewBinding(
      CustomListAdapterDialog.DataObjectHolder target, View source) {
    this.target = target;

    // The row's heading_offer view must exist and be a TextView, or binding fails with an error
    // naming mLabel.
    target.mLabel = Utils.findRequiredViewAsType(source, R.id.heading_offer, "field 'mLabel'",
        TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomListAdapterDialog.DataObjectHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLabel = null;
  }
}
