/*
 * Butter Knife binding that fills the activity's two LinearLayout fields from a view tree and
 * clears them on unbind. The one-argument constructor uses the window's decor view as the source.
 * findRequiredViewAsType throws when an id is absent or is not a LinearLayout. Binding must happen
 * before the activity touches either field.
 */
package com.cyvivan.calling;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class LocalAccessNumberActivity_ViewBinding implements Unbinder {
  private LocalAccessNumberActivity target;

  @UiThread
  public LocalAccessNumberActivity_ViewBinding(LocalAccessNumberActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LocalAccessNumberActivity_ViewBinding(LocalAccessNumberActivity target, View source) {
    this.target = target;

    target.mLinearlayout1 = Utils.findRequiredViewAsType(source, R.id.contact_layout_localnumber1, "field 'mLinearlayout1'", LinearLayout.class);
    target.mLinearlayout = Utils.findRequiredViewAsType(source, R.id.contact_layout_localnumber, "field 'mLinearlayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LocalAccessNumberActivity target = this.target;
    // A second unbind throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLinearlayout1 = null;
    target.mLinearlayout = null;
  }
}
