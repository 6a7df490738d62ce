/*
 * Binds ReferralsPreference's three cards, loading view and error view from source by id, and
 * wires each card's click to the matching referralNClick method. The card views are kept in fields
 * so unbind can remove their click listeners after clearing the preference's fields; unbind may
 * run once, and a second call throws IllegalStateException.
 */
package net.dorbetix.utils.moreapps.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ReferralsPreference_ViewBinding implements Unbinder {
  private ReferralsPreference target;

  private View referral0View;
  private View referral1View;
  private View referral2View;

  public ReferralsPreference_ViewBinding(final ReferralsPreference target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from source; castView then checks that the view
    // is a ReferralView.
    view = Utils.findRequiredView(source, R.id.referral0, "field 'mReferral0' and method 'referral0Click'");
    target.mReferral0 = Utils.castView(view, R.id.referral0, "field 'mReferral0'", ReferralView.class);
    referral0View = view;
    // DebouncingOnClickListener drops clicks that arrive before the main thread re-enables it
    // after the previous click, which stops a fast double tap from firing twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.referral0Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.referral1, "field 'mReferral1' and method 'referral1Click'");
    target.mReferral1 = Utils.castView(view, R.id.referral1, "field 'mReferral1'", ReferralView.class);
    referral1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.referral1Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.referral2, "field 'mReferral2' and method 'referral2Click'");
    target.mReferral2 = Utils.castView(view, R.id.referral2, "field 'mReferral2'", ReferralView.class);
    referral2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.referral2Click();
      }
    });
    target.mLoading = Utils.findRequiredView(source, R.id.loading, "field 'mLoading'");
    target.mError = Utils.findRequiredView(source, R.id.error, "field 'mError'");
  }

  @Override
  public void unbind() {
    ReferralsPreference target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mReferral0 = null;
    target.mReferral1 = null;
    target.mReferral2 = null;
    target.mLoading = null;
    target.mError = null;

    referral0View.setOnClickListener(null);
    referral0View = null;
    referral1View.setOnClickListener(null);
    referral1View = null;
    referral2View.setOnClickListener(null);
    referral2View = null;
  }
}
