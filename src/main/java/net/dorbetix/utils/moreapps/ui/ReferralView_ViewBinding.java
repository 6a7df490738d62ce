/*
 * Connects a ReferralView's icon, title and action fields to child views found by id in source,
 * each cast to its expected type and failing if a view is missing or of another type. unbind nulls
 * those fields and may run only once; a second call throws IllegalStateException.
 */
package net.dorbetix.utils.moreapps.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ReferralView_ViewBinding implements Unbinder {
  private ReferralView target;

  public ReferralView_ViewBinding(ReferralView target, View source) {
    this.target = target;

    target.mIcon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'mIcon'", ImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mAction = Utils.findRequiredViewAsType(source, R.id.action, "field 'mAction'", TextView.class);
  }

  @Override
  public void unbind() {
    ReferralView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIcon = null;
    target.mTitle = null;
    target.mAction = null;
  }
}
