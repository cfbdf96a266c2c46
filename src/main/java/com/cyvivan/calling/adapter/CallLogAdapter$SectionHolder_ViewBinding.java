/*
 * Fills and later clears the single header text field of a call-log section holder, looking the
 * view up by id in the row's root view.
 */
package com.cyvivan.calling.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvivan.calling.R;

public class CallLogAdapter$SectionHolder_ViewBinding implements Unbinder {
  private CallLogAdapter.SectionHolder target;

  @UiThread
  public CallLogAdapter$SectionHolder_ViewBinding(CallLogAdapter.SectionHolder target,
      View source) {
    this.target = target;

    target.mTextViewSection = Utils.findRequiredViewAsType(source, R.id.item_call_log_header_text, "field 'mTextViewSection'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CallLogAdapter.SectionHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the stored target before the fields makes a second unbind throw instead of touching
    // an already released holder.
    this.target = null;

    target.mTextViewSection = null;
  }
}
