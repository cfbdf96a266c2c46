/*
 * Connects the three view fields of a call-log row holder to the views inside that row, and later
 * releases them. The constructor looks up each view once, by id, in the given root view; unbind
 * clears the holder's fields and can run only once.
 */
package com.cyvivan.calling.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvivan.calling.R;

public class CallLogAdapter$DataObjectHolder_ViewBinding implements Unbinder {
  private CallLogAdapter.DataObjectHolder target;

  @UiThread
  public CallLogAdapter$DataObjectHolder_ViewBinding(CallLogAdapter.DataObjectHolder target,
      View source) {
    this.target = target;

    // Each lookup fails with an error naming the quoted field when the id is missing or the view
    // is not a TextView.
    target.mName = Utils.findRequiredViewAsType(source, R.id.item_call_log_name, "field 'mName'", TextView.class);
    target.mInitial = Utils.findRequiredViewAsType(source, R.id.item_call_log_initial_text_view, "field 'mInitial'", TextView.class);
    target.mView = Utils.findRequiredView(source, R.id.item_call_log_view, "field 'mView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    CallLogAdapter.DataObjectHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mName = null;
    target.mInitial = null;
    target.mView = null;
  }
}
