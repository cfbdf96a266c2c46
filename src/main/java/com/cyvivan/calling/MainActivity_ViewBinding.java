/*
 * Looks up MainActivity's toolbar, balance and bundle-pager views by id and assigns them to its
 * fields, then clears those fields again on unbind. Binding searches the window's decor view by
 * default or any given root view, and each binding can be unbound once.
 */
package com.cyvivan.calling;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvivan.calling.common.api.CirclePageIndicator;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind so the same activity's fields can be nulled, then set to null to mark the
   * binding as cleared.
   */
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Uses the whole window's decor view as the search root, so this must run after setContentView
    // has inflated the layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from source or the view is not of the requested
    // class; the quoted text names the field in that error.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mBalanceOfferLayout = Utils.findRequiredViewAsType(source, R.id.balance_offer_layout, "field 'mBalanceOfferLayout'", RelativeLayout.class);
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleTv'", TextView.class);
    target.mAccountIv = Utils.findRequiredViewAsType(source, R.id.toolbar_account_icon, "field 'mAccountIv'", ImageView.class);
    target.mCurrentBalanceTv = Utils.findRequiredViewAsType(source, R.id.current_bal, "field 'mCurrentBalanceTv'", TextView.class);
    target.mPurchaseBundlesLayout = Utils.findRequiredViewAsType(source, R.id.purchase_bundles_layout, "field 'mPurchaseBundlesLayout'", RelativeLayout.class);
    target.mBundlesPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mBundlesPager'", ViewPager.class);
    target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", CirclePageIndicator.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind call fails here instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mBalanceOfferLayout = null;
    target.mTitleTv = null;
    target.mAccountIv = null;
    target.mCurrentBalanceTv = null;
    target.mPurchaseBundlesLayout = null;
    target.mBundlesPager = null;
    target.indicator = null;
  }
}
