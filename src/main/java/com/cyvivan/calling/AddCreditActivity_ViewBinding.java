package com.cyvivan.calling;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Joins AddCreditActivity's @OnClick methods to their views when constructed and detaches them in
 * unbind. One instance serves one bind and unbind cycle.
 */
public class AddCreditActivity_ViewBinding implements Unbinder {
  private AddCreditActivity target;

  private View viewAddVoucherBtn;

  private View viewCreditcardtxt;

  private View viewPaypaltxt;

  private View viewPaysafetxt;

  @UiThread
  public AddCreditActivity_ViewBinding(AddCreditActivity target) {
    // Looks the views up from the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddCreditActivity_ViewBinding(final AddCreditActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing. The quoted method name is used in that message.
    View view;
    view = Utils.findRequiredView(source, R.id.add_voucher_btn, "method 'addVoucher'");
    viewAddVoucherBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addVoucher();
      }
    });
    view = Utils.findRequiredView(source, R.id.creditcardtxt, "method 'addCredit'");
    viewCreditcardtxt = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addCredit();
      }
    });
    view = Utils.findRequiredView(source, R.id.paypaltxt, "method 'successfulMessege'");
    viewPaypaltxt = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.successfulMessege();
      }
    });
    view = Utils.findRequiredView(source, R.id.paysafetxt, "method 'addCReditViaPaySafe'");
    viewPaysafetxt = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addCReditViaPaySafe();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // unbind may run only once. A second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    viewAddVoucherBtn.setOnClickListener(null);
    viewAddVoucherBtn = null;
    viewCreditcardtxt.setOnClickListener(null);
    viewCreditcardtxt = null;
    viewPaypaltxt.setOnClickListener(null);
    viewPaypaltxt = null;
    viewPaysafetxt.setOnClickListener(null);
    viewPaysafetxt = null;
  }
}
