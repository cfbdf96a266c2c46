/*
 * Fills MoneyAdapter1.DataObjectHolder's amount button from the row view by id, and clears it
 * again on unbind.
 */
package com.cyvivan.calling.adapter;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvivan.calling.R;

public class MoneyAdapter1$DataObjectHolder_ViewBinding implements Unbinder {
  private MoneyAdapter1.DataObjectHolder target;

  @UiThread
  public MoneyAdapter1$DataObjectHolder_ViewBinding(MoneyAdapter1.DataObjectHolder target,
      View source) {
    this.target = target;

    target.mAmountBtn = Utils.findRequiredViewAsType(source, R.id.amount_btn, "field 'mAmountBtn'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MoneyAdapter1.DataObjectHolder target = this.target;
    // A second unbind finds target null and throws, because the first call cleared it.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAmountBtn = null;
  }
}
