/*
 * Connects a MoneyAdapter.DataObjectHolder to its row views: the constructor looks the label and
 * image up by id and stores them in the holder, and unbind clears those fields again.
 */
package com.cyvivan.calling.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvivan.calling.R;

public class MoneyAdapter$DataObjectHolder_ViewBinding implements Unbinder {
  private MoneyAdapter.DataObjectHolder target;

  @UiThread
  public MoneyAdapter$DataObjectHolder_ViewBinding(MoneyAdapter.DataObjectHolder target,
      View source) {
    this.target = target;

    target.mLabel = Utils.findRequiredViewAsType(source, R.id.row_money_activity_text, "field 'mLabel'", TextView.class);
    target.mImageview = Utils.findRequiredViewAsType(source, R.id.imageview, "field 'mImageview'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MoneyAdapter.DataObjectHolder target = this.target;
    // target is set to null on the first unbind, so a second call throws instead of clearing
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLabel = null;
    target.mImageview = null;
  }
}
